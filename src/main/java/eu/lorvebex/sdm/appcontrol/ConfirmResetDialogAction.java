/*
 * Shows a reset confirmation titled with the app's label; setCancelable(false) means the back key
 * cannot dismiss it. Yes passes the app to ConfirmResetClick, which clears its data, and no goes
 * to CancelResetClick, which does nothing.
 */
package eu.lorvebex.sdm.appcontrol;

import android.app.AlertDialog;

import com.sdclearmast.sm.R;

final class ConfirmResetDialogAction implements ActionListener {
    final AppControlFragment fragment;

    ConfirmResetDialogAction(AppControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(AppControlObject obj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
        builder.setTitle(obj.label);
        builder.setMessage(this.fragment.getString(R.string.dialog_reset_to_install)).setCancelable(false).setPositiveButton(this.fragment.getString(R.string.button_yes), new ConfirmResetClick(this, obj)).setNegativeButton(this.fragment.getString(R.string.button_no), new CancelResetClick(this));
        builder.show();
    }
}
