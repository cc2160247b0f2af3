/*
 * Overview row binder whose icon opens the first entry of its details as a link and whose title is
 * tinted with the default accent color; the subtitle is left exactly as it was set.
 */
package eu.lorvebex.sdm.overview;

import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdclearmast.sm.R;

public final class AccentFormatter extends OverviewLine {
    @Override
    public void bindIcon(ActionBarActivity activity, ImageView icon) {
        icon.setOnClickListener(new UrlClickListener(this, activity));
    }

    @Override
    public void bindTitle(ActionBarActivity activity, TextView title) {
        int accent = activity.getResources().getColor(R.color.accent_default);
        title.setTextColor(accent);

    }

    @Override
    public void bindSubtitle(ActionBarActivity activity, TextView subtitle) {

    }
}
