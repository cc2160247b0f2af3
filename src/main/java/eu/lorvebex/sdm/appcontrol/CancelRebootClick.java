/*
 * Negative-button handler of the reboot prompt; it does nothing, leaving the AlertDialog to
 * dismiss itself.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.DialogInterface;

final class CancelRebootClick implements DialogInterface.OnClickListener {
    final ToggleFreezeTask task;

    CancelRebootClick(ToggleFreezeTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
