package eu.lorvebex.sdm;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps a worker's notification in step with its progress. When the worker stops, the
 * notification is removed, or left with the last text when notifications are persistent.
 */
final class ServiceNotificationListener implements ProgressListener {
    final Worker worker;
    final NotificationCompat.Builder builder;
    final NotificationManager manager;
    final boolean persistent;
    /**
     * The last mode set. updateProgress checks it.
     */
    private int mode;

    ServiceNotificationListener(SDMService service, Worker worker, NotificationCompat.Builder builder, NotificationManager manager, boolean persistent) {
        this.worker = worker;
        this.builder = builder;
        this.manager = manager;
        this.persistent = persistent;
    }

    private void show() {
        // The same id every time, so the worker's one notification is updated in place.
        manager.notify(worker.notificationId, builder.build());
    }

    @Override
    public final void onStarted() {
        // Ongoing while the worker runs, so it cannot be swiped away.
        builder.setOngoing(true);
        show();
    }

    @Override
    public final void onStop() {
        if (persistent) {
            builder.setOngoing(false);
            // Max 0 and not indeterminate removes the bar from the notification that stays.
            builder.setProgress(0, 0, false);
            show();
        } else {
            manager.cancel(worker.notificationId);
        }
    }

    @Override
    public final void setContentText(String text) {
        builder.setContentText(text);
        show();
    }

    /**
     * Details change too often for a notification; they are not shown.
     */
    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final void setProgress(int mode) {
        this.mode = mode;
        // In mode 2 the bar first appears with the first updateProgress.
        if (mode == 2) return;
        // Mode 0 removes the bar. Mode 1 shows an indeterminate one.
        builder.setProgress(0, 0, mode == 1);
        show();
    }

    /**
     * Counts only show in mode 2; a replay also sends them in the other modes.
     */
    @Override
    public final void updateProgress(int current, int max) {
        if (mode != 2) return;
        // The builder takes max first, then current.
        builder.setProgress(max, current, false);
        show();
    }
}
