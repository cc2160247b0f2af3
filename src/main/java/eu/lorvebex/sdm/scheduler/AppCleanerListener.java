/*
 * Stores the app cleaner checkbox state under its preference key and enables the matching
 * scan-only box only while the main box is checked.
 */
package eu.lorvebex.sdm.scheduler;

import android.widget.CompoundButton;

final class AppCleanerListener implements CompoundButton.OnCheckedChangeListener {
    final SchedulerFragment fragment;

    AppCleanerListener(SchedulerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.preferences
                .edit()
                .putBoolean("scheduler.appcleaner", isChecked)
                .apply();
        fragment.appCleanerScanOnlyBox.setEnabled(isChecked);
        // Invalidates the menu because the run and schedule items depend on whether any task box
        // is checked.
        fragment.mActivity.supportInvalidateOptionsMenu();
    }
}
