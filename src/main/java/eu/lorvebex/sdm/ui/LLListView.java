/*
 * Non-scrolling list that places every adapter item as a direct child of this LinearLayout.
 * refreshItems discards all children and asks the adapter for a new view per position, and
 * setAdapter calls it after moving the data set observer from the old adapter to the new one.
 * Items get a click listener when the adapter reports them enabled. An optional empty view
 * replaces this layout when there is no adapter or it has no items, and entries from the entries
 * attribute become a simple ArrayAdapter.
 */
package eu.lorvebex.sdm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.sdclearmast.sm.R;

public class LLListView extends LinearLayout {

	/**
	 * Index 0 is read as the entries text array in the constructor.
	 */
	private static final int[] STYLEABLE_ATTRS = {
		android.R.attr.entries,
		R.attr.dividerThickness,
	};

	ListAdapter adapter;

	private boolean allItemsEnabled;

	private View emptyView;

	OnValueChangedListener onItemClickListener;
	private DataSetObserver adapterObserver = new AdapterChangeObserver(this);

	public LLListView(Context context) {
		this(context, null);
	}

	public LLListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, STYLEABLE_ATTRS);
		CharSequence[] entries = a.getTextArray(0);
		if (entries != null) {
			setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, entries));
		}
		a.recycle();
	}
	
	final void refreshItems() {
		removeAllViews();
		updateEmptyState((adapter == null) || adapter.isEmpty());
		if (adapter != null) {
			for (int x = 0; x < adapter.getCount(); ++x) {
				// convertView is null, so every item view is built anew on each refresh.
				View view = adapter.getView(x, null, this);
				if (allItemsEnabled || adapter.isEnabled(x)) {
					// The listener captures the position x of this item.
					view.setOnClickListener(new ItemViewClickListener(this, x));
				}
				// Index -1 appends at the end, and the final true avoids a layout request for each
				// added child.
				addViewInLayout(view, -1, view.getLayoutParams(), true);
			}
		}
	}
	
	private void updateEmptyState(boolean requestEmpty) {
		// With an empty view, it becomes visible and this layout is GONE; without one, this layout
		// stays visible but has no children.
		if (requestEmpty) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
				setVisibility(View.GONE);
			} else {
				setVisibility(View.VISIBLE);
			}
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			setVisibility(View.VISIBLE);
		}
	}
	
	public ListAdapter getAdapter() {
		return adapter;
	}
	
	public View getEmptyView() {
		return emptyView;
	}
	
	public final OnValueChangedListener getOnItemClickListener() {
		return onItemClickListener;
	}
	
	/**
	 * Unregisters from the old adapter first so it stops notifying this view, and caches
	 * areAllItemsEnabled for refreshItems.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(adapterObserver);
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(adapterObserver);
			allItemsEnabled = this.adapter.areAllItemsEnabled();
		}
		refreshItems();
	}
	
	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		ListAdapter adapter = getAdapter();
		updateEmptyState((adapter == null) || adapter.isEmpty());
	}
	
	public void setOnItemClickListener(OnValueChangedListener listener) {
		this.onItemClickListener = listener;
	}
}
