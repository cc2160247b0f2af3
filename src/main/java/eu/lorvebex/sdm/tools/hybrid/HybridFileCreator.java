/*
 * Lets Android rebuild HybridFile objects from a Parcel through the Parcel constructor and create
 * typed arrays of them.
 */
package eu.lorvebex.sdm.tools.hybrid;

import android.os.Parcel;
import android.os.Parcelable;

final class HybridFileCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        return new HybridFile(parcel);
    }

    public final Object[] newArray(int size) {
        return new HybridFile[size];
    }
}
