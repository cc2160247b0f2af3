/*
 * Wraps the PackageManager taken from the context at construction behind methods that look up,
 * list and resolve packages. Most methods just forward their arguments. getAppLabel and
 * isPackageInstalled instead turn a missing package into a fallback value rather than an
 * exception.
 */
package eu.lorvebex.sdm.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The app's access to the PackageManager.
 */
public final class PackageFunnel {
    private final PackageManager packageManager;

    public PackageFunnel(Context context) {
        this.packageManager = context.getPackageManager();
    }

    /**
     * The app's label, or the package name when it is not installed.
     */
    public final String getAppLabel(String packageName) {
        try {
            // loadLabel resolves the label as the system displays it for that app.
            return packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public final boolean isPackageInstalled(String packageName) {
        try {
            // Flags 0 checks only that the package exists and loads no extra package data.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final List<PackageInfo> getInstalledPackages(int flags) {
        return packageManager.getInstalledPackages(flags);
    }

    /**
     * Unlike isPackageInstalled, this lookup and the next two throw NameNotFoundException for a
     * missing package.
     */
    public final PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }

    public final ApplicationInfo getApplicationInfo(String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationInfo(packageName, 0);
    }

    public final Drawable getApplicationIcon(String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationIcon(packageName);
    }

    public final PackageInfo getPackageArchiveInfo(String archivePath, int flags) {
        // Reads an apk file that need not be installed, and returns null when the archive can't be
        // parsed.
        return packageManager.getPackageArchiveInfo(archivePath, flags);
    }

    public final List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
        return packageManager.queryBroadcastReceivers(intent, flags);
    }

    public final ResolveInfo resolveActivity(Intent intent) {
        // Returns null when no activity handles the intent.
        return packageManager.resolveActivity(intent, 0);
    }
}
