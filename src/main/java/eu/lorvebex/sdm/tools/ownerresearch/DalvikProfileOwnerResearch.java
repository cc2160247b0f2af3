/*
 * Attributes ART profile files to apps. getLocation matches paths inside dalvik-cache/profiles
 * under the data directory, only when ART is active, and addOwners treats the file's own name as
 * the package name.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.content.pm.PackageInfo;
import android.os.Environment;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;

import java.io.File;
import java.util.List;

public final class DalvikProfileOwnerResearch extends OwnerResearch {
    public DalvikProfileOwnerResearch(SDMContext environment, ClutterDatabase database, List<PackageInfo> packages) {
        super(environment, database, packages);
        Logger.debug("SDM:CSIDalvikProfile", "Loaded");
    }

    @Override
    final boolean isSupported(LocationType type) {
        return type == LocationType.DALVIK_PROFILE;
    }

    @Override
    final Location getLocation(File file) {
        if (ArtChecker.isArt()) {
            File a = new File(Environment.getDataDirectory(), "dalvik-cache/profiles");
            if (file.getAbsolutePath().startsWith(a.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(a.getAbsolutePath())) {
                return new Location(LocationType.DALVIK_PROFILE, a.getAbsolutePath() + "/", true);
            }
        }
        return null;
    }

    @Override
    final void addOwners(OwnerInfo info) {
        // The comparison is exact against the name alone, so a profile named com.foo yields owner
        // com.foo; the loop stops at the first match, adding at most one owner.
        for (PackageInfo pkgInfo : packages) {
            if (pkgInfo.packageName.equals(info.file.getName())) {
                info.owners.add(new Owner(pkgInfo.packageName, environment.getBinaryManager().getAppLabel(pkgInfo.packageName)));
                break;
            }
        }
    }
}
