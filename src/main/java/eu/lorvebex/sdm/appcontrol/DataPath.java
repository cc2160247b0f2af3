/*
 * Describes one folder tied to an app: its File, a recursive flag, an optional HybridFile and a
 * separately summed size. The fields are carried across a Parcel in a fixed order that the reading
 * constructor mirrors.
 */
package eu.lorvebex.sdm.appcontrol;

import android.os.Parcel;
import android.os.Parcelable;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import java.io.File;

public class DataPath implements Parcelable {
    final File file;
    final Boolean recursive;
    HybridFile hybridFile;
    long size = -1;

    /**
     * Folders built from a string are never marked recursive.
     */
    public DataPath(String path) {
        this(new File(path), false);
    }

    public DataPath(File f, boolean r) {
        this.file = f;
        this.recursive = r;
    }

    protected DataPath(Parcel in) {
        file = new File(in.readString());
        hybridFile = (HybridFile) in.readValue(HybridFile.class.getClassLoader());
        size = in.readLong();
        recursive = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Adds the HybridFile size to the stored size and treats -1 as zero. Example: 4096 and 10000
     * give 14096, and 4096 with -1 gives 4096.
     */
    public final long getSize() {
        long size = 0;
        if (hybridFile != null) {
            size += hybridFile.size;
        }
        if (this.size != -1) {
            size += this.size;
        }
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file.getAbsolutePath());
        dest.writeValue(hybridFile);
        dest.writeLong(size);
        dest.writeValue(recursive);
    }


    public static final Parcelable.Creator CREATOR = new DataPathCreator();
}
