/*
 * Turns one section's NavigationItem list into rows of the navigation list, one row per item in
 * the order added. A row is inflated once, and its child views are cached in a
 * NavigationViewHolder stored as the row's tag, so recycled rows skip the lookups. Each bind reads
 * the item's icon, title, subtitle, selection and, for worker items, the working flag. The owning
 * fragment therefore only changes item fields and calls notifyDataSetChanged to redraw.
 */
package eu.lorvebex.sdm.composite;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;

import java.util.ArrayList;

public final class NavigationAdapter extends BaseAdapter {
	/**
	 * Created once and shared by all rows: light for normal rows, bold for the selected one.
	 */
	private static final Typeface lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
	private static final Typeface boldTypeface = Typeface.create("sans-serif", Typeface.BOLD);
	/**
	 * Raw list; getView casts each element to NavigationItem, so only NavigationItem instances may
	 * be added.
	 */
	private final ArrayList items = new ArrayList();
	private SDMContext app;

	public NavigationAdapter(SDMContext app) {
		this.app = app;
	}

	public final void addItem(NavigationItem item) {
		this.items.add(item);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		NavigationViewHolder navigationHolder;
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_line, parent, false);
			navigationHolder = new NavigationViewHolder();
			navigationHolder.marker = (View) v.findViewById(R.id.iv_marker);
			navigationHolder.icon = (ImageView) v.findViewById(R.id.iv_peekabo_icon);
			navigationHolder.container = (RelativeLayout) v.findViewById(R.id.crl_navigation_line);
			navigationHolder.nameView = (TextView) v.findViewById(R.id.tv_name);
			navigationHolder.infoView = (TextView) v.findViewById(R.id.tv_info);
			navigationHolder.progressBar = (ProgressBar) v.findViewById(R.id.pb_activity);
			v.setTag(navigationHolder);
		} else {
			navigationHolder = (NavigationViewHolder) v.getTag();
		}
		NavigationItem currentItem = (NavigationItem) items.get(position);

		// -1 marks an item with no icon and also clears any drawable left on a recycled row.
		if (currentItem.iconRes == -1) {
			navigationHolder.icon.setImageDrawable(null);
		} else {
			navigationHolder.icon.setImageDrawable(parent.getResources().getDrawable(currentItem.iconRes));
		}
		navigationHolder.nameView.setText(currentItem.title);
		navigationHolder.infoView.setText(currentItem.subtitle);
		// GONE rather than INVISIBLE, so a row without a subtitle does not reserve its space.
		if (currentItem.subtitle != null && !currentItem.subtitle.isEmpty()) {
			navigationHolder.infoView.setVisibility(View.VISIBLE);
		} else {
			navigationHolder.infoView.setVisibility(View.GONE);
		}
		// Only worker rows touch the spinner: it shows while working and is INVISIBLE otherwise,
		// so the row keeps its layout.
		if (currentItem instanceof NavigationWorkerItem) {
			navigationHolder.progressBar.setVisibility(((NavigationWorkerItem) currentItem).working ? View.VISIBLE : View.INVISIBLE);
		}
		// Selected rows get bold accent text and a visible marker, all others get light primary
		// text with the marker hidden, so a recycled row never keeps the previous item's styling.
		if (currentItem.selected) {
			navigationHolder.nameView.setTypeface(boldTypeface);
			navigationHolder.nameView.setTextColor(parent.getResources().getColor(R.color.accent_default));
		} else {
			navigationHolder.nameView.setTextColor(parent.getResources().getColor(R.color.textcolor_primary));
			navigationHolder.nameView.setTypeface(lightTypeface);
		}
		if (currentItem.selected) {
			navigationHolder.marker.setVisibility(View.VISIBLE);
			navigationHolder.infoView.setSelected(true);
		} else {
			navigationHolder.marker.setVisibility(View.INVISIBLE);
			navigationHolder.infoView.setSelected(false);
		}
		return v;
	}
}
