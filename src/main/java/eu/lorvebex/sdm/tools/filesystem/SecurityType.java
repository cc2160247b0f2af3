/*
 * Access class of a FileSystem. UNKNOWN is the default, and values are parceled by name.
 */
package eu.lorvebex.sdm.tools.filesystem;

public enum SecurityType {
    UNKNOWN, PUBLIC, PRIVATE
}
