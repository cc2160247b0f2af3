/*
 * Dialog button handler that passes the CorpseFinderWorker's current results to deleteItems, then
 * cancels the dialog and finishes the pop-up activity.
 */
package eu.lorvebex.sdm.corpsefinder;

import android.content.DialogInterface;

final class UninstallWatcherCleanListener implements DialogInterface.OnClickListener {
    final UninstallWatcherPopUpActivity activity;
    final CorpseFinderWorker worker;

    UninstallWatcherCleanListener(UninstallWatcherPopUpActivity activity, CorpseFinderWorker worker) {
        this.activity = activity;
        this.worker = worker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With a null worker the delete is skipped, but the dialog still closes and the activity
        // still finishes.
        if (worker != null) worker.deleteItems(worker.getResults());
        dialog.cancel();
        activity.finish();
    }
}
