/*
 * Holder for the blank row that NavigationListAdapter draws for an empty header.
 */
package eu.lorvebex.sdm.composite;

import android.view.View;

import eu.lorvebex.sdm.ui.ViewHolder;

final class NullItemViewHolder extends ViewHolder {
	public NullItemViewHolder(View itemView) {
		super(itemView);
	}
}
