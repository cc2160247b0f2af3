/*
 * Preview request for an installed app, identified by package name and handled by AppIconLoader.
 */
package eu.lorvebex.sdm.preview;

public final class PackageRequest extends PreviewRequest {
    final String packageName;

    public PackageRequest(String packageName, String callerTag) {
        super(callerTag);
        this.packageName = packageName;
    }
}
