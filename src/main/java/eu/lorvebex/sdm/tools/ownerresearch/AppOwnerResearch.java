/*
 * Finds owners for files in the directory that holds installed apps, locating that directory from
 * this app's own source path. Under ART, owners are the packages whose source directory is a
 * prefix of the file path. Otherwise, owners are matched by exact source path or by the package
 * name in an odex file name. A file with no source match is read as a package archive and credited
 * to that package when it is installed.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppOwnerResearch extends OwnerResearch {
    /**
     * The greedy group takes everything before the final dash, digit and odex suffix; for example,
     * com.example-1.odex gives com.example and a-b-1.odex gives a-b.
     */
    private static final Pattern ODEX_PATTERN = Pattern.compile("^([\\w\\W]+)(?:-[0-9].odex)$");

    public AppOwnerResearch(SDMContext environment, ClutterDatabase cache, List<PackageInfo> packages) {
        super(environment, cache, packages);
        Logger.debug("SDM:CSIAppApp", "Loaded");
    }

    @Override
    final boolean isSupported(LocationType type) {
        return type == LocationType.APP_APP;
    }

    @Override
    final Location getLocation(File target) {
        if (ArtChecker.isArt()) {
            if (target.getAbsolutePath().startsWith(Environment.getDataDirectory().getAbsolutePath())) {
                // The base is the grandparent of this app's sourceDir; for example,
                // /data/app/x-1/base.apk gives /data/app.
                File sourceDir = new File(environment.context.getApplicationInfo().sourceDir);
                String basePath = sourceDir.getParentFile().getParent();
                if (target.getAbsolutePath().startsWith(basePath + "/") && !target.getAbsolutePath().equals(basePath)) {
                    return new Location(LocationType.APP_APP, basePath + "/", true);
                }
            }
        } else {
            // The base is the parent of this app's sourceDir; for example, /data/app/x-1.apk gives
            // /data/app.
            String basePath = new File(environment.context.getApplicationInfo().sourceDir).getParent();
            if (target.getAbsolutePath().startsWith(basePath + "/") && !target.getAbsolutePath().equals(basePath)) {
                return new Location(LocationType.APP_APP, basePath + "/", true);
            }
        }

        return null;
    }

    @Override
    final void addOwners(OwnerInfo location) {
        boolean srcmatch = false, odexmatch = false;
        for (PackageInfo packageInfo : packages) {
            // A package without application info has no source path to compare, so it is skipped.
            if (packageInfo.applicationInfo == null) {
                continue;
            }
            if (ArtChecker.isArt()) {
                // A prefix match against the package's source directory, so any file below that
                // directory is owned by this package.
                if (location.file.getAbsolutePath().startsWith(new File(packageInfo.applicationInfo.sourceDir).getParent())) {
                    location.owners.add(new Owner(packageInfo.packageName, environment.getBinaryManager().getAppLabel(packageInfo.packageName)));
                    srcmatch = true;
                }
            } else {
                // An exact match: the file path equals the package's sourceDir.
                if (location.file.getAbsolutePath().equals(packageInfo.applicationInfo.sourceDir)) {
                    location.owners.add(new Owner(packageInfo.packageName, environment.getBinaryManager().getAppLabel(packageInfo.packageName)));
                    srcmatch = true;
                } else {
                    // Reached only when the file is not this package's source; for an odex name,
                    // the captured package name alone decides ownership.
                    if (location.file.getName().endsWith(".odex")) {
                        Matcher matcher = ODEX_PATTERN.matcher(location.file.getName());
                        if (matcher.matches()) {
                            String packageName = matcher.group(1);
                            if (packageInfo.packageName.equals(packageName)) {
                                location.owners.add(new Owner(packageInfo.packageName, environment.getBinaryManager().getAppLabel(packageInfo.packageName)));
                            }
                            // Set for every pattern-matching odex name, even when no package name
                            // equals the captured part.
                            odexmatch = true;
                        } else {
                            // The odex name does not fit the pattern, no package can match it
                            break;
                        }
                    }
                }
            }
        }
        // A pattern-matching odex file also gets com.forpda.lp as shared owner if that is installed.
        if (odexmatch) {
            // Only a pattern-matching odex name qualifies. The fixed package goes into
            // sharedOwners, which hasOwner counts and hasInstalledOwner does not.
            if (environment.getBinaryManager().isPackageInstalled("com.forpda.lp")) {
                final Owner sharedOwner = new Owner("com.forpda.lp", environment.getBinaryManager().getAppLabel("com.forpda.lp"));
                location.sharedOwners.add(sharedOwner);
            }
        }


        // Without a source match, try to read the owner from the file as a package archive
        if (!srcmatch) {

            // An odex file owned through the pattern still has srcmatch false, so it is also tried
            // here. Only a non-null archive result whose package is installed adds an owner.
            final PackageInfo packageArchiveInfo = this.environment.getBinaryManager().getPackageArchiveInfo(location.file.getAbsolutePath(), 0);
            if (packageArchiveInfo != null) {
                final String packageName = packageArchiveInfo.packageName;
                if (environment.getBinaryManager().isPackageInstalled(packageName)) {
                    location.owners.add(new Owner(packageName, environment.getBinaryManager().getAppLabel(packageName)));
                }
            }
        }
    }
}
