/*
 * Turns the dialog's positive button off each time the dialog is shown. It stays off until other
 * code enables it, as ButtonEnableWatcher does once its text rule passes.
 */
package eu.lorvebex.sdm.tools.storage;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DisableButtonOnShowListener implements DialogInterface.OnShowListener {
    final ClutterReportDialog owner;
    final AlertDialog dialog;

    DisableButtonOnShowListener(final ClutterReportDialog owner, final AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
