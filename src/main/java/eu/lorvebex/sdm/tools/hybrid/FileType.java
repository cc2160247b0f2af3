/*
 * The four entry kinds that HybridFile.parse maps from the type text.
 */
package eu.lorvebex.sdm.tools.hybrid;

public enum FileType {
    EMPTY_FILE, FILE, DIRECTORY, SYMBOLIC_LINK
}
