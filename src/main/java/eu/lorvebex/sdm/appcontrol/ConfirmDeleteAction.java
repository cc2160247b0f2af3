/*
 * Shows a yes/no dialog titled with the app's label that the back key cannot dismiss. Yes passes
 * the app to ConfirmDeleteClick, which starts an uninstall. No goes to CancelDeleteClick, which
 * does nothing.
 */
package eu.lorvebex.sdm.appcontrol;

import android.app.AlertDialog;

import com.sdclearmast.sm.R;

final class ConfirmDeleteAction implements ActionListener {
    final AppControlFragment fragment;

    ConfirmDeleteAction(AppControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(AppControlObject obj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
        builder.setTitle(obj.label);
        builder.setMessage(this.fragment.getString(R.string.confirmation_delete_item)).setCancelable(false).setPositiveButton(this.fragment.getString(R.string.button_yes), new ConfirmDeleteClick(this, obj)).setNegativeButton(this.fragment.getString(R.string.button_no), new CancelDeleteClick(this));
        builder.show();
    }
}
