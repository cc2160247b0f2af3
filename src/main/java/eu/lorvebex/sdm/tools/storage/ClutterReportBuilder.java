/*
 * Assembles a ClutterReport for a path from the installation id, the stored email preference,
 * build properties, an optional suspect package's label and version code, and the kind of storage
 * the path lies in. Without an installation id no report is built, and null is returned.
 */
package eu.lorvebex.sdm.tools.storage;

import android.content.pm.PackageManager;
import android.os.Build;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.InstallationId;
import eu.lorvebex.sdm.tools.ownerresearch.Location;
import eu.lorvebex.sdm.tools.ownerresearch.LocationType;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerForensics;

import java.io.File;

public final class ClutterReportBuilder {
    private final SDMContext app;

    public ClutterReportBuilder(SDMContext context) {
        this.app = context;
    }

    public ClutterReport build(final String path, final String suspect, final boolean isKeeper, final String comment) {
        String installUuid = InstallationId.getId(this.app.context);
        if (installUuid != null) {
            final ClutterReport report = new ClutterReport();
            report.uuid = installUuid;
            report.version = 1;
            report.email = this.app.getPreferences().getString("acra.user.email", null);
            report.fingerprint = Build.FINGERPRINT;
            // comment must be non-null; an empty comment leaves the field null.
            if (!comment.isEmpty()) report.comment = comment;
            report.sdkName = Build.VERSION.RELEASE;
            report.sdkCode = Build.VERSION.SDK_INT;
            report.sdmCode = this.app.getVersionCode();
            report.clutterPath = path;
            if (suspect != null) {
                report.suspectPackage = suspect;
                try {
                    // This first call only confirms that the package exists. If a lookup throws
                    // NameNotFoundException, the suspect package is still kept, but the fields not
                    // yet set stay null.
                    this.app.getBinaryManager().getApplicationInfo(suspect);
                    report.suspectName = this.app.getBinaryManager().getAppLabel(report.suspectPackage);
                    report.suspectVersionCode = this.app.getBinaryManager().getPackageInfo(suspect, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            report.isKeeper = isKeeper;
            final OwnerForensics forensics = new OwnerForensics(this.app);
            final Location location = forensics.locate(new File(path));
            // Location types other than these four leave markerType null.
            if (location.type == LocationType.PRIVATEDATA) {
                report.markerType = StorageType.PRIVATE_DATA_REBELL;
            } else if (location.type == LocationType.PUBLICDATA) {
                report.markerType = StorageType.PUBLIC_DATA_REBELL;
            } else if (location.type == LocationType.SDCARD) {
                report.markerType = StorageType.SDCARD;
            } else if (location.type == LocationType.PUBLICOBB) {
                report.markerType = StorageType.PUBLIC_OBB_REBELL;
            }
            return report;
        }
        return null;
    }
}
