/*
 * Holds a section header row's title view, filled in and reused by NavigationListAdapter.getView.
 */
package eu.lorvebex.sdm.composite;

import android.view.View;
import android.widget.TextView;

import eu.lorvebex.sdm.ui.ViewHolder;

final class HeaderViewHolder extends ViewHolder {
	TextView titleView;
	public HeaderViewHolder(View itemView) {
		super(itemView);
	}
}
