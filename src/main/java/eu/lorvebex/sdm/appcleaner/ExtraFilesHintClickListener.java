/*
 * Click handler for a row's info icon. It opens the hint dialog about extra files, using the
 * list's own resources and its activity as the host.
 */
package eu.lorvebex.sdm.appcleaner;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.sdclearmast.sm.R;

final class ExtraFilesHintClickListener implements View.OnClickListener {
    final AppCleanerAdapter adapter;
    final ViewGroup group;

    ExtraFilesHintClickListener(AppCleanerAdapter adapter, ViewGroup group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public final void onClick(View v) {
        // The parent's context is cast to FragmentActivity, so the list must be hosted in one for
        // the show call to work.
        ExtraFilesHintDialog.newInstance(this.group.getResources().getString(R.string.appcleaner_entry_extra_files_hint)).show((FragmentActivity) this.group.getContext());
    }
}
