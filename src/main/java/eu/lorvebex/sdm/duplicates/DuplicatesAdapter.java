/*
 * Renders duplicate clones as list rows and lets them be narrowed by path text. setData keeps an
 * unfiltered copy in clones; DuplicatesFilter reads that copy and writes its result into items,
 * which getView reads. Positions therefore refer to the filtered rows. Rows of one hash group
 * share a bar side and each new group switches sides, and a thumbnail is shown only when previews
 * were enabled at the last setData.
 */
package eu.lorvebex.sdm.duplicates;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.preview.PreviewManager;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.ThumbnailLoadCallback;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DuplicatesAdapter extends ObjectListAdapter implements Filterable
{
    /**
     * Unfiltered copy of the last list handed to setData; the filter always starts from this,
     * while items holds only what is shown.
     */
    ArrayList clones = new ArrayList();
    /**
     * Marks the positions whose row shows the left bar, so that neighbouring groups alternate sides.
     */
    private final SparseBooleanArray checkedPositions = new SparseBooleanArray();
    private DuplicatesFilter filter;
    private SDMContext worker;
    private Context context;
    /**
     * Stays false until setData runs on a licensed context, so rows on an unlicensed context show
     * no preview.
     */
    private boolean previewsEnabled = false;

    public DuplicatesAdapter(SDMContext worker, Context context)
    {
        this.worker = worker;
        this.context = context;
    }

    /**
     * Returns -1 when the clone is not among the shown items, for example after the search filter
     * removed it.
     */
    public final int positionOf(Clone clone)
    {
        return items.indexOf(clone);
    }

    @Override
    public final void setData(List items)
    {
        // The preview preference is read only on a licensed context and defaults to true; pending
        // thumbnail loads are stopped because the rows they target are being replaced.
        if (this.worker.isLicensed(false))
        {
            this.previewsEnabled = this.worker.getPreferences().getBoolean("duplicates.previews.enabled", true);
            PreviewManager.getInstance(this.context).stopLoaders();
        }
        // Bar marks belong to the old positions and are cleared; clones gets its own copy of the
        // list, so later filtering of items leaves it whole.
        this.checkedPositions.clear();
        this.clones.clear();
        if (items != null) this.clones.addAll(items);
        super.setData(items);
    }

    @Override
    public final Filter getFilter()
    {
        // Created once and then reused, so every filter call goes through one Filter instance.
        if (this.filter == null) this.filter = new DuplicatesFilter(this);
        return this.filter;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View row;
        DuplicatesViewHolder viewHolder;
        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only when a new row is inflated.
        if (convertView == null)
        {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.adapter_duplicates_line, parent, false);
            viewHolder = new DuplicatesViewHolder(row);
            viewHolder.barLeft = row.findViewById(R.id.bar_left);
            viewHolder.barRight = row.findViewById(R.id.bar_right);
            viewHolder.fileName = (TextView) row.findViewById(R.id.tv_filename);
            viewHolder.size = (TextView) row.findViewById(R.id.tv_size);
            viewHolder.path = (TextView) row.findViewById(R.id.tv_path);
            viewHolder.modified = (TextView) row.findViewById(R.id.tv_modified);
            viewHolder.preview = (LinearLayout) row.findViewById(R.id.preview);
            viewHolder.previewImage = (ImageView) row.findViewById(R.id.preview_Image);
            viewHolder.previewProgress = (ProgressBar) row.findViewById(R.id.preview_ProgressBar);
            row.setTag(viewHolder);
        } else
        {
            row = convertView;
            viewHolder = (DuplicatesViewHolder) convertView.getTag();
        }
        viewHolder.position = position;
        Clone clone = (Clone) this.items.get(position);
        // The first row starts on the left. A row with the same hash as the row above takes that
        // row's side, and a row with a new hash takes the other side. The side of the row above is
        // read from checkedPositions, so this depends on that row having been bound earlier. For
        // example, hashes A A B B C give left, left, right, right, left.
        if (position == 0)
        {
            viewHolder.barLeft.setVisibility(View.VISIBLE);
            viewHolder.barRight.setVisibility(View.GONE);
            this.checkedPositions.put(0, true);
        } else if (((Clone) this.items.get(position - 1)).hash.equals(clone.hash))
        {
            if (this.checkedPositions.get(position - 1))
            {
                viewHolder.barLeft.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the unused bar's space, so the text keeps the same width
                // whichever side is shown.
                viewHolder.barRight.setVisibility(View.INVISIBLE);
                this.checkedPositions.append(position, true);
            } else
            {
                viewHolder.barLeft.setVisibility(View.INVISIBLE);
                viewHolder.barRight.setVisibility(View.VISIBLE);
            }
        } else if (!((Clone) this.items.get(position - 1)).hash.equals(clone.hash))
        {
            if (!this.checkedPositions.get(position - 1))
            {
                viewHolder.barLeft.setVisibility(View.VISIBLE);
                viewHolder.barRight.setVisibility(View.INVISIBLE);
                this.checkedPositions.append(position, true);
            } else
            {
                viewHolder.barLeft.setVisibility(View.INVISIBLE);
                viewHolder.barRight.setVisibility(View.VISIBLE);
            }
        }
        // preview image
        if (!this.previewsEnabled)
        {
            viewHolder.preview.setVisibility(View.GONE);
        } else
        {
            viewHolder.preview.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so that a tap on a recycled row opens the clone
            // it currently shows.
            viewHolder.preview.setOnClickListener(new OpenFileClickListener(this, clone, parent));

            PreviewManager previewManager = PreviewManager.getInstance(parent.getContext());
            // The request pairs the clone's file with its hash. A non-null bitmap can be shown at
            // once; otherwise the callback receives the holder together with its image and
            // progress views.
            Bitmap thumb = previewManager.getPreview(previewManager.buildFileRequest(clone.getFile(), clone.hash, new ThumbnailLoadCallback(viewHolder, viewHolder.previewImage, viewHolder.previewProgress)));
            if (thumb != null)
            {
                viewHolder.previewImage.setImageBitmap(thumb);
                viewHolder.previewImage.setVisibility(View.VISIBLE);
                viewHolder.previewProgress.setVisibility(View.GONE);
            } else
            {
                // The image is cleared so that a recycled row does not keep the previous clone's
                // thumbnail while the progress bar shows.
                viewHolder.previewImage.setImageBitmap(null);
                viewHolder.previewProgress.setVisibility(View.VISIBLE);
                viewHolder.previewImage.setVisibility(View.GONE);
            }
        }
        long thissize = clone.size;

        viewHolder.size.setText(Formatter.formatFileSize(parent.getContext(), thissize));
        // Uses a short date with a medium time, in the device's default locale.
        viewHolder.modified.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault()).format(clone.modified));

        viewHolder.fileName.setText(clone.file.getName());
        // The path column shows the parent directory, and the name column shows only the file
        // name.
        viewHolder.path.setText(clone.file.getParent());

        return row;
    }
}
