/*
 * Lets Android rebuild Exclude objects from a Parcel through Exclude.CREATOR and allocate typed
 * Exclude arrays.
 */
package eu.lorvebex.sdm.excludes;

import android.os.Parcel;
import android.os.Parcelable;

final class ExcludeCreator implements Parcelable.Creator {
    ExcludeCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Exclude(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Exclude[size];
    }
}
