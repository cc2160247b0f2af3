// Stand-in for the support-v4 WakefulBroadcastReceiver; it starts the service but holds no wake lock.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }

    /** Returns whether a wake lock was released; none is ever held here. */
    public static boolean completeWakefulIntent(Intent intent) {
        return false;
    }
}
