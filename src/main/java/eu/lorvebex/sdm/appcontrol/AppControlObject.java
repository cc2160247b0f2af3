/*
 * Holds one installed app's details for the app list and carries them across Parcel boundaries.
 * The worker fills the package-private fields directly. getSize then sums the data, public data
 * and obb DataPath lists plus the APK and dalvik cache file, and caches the total in size.
 * writeToParcel and the Parcel constructor must keep the same field order, because values are read
 * back by position.
 */
package eu.lorvebex.sdm.appcontrol;

import android.os.Parcel;
import android.os.Parcelable;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AppControlObject implements Parcelable, FreezeTarget {
    final ArrayList<DataPath> dataPaths = new ArrayList<>();
    final ArrayList<DataPath> publicDataPaths = new ArrayList<>();
    final ArrayList<DataPath> obbPaths = new ArrayList<>();
    String packageName = "";
    String label = "";
    boolean system = false;
    boolean enabled = true;
    boolean running = false;
    HybridFile apkFile;
    HybridFile baseCodeFile;
    File dalvikCacheFile;
    /**
     * -1 means not yet computed. getSize replaces it with the sum on its first call, so later
     * changes to the path lists or files are not reflected in the cached total.
     */
    private long size = -1;
    long firstInstallTime = 0;
    long lastUpdateTime;
    long versionCode;

    /**
     * Maps boot receiver class name to the state the worker collected. Only receivers that this
     * package declares and that showed up in the worker's boot-completed lookup get an entry.
     */
    HashMap<String, Boolean> receiverStates = new HashMap<>();

    public AppControlObject() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch in either method
     * shifts every later value.
     */
    protected AppControlObject(Parcel in) {
        packageName = in.readString();
        label = in.readString();
        system = in.readByte() == 1;
        enabled = in.readByte() == 1;
        in.readList(dataPaths, DataPath.class.getClassLoader());
        in.readList(publicDataPaths, DataPath.class.getClassLoader());
        in.readList(obbPaths, DataPath.class.getClassLoader());

        apkFile = (HybridFile) in.readValue(HybridFile.class.getClassLoader());
        baseCodeFile = (HybridFile) in.readValue(HybridFile.class.getClassLoader());
        // The writer stores an absolute path string, or null when no dalvik cache file is set.
        String dalvikCachePath = in.readString();
        dalvikCacheFile = dalvikCachePath != null ? new File(dalvikCachePath) : null;

        size = in.readLong();
        firstInstallTime = in.readLong();
        lastUpdateTime = in.readLong();

        receiverStates = (HashMap<String, Boolean>) in.readSerializable();

        versionCode = in.readLong();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    /**
     * Example: one data path of 10000 bytes, no public or obb paths, an APK of 2000 and a dalvik
     * cache of 500 give 12500, which is stored so the lists are not walked again. File.length
     * returns 0 for a missing cache file, so a path built for an absent file adds nothing.
     */
    public final long getSize() {
        if (size == -1) {
            size = 0;
            for (DataPath dp : dataPaths) {
                size += dp.getSize();
            }
            for (DataPath dp : publicDataPaths) {
                size += dp.getSize();
            }
            for (DataPath dp : obbPaths) {
                size += dp.getSize();
            }
            if (apkFile != null) {
                size += apkFile.size;
            }
            if (dalvikCacheFile != null) {
                size += dalvikCacheFile.length();
            }
        }

        return size;
    }

    @Override
    public final String getLabel() {
        return label;
    }

    public final boolean hasApkFile() {
        return apkFile != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
        dest.writeByte((byte) (system ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeList(dataPaths);
        dest.writeList(publicDataPaths);
        dest.writeList(obbPaths);

        dest.writeValue(apkFile);
        dest.writeValue(baseCodeFile);
        dest.writeString(dalvikCacheFile != null ? dalvikCacheFile.getAbsolutePath() : null);

        // Writes the computed total rather than the raw field, so the copy never holds -1 and
        // never recomputes from its own lists.
        dest.writeLong(getSize());
        dest.writeLong(firstInstallTime);
        dest.writeLong(lastUpdateTime);

        dest.writeSerializable(receiverStates);

        dest.writeLong(versionCode);
    }

    public static final Parcelable.Creator CREATOR = new AppControlObjectCreator();
}
