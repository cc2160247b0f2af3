package eu.lorvebex.sdm.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks that the unlocker is signed with the same certificate as this app.
 */
public final class SignatureValidator {
    public static final String UNLOCKER_PACKAGE = "com.sdclearmast.sm.unlocker";

    /**
     * False when the unlocker is missing or its signature differs.
     */
    public static boolean validateUnlocker(Context context) {
        // Any result other than SIGNATURE_MATCH counts as not valid, including an unknown package.
        return context.getPackageManager().checkSignatures(context.getPackageName(), UNLOCKER_PACKAGE) == PackageManager.SIGNATURE_MATCH;
    }
}
