/*
 * Kinds of su binary, told apart by their su --version output.
 */
package eu.lorvebex.sdm.tools.root;

public enum SuBinaryType {
    SUPERSU, SUPERUSER, UNKNOWN
}
