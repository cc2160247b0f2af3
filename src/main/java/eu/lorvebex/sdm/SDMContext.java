package eu.lorvebex.sdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import eu.lorvebex.sdm.excludes.ExcludesManager;
import eu.lorvebex.sdm.statistics.StatisticsTracker;
import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.PackageFunnel;
import eu.lorvebex.sdm.tools.SignatureValidator;
import eu.lorvebex.sdm.tools.VmType;
import eu.lorvebex.sdm.tools.binary.BusyboxInstaller;
import eu.lorvebex.sdm.tools.binary.InstallResult;
import eu.lorvebex.sdm.tools.binary.SqliteInstaller;
import eu.lorvebex.sdm.tools.filesystem.StorageManager;
import eu.lorvebex.sdm.tools.root.RootChecker;
import eu.lorvebex.sdm.tools.root.RootInfo;
import eu.lorvebex.sdm.tools.root.SuBinaryType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide environment: the application context, the global preferences, the helpers and the
 * lazily set up root state, binaries and storages.
 */
public class SDMContext {
    private static SDMContext instance;
    /**
     * volatile so isDebugMode on any thread sees what initDebugMode wrote.
     */
    private static volatile boolean debugMode = false;
    public final Context context;
    private final SharedPreferences preferences;
    private RootInfo rootInfo;
    private InstallResult busybox;
    private InstallResult sqlite;
    private StorageManager storageManager;
    private final ExcludesManager excludesManager;
    private final StatisticsTracker statistics;
    private final PackageFunnel binaryManager;
    /**
     * Null until first asked. A Boolean, so "not checked yet" differs from false.
     */
    private volatile Boolean proInstalled;
    private volatile Boolean licensed;

    private SDMContext(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
        this.excludesManager = new ExcludesManager(context);
        this.statistics = new StatisticsTracker(context);
        this.binaryManager = new PackageFunnel(context);
    }

    public static synchronized SDMContext getInstance(Context context) {
        // Holds the application context, so the singleton never keeps an activity alive.
        if (instance == null) instance = new SDMContext(context.getApplicationContext());
        return instance;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Verbose while a debug run logs to file.
     */
    public static boolean isVerboseMode() {
        return Logger.isLogging();
    }

    /**
     * Reads the debug.mode setting; a debug run keeps the log level SDMaid gave it.
     */
    public void initDebugMode() {
        debugMode = preferences.getBoolean("debug.mode", false);
        // Level 2 in debug mode, else 0. Left alone while logging to file, so that run keeps its
        // level.
        if (!Logger.isLogging()) Logger.setLevel(debugMode ? 2 : 0);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 only if the app's own package cannot be found.
            return 0;
        }
    }

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Runs the root check on first use; later calls return its result.
     */
    public synchronized RootInfo getRootInfo() {
        // synchronized, so the root check runs once even when threads ask at the same time.
        if (rootInfo == null) rootInfo = RootChecker.checkRoot();
        return rootInfo;
    }

    public boolean isRooted() {
        return getRootInfo().isRooted();
    }

    /**
     * On ART, pm uninstall -k has to run in the system_app context, which only SuperSU's su can
     * switch to.
     */
    public boolean supportsKeepData() {
        // Off ART, keeping data is always supported.
        return !ArtChecker.isArt() || getRootInfo().suInfo.type == SuBinaryType.SUPERSU;
    }

    /**
     * Licensed when the unlocker is installed and carries the right signature. The answer is
     * kept until asked with recheck.
     */
    public boolean isLicensed(boolean recheck) {
        // When the unlocker is not installed, the signature is not checked. recheck also refreshes
        // isProInstalled.
        if (licensed == null || recheck) licensed = isProInstalled(recheck) && SignatureValidator.validateUnlocker(context);
        return licensed;
    }

    public boolean isProInstalled(boolean recheck) {
        if (proInstalled == null || recheck) proInstalled = binaryManager.isPackageInstalled(SignatureValidator.UNLOCKER_PACKAGE);
        return proInstalled;
    }

    /**
     * The unlocker's version code, 0 when it is not installed.
     */
    public int getProVersionCode() {
        try {
            return binaryManager.getPackageInfo(SignatureValidator.UNLOCKER_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean isExperimental() {
        return isDebugMode();
    }

    public PackageFunnel getBinaryManager() {
        return binaryManager;
    }

    /**
     * Sets up busybox on first use; null when no working busybox was found.
     */
    public synchronized String getBusyboxPath() {
        // The result is cached even when its path is null, so a failed set-up is not retried.
        if (busybox == null) busybox = new BusyboxInstaller(context, getRootInfo()).setup();
        return busybox.path;
    }

    public synchronized String getSqlitePath() {
        // The result is cached even when its path is null, so a failed set-up is not retried.
        if (sqlite == null) sqlite = new SqliteInstaller(context, getRootInfo()).setup();
        return sqlite.path;
    }

    public VmType getRuntimeType() {
        // Any runtime that is not ART is reported as Dalvik.
        return ArtChecker.isArt() ? VmType.ART : VmType.DALVIK;
    }

    public File getCacheDir() {
        return context.getCacheDir();
    }

    public File getDataDirectory() {
        return Environment.getDataDirectory();
    }

    public File getDownloadCacheDirectory() {
        return Environment.getDownloadCacheDirectory();
    }

    public String dataPath() {
        return getDataDirectory().getAbsolutePath();
    }

    /**
     * Public app data dirs: Android/data on the primary and every other public storage.
     */
    public List<File> getDataDirs() {
        return getStorageDirs("Android/data");
    }

    /**
     * Private app data dirs, readable with root.
     */
    public List<File> getRootDataDirs() {
        List<File> dirs = new ArrayList<>();
        // Under the data directory, usually /data/data.
        dirs.add(new File(getDataDirectory(), "data"));
        return dirs;
    }

    public List<File> getObbDirs() {
        return getStorageDirs("Android/obb");
    }

    private List<File> getStorageDirs(String child) {
        List<File> dirs = new ArrayList<>();
        // The primary storage always comes first. Other public paths are added once, compared by
        // path.
        dirs.add(new File(Environment.getExternalStorageDirectory(), child));
        // Uses the cached storage list. On first use this also runs the busybox and root set-up.
        for (Object path : loadFilesystemManager(false).getPublicPaths()) {
            File dir = new File((File) path, child);
            if (!dirs.contains(dir)) dirs.add(dir);
        }
        return dirs;
    }

    public ExcludesManager getExcludesManager() {
        return excludesManager;
    }

    public StatisticsTracker getStatistics() {
        return statistics;
    }

    /**
     * Does not start detection; true only after some caller has loaded the manager.
     */
    public synchronized boolean hasFilesystemManager() {
        return storageManager != null;
    }

    public StorageManager getFilesystemManager() {
        return loadFilesystemManager(false);
    }

    /**
     * Detects the storages on first use, or again when reload is set.
     */
    public synchronized StorageManager loadFilesystemManager(boolean reload) {
        // All these getters lock this object, so the nested busybox and root calls do not
        // deadlock. A reload replaces the manager; callers holding the old one keep it.
        if (storageManager == null || reload) storageManager = new StorageManager(getBusyboxPath());
        return storageManager;
    }
}
