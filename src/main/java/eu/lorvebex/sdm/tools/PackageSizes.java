/*
 * Reads a package's sizes from StorageStatsManager for the primary storage volume and the calling
 * user. It also asks the PackageManager, through reflection, to free storage.
 */
package eu.lorvebex.sdm.tools;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.IOException;

/**
 * Package sizes as the system reports them, without root.
 */
public final class PackageSizes {

    /**
     * Each call runs a fresh system query, and an unknown package throws NameNotFoundException.
     */
    private static StorageStats query(Context context, String packageName) throws IOException, PackageManager.NameNotFoundException {
        StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        return manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
    }

    public static long getCacheSize(Context context, String packageName) throws IOException, PackageManager.NameNotFoundException {
        return query(context, packageName).getCacheBytes();
    }

    /**
     * Apk plus data (the data includes the cache).
     */
    public static long getTotalSize(Context context, String packageName) throws IOException, PackageManager.NameNotFoundException {
        StorageStats stats = query(context, packageName);
        // Example: a 40 MB apk and 25 MB of data, 5 MB of which is cache, give 65 MB here and 5 MB
        // from getCacheSize.
        return stats.getAppBytes() + stats.getDataBytes();
    }

    /**
     * Asks the system to clear every app's cache (hidden PackageManager.freeStorageAndNotify).
     */
    public static void freeStorage(Context context) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        // A missing method or class, or a failure inside the call, leaves as the thrown Exception.
        // The observer argument is null, so no completion callback arrives.
        packageManager.getClass()
                .getMethod("freeStorageAndNotify", String.class, long.class, Class.forName("android.content.pm.IPackageDataObserver"))
                .invoke(packageManager, null, Long.MAX_VALUE, null);
    }
}
