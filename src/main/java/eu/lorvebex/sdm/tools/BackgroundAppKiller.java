/*
 * Logs at debug level, then asks ActivityManager to kill the named package's background processes,
 * using the Context to fetch that system service.
 */
package eu.lorvebex.sdm.tools;

import android.app.ActivityManager;
import android.content.Context;

public final class BackgroundAppKiller {

	public static void killBackgroundApp(final String packageName, final Context context) {
		Logger.debug("Killer", "Killing: " + packageName);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(packageName);
	}

}
