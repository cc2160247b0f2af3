/*
 * Stores the system cleaner checkbox state under its preference key and enables the matching
 * scan-only box only while the main box is checked.
 */
package eu.lorvebex.sdm.scheduler;

import android.widget.CompoundButton;

final class SystemCleanerListener implements CompoundButton.OnCheckedChangeListener {
    final SchedulerFragment fragment;

    SystemCleanerListener(SchedulerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.preferences
                .edit()
                .putBoolean("scheduler.systemcleaner", isChecked)
                .apply();
        fragment.systemCleanerScanOnlyBox.setEnabled(isChecked);
        // Invalidates the menu because the run and schedule items depend on whether any task box
        // is checked.
        fragment.mActivity.supportInvalidateOptionsMenu();
    }
}
