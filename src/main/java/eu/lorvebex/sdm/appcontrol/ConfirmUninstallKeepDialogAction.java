/*
 * Shows a confirmation titled with the app's label, using the keep hint as its message;
 * setCancelable(false) means the back key cannot dismiss it. Yes passes the app to
 * ConfirmUninstallKeepClick, which uninstalls with keep true, and no goes to
 * CancelUninstallKeepClick.
 */
package eu.lorvebex.sdm.appcontrol;

import android.app.AlertDialog;

import com.sdclearmast.sm.R;

final class ConfirmUninstallKeepDialogAction implements ActionListener {
    final AppControlFragment fragment;

    ConfirmUninstallKeepDialogAction(AppControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(AppControlObject obj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
        builder.setTitle(obj.label);
        builder.setMessage(this.fragment.getString(R.string.delete_app_keep_hint)).setCancelable(false).setPositiveButton(this.fragment.getString(R.string.button_yes), new ConfirmUninstallKeepClick(this, obj)).setNegativeButton(this.fragment.getString(R.string.button_no), new CancelUninstallKeepClick(this));
        builder.show();
    }
}
