/*
 * Stores the duplicates scan-only checkbox state under its own preference key, with no other side
 * effects; SchedulerFragment keeps this box disabled whenever the main box is unchecked.
 */
package eu.lorvebex.sdm.scheduler;

import android.widget.CompoundButton;

final class DuplicatesScanOnlyListener implements CompoundButton.OnCheckedChangeListener {
    final SchedulerFragment fragment;

    DuplicatesScanOnlyListener(SchedulerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.preferences
                .edit()
                .putBoolean("scheduler.duplicates.scanonly", isChecked)
                .apply();
    }
}
