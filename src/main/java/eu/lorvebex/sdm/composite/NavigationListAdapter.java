/*
 * Supplies the section header rows of the navigation list, one per string added by
 * NavigationFragment.addSection. A non-empty string is shown as a titled header and an empty
 * string as a blank row. The two kinds use separate layouts and holders.
 */
package eu.lorvebex.sdm.composite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import java.util.ArrayList;
import java.util.List;

public final class NavigationListAdapter extends BaseAdapter {

	/**
	 * Header strings in section order, filled directly by NavigationFragment.addSection.
	 */
	final List items = new ArrayList();
	private String getStringAt(int position) {
		return (String) this.items.get(position);
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getStringAt(position);
	}

	@Override
	public final long getItemId(int position) {
		// Derived from the string's hash, so two sections with the same header text get the same
		// id.
		return ((String) this.items.get(position)).hashCode();
	}

	@Override
	public final int getViewTypeCount() {
		// Matches the two values that getItemViewType returns.
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		return !getStringAt(position).isEmpty() ? 0 : 1;
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			String string = getStringAt(position);

			HeaderViewHolder holder;
			// A recycled view is reused only if its tag is the matching holder type; otherwise a
			// new row is inflated.
			if ((v != null) && ((v.getTag() instanceof HeaderViewHolder))) {
				holder = (HeaderViewHolder) v.getTag();
			} else {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_line_header, parent, false);
				holder = new HeaderViewHolder(v);
				holder.titleView = (TextView) v.findViewById(R.id.list_header_title);
				v.setTag(holder);
			}
			holder.position = position;

			holder.titleView.setText(string);
		} else {
			NullItemViewHolder holder;
			if ((v != null) && ((v.getTag() instanceof NullItemViewHolder))) {
				holder = (NullItemViewHolder) v.getTag();
			} else {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_line_nullitem, parent, false);
				holder = new NullItemViewHolder(v);
				v.setTag(holder);
			}
			holder.position = position;
		}

		return v;
	}
}
