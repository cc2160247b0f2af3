/*
 * Attributes files on shared storage to apps through the clutter database's SDCARD table.
 * getLocation tries the public mount points in list order, then the legacy emulated root, then a
 * per-user shell emulated root. In each case Android/data and Android/obb are left to other
 * research. addOwners walks the file's path relative to that root from longest to shortest and
 * takes owners from the first prefix the database lists.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.content.pm.PackageInfo;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;
import eu.lorvebex.sdm.tools.storage.ClutterPackage;
import eu.lorvebex.sdm.tools.storage.StorageEntry;
import eu.lorvebex.sdm.tools.storage.StorageType;

import java.io.File;
import java.util.List;

public final class SdcardOwnerResearch extends OwnerResearch {
    private static final File LEGACY_EMULATED_DIR = new File("/storage/emulated/legacy/");
    private static final File SHELL_EMULATED_DIR = new File("/mnt/shell/emulated/");

    public SdcardOwnerResearch(SDMContext environment, ClutterDatabase database, List<PackageInfo> packages) {
        super(environment, database, packages);
        Logger.debug("SDM:CSISdcard", "Loaded");
    }

    @Override
    final boolean isSupported(LocationType type) {
        return type == LocationType.SDCARD;
    }

    @Override
    final Location getLocation(File file) {
        // mountpoint sdcard detection
        List<File> mountPoints = environment.loadFilesystemManager(false).getSortedPublicPaths();
        // The first mount point in the list that contains the file wins, so list order decides
        // between nested mounts.
        for (File mountPoint : mountPoints) {
            if (file.getAbsolutePath().startsWith(mountPoint.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(mountPoint.getAbsolutePath()) && !file.getAbsolutePath().startsWith(mountPoint.getAbsolutePath() + "/Android/obb/") && !file.getAbsolutePath().startsWith(mountPoint.getAbsolutePath() + "/Android/data/")) {
                return new Location(LocationType.SDCARD, mountPoint.getAbsolutePath() + "/", false);
            }
        }

        // emulated dir detection
        String emu = null;
        if (file.getAbsolutePath().startsWith(LEGACY_EMULATED_DIR.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(LEGACY_EMULATED_DIR.getAbsolutePath()) && !file.getAbsolutePath().startsWith(LEGACY_EMULATED_DIR + "/Android/obb/") && !file.getAbsolutePath().startsWith(LEGACY_EMULATED_DIR + "/Android/data/")) {
            emu = LEGACY_EMULATED_DIR.getAbsolutePath();
        }
        // Skipped when the legacy root already matched. Under the shell root, direct children are
        // excluded and any path containing /asec/ or /obb/ is dropped, not only the Android
        // subfolders.
        if (!(emu != null) && file.getAbsolutePath().startsWith(SHELL_EMULATED_DIR.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(SHELL_EMULATED_DIR.getAbsolutePath()) && !file.getParent().equals(SHELL_EMULATED_DIR.getAbsolutePath()) && !file.getAbsolutePath().contains("/asec/") && !file.getAbsolutePath().contains("/obb/") && !file.getAbsolutePath().contains("/Android/obb/") && !file.getAbsolutePath().contains("/Android/data/")) {
            String user = FileUtils.topLevelFolder(file.getAbsolutePath().replace(SHELL_EMULATED_DIR.getAbsolutePath() + "/", ""));
            // This path has no trailing slash, e.g. /mnt/shell/emulated/0, which is why addOwners
            // strips a leading slash from the remainder.
            return new Location(LocationType.SDCARD, SHELL_EMULATED_DIR.getAbsolutePath() + "/" + user, false);
        }
        if (emu != null) {
            return new Location(LocationType.SDCARD, emu + "/", false);
        }

        return null;
    }

    @Override
    final void addOwners(OwnerInfo info) {
        String pathCheck = info.file.getAbsolutePath().replace(info.location.path, "");
        if (pathCheck.startsWith("/")) pathCheck = pathCheck.substring(1, pathCheck.length());
        // E.g. the remainder Foo/Bar/x.txt is looked up as is, then via FileUtils.parentPath until
        // a key hits or it returns null; the first hit adds all its packages and ends the walk.
        while (pathCheck != null) {
            List<ClutterPackage> reqPkgs = database.getEntriesByType(StorageType.SDCARD).get(pathCheck);
            if (reqPkgs != null) {
                for (ClutterPackage reqPkg : reqPkgs) {
                    info.owners.add(new Owner(reqPkg.packageName, reqPkg.getLabel()));
                    // keeper becomes true once any listed package has a checked entry and is never
                    // reset here.
                    if (!info.extras.getBoolean("keeper")) {
                        for (StorageEntry se : reqPkg.getEntries()) {
                            if (se.checked) {
                                info.extras.putBoolean("keeper", true);
                                break;
                            }
                        }
                    }
                }
                break;
            } else {
                pathCheck = FileUtils.parentPath(pathCheck);
            }
        }
    }
}
