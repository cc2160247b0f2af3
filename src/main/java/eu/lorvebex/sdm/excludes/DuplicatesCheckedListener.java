/*
 * Syncs the DUPLICATES tag with its checkbox in the editor's shared selectedTags and keeps the
 * save button consistent with the change.
 */
package eu.lorvebex.sdm.excludes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;

final class DuplicatesCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ExcludeEditorDialog editor;

    DuplicatesCheckedListener(ExcludeEditorDialog excludeEditorDialog) {
        editor = excludeEditorDialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Checking any module box clears global. Global's listener removes GLOBAL first, so
            // the new tag replaces it rather than joining it.
            editor.globalCheckBox.setChecked(false);
            editor.selectedTags.add(ExcludeTag.DUPLICATES);
            if (editor.mDialog != null && editor.excludeInput.length() > 0 && !((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
                ((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                return;
            }
            return;
        }
        editor.selectedTags.remove(ExcludeTag.DUPLICATES);
        // Save goes off only when the removal empties the list, e.g. [DUPLICATES] to []; with
        // [DUPLICATES, SEARCHER] it stays on.
        if (editor.mDialog != null && editor.selectedTags.isEmpty() && ((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
            ((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }
}
