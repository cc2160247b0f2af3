/*
 * Root-shell operation callback that holds a worker reference but ignores every result code and
 * output list passed to onResult.
 */
package eu.lorvebex.sdm.databases;

import eu.lorvebex.sdm.tools.shell.root.OperationCallback;

import java.util.List;

final class EmptyScanCallback implements OperationCallback {
    final DatabasesWorker worker;

    EmptyScanCallback(DatabasesWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void onResult(int i, List list) {
    }
}
