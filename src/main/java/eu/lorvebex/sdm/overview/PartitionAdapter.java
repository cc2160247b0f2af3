/*
 * List adapter that renders each FileSystem in items as one row: a usage bar, used and total size,
 * file system type, mount path, and optional device and label lines. Rows are recycled through a
 * PartitionHolder stored as the view tag, so views are looked up only when a row is first
 * inflated. Items are filled directly by PartitionsDialog and must all be FileSystem objects,
 * since every read casts them.
 */
package eu.lorvebex.sdm.overview;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.filesystem.FileSystem;

import java.util.ArrayList;
import java.util.List;

public final class PartitionAdapter extends BaseAdapter {
    /**
     * Raw list that callers fill directly; getView casts each entry to FileSystem.
     */
    List items = new ArrayList();

    @Override
    public final int getCount() {
        return this.items.size();
    }

    private FileSystem getFileSystem(int position) {
        return (FileSystem)this.items.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getFileSystem(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PartitionHolder holder;
        // Only a newly inflated row looks up its views; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_partitions_line, parent, false);
            holder = new PartitionHolder();
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_bar);
            holder.spaceText = (TextView) convertView.findViewById(R.id.tv_space);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.pathText = (TextView) convertView.findViewById(R.id.tv_path);
            holder.deviceText = (TextView) convertView.findViewById(R.id.tv_device);
            holder.labelText = (TextView) convertView.findViewById(R.id.tv_label);
            convertView.setTag(holder);
        } else {
            holder = (PartitionHolder)convertView.getTag();
        }

        // A zero size hides the bar, which avoids dividing by zero; INVISIBLE keeps the bar's
        // space so the row layout stays the same.
        if (this.getFileSystem(position).size != 0) {
            holder.progressBar.setVisibility(View.VISIBLE);
            float used = (float)this.getFileSystem(position).used;
            float all = (float)this.getFileSystem(position).size;
            // Despite the name, this is the used fraction: for 3 GB used of 8 GB it is 0.375,
            // which becomes progress 37 after truncation.
            float one_percent = used / all;
            holder.progressBar.setProgress((int)(one_percent * 100));
            holder.progressBar.setMax(100);
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        FileSystem afs = this.getFileSystem(position);
        // Both sizes are turned into short human-readable strings by the platform formatter and
        // joined as used, a slash, then total.
        String usedSpace = Formatter.formatFileSize(parent.getContext(), afs.used);
        String allSpace = Formatter.formatFileSize(parent.getContext(), afs.size);
        String spaceLine = new StringBuilder().append(usedSpace).append(" / ").append(allSpace).toString();
        holder.spaceText.setText(spaceLine);

        String typeLine = new StringBuilder().append(parent.getContext().getString(R.string.type))
                .append(": ").append(afs.fileSystemType.name()).toString();
        holder.typeText.setText(typeLine);

        holder.pathText.setText(afs.mountpoint.getAbsolutePath());

        // Missing device and label lines are hidden with INVISIBLE rather than GONE, so row height
        // does not change; each visible line is rebuilt on every bind because a recycled row may
        // still hold another item's text.
        if (afs.blockDevice != null) {
            holder.deviceText.setVisibility(View.VISIBLE);
            String deviceLine = parent.getContext().getString(R.string.device) + ": " + afs.blockDevice;
            holder.deviceText.setText(deviceLine);
        } else {
            holder.deviceText.setVisibility(View.INVISIBLE);
        }

        if (afs.label != null) {
            holder.labelText.setVisibility(View.VISIBLE);
            String labelLine = parent.getContext().getString(R.string.label) + ": " + afs.label;
            holder.labelText.setText(labelLine);
        } else {
            holder.labelText.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
