/*
 * Renders each database item as a list row: the path, the owner label and package, the size, and
 * after a vacuum the size change. Views are inflated once per row and reused through the holder
 * stored in the view's tag. App icons come from the shared preview manager. A row shows a progress
 * spinner until its icon is ready, and a generic file icon when the owner is unknown.
 */
package eu.lorvebex.sdm.databases;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.preview.PreviewManager;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.ThumbnailLoadCallback;

import java.util.List;

public final class DatabasesAdapter extends ObjectListAdapter {
    private Context context;

    public DatabasesAdapter(Context c) {
        super();
        context = c;
    }

    @Override
    public final void setData(List group) {
        // Stops pending icon loads before the list changes, so loaders started for the old rows
        // are halted.
        PreviewManager.getInstance(context).stopLoaders();
        super.setData(group);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        DatabaseViewHolder h;
        // A null convertView means there is no row to recycle. A new one is inflated, and its
        // holder is stored as the tag for later reuse.
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_databases_line, parent, false);
            h = new DatabaseViewHolder(v);
            h.icon = (ImageView) v.findViewById(R.id.iv_icon);
            h.progress = (ProgressBar) v.findViewById(R.id.pb_icon);
            h.name = (TextView) v.findViewById(R.id.tv_name);
            h.owner = (TextView) v.findViewById(R.id.tv_owner);
            h.sizeBefore = (TextView) v.findViewById(R.id.tv_size_before);
            h.sizeImprovement = (TextView) v.findViewById(R.id.tv_size_improvement);
            v.setTag(h);
        } else {
            v = convertView;
            h = (DatabaseViewHolder) v.getTag();
        }
        // Updates the holder's position, because a recycled row may have shown another item
        // before.
        h.position = position;

        Context c = parent.getContext();
        DatabaseItem item = (DatabaseItem) items.get(position);

        PreviewManager icontask = PreviewManager.getInstance(parent.getContext());
        if (item.ownerPackage != null) {
            // The request carries a callback bound to this holder. A null bitmap means the icon is
            // not ready yet, so the spinner is shown in its place.
            Bitmap bitmap = icontask.getPreview(icontask.requestForPackage(item.ownerPackage, new ThumbnailLoadCallback(h, h.icon, h.progress)));
            if (bitmap != null) {
                h.icon.setVisibility(View.VISIBLE);
                h.progress.setVisibility(View.GONE);
                h.icon.setImageBitmap(bitmap);
            } else {
                h.icon.setVisibility(View.GONE);
                h.progress.setVisibility(View.VISIBLE);
                h.icon.setImageBitmap(null);
            }
        } else {
            h.icon.setVisibility(View.VISIBLE);
            h.progress.setVisibility(View.GONE);
            h.icon.setImageResource(R.drawable.ic_file);
        }

        h.name.setText(item.file.file.getAbsolutePath());
        if (item.ownerPackage != null)
            h.owner.setText(c.getString(R.string.owner) + ": " + item.ownerLabel + "\n(" + item.ownerPackage + ")");
        else
            h.owner.setText(c.getString(R.string.owner) + ": " + c.getString(R.string.unknown));
        h.sizeBefore.setText(Formatter.formatFileSize(parent.getContext(), item.file.size));
        // The size change appears only for items with a measured result. Otherwise the view is
        // made invisible but keeps its space in the layout.
        if (item.isChecked()) {
            h.sizeImprovement.setVisibility(View.VISIBLE);
            long freed = item.freed;
            // The sign picks the prefix and color, while the magnitude is what gets formatted. For
            // freed = -2048, sign is -1, freed becomes 2048, and the text is a plus before the
            // formatted 2048 bytes in orange, showing growth. For 4096 it is a minus before 4096
            // bytes in the accent color. Zero gives plus/minus in the secondary color.
            int sign = Long.signum(freed);
            if (sign == -1) freed = freed * -1;
            h.sizeImprovement.setText(Formatter.formatFileSize(parent.getContext(), freed));
            if (sign == -1) {
                h.sizeImprovement.setText("+" + Formatter.formatFileSize(parent.getContext(), freed));
                h.sizeImprovement.setTextColor(parent.getResources().getColor(R.color.orange));
            } else if (sign == 1) {
                h.sizeImprovement.setText("-" + Formatter.formatFileSize(parent.getContext(), freed));
                h.sizeImprovement.setTextColor(parent.getResources().getColor(R.color.accent_default));
            } else {
                h.sizeImprovement.setText("+/-" + Formatter.formatFileSize(parent.getContext(), freed));
                h.sizeImprovement.setTextColor(parent.getResources().getColor(R.color.textcolor_secondary));
            }
        } else h.sizeImprovement.setVisibility(View.INVISIBLE);
        return v;
    }
}
