/*
 * Finds and deletes leftover files of apps, driven by scheduled action tasks. build runs the
 * enabled corpse filters, running the root-only ones only on rooted devices, then applies the
 * exclude list before filling results. scanPackage instead checks one package against its
 * ClutterDatabase entries. deleteItems removes the chosen items and drops each successfully
 * deleted one from results. Scanners and deleters are held in fields only while a scan or delete
 * runs, so onCancel can reach and stop them.
 */
package eu.lorvebex.sdm.corpsefinder;

import android.content.Intent;
import android.text.format.Formatter;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.scheduler.ActionTask;
import eu.lorvebex.sdm.scheduler.ActionTaskListener;
import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.MediaStoreDeleter;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.hybrid.DeleteResult;
import eu.lorvebex.sdm.tools.hybrid.Deleter;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.ReaderStreamer;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerForensics;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;
import eu.lorvebex.sdm.tools.storage.ClutterPackage;
import eu.lorvebex.sdm.tools.storage.StorageEntry;
import eu.lorvebex.sdm.tools.storage.StorageType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CorpseFinderWorker extends AbstractListWorker implements ActionTaskListener {
    /**
     * Deleters exist only during deleteItems: the primary one is created without root, and the
     * secondary one with root and only on rooted devices; the finally block stops and clears both.
     */
    private Deleter primaryHybrid;
    private Deleter secondaryHybrid;
    /**
     * Scanners exist only during scanPackage, and the secondary root scanner only on rooted
     * devices; they are kept as fields so onCancel can cancel their work.
     */
    private ReaderStreamer scanner;
    private ReaderStreamer secondaryScanner;

    public CorpseFinderWorker(SDMContext context) {
        super(context);
        // Registers notification id 5, labelled with the corpse finder title.
        setNotificationId(5, R.string.navigation_label_corpsefinder);
    }

    /**
     * Sums getSize over CorpseItem elements; an empty list gives 0, and any element that is not a
     * CorpseItem fails the cast.
     */
    private static long totalSize(List items) {
        long l = 0L;
        int i = items.size();
        for (int j = 0; j < i; j++)
            l += ((CorpseItem) items.get(j)).getSize();

        return l;
    }

    /**
     * Checks a single package against its ClutterDatabase entries and adds the matches that
     * survive filtering to results, then calls finish. Only entries whose enabled flag is false
     * are considered. Each match needs a non-empty search for argument 0, whose first element
     * becomes mainFile, while a search with -1 fills files. A package missing from the database
     * yields no items. A cancel between phases returns early without reaching finish.
     */
    private void scanPackage(String packageName) {
        if (!deploy()) {
            return;
        }
        setProgressTitle(R.string.working_on_item, new Object[]{packageName});
        if (cancelIfRequested()) {
            return;
        }
        resetData();
        List<CorpseItem> items;
        List<CorpseItem> private_data_rebell;
        List<CorpseItem> private_data;
        List<CorpseItem> obb;
        List<CorpseItem> clutter;
        setSearchingProgress();
        try {
            if (false) {
                throw new InterruptedException();
            }
            if (false) {
                throw new IOException();
            }
            private_data_rebell = new ArrayList();
            private_data = new ArrayList();
            obb = new ArrayList();
            clutter = new ArrayList();
            // The plain scanner serves public locations; the root scanner is the only route into
            // private data paths.
            scanner = new ReaderStreamer(sdmContext, false);
            if (sdmContext.isRooted()) {
                secondaryScanner = new ReaderStreamer(sdmContext, true);
            }
            if (canceled) {
                return;
            }
            ClutterPackage clutterPackage = (ClutterPackage) ClutterDatabase.getInstance(sdmContext).packages.get(packageName);
            if (clutterPackage != null) {
                Iterator<StorageEntry> iterator = clutterPackage.getEntries().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    StorageEntry entry = iterator.next();
                    // Each private entry is resolved under every private path from the filesystem
                    // manager.
                    if (!entry.enabled && entry.type == StorageType.PRIVATE_DATA_REBELL) {
                        for (File dataDir : (List<File>) sdmContext.getFilesystemManager().getPrivatePaths()) {
                            File deletePath = new File(dataDir, entry.path);
                            setProgressDetail(deletePath.getAbsolutePath());
                            CorpseItem appCorpseItem = new CorpseItem();
                            appCorpseItem.keeper = entry.checked;
                            appCorpseItem.type = CorpseType.APPDATA;
                            // Private data can only be reached with root
                            if ((secondaryScanner == null)) {
                                continue;
                            }
                            List<HybridFile> scanFiles = secondaryScanner.searchFile(deletePath, 0);
                            if (!scanFiles.isEmpty()) {
                                appCorpseItem.mainFile = scanFiles.get(0);
                                appCorpseItem.files = secondaryScanner.searchFile(deletePath, -1);
                                private_data_rebell.add(appCorpseItem);
                            }
                        }
                    }
                }
            }
            if (cancelIfRequested()) {
                return;
            }
            // PUBLIC_DATA_REBELL entries are resolved under each data dir, only when the path
            // exists; their APPDATA items are collected in the list named obb.
            for (File dataDir : sdmContext.getDataDirs()) {
                if (clutterPackage == null) {
                    continue;
                }
                Iterator<StorageEntry> iterator = clutterPackage.getEntries().iterator();
                for (; ; ) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    StorageEntry entry = iterator.next();
                    if (!entry.enabled && entry.type == StorageType.PUBLIC_DATA_REBELL) {
                        File deletePath = new File(dataDir, entry.path);
                        if (deletePath.exists()) {
                            setProgressDetail(deletePath.getAbsolutePath());
                            CorpseItem appCorpseItem = new CorpseItem();
                            appCorpseItem.type = CorpseType.APPDATA;
                            appCorpseItem.keeper = entry.checked;
                            List<HybridFile> scanFiles = scanner.searchFile(deletePath, 0);
                            if (!scanFiles.isEmpty()) {
                                appCorpseItem.mainFile = scanFiles.get(0);
                                appCorpseItem.files = scanner.searchFile(deletePath, -1);
                                obb.add(appCorpseItem);
                            }
                        }
                    }
                }
            }
            if (cancelIfRequested()) {
                return;
            }
            // PUBLIC_OBB_REBELL entries under each obb dir become OBB items collected in the
            // clutter list.
            for (File dataDir : sdmContext.getObbDirs()) {
                if (clutterPackage == null) {
                    continue;
                }
                Iterator<StorageEntry> iterator = clutterPackage.getEntries().iterator();
                for (; ; ) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    StorageEntry entry = iterator.next();
                    if (!entry.enabled && entry.type == StorageType.PUBLIC_OBB_REBELL) {
                        File deletePath = new File(dataDir, entry.path);
                        if (deletePath.exists()) {
                            setProgressDetail(deletePath.getAbsolutePath());
                            CorpseItem appCorpseItem = new CorpseItem();
                            appCorpseItem.type = CorpseType.OBB;
                            appCorpseItem.keeper = entry.checked;
                            List<HybridFile> scanFiles = scanner.searchFile(deletePath, 0);
                            if (!scanFiles.isEmpty()) {
                                appCorpseItem.mainFile = scanFiles.get(0);
                                appCorpseItem.files = scanner.searchFile(deletePath, -1);
                                clutter.add(appCorpseItem);
                            }
                        }
                    }
                }
            }
            if (cancelIfRequested()) {
                return;
            }
            if (clutterPackage != null) {
                // SDCARD entries are resolved under each public path, skipping paths that do not
                // exist and searches that return nothing.
                for (File sdcardDir : (List<File>) sdmContext.getFilesystemManager().getPublicPaths()) {
                    Iterator<StorageEntry> iterator = clutterPackage.getEntries().iterator();
                    for (; ; ) {

                        if (!iterator.hasNext()) {
                            break;
                        }
                        StorageEntry entry = iterator.next();
                        if ((entry.enabled)) {
                            continue;
                        }
                        if (!(entry.type == StorageType.SDCARD)) {
                            continue;
                        }
                        File deletePath = new File(sdcardDir.getAbsolutePath(), entry.path);

                        if ((!deletePath.exists())) {
                            continue;
                        }
                        setProgressDetail(deletePath.getAbsolutePath());
                        CorpseItem appCorpseItem = new CorpseItem();
                        appCorpseItem.keeper = entry.checked;
                        appCorpseItem.type = CorpseType.APPDATA;
                        List<HybridFile> scanFiles = scanner.searchFile(deletePath, 0);
                        if ((scanFiles.isEmpty())) {
                            continue;
                        }
                        appCorpseItem.mainFile = scanFiles.get(0);
                        appCorpseItem.files = scanner.searchFile(deletePath, -1);
                        clutter.add(appCorpseItem);
                    }

                }
            }
            if (cancelIfRequested()) {
                return;
            }
            // Items marked as keepers are dropped when this preference is true, which is its
            // default.
            boolean hideKeepers = sdmContext.getPreferences().getBoolean("corpsefinder.keepers.hide", true);
            items = new ArrayList<>();
            // The merge order fixes the order of the results.
            items.addAll(private_data_rebell);
            items.addAll(private_data);
            items.addAll(obb);
            items.addAll(clutter);
            List<Exclude> excludes = sdmContext.getExcludesManager().getExcludes(ExcludeTag.CORPSEFINDER);
            // An item is kept only if no CORPSEFINDER exclude pattern occurs as a substring of its
            // main file path and it is not a hidden keeper; for example, the pattern Download
            // drops /sdcard/Download/x.
            for (CorpseItem corpseItem : items) {

                boolean containsExclude = false;
                for (Exclude exclude : excludes) {
                    if ((corpseItem.mainFile.file.getAbsolutePath().contains(exclude.pattern))) {
                        containsExclude = true;
                        break;
                    }
                }
                if (corpseItem.keeper && hideKeepers) {
                    containsExclude = true;
                }
                if (!containsExclude) {
                    results.add(corpseItem);
                }
            }
            setProgressTitle(R.string.x_items, new Object[]{results.size()});
            setProgressDetail((String) null);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shells are closed on every exit path, including early returns on cancel, and the
            // fields are cleared so onCancel does not touch closed scanners.
            if (scanner != null) {
                scanner.closeShell();
                scanner = null;
            }
            if (secondaryScanner != null) {
                secondaryScanner.closeShell();
                secondaryScanner = null;
            }
        }
        finish();
    }

    @Override
    public final void onActionTask(ActionTask task) {
        // Tasks are addressed by the worker's class name, and any other name is treated as a
        // routing error.
        if (!task.workerClass.equals(CorpseFinderWorker.class.getName())) {
            throw new RuntimeException("Got served with the wrong task");
        }
        Logger.info("SDM:CorpseFinder:Worker", "Running ScheduledTask");
        Iterator<ActionTask.Action> iterator = task.actions.iterator();
        // Actions run in list order, and the loop stops after the first action that ends with a
        // cancel request.
        for (; ; ) {

            if (!iterator.hasNext()) {
                break;
            }
            ActionTask.Action action = iterator.next();
            if ((action.name.equals("corpsefinder.scan"))) {
                runBuild();
            } else if ((action.name.equals("corpsefinder.clean"))) {
                // Copies results because deleteItems removes deleted items from results while it
                // iterates its argument.
                ArrayList selectedItems = new ArrayList();
                selectedItems.addAll(results);
                deleteItems(selectedItems);
            } else if (action.name.equals("corpsefinder.check.packagename")) {
                String packageName = action.extras.getString("packagename");
                if (packageName != null) {
                    // The popup is started only when the check left results non-empty.
                    scanPackage(packageName);
                    if (!results.isEmpty()) {
                        Intent intent = new Intent(sdmContext.context, UninstallWatcherPopUpActivity.class);
                        // NEW_TASK allows the activity to be started from a context that is not an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        sdmContext.context.startActivity(intent);
                    }
                } else {
                    Logger.error("SDM:CorpseFinder:Worker", "startCheck(null)???");
                }
            }
            if (cancelIfRequested()) break;
        }
    }

    /**
     * Deletes each CorpseItem in the list through up to three routes and adds the freed bytes to
     * the statistics. A freedBytes of -1 marks failure: the item stays in results and only the
     * progress advances. A success that reports 0 bytes counts the main file's recorded size
     * instead. Example: items that free 1024, 0 with size 2048, and -1 record 3072 bytes and
     * remove two items from results.
     */
    public final void deleteItems(List items) {
        if (!deploy()) {
            return;
        }
        if (cancelIfRequested()) {
            return;
        }
        setProgressText(R.string.progress_deleting_selection);
        setProgressCount(0, items.size());
        long bytes = 0L;
        try {
            if (false) throw new InterruptedException();
            if (false) throw (IOException) null;
            // The root deleter is created only on rooted devices; the plain deleter is always
            // created.
            if (sdmContext.isRooted()) {
                secondaryHybrid = new Deleter(this.sdmContext, true);
            }
            primaryHybrid = new Deleter(this.sdmContext, false);
            for (Object item1 : items) {
                CorpseItem item = (CorpseItem) item1;
                long deletedBytes;
                // Cancelling stops the loop, but the bytes freed so far are still recorded and the
                // freed-size title is still shown.
                if (canceled) {
                    break;
                }
                setProgressDetail(item.mainFile.file.getName());
                // Partial items go straight to the root deleter when one exists; otherwise they
                // take the normal route.
                if (item.partial && secondaryHybrid != null) {
                    DeleteResult result = secondaryHybrid.delete(item.mainFile, true);
                    deletedBytes = result.freedBytes;
                } else {
                    DeleteResult result = primaryHybrid.delete(item.mainFile, true);
                    // Falls back to the root deleter only when the plain deleter reports failure.
                    if (result.freedBytes == -1 && secondaryHybrid != null) {
                        result = secondaryHybrid.delete(item.mainFile, true);
                    }
                    deletedBytes = result.freedBytes;
                    // Last resort: delete through the MediaStore
                    if ((deletedBytes == -1) && MediaStoreDeleter.isHackyDeletable(ShellUtils.findFileSystem(this.sdmContext, item.mainFile.file.getAbsolutePath()))) {
                        MediaStoreDeleter hacker = new MediaStoreDeleter(this.sdmContext.context.getContentResolver());
                        deletedBytes = hacker.deleteRecursive(item.mainFile.getFile(), true);
                    }
                }
                if ((deletedBytes == -1)) {
                    incrementProgress();
                    continue;
                }
                if ((deletedBytes == 0)) {
                    deletedBytes = item.mainFile.size;
                }
                bytes = deletedBytes + bytes;
                // Only successfully deleted items leave results; failed items remain listed.
                results.remove(item);
                incrementProgress();

            }
            // Skipped when an IOException or InterruptedException is caught, although the
            // freed-size title is still set.
            sdmContext.getStatistics().recordCleaned(bytes);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Deleters are stopped on every exit and nulled so that a later onCancel does not
            // terminate stale instances.
            if (this.primaryHybrid != null) {
                this.primaryHybrid.stop();
                this.primaryHybrid = null;
            }
            if (this.secondaryHybrid != null) {
                this.secondaryHybrid.stop();
                this.secondaryHybrid = null;
            }
        }
        this.setProgressTitle(this.sdmContext.context.getString(R.string.x_have_been_freed, Formatter.formatFileSize(this.sdmContext.context, bytes)));
        this.finish();
    }

    @Override
    protected final void build() {
        resetData();
        ArrayList<CorpseItem> corpses = new ArrayList();
        if (cancelIfRequested()) {
            return;
        }
        // One listener, constructed with this worker, is shared by all filters.
        CorpseFinderProgressListener listener = new CorpseFinderProgressListener(this);
        // A single OwnerForensics instance is shared across all filters.
        OwnerForensics ownerResearcher = new OwnerForensics(this.sdmContext);
        if (preferences.getBoolean("corpsefinder.appdata", true)) {
            AppDataCorpseFilter appDataFilter = new AppDataCorpseFilter(sdmContext, ownerResearcher);
            setProgressText(R.string.appdata_corpses_title);
            appDataFilter.listener = listener;
            List<CorpseItem> appDataCorpses = appDataFilter.findCorpses();
            corpses.addAll(appDataCorpses);
            if (cancelIfRequested()) {
                return;
            }
            // The clutter-apps filter runs under the same appdata preference and reuses its
            // progress text.
            ClutterAppsCorpseFilter clutterAppsFilter = new ClutterAppsCorpseFilter(sdmContext, ownerResearcher);
            setProgressText(R.string.appdata_corpses_title);
            clutterAppsFilter.listener = listener;
            // A null or empty installed-package list skips the clutter-apps filter, so it
            // contributes nothing.
            List clutterBinaries = clutterAppsFilter.context.getBinaryManager().getInstalledPackages(1024);
            List<CorpseItem> clutterCorpses;
            if (clutterBinaries != null && !clutterBinaries.isEmpty()) {
                clutterCorpses = clutterAppsFilter.filterClutterCorpses(clutterBinaries);
            } else {
                clutterCorpses = new ArrayList<>();
            }
            corpses.addAll(clutterCorpses);
            if (cancelIfRequested()) {
                return;
            }
        }

        setProgressDetail((String) null);
        setProgressState(1);
        if (preferences.getBoolean("corpsefinder.obb", true)) {
            ObbCorpseFilter obbFilter = new ObbCorpseFilter(sdmContext, ownerResearcher);
            setProgressText(R.string.obb_corpses_title);
            obbFilter.listener = listener;
            List<CorpseItem> obbCorpses = obbFilter.findCorpses();
            corpses.addAll(obbCorpses);
            if (cancelIfRequested()) {
                return;
            }
        }
        if (sdmContext.isRooted()) {
            if (preferences.getBoolean("corpsefinder.apk", false)) {
                ApkCorpseFilter apkFilter = new ApkCorpseFilter(sdmContext, ownerResearcher);
                setProgressText(R.string.apk_corpses_title);
                apkFilter.listener = listener;
                List<CorpseItem> apkCorpses = apkFilter.findCorpses();
                corpses.addAll(apkCorpses);
                if (cancelIfRequested()) {
                    return;
                }
            }
            if (preferences.getBoolean("corpsefinder.asec", false)) {
                AsecCorpseFilter asecFilter = new AsecCorpseFilter(sdmContext, ownerResearcher);
                setProgressText(R.string.asec_corpses_title);
                asecFilter.listener = listener;
                List<CorpseItem> asecCorpses = asecFilter.findCorpses();
                corpses.addAll(asecCorpses);
                if (cancelIfRequested()) {
                    return;
                }
            }
            if (!ArtChecker.isArt() && preferences.getBoolean("corpsefinder.applib", true)) {
                AppLibCorpseFilter applibfilter = new AppLibCorpseFilter(sdmContext, ownerResearcher);
                setProgressText(R.string.applib_corpses_title);
                applibfilter.listener = listener;
                List<CorpseItem> applibCorpses = applibfilter.findCorpses();
                corpses.addAll(applibCorpses);
                if (cancelIfRequested()) {
                    return;
                }
            }
            if (preferences.getBoolean("corpsefinder.odex", false)) {
                DalvikCorpseFilter odexFilter = new DalvikCorpseFilter(sdmContext, ownerResearcher);
                setProgressText(R.string.odex_corpses_title);
                odexFilter.listener = listener;
                List<CorpseItem> odexCorpses = odexFilter.findCorpses();
                corpses.addAll(odexCorpses);
                if (cancelIfRequested()) {
                    return;
                }
            }
        }
        setProgressState(1);
        setProgressText(R.string.working);
        Iterator<CorpseItem> corpseIterator = corpses.iterator();
        List<Exclude> excludes = sdmContext.getExcludesManager().getExcludes(ExcludeTag.CORPSEFINDER);
        // A corpse whose main file path contains any exclude pattern is dropped entirely;
        // otherwise only its matching files are removed and mainFile stays.
        for (; ; ) {

            if ((!corpseIterator.hasNext())) {
                break;
            }
            CorpseItem corpseItem = corpseIterator.next();
            boolean containsExclude;
            containsExclude = false;
            for (Exclude exclude : excludes) {
                if (corpseItem.mainFile.file.getAbsolutePath().contains(exclude.pattern)) {
                    containsExclude = true;
                    break;
                }
            }
            if (containsExclude) {
                corpseIterator.remove();
                continue;
            }
            // Drop excluded files from the remaining corpses
            Iterator<HybridFile> fileIterator = corpseItem.files.iterator();

            while (fileIterator.hasNext()) {
                HybridFile file = fileIterator.next();
                for (Exclude exclude : excludes) {
                    if (file.file.getAbsolutePath().contains(exclude.pattern)) {
                        fileIterator.remove();
                        break;
                    }
                }
            }
        }
        // Unlike scanPackage, this path does not hide keeper items.
        results.addAll(corpses);
        Logger.debug("SDM:CorpseFinder:Worker", "Done building data");
        setProgressTitle(sdmContext.context.getString(R.string.x_items, results.size()) + ", " + Formatter.formatFileSize(sdmContext.context, totalSize(results)));
    }

    @Override
    public final void onCancel() {
        if (this.primaryHybrid != null) {
            this.primaryHybrid.terminate();
        }
        if (this.secondaryHybrid != null) {
            this.secondaryHybrid.terminate();
        }
        if (this.scanner != null) {
            this.scanner.cancelAll();
        }
        if (this.secondaryScanner != null) {
            this.secondaryScanner.cancelAll();
        }
        super.onCancel();
    }
}
