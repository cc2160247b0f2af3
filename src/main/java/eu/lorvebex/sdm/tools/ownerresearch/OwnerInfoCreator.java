/*
 * Rebuilds an OwnerInfo from a Parcel through its Parcel constructor and allocates OwnerInfo
 * arrays of the requested size.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.os.Parcel;
import android.os.Parcelable;

final class OwnerInfoCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new OwnerInfo(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new OwnerInfo[size];
	}

}
