/*
 * Receives each scanned file and drops those that are not regular files, are empty, are symbolic
 * links, lie under an Android data directory or match an exclude. It appends every other file to
 * the list for its byte size in the shared sizeGroups map, so files of equal size end up grouped
 * together. It also advances the worker's file and operation counters and refreshes the progress
 * text.
 */
package eu.lorvebex.sdm.duplicates;

import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Groups the scanned files by size as candidates for duplicate detection.
 */
final class DuplicateFileCollector implements HybridFileListener
{
    final DuplicatesWorker worker;
    final List excludes;
    final Map sizeGroups;

    DuplicateFileCollector(DuplicatesWorker worker, List excludes, Map sizeGroups)
    {
        this.worker = worker;
        this.excludes = excludes;
        this.sizeGroups = sizeGroups;
    }

    @Override
    public final void onFile(HybridFile file)
    {
        // Don't scan symlinks, empty files, and those in /Android/data and any set exclusions
        if (file.isFile() && !file.isEmpty() && !file.isSymbolicLink() &&
            !file.file.getAbsolutePath().contains("/Android/data/"))
        {
            // Exclude patterns match as plain substrings of the absolute path; the first match
            // returns early, so the file is neither grouped nor counted.
            for (Exclude exclude : (List<Exclude>) this.excludes) {
                if (file.file.getAbsolutePath().contains(exclude.pattern)) return;
            }
            // Gets or creates the list for this size; the put is needed so that a newly created
            // list lands in the map, and it is harmless for an existing one.
            List list = (List) this.sizeGroups.get(file.size);
            if (list == null) list = new ArrayList();
            list.add(file);
            this.sizeGroups.put(file.size, list);

            this.worker.fileCount++;
            this.worker.opCount++;
            // The progress text changes at most about once a second; the rate is operations times
            // 1000 divided by the milliseconds since startTime, so 5000 operations in 2500 ms
            // gives 2000 op/s.
            if ((System.currentTimeMillis() - this.worker.lastProgressTime) > 1000L) {
                int opsPerSecond = (int) ((this.worker.opCount * 1000L) / (System.currentTimeMillis() - this.worker.startTime));
                this.worker.setProgressDetail("(" + this.worker.getItemsString(this.worker.fileCount) + " | " + opsPerSecond + " op/s)");
                this.worker.lastProgressTime = System.currentTimeMillis();
            }
        }
    }
}
