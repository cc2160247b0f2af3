/*
 * Renders each last-modified result as a list row showing the file's absolute path, its
 * modification date and a short age label computed against the current clock. Rows are reused
 * through a view holder kept as the view's tag, and the age label advances each time the list is
 * told its data changed.
 */
package eu.lorvebex.sdm.lastmodified;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.ui.ObjectListAdapter;

public final class LastModifiedAdapter extends ObjectListAdapter {
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LastModifiedViewHolder holder;
        // A new row is inflated and its three text views are looked up once; reused rows fetch
        // them from the tag instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_lastmodified_line, parent, false);
            holder = new LastModifiedViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.elapsedView = (TextView) convertView.findViewById(R.id.tv_elapsed);
            convertView.setTag(holder);
        } else {
            holder = (LastModifiedViewHolder) convertView.getTag();
        }

        LastModifiedItem item = (LastModifiedItem) items.get(position);
        holder.nameView.setText(item.file.file.getAbsolutePath());
        holder.dateView.setText(item.file.modified + "");

        // Age in milliseconds is shown in the largest fitting unit: 90,000 ms gives "1min", 30
        // hours gives "1d 6h" and 3 days gives "3d", while a time slightly in the future gives
        // negative seconds.
        long age = System.currentTimeMillis() - item.getModifiedTime();
        String ageFormatted;
        if (age < 60 * 1000) {
            ageFormatted = (int) (age / 1000) + "s";
        } else if (age < 60 * 60 * 1000) {
            ageFormatted = (int) (age / 1000 / 60) + "min";
        } else if (age < 24 * 60 * 60 * 1000) {
            ageFormatted = (int) (age / 1000 / 60 / 60) + "h";
        } else if (age < 2 * 24 * 60 * 60 * 1000) {
            ageFormatted = "1d " + (int) ((age - 24 * 60 * 60 * 1000) / 1000 / 60 / 60) + "h";
        } else {
            ageFormatted = (int) (age / 1000 / 60 / 60 / 24) + "d";
        }
        holder.elapsedView.setText(ageFormatted);

        return convertView;
    }
}
