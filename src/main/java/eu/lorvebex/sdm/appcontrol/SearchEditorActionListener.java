/*
 * Handles the keyboard's search action in the search field: if the adapter holds no rows yet, it
 * first submits a ReloadTask, then it hides the soft keyboard.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final AppControlFragment fragment;

    SearchEditorActionListener(AppControlFragment appControlFragment) {
        this.fragment = appControlFragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // A count of zero covers both a list never loaded and a load that found nothing, so in
            // either case the search key acts as a start button; otherwise no job is submitted.
            if (this.fragment.appControlAdapter.getCount() == 0) {
                this.fragment.submitJob(new ReloadTask(this.fragment));
            }
            ((InputMethodManager) this.fragment.
                    context.getSystemService(
                            Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(this.fragment.
                            searchField.getWindowToken(), 0);
            // True marks the search action as consumed; any other action id returns false so the
            // framework applies its default handling.
            return true;
        }
        return false;
    }
}
