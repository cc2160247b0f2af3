/*
 * Binds ExplorerObject entries to list rows, filling in name, size, modification date, mode
 * string, tag marker, a preview or icon, and owner details. setData reads the preview and owner
 * preferences before handing the list to the base adapter, and getView checks those flags every
 * time it binds a row. Previews come from the shared PreviewManager. When onBitmapLoaded fires, it
 * posts a NotifyAdapterRunnable to the UI thread so the list rebinds and asks getPreview again.
 * Rows are recycled through ViewHolder, so each branch sets the visibility of every view it
 * touches.
 */
package eu.lorvebex.sdm.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMMainActivity;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.preview.PreviewListener;
import eu.lorvebex.sdm.preview.PreviewManager;
import eu.lorvebex.sdm.preview.PreviewRequest;
import eu.lorvebex.sdm.tools.ownerresearch.LocationType;
import eu.lorvebex.sdm.tools.ownerresearch.Owner;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerInfo;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.ThumbnailLoadCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The adapter presenting the @ExplorerObjects to the user.
 * Provides this functionality to Fragments using the ExplorerAdapter as a ListAdapter.
 * Displays ListView items with icons, previews and metadata information like name, size, owner infos and permissions.
 */
public final class ExplorerAdapter extends ObjectListAdapter<ExplorerObject> implements PreviewListener {
    /**
     * the current application context to get resources.
     */
    private Context context;

    /**
     * the sdm environment
     */
    SDMContext environment;

    /**
     * whether to use previews
     */
    private boolean previewsEnabled = false;

    /**
     * whether to look up owner information
     */
    private boolean researchOwners = true;

    /**
     * Creates a new ExplorerAdapter
     *
     * @param environment the sdm environment
     * @param context     the application context
     */
    public ExplorerAdapter(SDMContext environment, Context context) {
        // Kept package-visible because OwnerInfoClickListener reads the preferences through it.
        this.environment = environment;
        // Must be an SDMMainActivity, since onBitmapLoaded casts it to run code on the UI thread.
        this.context = context;
    }

    /**
     * Displays a icon instead of a preview.
     *
     * @param holder the viewholder to apply this to.
     * @param ico the icon to use.
     */
    private static void showIcon(ViewHolder holder, Drawable ico) {
        // Shows the image and hides the spinner, undoing any loading state left on a recycled row.
        holder.preview.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.GONE);
        holder.preview.setImageDrawable(ico);
    }

    /**
     * finds the position of an explorerobject representing a file
     *
     * @param file the file
     * @return the position or -1 if the passed file can't be found.
     */
    public final int findPosition(File file) {
        // Compares files with File.equals, which compares paths, so a different spelling of the
        // same path won't match; indexOf then rescans from the start for the first element equal
        // to the match.
        for (ExplorerObject item : (ArrayList<ExplorerObject>) this.items) {
            if (item.getFile().equals(file))
                return this.items.indexOf(item);
        }
        // Also reached for an empty list.
        return -1;
    }

    /**
     * There is no bounds check, so an out-of-range position fails inside the list's get.
     */
    public final ExplorerObject getExplorerObject(int position) {
        return (ExplorerObject) this.items.get(position);
    }

    /**
     * Callback invoked when a bitmap has been loaded; refreshes the list on the UI thread.
     *
     * @param result the loaded bitmap
     */
    @Override
    public final void onBitmapLoaded(Bitmap result) {
        ((SDMMainActivity) this.context).runOnUiThread(new NotifyAdapterRunnable(this));
    }

    @Override
    public final void setData(List list) {
        // previewsEnabled changes only when isLicensed(false) is true; otherwise it keeps its last
        // value, which starts as false.
        if (environment.isLicensed(false)) {
            this.previewsEnabled = environment.getPreferences().getBoolean("explorer.previews.enabled", true);

            // stop the loaders
            PreviewManager previewManager = PreviewManager.getInstance(this.context);
            previewManager.stopLoaders();
        }

        // Unlike the preview flag, this is read on every call regardless of license, and it
        // defaults to true.
        this.researchOwners = environment.getPreferences().getBoolean("explorer.researchOwners", true);
        // Called last so both flags are already set when the base adapter takes the new list.
        super.setData(list);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates and looks up child views only when no row is being recycled; the holder is
        // stored as the view's tag and read back on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_explorer_line, parent, false);

            holder = new ViewHolder(convertView);

            holder.preview = (ImageView) convertView.findViewById(R.id.preview_Image);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.preview_ProgressBar);

            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.modified = (TextView) convertView.findViewById(R.id.tv_modified);
            holder.permissions = (TextView) convertView.findViewById(R.id.tv_permissions);
            holder.ownerIcon = (ImageView) convertView.findViewById(R.id.iv_owner);
            holder.owner = (TextView) convertView.findViewById(R.id.tv_owner);
            holder.tagCorner = (ImageView) convertView.findViewById(R.id.iv_tagcorner);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Updated on every bind because a recycled holder may still carry an earlier row's
        // position; the holder is passed to the thumbnail callback and the owner task below.
        holder.position = position;

        ExplorerObject explorerObject = (ExplorerObject) items.get(position);

        // Name
        holder.name.setText(explorerObject.file.getName());

        // Directories show a fixed word, files show their sizes, links show their target path, and
        // anything else is cleared so a recycled row keeps no stale text.
        if (explorerObject.isDirectory()) {
            holder.size.setText("directory");
        } else if (explorerObject.isFile()) {
            String size = Formatter.formatFileSize(parent.getContext(), explorerObject.size);
            // Both factors are widened to long before multiplying so the product can't overflow
            // int; for example, group 512 and blocks 8 give 4096, shown in brackets after the
            // size.
            String blockSize = Formatter.formatFileSize(parent.getContext(), (long) explorerObject.group * (long) explorerObject.blocks);

            holder.size.setText(size + " (" + blockSize + ")");
        } else if (explorerObject.isSymbolicLink()) {
            holder.size.setText(explorerObject.linkTarget.getAbsolutePath());
        } else {
            holder.size.setText("");
        }

        // Tag
        holder.tagCorner.setVisibility((explorerObject.tagged) ? View.VISIBLE : View.GONE);
        // Alpha 210 of 255 makes the corner slightly translucent; setImageAlpha exists from API
        // 16, and older releases use setAlpha(int).
        if (explorerObject.tagged) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.tagCorner.setImageAlpha(210);
            } else {
                holder.tagCorner.setAlpha(210);
            }
        }

        // Modification date
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault());
        // Builds a new formatter on each bind in the device locale, giving a two-digit year and
        // 24-hour time.
        holder.modified.setText(dateFormat.format(explorerObject.modified));

        // Permissions
        holder.permissions.setText(explorerObject.getModeString());

        // Permission Indication through the colour of the filename
        boolean hasPermission = (explorerObject.isReadable() || environment.isRooted());
        // The name turns red only when the object is unreadable and the device is not rooted.
        holder.name.setTextColor(parent.getResources().getColor(hasPermission ? R.color.textcolor_primary : R.color.red));

        // Previews/icons
        final PreviewManager previewManager = PreviewManager.getInstance(parent.getContext());
        // Links are checked first, so a link gets the link icon even if the directory or file test
        // would also match.
        if (explorerObject.isSymbolicLink()) {
            showIcon(holder, parent.getResources().getDrawable(R.drawable.ic_symlink));
        } else if (explorerObject.isDirectory()) {
            showIcon(holder, parent.getResources().getDrawable(R.drawable.ic_folder_closed));
        } else if (explorerObject.isFile()) {
            if (previewsEnabled) {
                // Only readable files are queued for preview; unreadable files and disabled
                // previews both fall back to the plain file icon.
                if (explorerObject.isReadable()) {
                    // Queue the file for the preview loader
                    PreviewRequest result = previewManager.requestForFile(
                            explorerObject.getFile(),
                            new ThumbnailLoadCallback(
                                    holder,
                                    holder.preview,
                                    holder.progress
                            )
                    );

                    // Load the preview
                    Bitmap p = previewManager.getPreview(result);
                    // A null bitmap hides the image, shows the spinner and clears the old
                    // drawable, so a recycled row doesn't show another file's preview.
                    if (p != null) {
                        holder.preview.setVisibility(View.VISIBLE);
                        holder.progress.setVisibility(View.GONE);
                        holder.preview.setImageBitmap(p);
                    } else {
                        holder.preview.setVisibility(View.GONE);
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.preview.setImageDrawable(null);
                    }
                } else {
                    showIcon(holder, parent.getResources().getDrawable(R.drawable.ic_file));
                }
            } else {
                showIcon(holder, parent.getResources().getDrawable(R.drawable.ic_file));
            }
        } else {
            // Neither a link, directory nor file, so the row shows no image and no spinner.
            holder.preview.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        }

        // reset owner field
        if (holder.owner != null) {
            // Hidden up front; it becomes visible again only when owner text is built below.
            holder.owner.setVisibility(View.GONE);
            holder.owner.setSelected(false);
        }

        if (researchOwners) {
            OwnerInfo info = explorerObject.ownerInfo;
            // When these checks fail, the icon becomes INVISIBLE and keeps its layout space,
            // whereas turning owner research off uses GONE.
            if (info != null && info.location.type != LocationType.UNKNOWN && (explorerObject.isDirectory() || explorerObject.isFile())) {
                holder.ownerIcon.setVisibility(View.INVISIBLE);
                // The icon starts hidden, and a new task is started on every bind for this object
                // and position.
                new ThumbnailLoaderTask(explorerObject, position, holder, holder.ownerIcon).execute();

                if (holder.owner != null) {
                    // Labels from owners and then sharedOwners are joined into one line; the owner
                    // string plus ": " goes before the first label and ", " before each later one,
                    // so labels A and B give "<owner>: A, B". With both lists empty, the view is
                    // still shown with empty text.
                    StringBuilder builder = new StringBuilder();
                    for (Owner owner : (List<Owner>) info.owners) {
                        if (builder.length() > 0)
                            builder.append(", ");
                        else
                            builder.append(this.context.getString(R.string.owner) + ": ");
                        builder.append(owner.label);
                    }
                    for (Owner owner : (List<Owner>) info.sharedOwners) {
                        if (builder.length() > 0)
                            builder.append(", ");
                        else
                            builder.append(this.context.getString(R.string.owner) + ": ");
                        builder.append(owner.label);
                    }

                    holder.owner.setVisibility(View.VISIBLE);
                    holder.owner.setSelected(true);
                    holder.owner.setText(builder.toString());
                }

                // Cleared first so a recycled icon never keeps a listener bound to another row; a
                // new one is attached only when the context is an ActionBarActivity.
                holder.ownerIcon.setOnClickListener(null);
                if (parent.getContext() instanceof android.support.v7.app.ActionBarActivity) {
                    android.support.v7.app.ActionBarActivity activity = (android.support.v7.app.ActionBarActivity) parent.getContext();
                    holder.ownerIcon.setOnClickListener(new OwnerInfoClickListener(this, info, explorerObject, activity));
                }
            } else {
                holder.ownerIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.ownerIcon.setVisibility(View.GONE);
        }

        return convertView;
    }
}
