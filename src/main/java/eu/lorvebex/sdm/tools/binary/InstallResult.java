/*
 * Immutable outcome of setup(): how the binary is reached, its path and version (both null when
 * UNAVAILABLE), and the architecture; tag is always null.
 */
package eu.lorvebex.sdm.tools.binary;

public final class InstallResult {
    public final InstallType type;
    public final String path;
    public final String version;
    private final Architecture architecture;
    private final BinaryTag tag;

    public InstallResult(InstallType type, String path, String version, Architecture architecture) {
        this.type = type;
        this.path = path;
        this.version = version;
        this.architecture = architecture;
        this.tag = null;
    }
}
