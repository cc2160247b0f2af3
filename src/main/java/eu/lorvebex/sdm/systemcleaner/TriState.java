/*
 * Three-valued filter setting; the matcher treats UNDEFINED as no constraint.
 */
package eu.lorvebex.sdm.systemcleaner;

public enum TriState {
    TRUE, UNDEFINED, FALSE
}
