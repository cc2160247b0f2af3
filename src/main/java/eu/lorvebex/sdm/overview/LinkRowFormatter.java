/*
 * Overview row binder whose icon opens a list dialog of its details and whose subtitle, while
 * clickable is false, becomes an underlined blue link that shows the root-not-detected dialog.
 */
package eu.lorvebex.sdm.overview;

import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdclearmast.sm.R;

public final class LinkRowFormatter extends OverviewLine {
    /**
     * Starts false, so a fresh instance gets the link styling on its subtitle.
     */
    boolean clickable = false;

    @Override
    public void bindIcon(ActionBarActivity activity, ImageView icon) {
        icon.setOnClickListener(new ImageClickListener(this, activity));
    }

    @Override
    public void bindTitle(ActionBarActivity activity, TextView title) {

    }

    @Override
    public void bindSubtitle(ActionBarActivity activity, TextView subtitle) {
        if (!this.clickable) {
            SpannableString contentL = new SpannableString(subtitle.getText());
            // The span covers the whole current subtitle text, which must already be set when this
            // runs.
            contentL.setSpan(new UnderlineSpan(), 0, subtitle.length(), 0);
            subtitle.setText(contentL);
            subtitle.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.hyperlinkblue));
            subtitle.setOnClickListener(new TextClickListener(this, activity));
        }
    }
}
