/*
 * Rebuilds a Location from a Parcel through its Parcel constructor and allocates Location arrays
 * of the requested size.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Location(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Location[size];
	}

}
