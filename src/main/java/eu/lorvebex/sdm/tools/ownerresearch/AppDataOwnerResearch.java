/*
 * Decides whether a path lies in an app's private or public data area and which app owns it.
 * getLocation tries these roots in order and returns the first match or null: the environment's
 * public data dirs, its root data dirs, Android/data under the legacy or per-user shell emulated
 * roots, and a device-specific /datadata/ root. addOwners reads the first folder under the
 * returned location path as a package name. If that package is installed it owns the file;
 * otherwise the clutter database's REBELL entries for the folder supply the owners and may set the
 * keeper flag.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.content.pm.PackageInfo;
import android.os.Build;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.PackageFunnel;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;
import eu.lorvebex.sdm.tools.storage.ClutterPackage;
import eu.lorvebex.sdm.tools.storage.StorageEntry;
import eu.lorvebex.sdm.tools.storage.StorageType;

import java.io.File;
import java.util.List;

public final class AppDataOwnerResearch extends OwnerResearch {
    private static final File LEGACY_EMULATED_DIR = new File("/storage/emulated/legacy/");
    private static final File SHELL_EMULATED_DIR = new File("/mnt/shell/emulated/");

    public AppDataOwnerResearch(SDMContext environment, ClutterDatabase database, List<PackageInfo> packages) {
        super(environment, database, packages);
        Logger.debug("SDM:CSIAppData", "Loaded");
    }

    @Override
    final boolean isSupported(LocationType type) {
        return type == LocationType.PRIVATEDATA || type == LocationType.PUBLICDATA;
    }

    @Override
    final Location getLocation(File file) {
        // public data dirs
        for (File dataDir : environment.getDataDirs()) {
            // Appending "/" stops a sibling such as /data/data2 from matching /data/data, so only
            // paths strictly inside a root qualify.
            if (file.getAbsolutePath().startsWith(dataDir.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(dataDir.getAbsolutePath())) {
                return new Location(LocationType.PUBLICDATA, dataDir.getAbsolutePath() + "/", true);
            }
        }
        // private data dirs
        for (File dataDir : environment.getRootDataDirs()) {
            if (file.getAbsolutePath().startsWith(dataDir.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(dataDir.getAbsolutePath())) {
                return new Location(LocationType.PRIVATEDATA, dataDir.getAbsolutePath() + "/", true);
            }
        }
        // public data on emulated storage
        if (file.getAbsolutePath().contains("/Android/data/")) {
            // Reached only for paths containing /Android/data/, and the returned location ends in
            // that segment, so the next folder is the package name.
            String emu = null;
            // The legacy root is tried first. Under the shell root the first folder is the user,
            // so direct children of the root are skipped, and paths containing both /asec/ and
            // /obb/ are excluded.
            if (file.getAbsolutePath().startsWith(LEGACY_EMULATED_DIR.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(LEGACY_EMULATED_DIR.getAbsolutePath())) {
                emu = LEGACY_EMULATED_DIR.getAbsolutePath();
            } else if (file.getAbsolutePath().startsWith(SHELL_EMULATED_DIR.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(SHELL_EMULATED_DIR.getAbsolutePath()) && !file.getParent().equals(SHELL_EMULATED_DIR.getAbsolutePath()) && !(file.getAbsolutePath().contains("/asec/") && file.getAbsolutePath().contains("/obb/"))) {
                String user = FileUtils.topLevelFolder(file.getAbsolutePath().replace(SHELL_EMULATED_DIR.getAbsolutePath() + "/", ""));
                emu = SHELL_EMULATED_DIR.getAbsolutePath() + "/" + user;
            }
            if (emu != null) {
                return new Location(LocationType.PUBLICDATA, emu + "/Android/data/", true);
            }
        }
        // /datadata/ on some samsung devices
        if (file.getAbsolutePath().startsWith("/datadata/") && Build.BRAND.contains("samsung") && (Build.DEVICE.contains("9001") || Build.DEVICE.contains("9000") || Build.DEVICE.contains("9002")))
            return new Location(LocationType.PRIVATEDATA, "/datadata/", true);
        return null;
    }

    @Override
    final void addOwners(OwnerInfo info) {
        // E.g. location /data/data/ and file /data/data/com.foo/cache leave com.foo/cache, whose
        // top-level folder is tried as an installed package.
        String pkgName = FileUtils.topLevelFolder(info.file.getAbsolutePath().replace(info.location.path, ""));
        PackageFunnel binaryManager = environment.getBinaryManager();
        if (binaryManager.isPackageInstalled(pkgName)) {
            Logger.verbose("SDM:CSIAppData", "matched " + pkgName + " and " + pkgName);
        } else if (pkgName.startsWith("_") || pkgName.startsWith(".")) {
            String pkgNameTest = pkgName.substring(1);
            if (binaryManager.isPackageInstalled(pkgNameTest)) {
                Logger.verbose("SDM:CSIAppData", "matched " + pkgNameTest + " and " + pkgName);
                pkgName = pkgNameTest;
            } else {
                pkgName = null;
            }
        } else {
            pkgName = null;
        }
        if (pkgName == null) {
            pkgName = FileUtils.topLevelFolder(info.file.getAbsolutePath().replace(info.location.path, ""));
            List<ClutterPackage> reqPkgs = null;
            // Private locations use the PRIVATE_DATA_REBELL table and public ones use
            // PUBLIC_DATA_REBELL; any other type leaves reqPkgs null and adds no owner.
            if (info.location.type == LocationType.PRIVATEDATA) {
                reqPkgs = database.getEntriesByType(StorageType.PRIVATE_DATA_REBELL).get(pkgName);
            } else if (info.location.type == LocationType.PUBLICDATA) {
                reqPkgs = database.getEntriesByType(StorageType.PUBLIC_DATA_REBELL).get(pkgName);
            }
            if (reqPkgs != null) {
                for (ClutterPackage reqPkg : reqPkgs) {
                    info.owners.add(new Owner(reqPkg.packageName, reqPkg.getLabel()));
                    // keeper becomes true once any matching package has a checked entry and is
                    // never cleared here, so later packages skip the scan.
                    if (!info.extras.getBoolean("keeper")) {
                        for (StorageEntry se : reqPkg.getEntries()) {
                            if (se.checked) {
                                info.extras.putBoolean("keeper", true);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            info.owners.add(new Owner(pkgName, environment.getBinaryManager().getAppLabel(pkgName)));
        }
    }
}
