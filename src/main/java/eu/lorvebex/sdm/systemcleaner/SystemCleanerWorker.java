/*
 * Scans storage for files that match the system cleaner filters and deletes the matched files on
 * request. build loads the stored and default filters and walks the public paths with a
 * HybridSearcher built around a callback that holds the filter list. On rooted devices it walks
 * the private paths the same way. It then drops excluded files and empty filters and adds the rest
 * to results. deleteFiles works through the selected filters, removing deleted files from their
 * lists and fully cleared filters from results. onCancel stops whichever scanner or deleters are
 * live, and onActionTask runs scheduled scan and clean actions.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.text.format.Formatter;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.scheduler.ActionTask;
import eu.lorvebex.sdm.scheduler.ActionTaskListener;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.MediaStoreDeleter;
import eu.lorvebex.sdm.tools.OperationStats;
import eu.lorvebex.sdm.tools.filesystem.FileSystem;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.hybrid.Deleter;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileUtils;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class SystemCleanerWorker extends AbstractListWorker implements ActionTaskListener {
    /**
     * Passed to searchRecursive as paths to ignore; each entry keeps its surrounding single quotes
     * and uses * wildcards.
     */
    public static final String[] ignoredPaths = new String[]{"'*hwvefs*'", "'*/proc/*'", "'/acct/*'", "'/mnt/asec/*'", "'/config/*'", "'/cache/dc/*'", "'*/dalvik-cache/*'", "'*/vendor/*'", "'*/sbin/*'", "'/radio/*'", "'/dev/*'", "'*/efs/*'", "'/sys/*'", "'/system/*'"};
    /**
     * Time of the last progress title update, used to throttle matchFile's title refresh to about
     * once per second.
     */
    long lastProgressUpdate = System.currentTimeMillis();
    /**
     * Files seen in the current pass; build resets this and scanStart before each pass, so the
     * op/s rate covers that pass only.
     */
    long opCount = 0;
    long scanStart = 0;
    /**
     * Set only while a scan pass runs, so onCancel has something to cancel.
     */
    private HybridSearcher scanner;
    /**
     * Both deleters exist only while deleteFiles runs and are cleared in its finally block;
     * onCancel terminates them if they are set.
     */
    private Deleter privateFileDeleter;
    private Deleter publicFileDeleter;

    public SystemCleanerWorker(SDMContext context) {
        super(context);
        setNotificationId(6, R.string.navigation_label_systemcleaner);
    }

    // Called for every file found during a scan; adds it to the first filter it matches.
    static void matchFile(SystemCleanerWorker worker, HybridFile file, List filters, boolean isPrivate) {
        worker.opCount += 1;
        // Refreshing the title for every file would flood the UI, so it is updated only after more
        // than 1000 ms have passed.
        if (System.currentTimeMillis() - worker.lastProgressUpdate > 1000) {
            // Rate over the whole scan, e.g. 5000 ops after 2000 ms gives 2500 op/s; the elapsed
            // time is counted as at least 1 ms, so the divisor is positive.
            int opsPerSecond = (int) (worker.opCount * 1000 / Math.max(1L, System.currentTimeMillis() - worker.scanStart));
            worker.setProgressTitle(worker.getString(R.string.progress_filtering) + " (" + opsPerSecond + " op/s)");
            worker.lastProgressUpdate = System.currentTimeMillis();
        }
        // Filters are tried in list order, and the loop breaks on the first match, so a file joins
        // at most one filter and earlier filters win.
        for (CleanerFilter filter : (List<CleanerFilter>) filters) {
            if (!matchesFilter(worker.sdmContext, file, filter)) {
                continue;
            }
            Logger.debug("SDM:SystemCleaner:Worker", "Matched:" + file.file.getAbsolutePath());
            worker.setProgressDetail(file.file.getName());
            // The list chosen here later decides how deleteFiles treats the file: public files try
            // several deleters, while private files use only the root deleter.
            if (isPrivate) {
                filter.privateFiles.add(file);
            } else {
                filter.publicFiles.add(file);
            }
            break;
        }
    }

    /**
     * Stored filters come first and defaults are appended, which sets the match priority in
     * matchFile. A JSON error drops the stored filters but still returns the defaults.
     */
    private List loadFilters() {
        List list = new ArrayList();
        SystemCleanerFilters systemCleanerFilters = new SystemCleanerFilters(sdmContext);
        try {
            list.addAll(systemCleanerFilters.loadFilters(true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list.addAll(systemCleanerFilters.getDefaultFilters(true));
        return list;
    }

    @Override
    protected final void build() {
        isDeployed();
        Logger.info("SDM:SystemCleaner:Worker", "Preparing SystemCleaner");
        setProgressState(1);
        // Each cancelIfRequested check can end build early; results are touched only in the last
        // stage, so a canceled scan adds nothing.
        if (!cancelIfRequested()) {
            List filters = loadFilters();
            Logger.info("SDM:SystemCleaner:Worker", "Loaded " + filters.size() + " filter.");
            try {
                scanner = new HybridSearcher(sdmContext, new DeleteFileCallback(this, filters));
                // Every public storage root is a starting point for the first pass.
                List storageDirectories = sdmContext.getFilesystemManager().getPublicPaths();
                for (File directory : (List<File>) storageDirectories) {
                    scanner.addFile(directory);
                }
                Logger.info("SDM:SystemCleaner:Worker", "Reading public directories...");
                setProgressText(R.string.progress_filtering);
                scanStart = System.currentTimeMillis();
                opCount = 0;
                scanner.searchRecursive(false, false, ignoredPaths);
                Logger.info("SDM:SystemCleaner:Worker", "...finished reading public directories.");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so onCancel does not act on a finished scanner; an
                // IOException only ends this pass, and build goes on.
                scanner = null;
            }
            if (!cancelIfRequested()) {
                // Private paths and the download cache directory are scanned only on rooted
                // devices; otherwise the filters hold public matches only.
                if (sdmContext.isRooted()) {
                    try {
                        scanner = new HybridSearcher(sdmContext, new SecureDeleteFileCallback(this, filters));
                        scanner.addPaths(sdmContext.getFilesystemManager().getPrivatePaths());
                        scanner.addFile(sdmContext.getDownloadCacheDirectory());
                        Logger.info("SDM:SystemCleaner:Worker", "Reading private directories...");
                        setProgressText(R.string.progress_filtering);
                        scanStart = System.currentTimeMillis();
                        opCount = 0;
                        scanner.searchRecursive(true, false, ignoredPaths);
                        Logger.info("SDM:SystemCleaner:Worker", "...finished reading private directories.");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        scanner = null;
                    }
                }
                if (!cancelIfRequested()) {
                    // Excludes tagged for the system cleaner are applied after both passes, so
                    // excluded files are matched during the scan but removed before they reach
                    // results.
                    List excludes = sdmContext.getExcludesManager().getExcludes(ExcludeTag.SYSTEMCLEANER);

                    Iterator filterIterator = filters.iterator();
                    while (filterIterator.hasNext()) {
                        CleanerFilter filter = (CleanerFilter) filterIterator.next();

                        HybridFileUtils.removeExcluded(filter.publicFiles, excludes);
                        HybridFileUtils.removeExcluded(filter.privateFiles, excludes);

                        // Filters left with no files are removed through the iterator, so results
                        // lists only filters with something to clean.
                        if (filter.publicFiles.isEmpty() && filter.privateFiles.isEmpty()) {
                            filterIterator.remove();
                        }
                    }

                    results.addAll(filters);
                    Logger.info("SDM:SystemCleaner:Worker", "Finished " + filters.size() + " filters.");
                    // The title shows the filter count and combined size; totalSize calls getSize,
                    // which caches each filter's sum at this point.
                    setProgressTitle(sdmContext.context.getString(R.string.x_items, results.size()) + ", " + Formatter.formatFileSize(sdmContext.context, totalSize(results)));
                }
            }
        }
    }

    /**
     * For public files, tries public deletion, then root deletion, then a MediaStore fallback;
     * private files use root deletion only. The returned stats hold the file total in endTime and
     * the number deleted in startTime. If deploy fails or a cancel is pending, the fresh stats are
     * returned unchanged.
     */
    public final OperationStats deleteFiles(List selected) {
        OperationStats stats = new OperationStats();
        if (!deploy()) {
            return stats;
        }
        if (cancelIfRequested()) {
            return stats;
        }

        Logger.info("SDM:SystemCleaner:Worker", "Starting deletion...");

        // The file total sets the progress range; filters with 3 public plus 1 private file and 2
        // public files give 6 steps.
        int files = 0;
        for (CleanerFilter cleanerFilter : (List<CleanerFilter>) selected) {
            files += cleanerFilter.publicFiles.size();
            files += cleanerFilter.privateFiles.size();
        }

        setProgressCount(0, files);
        stats.endTime = files;

        long deletedSize = 0;
        try {
            // Without root, privateFileDeleter stays null, so private files are skipped and stay
            // in their lists.
            if (this.sdmContext.isRooted()) this.privateFileDeleter = new Deleter(sdmContext, true);
            this.publicFileDeleter = new Deleter(sdmContext, false);
            for (CleanerFilter filter : (List<CleanerFilter>) selected) {
                // Cancel is checked for each filter and each file; a filter interrupted part-way
                // keeps its undeleted files.
                if (this.canceled) break;
                setProgressTitle(filter.label);
                Iterator publicFileItr = filter.publicFiles.iterator();
                while (publicFileItr.hasNext() && !this.canceled) {
                    HybridFile hybridFile = (HybridFile) publicFileItr.next();
                    setProgressDetail(hybridFile.file.getAbsolutePath());

                    // A freedBytes of -1 means the delete failed; the fallbacks below run only in
                    // that case.
                    long deleted = this.publicFileDeleter.delete(hybridFile, true).freedBytes;

                    if (deleted == -1 && this.privateFileDeleter != null) {
                        deleted = this.privateFileDeleter.delete(hybridFile, true).freedBytes;
                    }

                    // MediaStore hacky workaround
                    if (deleted == -1) {
                        // Last resort for a public file: a MediaStore-based recursive delete,
                        // tried only if the file's filesystem type qualifies.
                        FileSystem fstype = ShellUtils.findFileSystem(sdmContext, hybridFile.file.getAbsolutePath());
                        if (MediaStoreDeleter.isHackyDeletable(fstype)) {
                            MediaStoreDeleter msd = new MediaStoreDeleter(this.sdmContext.context.getContentResolver());
                            deleted = msd.deleteRecursive(hybridFile.getFile(), true);
                        }
                    }

                    if (deleted != -1) {
                        // A success that reports 0 freed bytes counts the scanned size instead; a
                        // 4096-byte file with freedBytes 0 adds 4096.
                        if (deleted == 0) deleted = hybridFile.size;
                        deletedSize += deleted;
                        stats.startTime++;
                        // Only deleted files leave the list, so a file that failed stays and can
                        // be tried again.
                        publicFileItr.remove();
                    }
                    incrementProgress();
                }

                if (privateFileDeleter != null) {
                    Iterator privateFileItr = filter.privateFiles.iterator();
                    while (privateFileItr.hasNext() && !this.canceled) {
                        HybridFile hybridFile = (HybridFile) privateFileItr.next();
                        setProgressDetail(hybridFile.file.getAbsolutePath());
                        long deleted = privateFileDeleter.delete(hybridFile, true).freedBytes;
                        if (deleted != -1) {
                            if (deleted == 0) deleted = hybridFile.size;
                            deletedSize += deleted;
                            stats.startTime++;
                            privateFileItr.remove();
                        }
                        incrementProgress();
                    }
                }

                // A fully cleared filter leaves results; a partly cleared one has cachedSize
                // reset, so getSize recounts the files that remain.
                if (filter.publicFiles.isEmpty() && filter.privateFiles.isEmpty()) {
                    this.results.remove(filter);
                } else {
                    filter.cachedSize = -1;
                }
            }
            // Reached only if no exception occurred; an InterruptedException or IOException skips
            // this recording, but the title below still reports the freed bytes.
            this.sdmContext.getStatistics().recordCleaned(deletedSize);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs in every case, stopping and nulling each deleter so onCancel does not terminate
            // an old instance.
            if (this.publicFileDeleter != null) {
                publicFileDeleter.stop();
                publicFileDeleter = null;
            }
            if (this.privateFileDeleter != null) {
                privateFileDeleter.stop();
                privateFileDeleter = null;
            }
        }
        setProgressTitle(this.sdmContext.context.getString(R.string.x_have_been_freed, Formatter.formatFileSize(this.sdmContext.context, deletedSize)));
        finish();
        Logger.info("SDM:SystemCleaner:Worker", "...finished deletion.");

        return stats;
    }

    /**
     * Sums getSize over the filters, filling each filter's cache as it goes.
     */
    private static long totalSize(List<CleanerFilter> filters) {
        long size = 0;
        for (CleanerFilter item : filters) {
            size += item.getSize();
        }
        return size;
    }

    /**
     * Checks in this order: needsRoot against writability, isDirectory, isEmpty, then the path and
     * name lists, excludes, size bounds and storage location. Each non-empty list needs at least
     * one hit, and an empty list accepts every file.
     */
    private static boolean matchesFilter(SDMContext sdmContext, HybridFile f, CleanerFilter filter) {
        boolean r = true;

        List withinPublic = sdmContext.getFilesystemManager().getPublicPaths();

        // needsRoot TRUE matches only files the app cannot write, and FALSE matches only writable
        // ones. isDirectory FALSE requires a regular file, not merely something that is not a
        // directory.
        if (filter.needsRoot != TriState.UNDEFINED && ((filter.needsRoot == TriState.FALSE && !f.isWritable()) || (filter.needsRoot == TriState.TRUE && f.isWritable())))
            r = false;
        else if (filter.isDirectory != TriState.UNDEFINED && ((filter.isDirectory == TriState.TRUE && !f.isDirectory()) || (filter.isDirectory == TriState.FALSE && !f.isFile())))
            r = false;
        else if (filter.isEmpty == TriState.UNDEFINED || (!(filter.isEmpty == TriState.TRUE && !f.isEmpty()) && !(filter.isEmpty == TriState.FALSE && f.isEmpty()))) {
            // MainPath
            boolean mainPathResult = false;
            // Plain prefix test on the absolute path; mainPath /data/data matches /data/data/app/x
            // and also /data/dataextra, because no separator is required.
            for (String path : (ArrayList<String>) filter.mainPaths) {
                if (f.file.getAbsolutePath().startsWith(path)) {
                    mainPathResult = true;
                    break;
                }
            }
            if (!mainPathResult && !filter.mainPaths.isEmpty()) return false;

            // MainPathContains
            boolean mainPathContainsResult = false;
            for (String path : (ArrayList<String>) filter.pathContains) {
                if (f.file.getAbsolutePath().contains(path)) {
                    mainPathContainsResult = true;
                    break;
                }
            }
            if (!mainPathContainsResult && !filter.pathContains.isEmpty()) return false;

            // PossibleNameInits
            boolean startsWithResult = false;
            for (String path : (ArrayList<String>) filter.possibleNameInits) {
                if (f.file.getName().startsWith(path)) {
                    startsWithResult = true;
                    break;
                }
            }
            if (!startsWithResult && !filter.possibleNameInits.isEmpty()) return false;

            // PossibleNameEndings
            boolean endsWithResult = false;
            for (String path : (ArrayList<String>) filter.possibleNameEndings) {
                if (f.file.getName().endsWith(path)) {
                    endsWithResult = true;
                    break;
                }
            }
            if (!endsWithResult && !filter.possibleNameEndings.isEmpty()) return false;

            // Exclude
            for (String item : (ArrayList<String>) filter.excludes) {
                // Any exclude substring anywhere in the absolute path rejects the file, even if
                // every list above matched.
                if (f.file.getAbsolutePath().contains(item)) return false;
            }

            // Both bounds are inclusive: a file exactly at minimumSize or maximumSize passes.
            if (filter.maximumSize != null && f.size > filter.maximumSize) {
                return false;
            }
            if (filter.minimumSize != null && f.size < filter.minimumSize) {
                return false;
            }


            // g marks a file on the wrong side. With TRUE, a file outside every public path fails;
            // with FALSE, a file under any public path fails. UNDEFINED leaves g false, so the
            // file is accepted.
            boolean g = false;
            if (filter.isInGeneralStorage == TriState.TRUE) {
                g = true;
                for (File va : (List<File>) withinPublic)
                    if (f.file.getAbsolutePath().startsWith(va.getAbsolutePath())) g = false;
            } else if (filter.isInGeneralStorage == TriState.FALSE) {
                g = false;
                for (File va : (List<File>) withinPublic)
                    if (f.file.getAbsolutePath().startsWith(va.getAbsolutePath())) g = true;
            }

            return !g;
        } else
            r = false;

        // Reached only when one of the first three checks rejected the file.
        return r;
    }

    /**
     * Each deleter field is read once into a local, so clearing it in deleteFiles' finally block
     * cannot null it between the check and the call.
     */
    public final void onCancel() {
        if (scanner != null && scanner.running) {
            scanner.cancel();
        }
        Deleter privateDeleter = privateFileDeleter;
        if (privateDeleter != null) {
            privateDeleter.terminate();
        }
        Deleter publicDeleter = publicFileDeleter;
        if (publicDeleter != null) {
            publicDeleter.terminate();
        }
    }

    @Override
    public final void onActionTask(ActionTask task) {
        // A task meant for another worker class raises a RuntimeException.
        if (!task.workerClass.equals(SystemCleanerWorker.class.getName())) {
            throw new RuntimeException("Got served with the wrong task");
        }
        Logger.info("SDM:SystemCleaner:Worker", "Running ScheduledTask");

        // Actions run in their listed order, and a pending cancel stops the rest; a scan followed
        // by a clean deletes what that scan just found.
        for (ActionTask.Action action : task.actions) {
            if (action.name.equals("systemcleaner.scan")) {
                runBuild();
            } else if (action.name.equals("systemcleaner.clean")) {
                // Works on a copy because deleteFiles removes cleared filters from results while
                // it iterates over the selection.
                List dataset = new ArrayList();
                dataset.addAll(results);
                deleteFiles(dataset);
            }
            if (cancelIfRequested()) break;
        }
    }
}
