/*
 * Attributes native library folders to apps, but only when the runtime is not ART. getLocation
 * uses the parent of this app's own nativeLibraryDir as the shared library root. addOwners adds
 * every package whose nativeLibraryDir equals the file or contains it.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.content.pm.PackageInfo;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;

import java.io.File;
import java.util.List;

public final class AppLibOwnerResearch extends OwnerResearch {
    public AppLibOwnerResearch(SDMContext environment, ClutterDatabase database, List<PackageInfo> packages) {
        super(environment, database, packages);
        Logger.debug("SDM:CSIAppLib", "Loaded");
    }

    @Override
    final boolean isSupported(LocationType type) {
        return type == LocationType.APPLIB;
    }

    @Override
    final Location getLocation(File file) {
        // Under ART no location is returned, so this research never claims a file there.
        if (!ArtChecker.isArt()) {
            String appLibPath = (new File(environment.context.getApplicationInfo().nativeLibraryDir)).getParent();
            if (file.getAbsolutePath().startsWith(appLibPath + "/") && !file.getAbsolutePath().equals(appLibPath)) {
                return new Location(LocationType.APPLIB, appLibPath + "/", true);
            }
        }
        return null;
    }

    @Override
    final void addOwners(OwnerInfo info) {
        for (PackageInfo pkgInfo : packages) {
            // Packages without applicationInfo are skipped, and the loop does not stop at a match,
            // so several packages can become owners.
            if (pkgInfo.applicationInfo != null && (info.file.getAbsolutePath().equals(pkgInfo.applicationInfo.nativeLibraryDir) || info.file.getAbsolutePath().startsWith(pkgInfo.applicationInfo.nativeLibraryDir + "/"))) {
                info.owners.add(new Owner(pkgInfo.packageName, environment.getBinaryManager().getAppLabel(pkgInfo.packageName)));
            }
        }
    }
}
