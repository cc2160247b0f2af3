/*
 * Handles the global checkbox: checking it unchecks all eight module boxes and leaves GLOBAL as
 * the only selected tag, while unchecking it just removes GLOBAL. The save button is updated in
 * both cases.
 */
package eu.lorvebex.sdm.excludes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;

final class GlobalCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ExcludeEditorDialog editor;

    GlobalCheckedListener(ExcludeEditorDialog excludeEditorDialog) {
        editor = excludeEditorDialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Each setChecked(false) that changes state runs that box's listener, which removes
            // its tag and may disable save when the list empties.
            editor.searcherCheckBox.setChecked(false);
            editor.appControlCheckBox.setChecked(false);
            editor.corpseFinderCheckBox.setChecked(false);
            editor.systemCleanerCheckBox.setChecked(false);
            editor.appCleanerCheckBox.setChecked(false);
            editor.duplicatesCheckBox.setChecked(false);
            editor.databasesCheckBox.setChecked(false);
            editor.lastModifiedCheckBox.setChecked(false);
            // clear() makes GLOBAL end up alone whatever the module listeners left, and save is
            // then re-enabled below if there is text.
            editor.selectedTags.clear();
            editor.selectedTags.add(ExcludeTag.GLOBAL);
            if (editor.mDialog != null && editor.excludeInput.length() > 0 && !((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
                ((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                return;
            }
            return;
        }
        // Reached when a module box is checked and unchecks global; that module's listener adds
        // its own tag after this returns.
        editor.selectedTags.remove(ExcludeTag.GLOBAL);
        if (editor.mDialog != null && editor.selectedTags.isEmpty() && ((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
            ((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }
}
