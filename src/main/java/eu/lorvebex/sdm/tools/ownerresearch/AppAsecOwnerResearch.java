/*
 * Finds owners for files inside the data partition's app-asec directory. getLocation accepts only
 * paths strictly inside that directory. addOwners names as owner every listed package whose name
 * occurs in the file name, then flags the file when a mounted filesystem's mountpoint path
 * contains that name.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.content.pm.PackageInfo;
import android.os.Environment;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.PackageFunnel;
import eu.lorvebex.sdm.tools.filesystem.FileSystem;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;

import java.io.File;
import java.util.List;

public final class AppAsecOwnerResearch extends OwnerResearch {

    public AppAsecOwnerResearch(SDMContext environment, ClutterDatabase cache, List<PackageInfo> packages) {
        super(environment, cache, packages);
        Logger.debug("SDM:CSIAppAsec", "Loaded");
    }

    @Override
    final boolean isSupported(LocationType type) {
        return type == LocationType.APPASEC;
    }

    @Override
    final Location getLocation(File target) {
        File appasecPath = new File(Environment.getDataDirectory(), "app-asec");
        String basePath = appasecPath.getAbsolutePath();
        // The trailing slash keeps the check strict: with data directory /data,
        // /data/app-asec/x.asec matches, while /data/app-asec itself and /data/app-asecx do not.
        if ((target.getAbsolutePath().startsWith(basePath + "/")) && (!target.getAbsolutePath().equals(basePath))) {
            return new Location(LocationType.APPASEC, basePath + "/", true);
        }

        return null;
    }

    @Override
    final void addOwners(OwnerInfo location) {
        PackageFunnel mBinaryManager = environment.getBinaryManager();
        for (PackageInfo packageInfo : packages) {
            // A substring match, so several packages can own one file; for example, both com.a and
            // com.a.b match com.a.b-1.asec.
            if (location.file.getName().contains(packageInfo.packageName)) {
                location.owners.add(new Owner(packageInfo.packageName, mBinaryManager.getAppLabel(packageInfo.packageName)));
            }
        }
        // asecMatch records that the container appears in a mountpoint; hasInstalledOwner falls
        // back to it when no owner was found.
        for (FileSystem fileSystem : environment.loadFilesystemManager(false).filesystems) {
            if (fileSystem.mountpoint.getAbsolutePath().contains(location.file.getName())) {
                location.asecMatch = true;
                break;
            }
        }
    }
}
