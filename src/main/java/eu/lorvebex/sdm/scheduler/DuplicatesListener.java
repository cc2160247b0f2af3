/*
 * Stores the duplicates checkbox state under its preference key and enables the matching scan-only
 * box only while the main box is checked.
 */
package eu.lorvebex.sdm.scheduler;

import android.widget.CompoundButton;

final class DuplicatesListener implements CompoundButton.OnCheckedChangeListener {
    final SchedulerFragment fragment;

    DuplicatesListener(SchedulerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.preferences
                .edit()
                .putBoolean("scheduler.duplicates", isChecked)
                .apply();
        fragment.duplicatesScanOnlyBox.setEnabled(isChecked);
        // Invalidates the menu because the run and schedule items depend on whether any task box
        // is checked.
        fragment.mActivity.supportInvalidateOptionsMenu();
    }
}
