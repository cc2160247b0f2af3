/*
 * Starts a store VIEW intent for the unlocker's package name, taken from SignatureValidator, from
 * the given activity.
 */
package eu.lorvebex.sdm.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the unlocker.
 */
public final class MarketLauncher {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SignatureValidator.UNLOCKER_PACKAGE)));
    }
}
