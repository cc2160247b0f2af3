/*
 * Backs the directory listing of the browser dialogs with a list of HybridFile entries. setFiles
 * replaces the whole list with a copy of the given items, and getView binds each row to a shared
 * row layout. Each row shows the file's name, a folder or file icon, and a red background when the
 * entry is unreadable and root is off. allowRoot is fixed at construction, so a dialog has to
 * build a new adapter to change it.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import java.util.ArrayList;

public final class BrowserAdapter extends BaseAdapter {
    /**
     * Package-private so the dialogs can put it into their saved-state bundles; despite the raw
     * type it holds HybridFile items.
     */
    ArrayList files = new ArrayList();
    private boolean allowRoot;

    public BrowserAdapter(boolean allowRoot) {
        this.allowRoot = allowRoot;
    }

    /**
     * Throws for positions outside 0..getCount()-1, and the cast fails if a non-HybridFile item
     * was added.
     */
    public final HybridFile getFile(int position) {
        return (HybridFile) this.files.get(position);
    }

    /**
     * Clears before copying, so passing null empties the list; callers still call
     * notifyDataSetChanged themselves.
     */
    public final void setFiles(ArrayList files) {
        this.files.clear();
        if (files != null) {
            this.files.addAll(files);
        }
    }

    public final int getCount() {
        return this.files.size();
    }

    public final Object getItem(int position) {
        return this.getFile(position);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        BrowserViewHolder holder;
        // A recycled row keeps its holder in the tag, which skips inflation and the view lookups.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_hybrid_browser_line, parent, false);
            holder = new BrowserViewHolder();
            holder.name = ((TextView) (view.findViewById(R.id.tv_name)));
            holder.preview = ((ImageView) (view.findViewById(R.id.iv_preview)));
            view.setTag(holder);
        } else {
            holder = (BrowserViewHolder) view.getTag();
        }
        HybridFile file = this.getFile(position);
        // Only the last path segment is shown, e.g. "/sdcard/Music" shows "Music".
        holder.name.setText(file.file.getName());
        if (file.isDirectory()) {
            //noinspection deprecation
            holder.preview.setImageDrawable(parent.getResources().getDrawable(R.drawable.ic_folder_closed));
        } else {
            //noinspection deprecation
            holder.preview.setImageDrawable(parent.getResources().getDrawable(R.drawable.ic_file));
        }
        // With root allowed every row gets the transparent background, matching the click
        // listeners, which let root users open unreadable directories.
        boolean canRead = file.isReadable() || this.allowRoot;
        if (canRead) {
            //noinspection deprecation
            view.setBackgroundColor(parent.getResources().getColor(android.R.color.transparent));
        } else {
            //noinspection deprecation
            view.setBackgroundColor(parent.getResources().getColor(R.color.red));
        }
        return view;
    }
}
