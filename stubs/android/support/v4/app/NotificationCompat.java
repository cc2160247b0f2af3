// Stand-in for the support-v4 NotificationCompat.Builder (ProGuard name) over Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class bc {
    private final Notification.Builder builder;
    /** mContentTitle */
    public CharSequence b;
    /** mContentIntent */
    public PendingIntent d;

    public bc(Context context) {
        builder = new Notification.Builder(context);
    }

    /** setSmallIcon */
    public bc a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** setOngoing(true) */
    public bc a() {
        builder.setOngoing(true);
        return this;
    }

    public bc setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public bc setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public bc setProgress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    public Notification build() {
        return builder.setContentTitle(b).setContentIntent(d).build();
    }
}
