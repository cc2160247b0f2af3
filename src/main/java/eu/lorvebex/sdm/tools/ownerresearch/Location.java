/*
 * Describes a storage location by type, base path and whether it is searched recursively, and can
 * be parcelled. The parcel holds three strings in the order path, type name, recursive flag. The
 * Parcel constructor reads them back in that same order.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.os.Parcel;
import android.os.Parcelable;

public class Location implements Parcelable {

    public static final Parcelable.Creator CREATOR = new LocationCreator();
    public final String path;
    public final LocationType type;
    public final Boolean recursive;

    protected Location(Parcel in) {
        path = in.readString();
        // valueOf throws if the parcelled name is not a LocationType constant.
        type = LocationType.valueOf(in.readString());
        // parseBoolean gives true only for the text true, ignoring case; any other text reads as
        // false.
        recursive = Boolean.parseBoolean(in.readString());
    }

    public Location(LocationType type, String path, boolean recursive) {
        this.type = type;
        this.path = path;
        this.recursive = recursive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(type.name());
        dest.writeString(recursive.toString());
    }
}
