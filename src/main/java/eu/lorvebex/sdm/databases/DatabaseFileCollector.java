/*
 * Listener that a file scan calls once per file: each call advances the worker's progress by one,
 * shows the file's absolute path as progress detail, and appends the HybridFile unchanged to the
 * shared results list.
 */
package eu.lorvebex.sdm.databases;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileListener;

import java.util.List;

final class DatabaseFileCollector implements HybridFileListener {
    final DatabasesWorker worker;

    final List results;

    DatabaseFileCollector(DatabasesWorker databasesWorker, List list) {
        this.worker = databasesWorker;
        this.results = list;
    }

    @Override
    public final void onFile(HybridFile hybridFile) {
        this.worker.incrementProgress();
        this.worker.setProgressDetail(hybridFile.file.getAbsolutePath());
        this.results.add(hybridFile);
    }
}
