/*
 * A non-cancelable spinner progress dialog with a working message from resources. show does
 * nothing once the activity is finishing. dismiss acts only while the dialog is showing and
 * swallows any exception, so calls made after the window is gone do not crash.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sdclearmast.sm.R;

public final class WorkingProgressDialog extends ProgressDialog {
    private Activity activity;
    private ProgressDialog dialog;

    public WorkingProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.setCancelable(false);
        this.setIndeterminate(true);
        this.setProgressStyle(STYLE_SPINNER);
        this.setMessage(activity.getString(R.string.working));
        this.dialog = this;
    }

    public void dismiss() {
        try {
            if (this.dialog.isShowing()) {
                super.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public void show() {
        if (!this.activity.isFinishing()) {
            super.show();
        }
    }
}
