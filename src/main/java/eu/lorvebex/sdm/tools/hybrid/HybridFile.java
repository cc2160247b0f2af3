/*
 * Holds file metadata parsed from colon-separated text and carries it between Android components
 * as a Parcelable. parse turns the string fields into typed values and resolves link targets, and
 * the two patterns split a line of output into those fields. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, while the copy constructor reuses
 * the other object's references. getModeString renders the numeric mode as ls-style text, and
 * getDeviceInodeKey provides the key that HybridFileUtils uses to drop duplicates.
 */
package eu.lorvebex.sdm.tools.hybrid;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Date;
import java.util.regex.Pattern;

import lombok.Lombok;

public class HybridFile implements Parcelable {
    /**
     * Eleven capture groups in the order of parse's parameters: mode, type, the eight numbers from
     * device to modification time, then the path, which may contain colons.
     */
    static final Pattern regularPattern = Pattern.compile("^([0-9]+)(?:[:])(directory|regular file|regular empty file)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([\\W\\w]+)$");
    /**
     * Same layout for links, except that the end is 'path' -> 'target' in single quotes, giving
     * the path as group 11 and the target as group 12.
     */
    static final Pattern symlinkPattern = Pattern.compile("^([0-9]+)(?:[:])(symbolic link)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])([0-9]+)(?:[:])(?:')([\\W\\w]+)(?:'\\s->\\s')([\\W\\w]+)(?:')$");
    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new HybridFileCreator();
    public final Date modified;
    public final Long blocks;
    public final Integer group;
    public final Long size;
    public final File file;
    /**
     * Set by parse to the file itself unless the entry is a link with a given target.
     */
    public final File linkTarget;
    /**
     * Permission digits read as a decimal integer, such as 755, which getModeString splits back
     * into digits.
     */
    private final Integer mode;
    private final FileType type;
    private final Integer device;
    private final Long inode;
    private final Integer links;
    private final Integer owner;

    public HybridFile(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; changing one side without
        // the other shifts every later field.
        mode = in.readInt();
        type = FileType.valueOf(in.readString());
        device = in.readInt();
        inode = in.readLong();
        links = in.readInt();
        owner = in.readInt();
        size = in.readLong();
        group = in.readInt();
        blocks = in.readLong();
        modified = new Date(in.readLong());
        file = new File(in.readString());
        linkTarget = new File(in.readString());
    }

    /**
     * Shallow copy: the Date and File objects are shared with the source.
     */
    public HybridFile(HybridFile other) {
        mode = other.mode;
        type = other.type;
        device = other.device;
        inode = other.inode;
        links = other.links;
        owner = other.owner;
        size = other.size;
        group = other.group;
        blocks = other.blocks;
        modified = other.modified;
        file = other.file;
        linkTarget = other.linkTarget;

    }

    private HybridFile(Integer mode, FileType type, Integer device, Long inode, Integer links, Integer owner, Long size, Integer group, Long blocks, Date modified, File file, File linkTarget) {
        this.mode = mode;
        this.type = type;
        this.device = device;
        this.inode = inode;
        this.links = links;
        this.owner = owner;
        this.size = size;
        this.group = group;
        this.blocks = blocks;
        this.modified = modified;
        this.file = file;
        this.linkTarget = linkTarget;
    }

    public static HybridFile parse(String mode, String type, String deviceNumber, String inode, String hardlinks, String userId, String size, String groupId, String blocks, String modified, String path) {
        return parse(mode, type, deviceNumber, inode, hardlinks, userId, size, groupId, blocks, modified, path, null);
    }

    /**
     * Number format errors and the Unknown filetype exception are rethrown unchecked through
     * Lombok.sneakyThrow, so callers get the original exception without a throws clause.
     */
    public static HybridFile parse(String mode, String type, String deviceNumber, String inode, String hardlinks, String userId, String size, String groupId, String blocks, String modified, String path, String symlinkTarget) {
        try {
            Integer _mode = Integer.parseInt(mode);
            FileType _type;
            // The type text must match one of these four strings exactly.
            if (type.equals("directory")) {
                _type = FileType.DIRECTORY;
            } else if (type.equals("regular empty file")) {
                _type = FileType.EMPTY_FILE;
            } else if (type.equals("symbolic link")) {
                _type = FileType.SYMBOLIC_LINK;
            } else if (type.equals("regular file")) {
                _type = FileType.FILE;
            } else {
                throw new Exception("Unknown filetype");
            }
            Integer _device = Integer.parseInt(deviceNumber);
            Long _inode = Long.parseLong(inode);
            Integer _hardlinks = Integer.parseInt(hardlinks);
            Integer _owner = Integer.parseInt(userId);
            Long _size = Long.parseLong(size);
            Integer _group = Integer.parseInt(groupId);
            Long _blocks = Long.parseLong(blocks);
            // modification time is given in seconds
            Date _modified = new Date(Long.parseLong(modified) * 1000);
            File _file = new File(new String(path));
            File _linkTarget = _file;
            if (_type == FileType.SYMBOLIC_LINK && symlinkTarget != null) {
                // A relative target is joined to the link's parent without normalising, so
                // /sdcard/a/l with target ../b gives /sdcard/a/../b.
                if (symlinkTarget.charAt(0) != '/') {
                    _linkTarget = new File(_file.getParent() + "/" + symlinkTarget);
                } else {
                    _linkTarget = new File(new String(symlinkTarget));
                }
            }
            return new HybridFile(_mode, _type, _device, _inode, _hardlinks, _owner, _size, _group, _blocks, _modified, _file, _linkTarget);
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    /**
     * Turns one octal digit into rwx text through its three bits, padding short binary strings to
     * three; 5 gives 101 and r-x, 0 gives 000 and ---.
     */
    private static String toPermissionString(int perm) {
        String permPart = Integer.toBinaryString(perm);
        if (permPart.length() == 1) {
            permPart = "00" + permPart;
        } else if (permPart.length() == 2) {
            permPart = "0" + permPart;
        }
        return (permPart.charAt(0) == '1' ? "r" : "-") + (permPart.charAt(1) == '1' ? "w" : "-") + (permPart.charAt(2) == '1' ? "x" : "-");
    }

    public final File getFile() {
        // Builds a fresh File from the absolute path on each call.
        return new File(file.getAbsolutePath());
    }

    public final Boolean isDirectory() {
        return type == FileType.DIRECTORY;
    }

    public final Boolean isFile() {
        // Empty regular files count as files too.
        return type == FileType.FILE || type == FileType.EMPTY_FILE;
    }

    public final Boolean isSymbolicLink() {
        return type == FileType.SYMBOLIC_LINK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final Boolean isWritable() {
        // Asks the file system at call time, so the answer reflects this process's current access
        // rather than the stored mode.
        return file.canWrite();
    }

    public final Boolean isReadable() {
        return file.canRead();
    }

    public final Boolean isEmpty() {
        boolean bool;
        // A directory counts as empty only if it can be read and listing it returns zero entries;
        // an unreadable directory reports false.
        if (this.type == FileType.DIRECTORY) {
            File[] files = file.listFiles();
            bool = file.canRead() && files != null && files.length == 0;
        } else {
            // Other types rely on the recorded size or the EMPTY_FILE type, not on the current
            // disk state.
            bool = size == 0 || this.type == FileType.EMPTY_FILE;
        }
        return bool;
    }

    public final String getModeString() {
        // Only the last three decimal digits are used; mode 755 on a directory gives drwxr-xr-x.
        int n = mode % 1000;
        StringBuilder sb = new StringBuilder();
        int[] perms = new int[3];
        for (int y = 0; y < perms.length; y++) {
            // Digits are filled from the right, so perms holds owner, group and other in that
            // order.
            perms[perms.length - 1 - y] = n % 10;
            n /= 10;
        }
        if (type == FileType.DIRECTORY) {
            sb.append("d");
        } else if (type == FileType.SYMBOLIC_LINK) {
            sb.append("l");
        } else if (type == FileType.FILE || type == FileType.EMPTY_FILE) {
            sb.append("-");
        } else {
            sb.append("?");
        }
        sb.append(toPermissionString(perms[0]));
        sb.append(toPermissionString(perms[1]));
        sb.append(toPermissionString(perms[2]));
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // group, blocks and linkTarget do not affect the hash.
        int result = 31 + mode.hashCode();
        result = result * 31 + type.hashCode();
        result = result * 31 + device.hashCode();
        result = result * 31 + inode.hashCode();
        result = result * 31 + links.hashCode();
        result = result * 31 + owner.hashCode();
        result = result * 31 + size.hashCode();
        result = result * 31 + modified.hashCode();
        result = result * 31 + file.hashCode();
        return result;
    }

    public final String getDeviceInodeKey() {
        // A device of 10 and an inode of 200 give 10:200.
        return device + ":" + inode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeInt(mode);
        dest.writeString(type.name());
        dest.writeInt(device);
        dest.writeLong(inode);
        dest.writeInt(links);
        dest.writeInt(owner);
        dest.writeLong(size);
        dest.writeInt(group);
        dest.writeLong(blocks);
        dest.writeLong(modified.getTime());
        dest.writeString(file.getAbsolutePath());
        dest.writeString(linkTarget.getAbsolutePath());

    }
}
