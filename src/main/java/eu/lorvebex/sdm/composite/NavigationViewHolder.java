/*
 * Caches the child views of one NavigationAdapter row; stored as the row's tag so recycled rows
 * skip findViewById.
 */
package eu.lorvebex.sdm.composite;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class NavigationViewHolder {
	ImageView icon;
	TextView nameView;
	TextView infoView;
	ProgressBar progressBar;
	View marker;
	RelativeLayout container;
}
