/*
 * Operation callback that appends every result list it receives to the shared list passed in,
 * ignoring the result code; the worker reference is only stored.
 */
package eu.lorvebex.sdm.searcher;

import java.util.List;

import eu.lorvebex.sdm.tools.shell.root.OperationCallback;

final class ResultsAppender implements OperationCallback {
    final SearcherWorker searcherWorker;
    final List results;

    ResultsAppender(final SearcherWorker searcherWorker, final List list) {
        this.searcherWorker = searcherWorker;
        this.results = list;
    }

    @Override
    public final void onResult(final int code, final List list) {
        this.results.addAll(list);
    }
}
