/*
 * Shows plain text lines in a dialog, one inflated text row per string, reusing rows through a
 * holder kept in the view tag. The list given to the constructor is used directly, so its contents
 * decide what getCount and getView show.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import java.util.ArrayList;

final class DetailsAdapter extends BaseAdapter {

	final ShareListDialog owner;

	private LayoutInflater inflater;
	/**
	 * Entries are cast to String when read, so the list must hold only strings.
	 */
	ArrayList lines;

	public DetailsAdapter(ShareListDialog owner, Context c, ArrayList lines) {
		this.owner = owner;
		this.inflater = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.lines = lines;
	}

	public final String getLine(int id) {
		return (String) this.lines.get(id);
	}

	@Override
	public final int getCount() {
		return this.lines.size();
	}

	@Override
	public final Object getItem(int paramInt)
	{
		return getLine(paramInt);
	}

	@Override
	public final long getItemId(int paramInt)
	{
		// Every row reports id 0, so no row can be told apart by its id.
		return 0L;
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		DetailsHolder holder;
		if (paramView == null)
		{
			// Inflated without a parent, so the inflater does not apply layout parameters from a
			// parent.
			paramView = this.inflater.inflate(R.layout.adapter_detailsbox_line, null);
			holder = new DetailsHolder();
			holder.text = ((TextView)paramView.findViewById(R.id.tv_line));
			paramView.setTag(holder);
		}
		else
		{
			holder = (DetailsHolder)paramView.getTag();
		}
		holder.text.setText(getLine(paramInt));
		return paramView;
	}
}
