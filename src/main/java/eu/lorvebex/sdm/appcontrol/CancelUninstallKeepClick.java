/*
 * Negative-button handler of the uninstall-keep confirmation; it does nothing beyond letting the
 * AlertDialog dismiss itself.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.DialogInterface;

final class CancelUninstallKeepClick implements DialogInterface.OnClickListener {
    final ConfirmUninstallKeepDialogAction action;

    CancelUninstallKeepClick(ConfirmUninstallKeepDialogAction action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
