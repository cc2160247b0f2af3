/*
 * Fills list rows for scan results. setData stores the items and adds up their sizes into a
 * running total. getView then shows each node's icon, name, formatted size and, for directories,
 * its child count. It also fills the row's progress background with that node's share of the
 * total. The total is only rebuilt inside setData, so any change to the items must go through it
 * for the shares to stay right.
 */
package eu.lorvebex.sdm.biggest;

import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.ProgressBackground;

import java.util.ArrayList;
import java.util.List;

public final class BiggestAdapter extends ObjectListAdapter {
	/**
	 * Sum of the sizes of the current items. It is reset and rebuilt on every setData call and is
	 * the divisor for each row's share.
	 */
	private long totalSize;

	public BiggestAdapter() {
		this.totalSize = 0;
	}

	@Override
	public final void setData(List objects) {
		super.setData(objects);
		this.totalSize = 0;
		// Every item is cast to FileNode, so setData must only be given lists of FileNode.
		for (FileNode node : (ArrayList<FileNode>) this.items) {
			this.totalSize += node.size;
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		BiggestViewHolder holder;
		// Rows are recycled. A row is inflated and its child views cached in the tag only when no
		// view is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_biggest_line, parent, false);
			holder = new BiggestViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_preview);
			holder.size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.children = (TextView) convertView.findViewById(R.id.tv_children);
			holder.background = (ProgressBackground) convertView.findViewById(R.id.pbg_background);
			convertView.setTag(holder);
		} else {
			holder = (BiggestViewHolder) convertView.getTag();
		}
		FileNode node = (FileNode) this.items.get(position);
		holder.icon.setImageDrawable(
				node.file.isFile() ?
						convertView.getResources().getDrawable(R.drawable.ic_file) :
						convertView.getResources().getDrawable(R.drawable.ic_folder_tabs)
		);
		holder.name.setText(node.file.getName());
		holder.name.setTextColor(Color.WHITE);
		holder.size.setText(Formatter.formatFileSize(parent.getContext(), node.size));
		if (node.file.isFile()) {
			// INVISIBLE rather than GONE keeps the count's space, so file and folder rows line up.
			holder.children.setVisibility(View.INVISIBLE);
		} else {
			holder.children.setVisibility(View.VISIBLE);
			holder.children.setText(convertView.getContext().getString(R.string.x_items, node.children.size()));
		}
		// Share of this entry in the total size of the listed entries
		float percent = (float) node.size / this.totalSize;
		// Example: a 250 MB entry in a list totalling 1000 MB gives 0.25.
		holder.background.setProgress(percent);
		return convertView;
	}
}
