package eu.lorvebex.sdm.overview;

import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row of the overview: icon, title and subtitle, plus details that the row's taps use. The
 * subclasses add the styling and tap actions in their bind methods.
 */
public abstract class OverviewLine {
    /**
     * A drawable resource id, shown with setImageResource.
     */
    int icon;
    String title;
    String subtitle;
    /**
     * Extra strings for the row's taps, such as the store link or the root report.
     */
    ArrayList<String> details = new ArrayList<>();

    /**
     * Called after the default image is set. It may restyle the icon or add a tap listener.
     */
    public abstract void bindIcon(ActionBarActivity activity, ImageView icon);

    public abstract void bindTitle(ActionBarActivity activity, TextView title);

    public abstract void bindSubtitle(ActionBarActivity activity, TextView subtitle);
}
