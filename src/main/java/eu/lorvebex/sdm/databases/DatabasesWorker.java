/*
 * Finds SQLite database files, assigns each to its owning app, and compacts them with the sqlite
 * binary's VACUUM command. build walks the configured or default data directories, drops files
 * whose owner cannot be found or that belong to the home launcher, then sorts the rest and appends
 * them to results. vacuum runs one command per not-yet-vacuumed item in a persistent shell, then
 * lists the files again and stores each item's size change. Scheduled actions reach the same work
 * through runBuild and vacuum, and onCancel stops whichever scanner or shell the shared fields
 * hold.
 */
package eu.lorvebex.sdm.databases;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.format.Formatter;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.scheduler.ActionTask;
import eu.lorvebex.sdm.scheduler.ActionTaskListener;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerWorker;
import eu.lorvebex.sdm.tools.BackgroundAppKiller;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;
import eu.lorvebex.sdm.tools.ownerresearch.LocationType;
import eu.lorvebex.sdm.tools.ownerresearch.Owner;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerForensics;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerInfo;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.root.RootShellBuilder;
import eu.lorvebex.sdm.tools.shell.root.Shell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DatabasesWorker extends AbstractListWorker implements ActionTaskListener {
    public static final Comparator defaultComparator = new SizeDescComparator();
    private static final Comparator sortComparator = new CountDescComparator();
    private HybridSearcher scanner;
    private Shell sqlite;
    private boolean followSymlinks = false;

    public DatabasesWorker(SDMContext c) {
        super(c);
        setNotificationId(10, R.string.navigation_label_databases);
    }

    @Override
    public final void onActionTask(ActionTask task) {
        // Rejects a task addressed to another worker class with a runtime exception instead of
        // running its actions.
        if (!task.workerClass.equals(DatabasesWorker.class.getName())) throw new RuntimeException("Got served with the wrong task");
        Logger.info("SDM:Databases:Worker", "Running ScheduledTask");
        for (ActionTask.Action action : task.actions) {
            if (action.name.equals("databases.scan")) {
                runBuild();
            } else if (action.name.equals("databases.clean")) {
                // The clean action vacuums a copy of all current results; items already vacuumed
                // are skipped inside vacuum.
                List d = new ArrayList();
                d.addAll(results);
                vacuum(d);
            }
            // Check for termination request
            if (cancelIfRequested()) {
                // A cancel stops the remaining actions, so a clean listed after a cancelled scan
                // never runs.
                break;
            }
        }
    }

    /**
     * Runs VACUUM on the given databases and reports the freed space.
     *
     * @param requested List of DatabaseItems to vacuum
     */
    public final void vacuum(List requested) {
        // When deploy returns false, nothing happens: no progress is shown and no shell is opened.
        if (deploy()) {
            setProgressText(R.string.sdmvacuum_optimizing);
            setProgressState(1);
            // The shell is persistent, so one session runs every VACUUM command, and it uses root
            // only on rooted devices.
            RootShellBuilder builder = new RootShellBuilder();
            builder.addBinary("SQLITE", sdmContext.getSqlitePath());
            builder.config.persistent = true;
            builder.setRoot(sdmContext.isRooted());
            File sql = new File(sdmContext.getSqlitePath());
            sqlite = builder.build();
            try {
                sqlite.open();
                setProgressCount(0, requested.size());
                Iterator i = requested.iterator();
                // Cancellation is checked before each item, so a cancel stops between databases. A
                // VACUUM already running is stopped by onCancel killing the shell.
                while (i.hasNext() && (!cancelIfRequested())) {
                    DatabaseItem element = (DatabaseItem) i.next();
                    if (!element.isChecked()) {
                        // Kill background task
                        BackgroundAppKiller.killBackgroundApp(element.ownerPackage, sdmContext.context);

                        setProgressDetail(element.file.file.getAbsolutePath());
                        List cmd = new ArrayList();
                        // change into the directory of the sqlite binary
                        cmd.add("cd " + ShellUtils.escape(sql.getParent()));
                        // run sqlite3 with vacuum command
                        cmd.add("./" + sql.getName() + " " + ShellUtils.escape(element.file.file.getAbsolutePath()) + " VACUUM ");
                        // The item's index in the request list serves as the command id.
                        // waitForIdle blocks until the command finishes, so databases are
                        // compacted one at a time.
                        this.sqlite.addCommand((String[]) cmd.toArray(new String[cmd.size()]),
                                requested.indexOf(element),
                                new EmptyScanCallback(this));
                        this.sqlite.waitForIdle();
                        incrementProgress();
                    } else {
                        // Items that already carry a result are skipped but still counted, so
                        // progress reaches the request size.
                        incrementProgress();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                finish();
                return;
            } finally {
                sqlite.close();
                sqlite = null;
            }
            if (!cancelIfRequested()) {
                setProgressText(R.string.sdmvacuum_rechecking);
                List reportFiles = new ArrayList();
                // The recheck lists each requested path again and collects fresh file records into
                // reportFiles for the size comparison.
                scanner = new HybridSearcher(sdmContext, new DatabaseFileCollector(this, reportFiles));
                setProgressCount(0, requested.size());
                Iterator i = requested.iterator();
                while (i.hasNext() && !cancelIfRequested()) {
                    DatabaseItem element = (DatabaseItem) i.next();
                    scanner.addPath(element.file.file.getAbsolutePath());
                }
                try {
                    scanner.listSelf(sdmContext.isRooted());
                    scanner = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!cancelIfRequested()) {
                    setProgressState(1);
                    long freed = 0;
                    Iterator iterator = requested.iterator();
                    while (iterator.hasNext()) {
                        DatabaseItem item = (DatabaseItem) iterator.next();
                        Iterator i2 = reportFiles.iterator();
                        while (i2.hasNext()) {
                            HybridFile item2 = (HybridFile) i2.next();
                            // Items are matched to fresh records by absolute path. For example,
                            // 40960 bytes before and 32768 after gives freed = 8192, while a file
                            // that grew gets a negative value.
                            if (item.file.file.getAbsolutePath().equals(item2.file.getAbsolutePath())) {
                                item.freed = (item.file.size - item2.size);
                                // The fresh record replaces the old one, so the row shows the new
                                // size.
                                item.file = item2;
                                // Only positive savings add to the total, so growth in one file
                                // does not lower the reported freed space.
                                if (item.freed > 0) freed += item.freed;
                            }
                        }
                    }
                    setProgressTitle(R.string.x_have_been_freed, new Object[]{Formatter.formatFileSize(sdmContext.context, freed)});
                    finish();
                }
            }
        }
    }

    @Override
    protected final void build() {
        isDeployed();
        setProgressState(1);
        setProgressText(R.string.progress_searching);
        List found = new ArrayList();
        // Following symlinks defaults to true when the preference is unset.
        followSymlinks = preferences.getBoolean("databases.symlinks", true);
        if (followSymlinks) Logger.debug("SDM:Databases:Worker", "Following symlinks!");
        List excludes = sdmContext.getExcludesManager().getExcludes(ExcludeTag.DATABASES);
        try {
            // The visitor is handed the database excludes and the found list it fills during the
            // search.
            scanner = new HybridSearcher(sdmContext, new DatabaseFileVisitor(this, excludes, found));
            if (cancelIfRequested()) {
                return;
            }
            ArrayList<String> searchpaths = FileUtils.loadStringList(preferences, "databases.searchpaths");
            // User-set search paths replace the defaults entirely. Otherwise the data directories
            // are searched, plus the root-only ones on rooted devices.
            if (!searchpaths.isEmpty()) {
                for (String path : searchpaths) {
                    scanner.addPath(path);
                }
            } else {
                scanner.addPaths(sdmContext.getDataDirs());
                if (sdmContext.isRooted()) scanner.addPaths(sdmContext.getRootDataDirs());
            }
            scanner.verbose = true;
            // The recursive search uses root only on rooted devices and skips the paths the system
            // cleaner ignores.
            scanner.searchRecursive(sdmContext.isRooted(), followSymlinks, SystemCleanerWorker.ignoredPaths);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The field is cleared even after an IO failure, and the comparison below still runs
            // on whatever was found.
            scanner = null;
        }

        if (!cancelIfRequested()) {
            setProgressText(R.string.progress_comparing);
            setProgressCount(0, found.size());
            List blacklist = new ArrayList();

            String launcher = null;
            {
                // Resolves the default home screen app, whose databases are dropped below. If none
                // resolves, launcher stays null and no file is dropped for that reason.
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.addCategory("android.intent.category.HOME");
                ResolveInfo resolveInfo = getPackageFunnel().resolveActivity(homeIntent);
                if (resolveInfo != null && resolveInfo.activityInfo != null) {
                    launcher = resolveInfo.activityInfo.packageName;
                }
            }

            OwnerForensics finder = new OwnerForensics(sdmContext);
            Iterator i = found.iterator();
            while (i.hasNext()) {
                DatabaseItem element = (DatabaseItem) i.next();
                setProgressDetail(element.file.file.getAbsolutePath());
                OwnerInfo info = finder.research(element.file.getFile());
                // Files in an unknown location or with no owners are dropped; otherwise the first
                // owner labels the item.
                if (info.location.type != LocationType.UNKNOWN && !info.owners.isEmpty()) {
                    Owner owner = (Owner) info.owners.get(0);
                    element.ownerPackage = owner.packageName;
                    element.ownerLabel = owner.label;
                    if (launcher != null && launcher.equals(owner.packageName))
                        blacklist.add(element);
                } else {
                    blacklist.add(element);
                }
                incrementProgress();
            }
            // Dropped items are removed in one step after the loop, leaving the iteration over
            // found untouched.
            found.removeAll(blacklist);
            setProgressText(R.string.progress_sorting);
            setProgressState(1);
            Collections.sort(found, sortComparator);
            // Results are appended to the list that the fragment and the clean action read.
            results.addAll(found);
            setProgressTitle(R.string.found_x_databases, new Object[]{results.size()});
        }
    }

    @Override
    public final void onCancel() {
        // Stops a search in progress and kills the sqlite shell so a long VACUUM ends, before the
        // base cancel runs.
        if (scanner != null) scanner.cancel();
        if (sqlite != null) sqlite.kill();
        super.onCancel();
    }

    /**
     * Returns true at the first result without a measured size change, and false for an empty
     * list.
     */
    public final boolean hasUnchecked() {
        boolean a = false;
        Iterator i = results.iterator();
        while (i.hasNext()) {
            if (!((DatabaseItem) i.next()).isChecked()) {
                a = true;
                break;
            }
        }
        return a;
    }
}
