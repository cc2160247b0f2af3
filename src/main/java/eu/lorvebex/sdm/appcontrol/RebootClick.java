/*
 * Reboot-button handler: it runs RebootRunnable on a new thread so the blocking shell call stays
 * off the click thread.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.DialogInterface;

final class RebootClick implements DialogInterface.OnClickListener {
    final ToggleFreezeTask task;

    RebootClick(ToggleFreezeTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new Thread(new RebootRunnable(this)).start();
    }
}
