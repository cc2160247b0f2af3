/*
 * Confirms the simple browser's choice. It toasts the absolute path of the directory shown in the
 * bar and passes that directory with the request code to the target fragment. The target must
 * implement SimpleSelectionListener or the cast fails, and the dialog then closes.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.View;
import android.widget.Toast;

final class SaveClickListener implements View.OnClickListener {
    final SimpleBrowserDialog dialog;

    SaveClickListener(SimpleBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        Toast.makeText(this.dialog.mActivity, this.dialog.browserBar.getCurrentDirectory().getAbsolutePath(), Toast.LENGTH_LONG).show();
        ((SimpleSelectionListener) dialog.mTarget).onSelected(dialog.browserBar.getCurrentDirectory(), dialog.mArguments.getString("requestCode"));
        this.dialog.mDialog.cancel();
    }
}
