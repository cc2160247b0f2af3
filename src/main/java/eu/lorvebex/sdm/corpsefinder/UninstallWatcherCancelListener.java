/*
 * Dialog button handler that cancels the dialog and then finishes UninstallWatcherPopUpActivity,
 * closing the pop-up without touching any worker.
 */
package eu.lorvebex.sdm.corpsefinder;

import android.content.DialogInterface;

final class UninstallWatcherCancelListener implements DialogInterface.OnClickListener {
    final UninstallWatcherPopUpActivity activity;

    UninstallWatcherCancelListener(UninstallWatcherPopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
