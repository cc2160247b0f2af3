/*
 * Overview row binder that opens a partitions dialog from its icon and, only when clickable is
 * true, turns the subtitle into an underlined blue link that shows an explanatory toast on click.
 * The title is left as set.
 */
package eu.lorvebex.sdm.overview;

import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import java.util.ArrayList;

public final class DialogLinkFormatter extends OverviewLine {
    /**
     * Starts false, so the subtitle keeps its plain look unless this flag is set to true.
     */
    boolean clickable = false;
    ArrayList partitions;

    @Override
    public void bindIcon(ActionBarActivity activity, ImageView icon) {
        icon.setOnClickListener(new ShowDialogClickListener(this, activity));
    }

    @Override
    public void bindTitle(ActionBarActivity activity, TextView title) {

    }

    @Override
    public void bindSubtitle(ActionBarActivity activity, TextView subtitle) {
        if (this.clickable) {
            // The underline spans the subtitle's current text, so the text must already be set
            // before this method runs.
            SpannableString contentL = new SpannableString(subtitle.getText());
            contentL.setSpan(new UnderlineSpan(), 0, subtitle.length(), 0);
            subtitle.setText(contentL);
            subtitle.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.hyperlinkblue));
            subtitle.setOnClickListener(new ToastClickListener(this, activity));
        }
    }
}
