/*
 * Resolves owners only for files under one of the environment's OBB dirs. getLocation sets the
 * location path to the matching dir with a trailing slash. addOwners relies on that path to cut
 * the file down to a path relative to the OBB dir. An installed package with the top folder's name
 * is the sole owner; otherwise every clutter entry filed under that name becomes an owner.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.content.pm.PackageInfo;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;
import eu.lorvebex.sdm.tools.storage.ClutterPackage;
import eu.lorvebex.sdm.tools.storage.StorageType;

import java.io.File;
import java.util.List;

/**
 * Resolves owners of entries in the public OBB dirs (Android/obb/<package>): the top-level folder
 * is the package name, else the clutter database names the owners.
 */
public final class SdcardProcessor extends OwnerResearch {

    public SdcardProcessor(SDMContext environment, ClutterDatabase database, List<PackageInfo> packages) {
        super(environment, database, packages);
        Logger.debug("SDM:CSIPublicObb", "Loaded");
    }

    @Override
    final boolean isSupported(LocationType type) {
        return type == LocationType.PUBLICOBB;
    }

    @Override
    final Location getLocation(File file) {
        for (File obbDir : environment.getObbDirs()) {
            // The added slash stops a sibling such as /x/obb2 from matching /x/obb, and the dir
            // itself from counting as inside it.
            if (file.getAbsolutePath().startsWith(obbDir.getAbsolutePath() + "/")) {
                return new Location(LocationType.PUBLICOBB, obbDir.getAbsolutePath() + "/", true);
            }
        }
        return null;
    }

    @Override
    final void addOwners(OwnerInfo info) {
        // Every occurrence of the location path is removed, so /x/obb/com.foo/main.obb becomes
        // com.foo/main.obb, whose top folder is com.foo.
        String pkgName = FileUtils.topLevelFolder(info.file.getAbsolutePath().replace(info.location.path, ""));
        if (environment.getBinaryManager().isPackageInstalled(pkgName)) {
            info.owners.add(new Owner(pkgName, environment.getBinaryManager().getAppLabel(pkgName)));
            return;
        }
        // A null list means the database knows no owner for that name, and then no owner is added.
        List<ClutterPackage> reqPkgs = database.getEntriesByType(StorageType.PUBLIC_OBB_REBELL).get(pkgName);
        if (reqPkgs != null) {
            for (ClutterPackage reqPkg : reqPkgs) {
                info.owners.add(new Owner(reqPkg.packageName, reqPkg.getLabel()));
            }
        }
    }
}
