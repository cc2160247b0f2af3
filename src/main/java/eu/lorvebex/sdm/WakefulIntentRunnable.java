package eu.lorvebex.sdm;

import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Runs after a started intent's tasks and releases the wakeful receiver's hold on it.
 */
final class WakefulIntentRunnable implements Runnable {
    final Intent intent;

    WakefulIntentRunnable(SDMService service, Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Releases the wake lock that the receiver took when it started the service with this
        // intent.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
