/*
 * Describes one mount point (location, security type, size and usage, mount options, filesystem
 * type, label and block device) and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, and FileSystemCreator
 * calls that constructor. Writability is tested once on disk and then cached.
 */
package eu.lorvebex.sdm.tools.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Mountpoint data
 *
 */
public class FileSystem implements Parcelable {
    public MountLocation location = MountLocation.UNKNOWN;
    public SecurityType securityType = SecurityType.UNKNOWN;
    public long size = 0;
    public long used = 0;
    /**
     * Raw set of mount option strings; because it is a HashSet, an option that addOptions receives
     * twice is stored once.
     */
    public Set options = new HashSet();
    public FileSystemType fileSystemType = FileSystemType.UNKNOWN;
    /**
     * Mountpoint
     */
    public File mountpoint;
    /**
     * Label
     */
    public String label;
    /**
     * Block Device
     */
    public String blockDevice;
    boolean covered = false;
    private boolean readOnly = false;
    /**
     * Boxed so that null can mean "not yet tested". It is not parceled, so a copy rebuilt from a
     * Parcel tests the disk again.
     */
    private Boolean writable;

    public FileSystem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Enum names go back through
     * valueOf, which throws IllegalArgumentException if a name matches no constant.
     */
    protected FileSystem(Parcel in) {
        this.covered = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.location = MountLocation.valueOf(in.readString());
        this.securityType = SecurityType.valueOf(in.readString());
        this.readOnly = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.size = in.readLong();
        this.used = in.readLong();
        // Parcel only reads string lists, so options pass through a temporary list before being
        // added to the set.
        ArrayList stringArrayList = new ArrayList();
        in.readStringList(stringArrayList);
        this.options.addAll(stringArrayList);
        this.mountpoint = new File(in.readString());
        this.fileSystemType = FileSystemType.valueOf(in.readString());
        this.label = in.readString();
        this.blockDevice = in.readString();
    }

    public final void addOptions(String[] optionsStrings) {
        for (String optionString : optionsStrings) {
            this.options.add(optionString);
        }
    }

    /**
     * Tests by creating a directory with a random UUID name under mountpoint. A successful mkdir
     * means writable, and the directory is deleted again. The first result is returned on every
     * later call.
     */
    public final boolean isWritable() {
        if (this.writable == null) {
            File writeableFile = new File(this.mountpoint, UUID.randomUUID().toString());
            this.writable = writeableFile.mkdir();
            if (this.writable) writeableFile.delete();
        }
        return this.writable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("location:").append(this.location.name()).append(" | ");
        stringBuilder.append("isCovered:").append(this.covered).append(" | ");
        stringBuilder.append("securityType:").append(this.securityType.name()).append(" | ");
        stringBuilder.append("size:").append(this.size).append(" | ");
        stringBuilder.append("used:").append(this.used).append(" | ");

        stringBuilder.append("blockDevice:").append(this.blockDevice).append(" | ");
        stringBuilder.append("fileSystemType:").append(this.fileSystemType.toString()).append(" | ");
        stringBuilder.append("label:").append(this.label).append(" | ");
        // mountpoint must be set before toString or writeToParcel, since both call getAbsolutePath
        // on it.
        stringBuilder.append("mountpoint:").append(this.mountpoint.getAbsolutePath()).append(" | ");
        stringBuilder.append("options:").append(this.options.toString());

        return stringBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.covered);
        dest.writeString(this.location.name());
        dest.writeString(this.securityType.name());
        dest.writeValue(this.readOnly);
        dest.writeLong(this.size);
        dest.writeLong(this.used);
        // Copies the set into a list because Parcel writes lists, not sets. The option order after
        // a round trip follows the set's iteration order.
        dest.writeStringList(new ArrayList(this.options));
        dest.writeString(this.mountpoint.getAbsolutePath());
        dest.writeString(this.fileSystemType.name());
        dest.writeString(this.label);
        dest.writeString(this.blockDevice);
    }

    /**
     * Android finds this static CREATOR field by name when it unparcels a FileSystem.
     */
    public static final Creator CREATOR = new FileSystemCreator();

}
