/*
 * Outcomes of the root probe; checkRoot returns ROOTED, DENIED or UNAVAILABLE.
 */
package eu.lorvebex.sdm.tools.root;

public enum RootState {
    ROOTED, DENIED, UNAVAILABLE, UNKNOWN
}
