/*
 * Stores the corpse finder checkbox state under its preference key and enables the matching
 * scan-only box only while the main box is checked.
 */
package eu.lorvebex.sdm.scheduler;

import android.widget.CompoundButton;

final class CorpseFinderCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SchedulerFragment fragment;

    CorpseFinderCheckedListener(SchedulerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.preferences
                .edit()
                .putBoolean("scheduler.corpsefinder", isChecked)
                .apply();
        fragment.corpseFinderScanOnlyBox.setEnabled(isChecked);
        // Invalidates the menu because the run and schedule items depend on whether any task box
        // is checked.
        fragment.mActivity.supportInvalidateOptionsMenu();
    }
}
