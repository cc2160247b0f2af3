/*
 * Contract a target fragment implements to receive edit and remove requests for a parcelled item.
 */
package eu.lorvebex.sdm.dialogs;

import android.os.Parcelable;

public interface PoiActionListener {
	void onRemove(Parcelable poi);

	void onEdit(Parcelable poi);
}
