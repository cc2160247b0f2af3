/*
 * Adds SEARCHER to the editor's selectedTags when its checkbox is checked and removes it when
 * unchecked, updating the save button each time.
 */
package eu.lorvebex.sdm.excludes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;

final class SearcherCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ExcludeEditorDialog editor;

    SearcherCheckedListener(ExcludeEditorDialog excludeEditorDialog) {
        editor = excludeEditorDialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Example: with tags [GLOBAL] and text "cache", unchecking global empties the list and
            // disables save; SEARCHER is then added and save is enabled again.
            editor.globalCheckBox.setChecked(false);
            editor.selectedTags.add(ExcludeTag.SEARCHER);
            if (editor.mDialog != null && editor.excludeInput.length() > 0 && !((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
                ((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                return;
            }
            return;
        }
        editor.selectedTags.remove(ExcludeTag.SEARCHER);
        // Unchecking leaves save untouched while other tags remain selected; the text is not
        // looked at here.
        if (editor.mDialog != null && editor.selectedTags.isEmpty() && ((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
            ((AlertDialog) editor.mDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }
}
