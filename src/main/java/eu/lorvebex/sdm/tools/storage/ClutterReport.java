/*
 * Plain data holder for one clutter report: device and app details, the reported path, an optional
 * suspect package, and the user's flags, all set by classes in this package.
 */
package eu.lorvebex.sdm.tools.storage;

public final class ClutterReport {
    int version;
    String email;
    String uuid;
    String fingerprint;
    String comment;
    String sdkName;
    int sdkCode;
    int sdmCode;

    String clutterPath;

    String suspectPackage;
    String suspectName;
    Integer suspectVersionCode;

    boolean isKeeper;

    StorageType markerType;
    boolean isFalsePositive;
}
