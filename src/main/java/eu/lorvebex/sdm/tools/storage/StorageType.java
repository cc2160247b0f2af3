/*
 * Kinds of storage location that a StorageEntry can describe.
 */
package eu.lorvebex.sdm.tools.storage;

public enum StorageType {
    SDCARD, PUBLIC_DATA_REBELL, PUBLIC_OBB_REBELL, PRIVATE_DATA_REBELL
}
