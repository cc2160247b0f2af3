/*
 * On save, builds an Exclude from the editor, stores it through the app-wide ExcludesManager and
 * passes the old and new values to the target fragment.
 */
package eu.lorvebex.sdm.excludes;

import android.content.DialogInterface;

import eu.lorvebex.sdm.SDMContext;

final class SaveClickListener implements DialogInterface.OnClickListener {
    final ExcludeEditorDialog editor;

    SaveClickListener(ExcludeEditorDialog excludeEditorDialog) {
        editor = excludeEditorDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Exclude exclude = editor.buildExclude();
        SDMContext.getInstance(editor.mActivity.getApplicationContext()).getExcludesManager().saveExclude(exclude);
        // The target must implement OnExcludeChangedListener, or the cast throws
        // ClassCastException.
        if (editor.mTarget != null) {
            ((OnExcludeChangedListener) editor.mTarget).onExcludeChanged(editor.originalExclude, exclude);
        }
    }
}
