package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileListener;

import java.util.List;

/**
 * Passes each file found to the worker to be matched against the filters as a private file.
 */
final class SecureDeleteFileCallback implements HybridFileListener {
    final SystemCleanerWorker worker;
    final List entries;

    SecureDeleteFileCallback(SystemCleanerWorker worker, List list) {
        this.worker = worker;
        this.entries = list;
    }

    @Override
    public void onFile(HybridFile file) {
        // true files the match under privateFiles.
        SystemCleanerWorker.matchFile(worker, file, entries, true);
    }
};
