package eu.lorvebex.sdm.duplicates;

import eu.lorvebex.sdm.tools.BaseJob;

import java.util.List;

/**
 * Job that hands the chosen clones to the worker for deletion inside execute.
 */
final class DeleteTask extends BaseJob {
    private List paths;
    final DuplicatesFragment fragment;

    public DeleteTask(DuplicatesFragment fragment, List paths) {
        this.fragment = fragment;
        this.paths = paths;
    }

    @Override
    public final void execute() {
        ((DuplicatesWorker) this.fragment.worker).deleteSelected(this.paths);
    }
}
