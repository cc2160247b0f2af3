/*
 * Parcelable.Creator that rebuilds a FileSystem through its Parcel constructor and allocates
 * FileSystem arrays of the requested size.
 */
package eu.lorvebex.sdm.tools.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

final class FileSystemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new FileSystem(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FileSystem[size];
    }
}
