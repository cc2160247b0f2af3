/*
 * Background job that deletes the given entries through the fragment's worker. An empty list is
 * caught before the job runs.
 */
package eu.lorvebex.sdm.appcleaner;

import android.widget.Toast;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.BaseJob;

import java.util.List;

final class DeleteTask extends BaseJob {
    final AppCleanerFragment fragment;
    private List items;

    public DeleteTask(AppCleanerFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void execute() {
        AppCleanerWorker worker = (AppCleanerWorker) this.fragment.worker;
        worker.deleteSelection(this.items);
    }

    @Override
    public final void onStart() {
        // With nothing selected, it shows a toast, empties the adapter and marks the job
        // cancelled, so the worker is never asked to delete an empty selection.
        if (this.items.isEmpty()) {
            // The activity comes through the package-level accessor because the fragment field is
            // protected.
            Toast.makeText(AppCleanerFragment.getActivityContext(this.fragment), this.fragment.getText(R.string.list_is_empty), Toast.LENGTH_SHORT).show();
            this.fragment.adapter.clear();
            this.cancelled = true;
        }
    }
}
