/*
 * Scan listener that keeps only files whose name ends in ".db", wraps each kept one in a
 * DatabaseItem and appends it to the shared results list. A file is dropped when its absolute path
 * contains any Exclude's pattern.
 */
package eu.lorvebex.sdm.databases;

import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileListener;

import java.util.Iterator;
import java.util.List;

final class DatabaseFileVisitor implements HybridFileListener {
    final DatabasesWorker worker;

    final List excludes;
    final List results;

    DatabaseFileVisitor(DatabasesWorker worker, List list, List list2) {
        this.worker = worker;
        this.excludes = list;
        this.results = list2;
    }

    @Override
    public final void onFile(HybridFile hybridFile) {
        Iterator it;
        if (hybridFile.file.getName().endsWith(".db")) {
            boolean excluded = false;
            it = this.excludes.iterator();
            while (true) {
                if (it.hasNext()) {
                    // A plain substring test, not a glob: the pattern "cache" excludes both
                    // "/x/cache/a.db" and "/x/mycache.db", and the first match ends the search.
                    if (hybridFile.file.getAbsolutePath().contains(((Exclude) it.next()).pattern)) {
                        excluded = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            // Runs for excluded .db files too, so the progress detail shows every database seen.
            this.worker.setProgressDetail(hybridFile.file.getAbsolutePath());
            if (!excluded) {
                this.results.add(new DatabaseItem(hybridFile));
            }
        }
    }
}
