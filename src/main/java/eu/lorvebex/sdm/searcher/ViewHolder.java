/*
 * Row view references for SearcherAdapter, looked up once when a row is inflated and kept as its
 * tag for reuse.
 */
package eu.lorvebex.sdm.searcher;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;


final class ViewHolder extends eu.lorvebex.sdm.ui.ViewHolder {

  TextView nameView;
  TextView sizeView;
  TextView pathView;
  TextView modifiedView;
  LinearLayout previewLayout;
  ImageView previewImage;
  ProgressBar previewProgress;

  public ViewHolder(View v) {
    super(v);
  }

}
