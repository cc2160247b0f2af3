/*
 * Sends each shell line to the ApkExporter's listener as the done string, ": ", and the text
 * between the first and second colon, so "a:b:c" yields "b".
 */
package eu.lorvebex.sdm.appcontrol;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.shell.LineListener;

final class ResultMessageListener implements LineListener {
	final ApkExporter fragmentHolder;

	ResultMessageListener(ApkExporter apk) {
		fragmentHolder = apk;
	}

	@Override
	public final void onLine(String result) {
		fragmentHolder.listener.onPackageName(fragmentHolder.sdmContext.context.getString(R.string.done) + ": " + result.split(":")[1]);
	}
}
