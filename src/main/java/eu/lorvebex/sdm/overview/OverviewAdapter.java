package eu.lorvebex.sdm.overview;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.ui.ObjectListAdapter;

/**
 * Shows each OverviewLine as an icon next to a title and a subtitle, then lets the line bind its
 * own styling and taps.
 */
public final class OverviewAdapter extends ObjectListAdapter<OverviewLine> {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built anew each time: the lines set listeners and colours only in some cases,
        // so a recycled row could keep another line's.
        ActionBarActivity activity = (ActionBarActivity) parent.getContext();
        // 8 dp in pixels, truncated. At density 1.5, for example, this gives 12 px.
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(activity);
        row.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(activity);
        // A square of 5 × 8 = 40 dp.
        row.addView(icon, new LinearLayout.LayoutParams(5 * padding, 5 * padding));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        // An 8 dp gap between the icon and the texts.
        texts.setPadding(padding, 0, 0, 0);
        // Width 0 with weight 1 lets the texts take whatever width the icon leaves.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView title = new TextView(activity);
        // 18 sp, the default unit of setTextSize.
        title.setTextSize(18);
        title.setTextColor(activity.getResources().getColor(R.color.textcolor_primary));
        texts.addView(title);
        TextView subtitle = new TextView(activity);
        subtitle.setTextColor(activity.getResources().getColor(R.color.textcolor_secondary));
        texts.addView(subtitle);

        OverviewLine line = getItem(position);
        // The defaults are set before the binds, so a line's bind methods may override them.
        icon.setImageResource(line.icon);
        title.setText(line.title);
        subtitle.setText(line.subtitle);
        line.bindIcon(activity, icon);
        line.bindTitle(activity, title);
        line.bindSubtitle(activity, subtitle);
        return row;
    }
}
