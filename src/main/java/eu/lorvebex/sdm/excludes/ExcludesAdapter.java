/*
 * List adapter that shows each Exclude as a row with its pattern, one caption chip per tag and a
 * lock icon. getView inflates a row only when no recycled view is given and caches its children in
 * an ExcludeViewHolder. It rebinds every field on each call. Locked excludes are drawn with the
 * lock and reported as disabled rows.
 */
package eu.lorvebex.sdm.excludes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.ui.PredicateLayout;

import java.util.ArrayList;
import java.util.List;

public final class ExcludesAdapter extends BaseAdapter {
    /**
     * Package-visible backing list; no method here adds to it.
     */
    List excludes = new ArrayList();

    public final Exclude getExclude(int position) {
        return (Exclude) this.excludes.get(position);
    }

    @Override
    public final int getCount() {
        return this.excludes.size();
    }

    @Override
    public final Object getItem(int position) {
        return getExclude(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ExcludeViewHolder h;
        // A null view means nothing can be recycled, so a row is inflated and its children are
        // cached in the tag. Otherwise the holder stored earlier is reused.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_excludesmanager_line, parent, false);
            h = new ExcludeViewHolder();
            h.label = (TextView) view.findViewById(R.id.tv_exclude);
            h.tags = (PredicateLayout) view.findViewById(R.id.pl_tags);
            h.lock = (ImageView) view.findViewById(R.id.iv_lock);
            view.setTag(h);
        } else {
            h = (ExcludeViewHolder) view.getTag();
        }
        Exclude exclude = (Exclude) this.excludes.get(position);
        h.label.setText(exclude.pattern);
        // Recycled rows still carry the previous exclude's chips, so they are cleared before this
        // one's are added.
        h.tags.removeAllViews();
        for (ExcludeTag tag : (List<ExcludeTag>) exclude.tags) {
            // One new TextView per tag, labelled with the string for that tag and styled as a
            // small single-line chip.
            TextView tagView = new TextView(parent.getContext(), null, R.style.TextStyleCaption);
            if (tag == ExcludeTag.GLOBAL) {
                tagView.setText(R.string.global);
            } else if (tag == ExcludeTag.SEARCHER) {
                tagView.setText(R.string.navigation_label_searcher);
            } else if (tag == ExcludeTag.APPCONTROL) {
                tagView.setText(R.string.navigation_label_appcontrol);
            } else if (tag == ExcludeTag.CORPSEFINDER) {
                tagView.setText(R.string.navigation_label_corpsefinder);
            } else if (tag == ExcludeTag.SYSTEMCLEANER) {
                tagView.setText(R.string.navigation_label_systemcleaner);
            } else if (tag == ExcludeTag.APPCLEANER) {
                tagView.setText(R.string.navigation_label_appcleaner);
            } else if (tag == ExcludeTag.DUPLICATES) {
                tagView.setText(R.string.navigation_label_duplicates);
            } else if (tag == ExcludeTag.DATABASES) {
                tagView.setText(R.string.navigation_label_databases);
            } else if (tag == ExcludeTag.LASTMODIFIED) {
                tagView.setText(R.string.navigation_label_lastmodified);
            }
            tagView.setBackgroundResource(R.drawable.tag_drawable);
            tagView.setSingleLine(true);
            tagView.setTextSize(12.0f);
            tagView.setTextColor(parent.getResources().getColor(R.color.accent_dark));
            h.tags.addView(tagView, new ViewGroup.LayoutParams(2, 0));
        }
        // Each call sets visibility explicitly, because recycled rows may carry the other state.
        if (exclude.locked) {
            // INVISIBLE keeps the icon's space, so rows stay aligned.
            h.lock.setVisibility(View.VISIBLE);
        } else {
            h.lock.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public final boolean isEnabled(int position) {
        // A locked exclude yields a disabled row, which a ListView treats as not selectable.
        return !getExclude(position).locked;
    }
}
