/*
 * Stores the app cleaner scan-only checkbox state under its own preference key, with no other side
 * effects; SchedulerFragment keeps this box disabled whenever the main box is unchecked.
 */
package eu.lorvebex.sdm.scheduler;

import android.widget.CompoundButton;

final class AppCleanerScanOnlyListener implements CompoundButton.OnCheckedChangeListener {
    final SchedulerFragment fragment;

    AppCleanerScanOnlyListener(SchedulerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.preferences
                .edit()
                .putBoolean("scheduler.appcleaner.scanonly", isChecked)
                .apply();
    }
}
