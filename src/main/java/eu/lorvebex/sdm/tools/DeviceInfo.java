/*
 * Builds a four-line text from the app's version name and code, the device maker, model and
 * codename, the Android release and API level, and the build fingerprint.
 */
package eu.lorvebex.sdm.tools;

import android.content.Context;
import android.os.Build;

import eu.lorvebex.sdm.SDMContext;

/**
 * A short description of the device and app for support mails.
 */
public final class DeviceInfo {

    public static String describe(Context context) {
        SDMContext sdmContext = SDMContext.getInstance(context);
        // The lines are joined with newline characters, and the last line has none after it.
        return "App: " + sdmContext.getVersionName() + " (" + sdmContext.getVersionCode() + ")\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Fingerprint: " + Build.FINGERPRINT;
    }
}
