package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileListener;

import java.util.List;

/**
 * Passes each file found to the worker for secure deletion.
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
        // true selects secure deletion.
        SystemCleanerWorker.handleFile(worker, file, entries, true);
    }
};
