/*
 * Backs the selection list of FileBrowserDialog with the chosen HybridFile entries. The dialog's
 * listeners and LoadDirectoryTask edit selectedFiles directly and then call notifyDataSetChanged.
 * Rows reuse the browser row layout but show the full absolute path on one line next to a folder
 * or file icon.
 */
package eu.lorvebex.sdm.ui.browser;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import java.util.ArrayList;

public final class SelectionAdapter extends BaseAdapter {
    /**
     * Raw list of HybridFile; the dialog saves it as a parcelable list and hands it as is to
     * SelectionListener.
     */
    ArrayList selectedFiles = new ArrayList();

    public final HybridFile getFile(int position) {
        return (HybridFile) this.selectedFiles.get(position);
    }

    /**
     * Same copy semantics as BrowserAdapter.setFiles: null empties the selection.
     */
    public final void setFiles(ArrayList selectedFiles) {
        this.selectedFiles.clear();
        if (selectedFiles != null) {
            this.selectedFiles.addAll(selectedFiles);
        }
    }

    public final int getCount() {
        return this.selectedFiles.size();
    }

    public final Object getItem(int position) {
        return this.getFile(position);
    }

    /**
     * All rows report id 0.
     */
    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        SelectionViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_hybrid_browser_line, parent, false);

            holder = new SelectionViewHolder();
            holder.name = ((TextView) (view.findViewById(R.id.tv_name)));
            holder.icon = ((ImageView) (view.findViewById(R.id.iv_preview)));
            view.setTag(holder);
        } else {
            holder = ((SelectionViewHolder) view.getTag());
        }

        HybridFile file = this.getFile(position);
        holder.name.setSingleLine(true);
        // Cutting at the start keeps the end of a long path visible, so the last folder names
        // still show.
        holder.name.setEllipsize(TextUtils.TruncateAt.START);
        holder.name.setText(file.file.getAbsolutePath());
              if (file.isDirectory()) {
            //noinspection deprecation
            holder.icon.setImageDrawable(parent.getResources().getDrawable(R.drawable.ic_folder_closed));
        } else {
            //noinspection deprecation
            holder.icon.setImageDrawable(parent.getResources().getDrawable(R.drawable.ic_file));
        }

        return view;
    }
}
