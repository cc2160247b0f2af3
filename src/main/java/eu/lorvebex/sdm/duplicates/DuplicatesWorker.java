/*
 * Finds duplicate files and deletes a chosen subset. build walks the search paths with a
 * HybridSearcher into groups of candidate files and drops groups of one. It hashes each file with
 * MD5 into clonesByHash, merges clones with the same device-inode key, then flattens the surviving
 * groups into results sorted by size. deleteSelected deletes a clone only while another copy of
 * its hash stays unselected, and keeps clonesByHash, results and duplicateCount in step.
 * onActionTask drives both from scheduled tasks, and onCancel stops a running scan.
 */
package eu.lorvebex.sdm.duplicates;

import android.text.format.Formatter;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.scheduler.ActionTask;
import eu.lorvebex.sdm.scheduler.ActionTask.Action;
import eu.lorvebex.sdm.scheduler.ActionTaskListener;
import eu.lorvebex.sdm.tools.Checksums;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.MediaStoreDeleter;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.hybrid.Deleter;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileComparators;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DuplicatesWorker extends AbstractListWorker implements ActionTaskListener {

    /**
     * Maps each hash to its list of Clone. After build every list has at least two members, and
     * together the lists hold the same clones as results.
     */
    Map clonesByHash;
    /**
     * Count of candidate files that sets the checksum progress total; it falls as single-file
     * groups and lone clones are dropped.
     */
    int fileCount;
    /**
     * Removable copies, the sum over groups of size minus one; each successful delete lowers it by
     * one.
     */
    int duplicateCount;
    /**
     * Set only while collectFiles runs, so onCancel can stop the search in progress.
     */
    private HybridSearcher scanner;
    /**
     * startTime, lastProgressTime and opCount feed the op/s rate shown while checksums are built.
     */
    long startTime;
    long lastProgressTime;
    long opCount;

    public DuplicatesWorker(SDMContext sdmContext) {
        super(sdmContext);
        this.fileCount = 0;
        this.duplicateCount = 0;
        this.startTime = 0;
        this.lastProgressTime = System.currentTimeMillis();
        this.opCount = 0;
        this.clonesByHash = new HashMap<String, List<Clone>>();
        this.setNotificationId(8, R.string.navigation_label_duplicates);
        // Unlicensed contexts only get the requires-pro progress text here.
        if (!sdmContext.isLicensed(false)) {
            this.setProgressText(R.string.requires_pro);
        }
    }

    @Override
    public final void onCancel() {
        // The scanner field is null outside collectFiles, hence the null test before cancelling.
        if (this.scanner != null && this.scanner.running) {
            this.scanner.cancel();
        }
        super.onCancel();
    }

    /**
     * Consumes sizeMap: each entry and each file is removed as it is read. Files whose MD5 is null
     * or shorter than 3 characters, or whose hashing throws, are skipped but still advance
     * progress.
     */
    private Map buildChecksums(Map sizeMap) {
        this.setProgressText(R.string.progress_building_checksums);
        this.setProgressCount(0, this.fileCount);
        this.lastProgressTime = System.currentTimeMillis();
        this.opCount = 0;
        this.startTime = System.currentTimeMillis();
        Map hashMap = new HashMap<String, List<Clone>>();
        Iterator entries = sizeMap.entrySet().iterator();
        // Checking canceled in both loops stops hashing within one file of a cancel request.
        while (entries.hasNext() && !this.canceled) {
            Entry entry = (Entry) entries.next();
            entries.remove();
            Iterator files = ((List) entry.getValue()).iterator();
            while (files.hasNext() && !this.canceled) {
                HybridFile hybridFile = (HybridFile) files.next();
                files.remove();

                try {
                    String md5File = Checksums.md5File(hybridFile.getFile());
                    if (md5File == null || md5File.length() < 3) {
                        Logger.warn("SDM:Duplicates:Worker", "Failed to calculate MD5 for " + hybridFile.getFile());
                    } else {
                        // Looks up or creates the list for this hash and puts it back, so equal
                        // checksums from different input groups share one list.
                        List hList = (List) hashMap.get(md5File);
                        if (hList == null) {
                            hList = new ArrayList();
                        }
                        hList.add(new Clone(hybridFile, md5File));
                        hashMap.put(md5File, hList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.incrementProgress();
                this.opCount++;
                if (System.currentTimeMillis() - this.lastProgressTime > 1000) {
                    // For example, 2500 files hashed 5000 ms after startTime shows "(500 op/s)";
                    // the text changes at most about once a second.
                    this.setProgressDetail("(" + (int) (1000 * this.opCount / (System.currentTimeMillis() - this.startTime)) + " op/s)");
                    this.lastProgressTime = System.currentTimeMillis();
                }
            }
        }
        return hashMap;
    }

    /**
     * Adds the files found under directory to map through a DuplicateFileCollector built with the
     * DUPLICATES excludes; an IOException is printed and the scan of this root ends.
     */
    private void collectFiles(Map map, File directory) {
        try {
            Logger.debug("SDM:Duplicates:Worker", "Getting all files for " + directory);
            this.startTime = System.currentTimeMillis();
            this.lastProgressTime = System.currentTimeMillis();
            this.opCount = 0;
            List excludes = sdmContext.getExcludesManager().getExcludes(ExcludeTag.DUPLICATES);
            DuplicateFileCollector duplicateFileCollector = new DuplicateFileCollector(this, excludes, map);
            this.scanner = new HybridSearcher(sdmContext, duplicateFileCollector);
            scanner.addPath(directory.getAbsolutePath());
            scanner.listRecursive(false);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Clearing the field in finally means onCancel never cancels a finished searcher, even
            // after an IOException.
            this.scanner = null;
        }
        setProgressDetail(null);
    }

    /**
     * Relies on map being clonesByHash, as in build: the first loop empties clonesByHash and the
     * second refills map, so each get finds the list that an earlier clone with the same hash was
     * just put into.
     */
    private void confirmResults(Map map) {
        setProgressText(R.string.confirming_results);
        Logger.info("SDM:Duplicates:Worker", "Starting out with " + map.size() + " items left.");
        HashMap hashMap = new HashMap();
        setProgressCount(0, map.size());
        // Collapse clones that point at the same file on disk
        Iterator it = clonesByHash.entrySet().iterator();
        while (it.hasNext()) {
            Iterator it2 = ((List) ((Entry) it.next()).getValue()).iterator();
            while (it2.hasNext()) {
                Clone clone = (Clone) it2.next();
                // A later clone with an equal key replaces the earlier one, so one clone per key
                // survives; the HashMap's iteration order decides which.
                hashMap.put(clone.getDeviceInodeKey(), clone);
            }
            it.remove();

            incrementProgress();
        }
        Logger.debug("SDM:Duplicates:Worker", "cloneMap is empty:" + map.size());
        setProgressCount(0, hashMap.size());
        Iterator it3 = hashMap.values().iterator();
        while (it3.hasNext()) {
            Clone clone2 = (Clone) it3.next();
            it3.remove();
            List hList = (List) this.clonesByHash.get(((Clone) clone2).hash);
            if (hList == null) {
                hList = new ArrayList();
            }
            hList.add(clone2);
            map.put(((Clone) clone2).hash, hList);
            this.incrementProgress();
        }
        this.setProgressCount(0, map.size());
        // Groups that merging shrank to one clone, such as two paths to one inode, are dropped
        // here.
        Iterator it4 = map.entrySet().iterator();
        while (it4.hasNext()) {
            if (((List) ((Entry) it4.next()).getValue()).size() < 2) {
                it4.remove();
            }
            this.incrementProgress();
        }
        Logger.info("SDM:Duplicates:Worker", "After failsafe there are " + map.size() + " items left.");
    }

    /**
     * Resets only the two counters; build clears clonesByHash and results itself before refilling
     * them.
     */
    private void resetCounters() {
        fileCount = 0;
        duplicateCount = 0;
    }

    /**
     * Removing lone groups from results as well keeps results equal to the union of the groups;
     * fileCount falls by each dropped group's size.
     */
    private void removeLoneClones() {
        Iterator it = clonesByHash.entrySet().iterator();
        while (it.hasNext()) {
            List list = (List) ((Entry) it.next()).getValue();
            if (list.size() < 2) {
                it.remove();
                this.results.removeAll(list);
                this.fileCount -= list.size();
                Logger.verbose("SDM:Duplicates:Worker", "Lone clone removed, left:" + this.clonesByHash.size());
            }
        }
    }

    @Override
    public final void onActionTask(ActionTask scheduledActionTask) {
        // Tasks name their worker by class name, so a task meant for another worker fails at once.
        if (!scheduledActionTask.workerClass.equals(DuplicatesWorker.class.getName())) {
            throw new RuntimeException("Got served with the wrong task");
        }
        Logger.info("SDM:Duplicates:Worker", "Running ScheduledTask");
        // Actions run in the task's order, so a clean after a scan selects from the fresh results;
        // a cancel request stops the loop before the next action.
        Iterator it = scheduledActionTask.actions.iterator();
        while (it.hasNext()) {
            Action action = (Action) it.next();
            if (action.name.equals("duplicates.scan")) {
                this.runBuild();
            } else if (action.name.equals("duplicates.clean")) {
                // The mode comes from the action extras and is 2 when absent; Autoselection
                // selects every clone in results except one per hash group.
                deleteSelected(Autoselection.autoselect(action.extras.getInt("duplicates.autoselection.mode", 2), this.results));
            }
            if (this.cancelIfRequested()) {
                break;
            }
        }
    }

    /**
     * list holds the clones to delete. A clone is deleted only if results hold another clone with
     * its hash that is not in list, and a skipped clone does not advance progress. Afterwards,
     * groups left with one clone are dropped and the freed total becomes the progress title.
     */
    public final void deleteSelected(List list) {
        if (!this.deploy()) {
            return;
        }
        this.setProgressText(R.string.progress_deleting_selection);
        if (this.cancelIfRequested()) {
            return;
        }
        Deleter deleter = null;
        long totalFreed = 0;
        this.setProgressCount(0, list.size());

        try {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Clone clone = (Clone) it.next();
                if (this.canceled) {
                    break;
                }
                // Only delete if another copy with the same hash is kept
                boolean safe = false;
                for (Clone other : (List<Clone>) this.results) {
                    // For a group A, B, C with list [B, C], both are deleted because A stays; with
                    // list [A, B, C] none is, since every copy is selected.
                    if (!clone.equals(other) && clone.hash.equals(other.hash) && !list.contains(other)) {
                        safe = true;
                        break;
                    }
                }
                if (!safe) {
                    Logger.warn("SDM:Duplicates:Worker", clone.file.getName() + " wasn't safe, skipping");
                } else if (clone.file.getAbsolutePath().length() > 1) {
                    this.setProgressDetail(clone.file.getAbsolutePath());
                    long freed = -1;
                    // When the plain delete fails, a root Deleter is tried, created once and
                    // reused for later files; without root, MediaStore deletion is tried if the
                    // file system qualifies. freed stays -1 if neither applies.
                    if (!clone.getFile().delete()) {
                        if (this.sdmContext.isRooted()) {
                            if (deleter == null) {
                                deleter = new Deleter(this.sdmContext, true);
                            }
                            freed = deleter.delete(clone, false).freedBytes;
                        } else if (MediaStoreDeleter.isHackyDeletable(ShellUtils.findFileSystem(sdmContext, clone.file.getAbsolutePath()))) {
                            MediaStoreDeleter msd = new MediaStoreDeleter(this.sdmContext.context.getContentResolver());
                            freed = msd.deleteRecursive(clone.getFile(), false);
                        }
                    } else {
                        freed = clone.size;
                    }
                    if (freed != -1) {
                        this.sdmContext.getStatistics().recordCleaned(freed);
                        this.duplicateCount--;
                        // Dropping the deleted clone from its group and from results keeps both in
                        // step for removeLoneClones below.
                        List group = (List) this.clonesByHash.get(clone.hash);
                        group.remove(clone);
                        totalFreed += freed;
                        this.results.remove(clone);
                        Logger.debug("SDM:Duplicates:Worker", "doClean: " + clone.file.getName() + "(" + list.indexOf(clone) + ")");
                    } else {
                        Logger.warn("SDM:Duplicates:Worker", "Deletion failed:" + clone.file.getAbsolutePath());
                    }
                    this.incrementProgress();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // The root Deleter is stopped in finally, including after an interrupt or an I/O
            // error.
            if (deleter != null) {
                deleter.stop();
            }
        }
        this.setProgressDetail("");
        if (this.cancelIfRequested()) {
            return;
        }
        this.removeLoneClones();
        this.setProgressTitle(this.sdmContext.context.getString(R.string.x_have_been_freed, Formatter.formatFileSize(this.sdmContext.context, totalFreed)));
        this.finish();
    }

    /**
     * Scans the search paths into candidate groups, hashes them, and fills clonesByHash, results,
     * duplicateCount and the progress title; every cancel check after the scan starts resets the
     * counters and returns.
     */
    @Override
    protected final void build() {
        this.isDeployed();
        this.setProgressText(R.string.progress_searching);
        this.setProgressState(1);
        this.resetCounters();
        if (this.cancelIfRequested()) {
            return;
        }
        Map files = new HashMap();
        // Uses the paths saved under "duplicates.searchpaths"; with none saved, every public
        // storage path is scanned.
        ArrayList list = FileUtils.loadStringList(this.preferences, "duplicates.searchpaths");
        if (list.isEmpty()) {
            List storages = this.sdmContext.loadFilesystemManager(false).getPublicPaths();
            Iterator it = storages.iterator();
            while (it.hasNext()) {
                File file = (File) it.next();
                collectFiles(files, file);
                if (this.cancelIfRequested()) {
                    this.resetCounters();
                    return;
                }
            }
        } else {
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                collectFiles(files, new File((String) it.next()));
                if (this.cancelIfRequested()) {
                    this.resetCounters();
                    return;
                }
            }
        }
        Logger.info("SDM:Duplicates:Worker", this.fileCount + " files.");
        if (this.cancelIfRequested()) {
            this.resetCounters();
            return;
        }
        Iterator it = files.entrySet().iterator();
        while (it.hasNext()) {
            // A group of one file cannot hold a duplicate, so it is dropped before hashing;
            // fileCount falls by one per dropped group.
            if (((List) ((Entry) it.next()).getValue()).size() < 2) {
                it.remove();
                this.fileCount--;
                Logger.verbose("SDM:Duplicates:Worker", "single removed, left:" + files.size());
            }
        }
        this.clonesByHash.clear();
        this.clonesByHash.putAll(this.buildChecksums(files));
        if (this.cancelIfRequested()) {
            this.resetCounters();
            return;
        }
        // removeLoneClones drops hashes seen once, and confirmResults then drops groups that
        // merging shrank to one.
        this.removeLoneClones();
        this.confirmResults(this.clonesByHash);
        if (this.cancelIfRequested()) {
            this.resetCounters();
            return;
        }
        Logger.debug("SDM:Duplicates:Worker", "Sorting...");
        this.setProgressText(R.string.progress_sorting);
        this.setProgressState(1);
        this.results.clear();
        Iterator groups = this.clonesByHash.values().iterator();
        while (groups.hasNext()) {
            List group = (List) groups.next();
            this.results.addAll(group);
        }
        Collections.sort(this.results, HybridFileComparators.sizeDescendingComparator);
        if (this.cancelIfRequested()) {
            this.resetCounters();
            return;
        }
        long spaceWasted = 0;
        // duplicateCount is 0 after resetCounters, so it ends as the sum over groups of size minus
        // one.
        for (List e : (Iterable<List>) clonesByHash.values()) {
            // Counts the removable copies only; for example, 3 copies of 10 MB gives 20 MB and 2
            // duplicates.
            spaceWasted += (e.size() - 1) * ((Clone) e.get(0)).size;
            this.duplicateCount += e.size() - 1;
        }
        this.setProgressTitle(this.sdmContext.context.getString(R.string.x_space_in_x_items, Formatter.formatFileSize(this.sdmContext.context, spaceWasted), this.duplicateCount));
    }

    /**
     * Number of hash groups; after a completed build or deleteSelected each holds at least two
     * clones.
     */
    public final int getGroupCount() {
        return clonesByHash.size();
    }

}
