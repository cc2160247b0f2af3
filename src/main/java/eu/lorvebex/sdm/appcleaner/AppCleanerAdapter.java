/*
 * List adapter that shows one row per app junk entry, with the app icon, label, total size and
 * item count. Each row icon is loaded through the shared preview manager, and a spinner is shown
 * until a bitmap is ready. Rows with extra, uncounted data get an info icon that opens a hint
 * dialog, and a loaded icon opens the system's app details screen. The total size it reports feeds
 * the fragment's summary text.
 */
package eu.lorvebex.sdm.appcleaner;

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

public final class AppCleanerAdapter extends ObjectListAdapter {

    private Context context;

    public AppCleanerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sums getSize over every item, so the value includes each entry's extra size. An empty list
     * gives 0, which the fragment treats as nothing to clean.
     */
    public final long getTotalSize() {
        long size = 0;
        for (int x = 0; x < this.items.size(); x++) {
            AppJunk appJunk = (AppJunk) this.items.get(x);
            size += appJunk.getSize();
        }
        return size;
    }

    @Override
    public final void setData(List items) {
        // The preview loaders are stopped before the rows are swapped, so icon requests made for
        // the old list are not carried over.
        PreviewManager manager = PreviewManager.getInstance(this.context);
        manager.stopLoaders();
        super.setData(items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppCleanerViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            convertView = vi.inflate(R.layout.adapter_appcleaner_line, parent, false);
            holder = new AppCleanerViewHolder(convertView);

            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_icon);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_itemcount);
            holder.infoIconView = (ImageView) convertView.findViewById(R.id.iv_infoicon);
            convertView.setTag(holder);
        } else {
            //noinspection ConstantConditions
            holder = (AppCleanerViewHolder) convertView.getTag();
        }

        // The holder records the row it now shows and is handed to the thumbnail callback below,
        // because recycled views get reused for other positions.
        holder.position = position;

        final AppJunk entry = (AppJunk) this.items.get(position);

        final PreviewManager manager = PreviewManager.getInstance(parent.getContext());
        // Asks for the package icon. When no bitmap comes back straight away, the row falls into
        // the else branch and shows the spinner.
        Bitmap b = manager.getPreview(manager.requestForPackage(entry.packageName, new ThumbnailLoadCallback(holder, holder.iconView, holder.progressBar)));

        if (b != null) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.iconView.setImageBitmap(b);
            holder.iconView.setOnClickListener(new AppDetailsClickListener(this, parent, entry));
        } else {
            holder.iconView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            // The old bitmap and click handler are cleared so a recycled row does not show or open
            // the previous app.
            holder.iconView.setImageBitmap(null);
            holder.iconView.setOnClickListener(null);
        }
        holder.labelView.setText(entry.getLabel());
        holder.sizeView.setText(Formatter.formatFileSize(parent.getContext(), entry.getSize()));

        // An extraSize of -1 means there is nothing beyond the listed files, so the count is
        // exact.
        if (entry.extraSize == -1) {
            holder.infoIconView.setVisibility(View.INVISIBLE);
            holder.infoIconView.setOnClickListener(null);
            holder.countView.setText(parent.getContext().getString(R.string.x_items, entry.files.size() + entry.dirs.size()));
        } else {
            holder.infoIconView.setVisibility(View.VISIBLE);
            holder.infoIconView.setOnClickListener(new ExtraFilesHintClickListener(this, parent));
            String count;
            // When extra data exists the count is open-ended. For example, 3 files and 2 dirs give
            // "5+?", and no listed files at all give "?".
            if (entry.files.size() + entry.dirs.size() == 0) {
                count = "?";
            } else {
                count = (entry.files.size() + entry.dirs.size()) + "+?";
            }
            holder.countView.setText(parent.getContext().getString(R.string.x_items, count));
        }
        return convertView;
    }


}
