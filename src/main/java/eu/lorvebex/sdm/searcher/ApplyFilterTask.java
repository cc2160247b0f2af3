package eu.lorvebex.sdm.searcher;

import eu.lorvebex.sdm.tools.BaseJob;

/**
 * Job whose execute applies the given search params to the worker and rebuilds.
 */
final class ApplyFilterTask extends BaseJob {
    final SearcherFragment searcherFragment;
    private SearchParams filter = null;

    public ApplyFilterTask(final SearcherFragment fragment, final SearchParams filter) {
        this.searcherFragment = fragment;
        this.filter = filter;
    }

    @Override
    public final void execute() {
        ((SearcherWorker) searcherFragment.worker).searchParams = this.filter;
        ((SearcherWorker) searcherFragment.worker).runBuild();
    }
}
