/*
 * Signal sent after a filter save so the target can reload.
 */
package eu.lorvebex.sdm.systemcleaner;

public interface FilterChangeCallback {
    void onFilterChanged();
}
