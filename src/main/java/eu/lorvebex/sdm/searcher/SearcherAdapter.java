/*
 * List adapter for search results: each row shows a HybridFile's name, size, parent path and
 * modification time, plus either a thumbnail from PreviewManager or a folder or file icon. setData
 * decides once per result set whether thumbnails are used and stops thumbnail loads still running
 * for the previous set. getView reuses row views, keeping their child views in a ViewHolder stored
 * as the row's tag.
 */
package eu.lorvebex.sdm.searcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.preview.PreviewManager;
import eu.lorvebex.sdm.preview.PreviewRequest;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.ThumbnailLoadCallback;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class SearcherAdapter extends ObjectListAdapter {

  private SDMContext app;
  private Context context;
  /**
   * Starts false and is only changed in setData for licensed users, so unlicensed users always get
   * plain icons.
   */
  private boolean previewsEnabled = false;

  public SearcherAdapter(SDMContext app, Context context) {
    this.app = app;
    this.context = context;
  }

  @Override
  public final void setData(List items) {
    // The preference is read on each new result set, so a change to it takes effect at the next
    // setData call.
    if (app.isLicensed(false)) {
      previewsEnabled = app.getPreferences().getBoolean("searcher.previews.enabled", true);
      PreviewManager.getInstance(context).stopLoaders();
    }
    super.setData(items);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    // A new row is inflated only when no recycled view is given; its child views are looked up
    // once and kept in the tag.
    if (convertView == null) {
      convertView =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_searcher_line, parent,
              false);
      viewHolder = new ViewHolder(convertView);
      viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
      viewHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
      viewHolder.pathView = (TextView) convertView.findViewById(R.id.tv_path);
      viewHolder.modifiedView = (TextView) convertView.findViewById(R.id.tv_modified);
      viewHolder.previewLayout = (LinearLayout) convertView.findViewById(R.id.preview);
      viewHolder.previewImage = (ImageView) convertView.findViewById(R.id.preview_Image);
      viewHolder.previewProgress = (ProgressBar) convertView.findViewById(R.id.preview_ProgressBar);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // The holder is passed to the thumbnail callback, so it carries the position the row currently
    // shows.
    viewHolder.position = position;
    HybridFile item = (HybridFile) items.get(position);
    if (previewsEnabled && PreviewManager.isPreviewable(item.getFile())) {
      viewHolder.previewLayout.setVisibility(View.VISIBLE);
      PreviewManager previewManager = PreviewManager.getInstance(parent.getContext());
      PreviewRequest requestID = previewManager.requestForFile(item.getFile(),
          new ThumbnailLoadCallback(viewHolder, viewHolder.previewImage, viewHolder.previewProgress));
      Bitmap preview = previewManager.getPreview(requestID);
      // A preview already available is shown at once; otherwise the image is cleared so a recycled
      // row does not keep the previous file's thumbnail while the progress bar shows.
      if (preview != null) {
        viewHolder.previewImage.setImageBitmap(preview);
        viewHolder.previewImage.setVisibility(View.VISIBLE);
        viewHolder.previewProgress.setVisibility(View.GONE);
      } else {
        viewHolder.previewImage.setImageBitmap(null);
        viewHolder.previewProgress.setVisibility(View.VISIBLE);
        viewHolder.previewImage.setVisibility(View.GONE);
      }
    } else {
      viewHolder.previewProgress.setVisibility(View.GONE);
      viewHolder.previewImage.setVisibility(View.VISIBLE);
      // Without previews, directories and files get fixed icons; an entry that is neither keeps
      // its space in the row but shows nothing.
      if (item.isDirectory())
        viewHolder.previewImage.setImageResource(R.drawable.ic_folder_closed);
      else if (item.isFile()) viewHolder.previewImage.setImageResource(R.drawable.ic_file);
      else viewHolder.previewImage.setVisibility(View.INVISIBLE);
    }
    viewHolder.nameView.setText(item.file.getName());
    String pretty = Formatter.formatFileSize(parent.getContext(), item.size);
    viewHolder.sizeView.setText(pretty);
    viewHolder.pathView.setText(item.file.getParent() + "/");
    // Day/month/two-digit year then 24-hour time in the device locale; a new formatter is built
    // for every row.
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault());
    viewHolder.modifiedView.setText(sdf.format(item.modified));
    return convertView;
  }

}
