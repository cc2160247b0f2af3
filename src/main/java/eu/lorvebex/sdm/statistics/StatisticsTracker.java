/*
 * Accumulates cleanup statistics in the global preferences, namely total bytes freed and the
 * number of recorded cleanups, through one editor created in the constructor.
 */
package eu.lorvebex.sdm.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import eu.lorvebex.sdm.tools.Logger;

public final class StatisticsTracker {
    private Context context;
    private SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public StatisticsTracker(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public final void recordCleaned(long cleanedSize) {
        // Zero sizes are ignored. Otherwise a stored 1000 plus a call with 500 stores 1500, and
        // the cleanup count rises by one.
        if (cleanedSize != 0l) {
            Logger.debug("SDM:Statistics", "updating stats with s=" + cleanedSize);
            cleanedSize = prefs.getLong("statistics.total.cleaned", 0) + cleanedSize;
            editor.putLong("statistics.total.cleaned", cleanedSize);
            cleanedSize = prefs.getLong("statistics.total.removed", 0) + 1;
            editor.putLong("statistics.total.removed", cleanedSize);
            editor.apply();
        }
    }
}
