/*
 * SELinux modes that checkSelinux can report for the device.
 */
package eu.lorvebex.sdm.tools.root;

public enum SelinuxState {
    DISABLED, PERMISSIVE, ENFORCING
}
