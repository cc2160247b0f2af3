/*
 * Possible outcomes of setup(); UNAVAILABLE means no candidate worked.
 */
package eu.lorvebex.sdm.tools.binary;

public enum InstallType {
    INTERNAL, SYSTEM, RUNCON, INJECTED_SYSTEM, INJECTED_ROOTFS, UNAVAILABLE
}
