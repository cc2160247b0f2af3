/*
 * Finds per-app cache data and deletes it on request. build() runs buildAppList() to turn
 * installed packages and clutter-database entries into AppJunk candidate paths, then scanCaches()
 * expands those paths into concrete files, then filterEmptyApps() drops apps with nothing found,
 * and the rest are sorted into results. deleteSelection() walks chosen AppJunk entries, deletes
 * their files and dirs, and prunes results. onActionTask() replays these two steps for scheduled
 * runs. The searcher, streamer and deleter fields hold whichever helper is active so that
 * onCancel() can stop it from another call while work is in progress.
 */
package eu.lorvebex.sdm.appcleaner;

import android.content.pm.PackageInfo;
import android.text.format.Formatter;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.scheduler.ActionTask;
import eu.lorvebex.sdm.scheduler.ActionTask.Action;
import eu.lorvebex.sdm.scheduler.ActionTaskListener;
import eu.lorvebex.sdm.tools.BackgroundAppKiller;
import eu.lorvebex.sdm.tools.Comparators;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.MediaStoreDeleter;
import eu.lorvebex.sdm.tools.PackageSizes;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.filter.WebViewCacheFilter;
import eu.lorvebex.sdm.tools.hybrid.Deleter;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileUtils;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;
import eu.lorvebex.sdm.tools.hybrid.ReaderStreamer;
import eu.lorvebex.sdm.tools.ownerresearch.LocationType;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;
import eu.lorvebex.sdm.tools.storage.ClutterPackage;
import eu.lorvebex.sdm.tools.storage.StorageEntry;
import eu.lorvebex.sdm.tools.storage.StorageType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Worker for the app cache cleaner; results holds AppJunk items after build() and is mutated by
 * deleteSelection().
 */
public class AppCleanerWorker extends AbstractListWorker implements ActionTaskListener {
    private static final String TAG = "SDM:AppCleaner:AppCleanerWorker";
    /**
     * Comparators chosen in build() by the "appcleaner.sortmode" preference.
     */
    private static final Comparator sizeComparator = new SizeComparator();
    private static final Comparator nameComparator = new NameComparator();
    /**
     * These helpers live in fields, not locals, only so onCancel() can reach the one currently
     * running; each is nulled when its phase ends.
     */
    private HybridSearcher hybridReader;
    private ReaderStreamer rootStreamer;
    private Deleter rootReader;
    private Deleter reader;

    /**
     * Registers notification id 7; an unlicensed context only changes the progress text, and
     * construction still completes.
     */
    public AppCleanerWorker(SDMContext context) {
        super(context);
        this.setNotificationId(7, R.string.navigation_label_appcleaner);
        if (!context.isLicensed(false)) {
            this.setProgressText(R.string.requires_pro);
        }

    }

    /**
     * Fills each AppJunk in place: with root, dirsByOwner paths are streamed into dirs; without
     * root, only a system-reported cache size goes into extraSize. In both cases filesByOwner
     * paths are listed into files, then duplicates and excluded paths are removed from both lists.
     */
    private void scanCaches(ArrayList appJunkList) {
        setProgressText(R.string.working);

        setProgressCount(0, appJunkList.size());

        // Age limit in days; the default 0 turns the age filter off.
        int cacheAge = preferences.getInt("appcleaner.cache.age", 0);
        // A non-null rootStreamer is what later selects the root branch for every app in this
        // scan.
        if (this.sdmContext.isRooted()) {
            Logger.verbose(TAG, "Is rooted, using HybridStreamer");
            rootStreamer = new ReaderStreamer(this.sdmContext, true);
        }

        WebViewCacheFilter wvcf = new WebViewCacheFilter(this.sdmContext);
        try {
            for (Object appJunkList_ : appJunkList) {
                AppJunk appJunk = (AppJunk) appJunkList_;
                setProgressDetail(appJunk.getLabel());
                Logger.verbose(TAG, appJunk.packageName + ", App " + appJunkList.indexOf(appJunk) + " of " + appJunkList.size());
                // Cancellation is checked before each phase; breaking leaves later apps unscanned,
                // but the finally block still closes the shell.
                if (canceled) break;


                if (rootStreamer != null) {//if root enable , roo scan is done with this
                    Logger.debug(TAG, "Starting streamer for " + appJunk.packageName);

                    Map<LocationType, List<HybridFile>> results = new HashMap<>();
                    for (Map.Entry<LocationType, ArrayList<File>> entry : appJunk.dirsByOwner.entrySet()) {
                        // One root search per location type; the -1 argument is passed as it
                        // stands.
                        List<HybridFile> hfs = rootStreamer.search(entry.getValue(),-1);
                        results.put(entry.getKey(), hfs);
                        Logger.debug(TAG, "RootStreamer done for " + appJunk.packageName +" result:"+hfs.size());
                    }

                    for(Map.Entry<LocationType, List<HybridFile>> entry:results.entrySet()) {
                        Iterator<HybridFile> it =  entry.getValue().iterator();
                        while(it.hasNext()){
                            HybridFile hf = it.next();
                            // Entries are removed from the result list as they are consumed, so
                            // the temporary map ends up empty.
                            it.remove();

                            // check if it is webview cache
                            boolean skip = false;
                            // Each candidate directory of the same location type is offered to the
                            // WebView filter; the loop stops at the first one that returns true.
                            Iterator<File> caches = appJunk.dirsByOwner.get(entry.getKey()).iterator();
                            while(caches.hasNext() && !skip){
                                File possibleCache = caches.next();
                                skip = wvcf.shouldSkip(appJunk.packageName, hf.file.getAbsolutePath(), possibleCache.getParent()+"/", entry.getKey());
                            }

                            // Kept only when the filter returned true and the file is old enough:
                            // with cacheAge 3 the threshold is 3 × 86,400,000 = 259,200,000 ms, so
                            // a file modified 4 days ago (345,600,000 ms) is added and one
                            // modified 2 days ago is not.
                            if (skip && (cacheAge == 0 || ((System.currentTimeMillis() - hf.modified.getTime()) > 86400000L * cacheAge)))
                                appJunk.dirs.add(hf);

                        }

                    }

                } else {
                    try {
                        // Without root no files are listed for private data; the size reported for
                        // the package is stored in extraSize only when it exceeds 12288 bytes,
                        // otherwise extraSize keeps its previous value. Any failure is printed and
                        // the app is still processed.
                        long c = PackageSizes.getCacheSize(this.sdmContext.context, appJunk.packageName);
                        if (c > 12288) {
                            appJunk.extraSize = c;
                        }
                        Logger.verbose(TAG, appJunk.packageName + " : " + appJunk.extraSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug(TAG, "Private cache files sortet in");

                if (canceled) break;

                try {
                	Map<LocationType, List<HybridFile>> results = new HashMap<>();
                    Logger.debug(TAG, "Running HybridReader for " + appJunk.packageName);
                    for (Map.Entry<LocationType, ArrayList<File>> entry : appJunk.filesByOwner.entrySet()) {
                		// A fresh searcher per location type, stored in the field so onCancel()
                		// can cancel the listing in progress.
                		hybridReader = new HybridSearcher(sdmContext);
						hybridReader.addPaths(entry.getValue());
						results.put(entry.getKey(), hybridReader.listRecursive(false));
						Logger.debug(TAG, "Finished HybridReader for " + appJunk.packageName +" result:"+results.get(entry.getKey()).size());
                	}
                		
                	Iterator<Map.Entry<LocationType, List<HybridFile>>> entrys = results.entrySet().iterator();
                	while(entrys.hasNext()){
	                	Map.Entry<LocationType, List<HybridFile>> entry = entrys.next();
	                    Iterator<HybridFile> it =  entry.getValue().iterator();
                        while(it.hasNext()){
                        	HybridFile hf = it.next();
                            it.remove();

                            // check if it is webview cache
                            boolean skip = false;
                            Iterator<File> caches = appJunk.filesByOwner.get(entry.getKey()).iterator();
                            while(caches.hasNext() && !skip){
                                File possibleCache = caches.next();
                                skip = wvcf.shouldSkip(appJunk.packageName, hf.file.getAbsolutePath(), possibleCache.getParent()+"/", entry.getKey());
                            }

                            // Same WebView and age rule as the root branch, but matches go into
                            // files, which are deleted without root first.
                            if (skip && (cacheAge == 0 || ((System.currentTimeMillis() - hf.modified.getTime()) > 86400000L * cacheAge)))
                                appJunk.files.add(hf);

                        }
                	}
	                
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    hybridReader = null;
                }

                if (canceled) break;
                Logger.verbose(TAG, "Public cache files sorted in");

                // Progress advances once per app, and only when the app was not canceled mid-scan.
                this.incrementProgress();

                if (!appJunk.files.isEmpty()) {
                    Logger.debug(TAG, "Before duplicate check:" + appJunk.files.size());
                    // Deduplication runs after both location types are merged, since overlapping
                    // paths can be listed more than once.
                    HybridFileUtils.removeDuplicates(appJunk.files);
                    Logger.debug(TAG, "After duplicate check:" + appJunk.files.size());
                }

                if (!appJunk.dirs.isEmpty()) {
                    Logger.debug(TAG, "Before duplicate check [ROOT]:" + appJunk.dirs.size());
                    HybridFileUtils.removeDuplicates(appJunk.dirs);
                    Logger.debug(TAG, "After duplicate check [ROOT]:" + appJunk.dirs.size());
                }


                Logger.debug(TAG, "App content done: " + appJunk.getLabel());

                Logger.debug(TAG, "Checking excludes for public deletes");
                // Excludes are read again for every app and applied to both lists, so an excluded
                // path is never offered for deletion.
                List<Exclude> excludes = sdmContext.getExcludesManager().getExcludes(ExcludeTag.APPCLEANER);

                HybridFileUtils.removeExcluded(appJunk.files, excludes);
                Logger.debug(TAG, "Checking excludes for root delete list");
                HybridFileUtils.removeExcluded(appJunk.dirs, excludes);

            }
            Logger.debug(TAG, "Finished all apps");
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The root shell is closed whether the loop finished, broke on cancel or threw.
            if (rootStreamer != null) {
                Logger.debug(TAG, "Trying to close hybridstreamer");
                rootStreamer.closeShell();
                rootStreamer = null;
                Logger.debug(TAG, "Hybridstreamer closed");
            }
        }
    }

    /**
     * Keeps apps with listed files, listed dirs, or a positive extraSize, in a new list; the input
     * list is not modified.
     */
    private static ArrayList filterEmptyApps(ArrayList in) {
        ArrayList out = new ArrayList<AppJunk>();
        for (Object in_ : in) {
            AppJunk appJunk = (AppJunk) in_;
            if ((!appJunk.files.isEmpty()) || (!appJunk.dirs.isEmpty()) || (appJunk.extraSize > 0))
                out.add(appJunk);
        }
        return out;
    }

    /**
     * Builds one AppJunk per non-excluded package with candidate paths only; nothing is listed or
     * sized here.
     */
    private ArrayList buildAppList() {
        boolean includeSystemApps = preferences.getBoolean("appcleaner.getSystemPackages", true);
        ArrayList<AppJunk> appJunkArray = new ArrayList();

        List<PackageInfo> packages = this.sdmContext.getBinaryManager().getInstalledPackages(0);

        setProgressText(R.string.progress_building_search_paths);
        List<File> privateDataDirs = this.sdmContext.getDataDirs();
        List<File> sdcards = this.sdmContext.loadFilesystemManager(false).getPublicPaths();
        ClutterDatabase cdb = ClutterDatabase.getInstance(this.sdmContext);
        List<Exclude> excludes = this.sdmContext.getExcludesManager().getExcludes(ExcludeTag.APPCLEANER);


        for (PackageInfo pkgInfo : packages) {
            if (this.canceled) {
                // Cancellation returns an empty list, discarding apps already collected.
                return new ArrayList();
            }
            setProgressDetail(pkgInfo.packageName);
            Logger.debug(TAG, pkgInfo.packageName);

            // Bit 1 of applicationInfo.flags is Android's FLAG_SYSTEM, so system packages are
            // skipped when the preference is off.
            if ((!includeSystemApps) && (pkgInfo.applicationInfo.flags & 1) != 0) {
                continue;
            }
            Boolean excluded = false;
            // Exclusion is a plain substring match on package name or label: a pattern "example"
            // excludes "com.example.app".
            for (Exclude exclude : excludes) {
                if ((pkgInfo.packageName.contains(exclude.pattern)) || (getPackageFunnel().getAppLabel(pkgInfo.packageName).contains(exclude.pattern))) {
                    excluded = true;
                    break;
                }
            }
            if (!excluded) {
                AppJunk appJunk = new AppJunk(pkgInfo.packageName);
                appJunk.label = getPackageFunnel().getAppLabel(pkgInfo.packageName);

                ClutterPackage curPackage = (ClutterPackage) cdb.packages.get(appJunk.packageName);
                // The private data dir is always added to dirs, which only the root streamer lists
                // during the scan.
                appJunk.addDir(new File(pkgInfo.applicationInfo.dataDir), LocationType.PRIVATEDATA);

                // Clutter entries for private data are expanded under every root data dir, and
                // only on rooted devices.
                if (this.sdmContext.isRooted() && curPackage != null) {
                    for (StorageEntry dir : curPackage.getEntries()) {
                        // Only entries whose enabled flag is false are used as cache locations.
                        if ((!dir.enabled)) {
                            if ((dir.type == StorageType.PRIVATE_DATA_REBELL)) {
                                for (File privateDataDir : sdmContext.getRootDataDirs()) {
                                    File cache = new File(privateDataDir,
                                            dir.path);
                                    appJunk.addDir(cache, LocationType.PRIVATEDATA);
                                }
                            }

                        }
                    }
                }
                for (File publicDataDir : privateDataDirs) {
                    File cache = new File(publicDataDir, appJunk.packageName);
                    // A readable path goes to files; a path that exists under an unreadable parent
                    // goes to dirs on rooted devices; otherwise it is ignored.
                    if ((cache.exists()) && (cache.canRead())) {
                        appJunk.addFile(cache, LocationType.PUBLICDATA);
                    } else if (cache.exists() && !publicDataDir.canRead() &&
                            this.sdmContext.isRooted()) {
                        appJunk.addDir(cache, LocationType.PUBLICDATA);
                    }
                    if (curPackage != null) {
                        for (StorageEntry dir : curPackage.getEntries()) {
                            if ((!dir.enabled)) {
                                if ((dir.type == StorageType.PUBLIC_DATA_REBELL)) {
                                    cache = new File(publicDataDir,
                                            dir.path);
                                    if ((cache.exists()) && (cache.canRead())) {
                                        appJunk.addFile(cache, LocationType.PUBLICDATA);
                                    } else if (cache.exists() && !publicDataDir.canRead() &&
                                            this.sdmContext.isRooted()) {
                                        appJunk.addDir(cache, LocationType.PUBLICDATA);
                                    }
                                }
                            }
                        }
                    }
                }


                // SD card clutter entries are resolved against each public storage path.
                if (curPackage != null) {
                    for (File publicDataDir : sdcards) {
                        for (StorageEntry dir : curPackage.getEntries()) {
                            if ((!dir.enabled)) {
                                if ((dir.type == StorageType.SDCARD)) {
                                    File cache = new File(publicDataDir, dir.path);
                                    if ((cache.exists()) && (cache.canRead())) {
                                        appJunk.addFile(cache, LocationType.SDCARD);
                                    } else if (publicDataDir.exists() && !publicDataDir.canRead() &&
                                            this.sdmContext.isRooted()) {
                                        appJunk.addDir(cache, LocationType.SDCARD);
                                    }
                                }
                            }
                        }
                    }
                }

                appJunkArray.add(appJunk);
            }
        }
        Logger.verbose(TAG, "App array populated.");
        return appJunkArray;
    }

    @Override
    public final void onActionTask(ActionTask task) {
        // A task addressed to another worker is rejected with a RuntimeException rather than
        // ignored.
        if (!task.workerClass.equals(AppCleanerWorker.class.getName())) {
            throw new RuntimeException("Got served with the wrong task");
        }
        Logger.info(TAG, "Running ScheduledTask");
        for (Action action : task.actions) {
            // "scan" rebuilds results; "clean" deletes everything in results, passing a copy
            // because deleteSelection() removes entries from results while it walks the selection.
            if (action.name.equals("appcleaner.scan")) {
                this.runBuild();
            } else if (action.name.equals("appcleaner.clean")) {
                List data = new ArrayList();
                data.addAll(this.results);
                deleteSelection(data);
            }
            // Stops the remaining actions once a cancel request is seen.
            if (this.cancelIfRequested()) {
                break;
            }
        }
    }

    /**
     * Deletes the dirs and files of each selected AppJunk, removes fully cleaned apps from results
     * and records the bytes freed.
     */
    public final void deleteSelection(List selection) {
        // If deploy() fails, the method returns without updating progress or calling finish().
        if (!this.deploy()) {
            return;
        }

        setProgressText(R.string.progress_deleting_selection);
        // The progress total counts listed entries only; extraSize-only apps add nothing.
        int filesToDelete = 0;
        for (Iterator localIterator1 = selection.iterator(); localIterator1.hasNext(); ) {
            AppJunk appJunk = (AppJunk) localIterator1.next();
            filesToDelete += appJunk.files.size();
            filesToDelete += appJunk.dirs.size();
        }

        setProgressCount(0, filesToDelete);
        long freed = 0;
        try {
            // Compares only sizes, not contents; on rooted devices this stays false, so the
            // system-wide cache clear below never runs there.
            boolean all_selected = false;
            if ((selection.size() == this.results.size()) && (!this.sdmContext.isRooted()))
                all_selected = true;

            if (this.sdmContext.isRooted()) {
                // rootReader exists only when rooted; reader is always created and is tried first
                // for files.
                rootReader = new Deleter(this.sdmContext, true);
            }
            reader = new Deleter(this.sdmContext, false);
            for (AppJunk curAppJunk : (List<AppJunk>) selection) {
                if (this.canceled) {
                    break;
                }
                setProgressTitle(curAppJunk.getLabel());
                // The app is stopped before its data is deleted.
                BackgroundAppKiller.killBackgroundApp(curAppJunk.packageName, this.sdmContext.context);
                if (rootReader != null) {
                    // Entries are ordered by Comparators.hybridDepthOrder before deletion.
                    Collections.sort(curAppJunk.dirs, Comparators.hybridDepthOrder);
                    Iterator<HybridFile> iterator = curAppJunk.dirs.iterator();
                    while (iterator.hasNext() && !this.canceled) {
                        HybridFile hf = iterator.next();
                        setProgressDetail(hf.file.getAbsolutePath());
                        long delete = rootReader.delete(hf, false).freedBytes;
                        // -1 means the delete failed; the entry is still dropped if the path no
                        // longer exists, otherwise it stays for a later attempt.
                        if (delete != -1) {
                            freed += delete;
                            iterator.remove();
                        } else if (!hf.getFile().exists()) {
                            iterator.remove();
                        }
                        this.incrementProgress();
                    }
                }

                Collections.sort(curAppJunk.files, Comparators.hybridDepthOrder);
                Iterator<HybridFile> iterator = curAppJunk.files.iterator();
                while (iterator.hasNext() && !this.canceled) {
                    HybridFile file = iterator.next();
                    setProgressDetail(file.file.getAbsolutePath());
                    // Fallback chain: normal deleter, then root deleter, then MediaStore deletion
                    // when the file system allows it; each step runs only if the previous returned
                    // -1.
                    long delete = reader.delete(file, false).freedBytes;
                    if (delete == -1 && rootReader != null) {
                        delete = rootReader.delete(file, false).freedBytes;
                    }

                    if (delete == -1 && MediaStoreDeleter.isHackyDeletable(ShellUtils.findFileSystem(sdmContext, file.file.getAbsolutePath()))) {
                        MediaStoreDeleter msdeleter = new MediaStoreDeleter(this.sdmContext.context.getContentResolver());
                        delete = msdeleter.deleteRecursive(file.getFile(), false);
                    }

                    // Entries that every method failed to delete stay in files, keeping the app in
                    // results.
                    if (delete != -1L) {
                        freed += delete;
                        iterator.remove();
                    }
                    this.incrementProgress();
                }
                // The app stays in results, with cachedSize reset to -1, while any entry remains
                // or while an extraSize is still pending outside an all-selected run; otherwise it
                // is removed.
                if ((!curAppJunk.dirs.isEmpty()) || (!curAppJunk.files.isEmpty()) ||
                        ((curAppJunk.extraSize != -1) && (!all_selected))) {
                    curAppJunk.cachedSize = -1;
                } else {
                    this.results.remove(curAppJunk);
                }
            }
            // In an all-selected run every pending extraSize is summed and reset to -1, then one
            // system-wide cache clear is requested: sizes 40,000 and 60,000 add 100,000 to freed.
            // If this throws, freed keeps only the file deletions.
            if (all_selected) {
                long total = 0;
                try {
                    for (AppJunk curAppJunk : (List<AppJunk>) selection) {
                        if (curAppJunk.extraSize != -1) {
                            total += curAppJunk.extraSize;
                            curAppJunk.extraSize = -1;
                        }
                    }
                    if (total > 0) {
                        Logger.info(TAG, "All apps are target for cleaning (total:" + total + "), commencing telling the system to clear all caches!");
                        PackageSizes.freeStorage(this.sdmContext.context);
                        freed += total;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Statistics are recorded only when the loop finishes without an exception; the title
            // and finish() below run in every case.
            sdmContext.getStatistics().recordCleaned(freed);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both deleters are stopped and their fields cleared so onCancel() does not terminate
            // stale instances.
            if (reader != null) {
                reader.stop();
                reader = null;
            }
            if (rootReader != null) {
                rootReader.stop();
                rootReader = null;
            }
        }

        setProgressTitle(this.sdmContext.context.getString(R.string.x_have_been_freed, Formatter.formatFileSize(this.sdmContext.context, freed)));
        finish();
    }

    @Override
    protected final void build() {
        this.isDeployed();
        //build app set
        if (this.cancelIfRequested()) {
            return;
        }
        ArrayList appJunkList = new ArrayList();
        appJunkList.addAll(buildAppList());

        if (this.cancelIfRequested()) {
            return;
        }

        scanCaches(appJunkList);

        if (this.cancelIfRequested()) {
            return;
        }
        Logger.debug(TAG, "waiting for all actions to finish\n");
        // Results are appended to, not replaced, here.
        results.addAll(filterEmptyApps(appJunkList));
        setProgressText(R.string.progress_sorting);
        setProgressState(1);
        // "Size" is the default; any value other than "Size" or "Name" leaves the scan order.
        String sortMode = preferences.getString("appcleaner.sortmode", "Size");
        if (sortMode.equals("Size")) {
            Collections.sort(results, sizeComparator);
        } else if (sortMode.equals("Name")) {
            Collections.sort(results, nameComparator);
        }
        // The total shown in the title is the sum of getSize() over the kept apps.
        long newResultsSize = 0;
        for (Object o : results) {
            AppJunk appJunk = (AppJunk) o;
            newResultsSize += appJunk.getSize();
        }
        setProgressTitle(this.sdmContext.context.getString(R.string.x_items, results.size()) + ", " +
                Formatter.formatFileSize(this.sdmContext.context, newResultsSize));
    }

    @Override
    public final void onCancel() {
        if (rootStreamer != null)
            rootStreamer.cancelAll();

        if (this.hybridReader != null)
            this.hybridReader.cancel();
        if (this.reader != null) {
            this.reader.terminate();
        }
        if (this.rootReader != null) {
            this.rootReader.terminate();
        }
        super.onCancel();
    }
}
