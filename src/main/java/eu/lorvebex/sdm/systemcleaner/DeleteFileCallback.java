package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileListener;

import java.util.List;

/**
 * Passes each file found to the worker to be matched against the filters as a public file.
 */
final class DeleteFileCallback implements HybridFileListener {
    final SystemCleanerWorker worker;
    final List entries;

    DeleteFileCallback(SystemCleanerWorker worker, List list) {
        this.worker = worker;
        this.entries = list;
    }

    @Override
    public void onFile(HybridFile file) {
        // false files the match under publicFiles.
        SystemCleanerWorker.matchFile(worker, file, entries, false);
    }
};
