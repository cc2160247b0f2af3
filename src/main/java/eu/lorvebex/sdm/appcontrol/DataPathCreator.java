/*
 * Parcelable creator that rebuilds a DataPath from a Parcel and makes DataPath arrays of a given
 * size.
 */
package eu.lorvebex.sdm.appcontrol;

import android.os.Parcel;
import android.os.Parcelable;

final class DataPathCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new DataPath(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new DataPath[size];
	}
}
