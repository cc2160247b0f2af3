/*
 * Parcelable creator that rebuilds an AppControlObject from a Parcel and makes AppControlObject
 * arrays of the requested size.
 */
package eu.lorvebex.sdm.appcontrol;

import android.os.Parcel;
import android.os.Parcelable;

final class AppControlObjectCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new AppControlObject(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AppControlObject[size];
	}
}
