/*
 * Re-evaluates the editor's save button on every text change by delegating to
 * EditorShowListener.updateSaveButton.
 */
package eu.lorvebex.sdm.excludes;

import android.text.Editable;
import android.text.TextWatcher;

final class ExcludeTextWatcher implements TextWatcher {
    final EditorShowListener showListener;

    ExcludeTextWatcher(EditorShowListener editorShowListener) {
        this.showListener = editorShowListener;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Only this callback acts; the other two are empty, and the check depends only on text length.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.showListener.updateSaveButton();
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
