/*
 * On confirm, builds an empty CleanerFilter with a unique pref name and opens the filter editor
 * dialog for it through the manager fragment's fragment manager.
 */
package eu.lorvebex.sdm.systemcleaner;

import java.util.UUID;

import eu.lorvebex.sdm.dialogs.AdvancedWarningCallback;

final class CreateCustomFilterCallback implements AdvancedWarningCallback {
    final FilterManagerFragment filterManagerFragment;

    CreateCustomFilterCallback(final FilterManagerFragment fragment) {
        this.filterManagerFragment = fragment;
    }

    @Override
    public final void onConfirm() {
        CleanerFilter currentFilter = new CleanerFilter();
        // The random UUID suffix keeps each new custom name distinct.
        currentFilter.prefName = "systemcleaner.filter.custom." + UUID.randomUUID();
        FilterEditorFragment.newInstance(currentFilter, this.filterManagerFragment).show(this.filterManagerFragment.mFragmentManager, FilterEditorFragment.class.getName());
    }
}
