/*
 * Keeps the views of one app row, so AppControlAdapter.getView looks them up only when the row is
 * inflated. The fields are filled directly after construction and the holder is stored as the
 * row's tag. Recycled rows reuse it, so getView must set every field's state for each app it
 * draws.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.lorvebex.sdm.ui.CheckableLinearLayout;

final class ViewHolder extends eu.lorvebex.sdm.ui.ViewHolder {
    TextView appName;
    TextView autostartButton;
    TextView bootBadge;
    ImageView icon;
    ProgressBar iconProgress;
    TextView killButton;
    LinearLayout actionsLayout;
    TextView packageName;
    TextView frostButton;
    TextView frostedBadge;
    TextView resetButton;
    TextView noApkBadge;
    CheckableLinearLayout rowLayout;
    TextView exportButton;
    TextView removeButton;
    TextView removeKeepButton;
    TextView runButton;
    TextView runningBadge;
    TextView sizeText;
    TextView systemBadge;

    public ViewHolder(View view) {
        super(view);
    }
}
