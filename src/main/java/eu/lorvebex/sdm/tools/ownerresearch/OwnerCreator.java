/*
 * Rebuilds an Owner from a Parcel through its Parcel constructor and allocates Owner arrays of the
 * requested size.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.os.Parcel;
import android.os.Parcelable;

final class OwnerCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Owner(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Owner[size];
	}

}
