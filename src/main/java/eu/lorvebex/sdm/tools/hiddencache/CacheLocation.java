/*
 * Names the three storage areas that a hidden cache rule can point at.
 */
package eu.lorvebex.sdm.tools.hiddencache;

public enum CacheLocation {
    PRIVATE_DATA, PUBLIC_DATA, SDCARD
}
