/*
 * View holder caching the six row views that PartitionAdapter looks up once per inflated row.
 */
package eu.lorvebex.sdm.overview;

import android.widget.ProgressBar;
import android.widget.TextView;

final class PartitionHolder {
    ProgressBar progressBar;
    TextView spaceText;
    TextView typeText;
    TextView pathText;
    TextView deviceText;
    TextView labelText;
}
