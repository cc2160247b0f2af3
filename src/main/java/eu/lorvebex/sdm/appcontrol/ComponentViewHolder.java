/*
 * Caches one component row's label, toggle and progress bar views so the row can be reused.
 */
package eu.lorvebex.sdm.appcontrol;

import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

final class ComponentViewHolder {
	TextView labelView;
	ToggleButton toggleButton;
	ProgressBar progressBar;
}
