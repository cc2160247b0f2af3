/*
 * Scans the search paths for recently modified files and fills the results list, newest first.
 * build runs one busybox find per path in a single shell and takes each output line as a path. It
 * then resolves those paths into file entries, drops excluded entries and those dated over a
 * minute ahead, and sorts the rest. Between stages it checks for cancellation, and the shell and
 * searcher in flight are held in fields so onCancel can stop them.
 */
package eu.lorvebex.sdm.lastmodified;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileUtils;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LastModifiedWorker extends AbstractListWorker {
    public static final Comparator AGE_COMPARATOR = new ModifiedTimeComparator();
    private StaticShell scanTask;
    private HybridSearcher hybridSearch;

    public LastModifiedWorker(SDMContext sGlobal) {
        super(sGlobal);
        setNotificationId(11, R.string.navigation_label_lastmodified);
    }

    @Override
    protected final void build() {
        isDeployed();
        setProgressText(R.string.progress_searching);

        // Root starts as whatever the device allows and is turned off when it is not needed.
        boolean useRoot = sdmContext.isRooted();
        ArrayList paths = FileUtils.loadStringList(preferences, "lastmodified.searchpaths");

        if (!paths.isEmpty()) {
            // Root is not needed when every search path lies below a root that is reachable without it
            boolean allAccessible = true;
            for (Iterator it2 = paths.iterator(); it2.hasNext(); ) {
                String pathname = (String) it2.next();
                boolean found = false;
                for (Object root : sdmContext.getFilesystemManager().getPublicPaths()) {
                    // This is a plain text prefix test against each public root's absolute path.
                    if (pathname.startsWith(((File) root).getAbsolutePath())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    allAccessible = false;
                    break;
                }
            }
            if (allAccessible) {
                useRoot = false;
            }
        } else {
            // With no configured paths, the public roots themselves are searched without root.
            useRoot = false;
            for (Object aPossiblyAccessibleRoots : sdmContext.loadFilesystemManager(false).getPublicPaths()) {
                paths.add(((File) aPossiblyAccessibleRoots).getAbsolutePath());
            }
        }


        StaticShellBuilder builder = new StaticShellBuilder();
        builder.setRoot(useRoot);
        builder.setKillAsRoot(true);
        builder.addEnvironment("BUSYBOX", sdmContext.getBusyboxPath());

        // The filesonly preference defaults to true, which adds -type f so directories are left
        // out.
        boolean searchDir = !preferences.getBoolean("lastmodified.filesonly", true);

        int maxAge;
        try {
            // Ages are in minutes. An unparsable max age becomes Integer.MAX_VALUE and an
            // unparsable min age becomes 0, and the corrected value is written back.
            maxAge = Integer.parseInt(preferences.getString("lastmodified.maxage", "1440"));
        } catch (NumberFormatException e) {
            maxAge = Integer.MAX_VALUE;
            preferences.edit().putString("lastmodified.maxage", Integer.toString(maxAge)).commit();
        }

        int minAge;
        try {
            minAge = Integer.parseInt(preferences.getString("lastmodified.minage", "0"));
        } catch (NumberFormatException e) {
            minAge = 0;
            preferences.edit().putString("lastmodified.minage", Integer.toString(minAge)).commit();
        }

        List<String> ageLines = new ArrayList();
        builder.setOutputLines(ageLines);

        String typeArg = "";
        if (!searchDir) {
            typeArg = "-type f";
        }

        String ageMaxArg = "-mmin -" + maxAge;

        String ageMinArg = "-mmin +" + minAge;
        if (minAge == 0) {
            ageMinArg = "";
        }

        // For example, maxAge 1440 and minAge 0 give, per path, a find on the escaped path with
        // -type f and -mmin -1440, which matches files changed in the last 24 hours.
        for (Object aPaths : paths) {
            builder.addCommand("$BUSYBOX find " + ShellUtils.escape((String) aPaths) + " " + typeArg + " " + ageMaxArg + " " + ageMinArg + " ");
        }
        if (!cancelIfRequested()) {
            Logger.info("SDM:LastModified:Worker", "Starting to look for files (minAge:" + minAge + ", maxAge:" + maxAge + ")");
            // scanTask is set only while the shell executes, so onCancel can destroy its process;
            // finally clears it even if execution threw.
            scanTask = builder.build();
            try {
                scanTask.execute();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                scanTask = null;
            }
            if (!cancelIfRequested()) {
                hybridSearch = new HybridSearcher(sdmContext);
                for (String line : ageLines) {
                    hybridSearch.addFile(new File(line));
                }
                try {
                    // Entries are resolved with the same root choice the shell used.
                    List<HybridFile> hybridTargets = hybridSearch.listSelf(useRoot);
                    if (cancelIfRequested()) return;
                    HybridFileUtils.removeExcluded(hybridTargets, sdmContext.getExcludesManager().getExcludes(ExcludeTag.LASTMODIFIED));

                    for (HybridFile hf : hybridTargets) {
                        // Keeps only entries dated before one minute from now.
                        if (hf.modified.getTime() < System.currentTimeMillis() + 60 * 1000) {
                            results.add(new LastModifiedItem(hf));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    hybridSearch = null;
                }

                // Sorting and the count title also run after a failed resolve, covering whatever
                // results were added.
                Collections.sort(results, AGE_COMPARATOR);
                setProgressTitle(R.string.x_items, new Object[]{results.size()});
            }
        }
    }

    @Override
    public final void onCancel() {
        if (scanTask != null && scanTask.isRunning()) {
            scanTask.executor.destroy();
        }
        if (hybridSearch != null && hybridSearch.running) {
            hybridSearch.cancel();
        }
        super.onCancel();
    }
}
