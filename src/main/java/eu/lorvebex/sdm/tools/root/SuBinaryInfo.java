/*
 * Records the su binary kind and the two capture groups that checkSuBinary extracted, both null
 * when unrecognized.
 */
package eu.lorvebex.sdm.tools.root;

public final class SuBinaryInfo {
    public final SuBinaryType type;
    public final String path;
    public final String version;

    public SuBinaryInfo(final SuBinaryType type, final String path, final String version) {
        this.type = type;
        this.path = path;
        this.version = version;
    }
}
