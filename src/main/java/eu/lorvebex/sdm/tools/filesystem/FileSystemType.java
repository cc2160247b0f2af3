/*
 * Filesystem kinds for a FileSystem. UNKNOWN is the default, and values are parceled by name.
 */
package eu.lorvebex.sdm.tools.filesystem;

public enum FileSystemType {
    UNKNOWN, EXT4, TMPFS, FUSE, EXT3, EXT2, FAT32, FAT16, ROOTFS, PROC, SYSFS, CGROUP, YAFFS2, VFAT, HWVEFS, RFS, DEBUGFS, J4FS, DEVPTS, SDCARDFS
}
