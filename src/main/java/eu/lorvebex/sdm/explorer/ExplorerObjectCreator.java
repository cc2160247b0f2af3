/*
 * Parcelable creator that rebuilds ExplorerObject instances from a Parcel and allocates typed
 * ExplorerObject arrays when the platform unparcels them.
 */
package eu.lorvebex.sdm.explorer;

import android.os.Parcel;
import android.os.Parcelable;

final class ExplorerObjectCreator implements Parcelable.Creator {

	ExplorerObjectCreator() {
		super();
	}

	@Override
	public final Object createFromParcel(Parcel paramParcel) {
		return new ExplorerObject(paramParcel);
	}

	@Override
	public final Object[] newArray(int paramInt) {
		return new ExplorerObject[paramInt];
	}
}
