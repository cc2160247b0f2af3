package eu.lorvebex.sdm.tools;

import android.os.Build;

/**
 * Runtime and platform version checks.
 */
public final class ArtChecker {

    /**
     * True on the ART runtime: every device from Lollipop on, and KitKat devices switched to ART
     * (their VM reports version 2.x).
     */
    public static boolean isArt() {
        // Lollipop is checked first, so the VM version string matters only on older devices.
        return isLollipopOrNewer() || VmVersionDetector.getVmVersion().startsWith("2");
    }

    public static boolean isLollipopOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
