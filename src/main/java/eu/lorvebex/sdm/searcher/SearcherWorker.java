/*
 * Runs a search through busybox shell commands: find lists names matching the query under / for
 * root searches or under each public storage path otherwise, an optional grep -l pass keeps files
 * whose contents match, and ReaderStreamer turns each remaining path into HybridFile entries.
 * searchFiles owns the shell and reader fields while it runs; onCancel uses the same fields to
 * kill the shell or cancel the reader, and the finally block clears them.
 */
package eu.lorvebex.sdm.searcher;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileUtils;
import eu.lorvebex.sdm.tools.hybrid.ReaderStreamer;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.root.Command;
import eu.lorvebex.sdm.tools.shell.root.RootShellBuilder;
import eu.lorvebex.sdm.tools.shell.root.Shell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearcherWorker extends AbstractListWorker {
    // ALL THE EXCLUSIONS!
    private static final String[] EXCLUDED_PATHS = new String[]{
            "'*hwvefs*'",
            "'*/proc/*'",
            "'/dev/*'",
            "'*/sys/*'",
            "'*/acct/*'",
    };
    SearchParams searchParams;
    private ReaderStreamer fileReader;
    private Shell shell;


    public SearcherWorker(SDMContext context) {
        super(context);
        setNotificationId(3, R.string.navigation_label_searcher);
    }

    private static String buildFindCommand(String prefix, String query, boolean filesOnly) {
        StringBuilder filter = new StringBuilder();
        // The quoted exclusion patterns are joined with -o, none after the last, giving " -path P1
        // -o -path P2 ... -path P5 " inside the parentheses; find prunes any matching path, so
        // those trees are never descended.
        for (int i = 0; i < SearcherWorker.EXCLUDED_PATHS.length; i++) {
            filter.append(" -path " + SearcherWorker.EXCLUDED_PATHS[i] + " ");
            if (i < (SearcherWorker.EXCLUDED_PATHS.length - 1))
                filter.append("-o");

        }
        // Traced: prefix /sdcard, query abc, filesOnly true gives $BUSYBOX find, the escaped
        // /sdcard, the pruned group, -o -type f -iname with the escaped *abc*, then -print; -iname
        // ignores case, and filesOnly false drops -type f.
        String typeFilter = (filesOnly) ? "-type f" : "";
        // $BUSYBOX is set as a shell environment variable by the builder, so this line only runs
        // in a shell built with addEnvironment. The query is quoted between asterisks, so
        // "abc" matches any name that contains abc.
        return "$BUSYBOX find " + ShellUtils.escape(prefix) + " \\( " + filter.toString() + " \\) " + "-prune -o " + typeFilter + " -iname " + ShellUtils.escape("*" + query + "*") + " -print";
    }

    @SuppressWarnings("unchecked")
    private List<HybridFile> searchFiles(SearchParams searchParams) {

        // Make a list for the results
        List<HybridFile> results = new ArrayList<HybridFile>();
        // Root is used only when the user asked for it and the device is rooted; a root request on
        // an unrooted device falls back to the public paths.
        boolean root = (searchParams.rootSearch & this.sdmContext.isRooted());

        // Initialize phase
        RootShellBuilder rootShellBuilder = new RootShellBuilder();
        rootShellBuilder.setRoot(root);
        // BUSYBOX is added before build so the find and grep command strings can expand it.
        rootShellBuilder.addEnvironment("BUSYBOX", this.sdmContext.getBusyboxPath());
        this.shell = rootShellBuilder.build();
        try {
            this.shell.open();

            // Paths reported by find
            List<String> foundFiles = new ArrayList<String>();
            ResultsCollector resultsCollector = new ResultsCollector(this,
                    foundFiles);

            // SEARCH

            if (root) {
                // Root searches queue one find from /; otherwise one find is queued per public
                // path, all sharing the collector given foundFiles.
                this.shell.addCommand(new Command(new String[] {SearcherWorker.buildFindCommand("/",
                        searchParams.query, searchParams.filesOnly) }, 0,
                        resultsCollector));
            } else {
                List<File> roots = this.sdmContext
                        .loadFilesystemManager(false).getPublicPaths();
                for (File r : roots)
                    this.shell.addCommand(new Command(new String[] {SearcherWorker.buildFindCommand(r
                            .getAbsolutePath(), searchParams.query,
                            searchParams.filesOnly) }, 0, resultsCollector));

            }
            // Blocks until all queued commands finish, so foundFiles is complete before filtering.
            this.shell.waitForIdle();
            // Filter down the list if needed, if not go the the next part!
            List<String> filteredFiles = new ArrayList<String>();
            boolean useFiltered = false;
            // A null or empty contains skips this pass. Each found path gets its own grep -l
            // command, which prints the path only when the file contains the text; paths leave
            // foundFiles as they are queued.
            if ((searchParams.contains != null) && (!searchParams.contains.isEmpty())) {
                ResultsAppender resultsAppender = new ResultsAppender(this,
                        filteredFiles);
                setProgressTitle("Grep...");
                for (Iterator<String> filesIterator = foundFiles.iterator(); filesIterator
                        .hasNext(); ) {
                    String file = filesIterator.next();
                    filesIterator.remove();
                    this.shell.addCommand(new String[] {
                            "$BUSYBOX grep -l " + ShellUtils.escape(searchParams.contains) + " "
                                    + ShellUtils.escape(file) }, 0, resultsAppender);
                }
                this.shell.waitForIdle();
                useFiltered = true;
            }

            setProgressText(R.string.working);
            Logger.debug("SDM:Searcher:Worker",
                    "Now going to read filtered files");

            // Got some things to find? Analyze!
            if (!this.canceled) {
                Iterator<String> filteredIt = null;
                int size = 0;
                // Uses the grep output when the filter ran, so a grep pass with no matches gives
                // no results rather than all found files.
                if (useFiltered) {
                    filteredIt = filteredFiles.iterator();
                    size = filteredFiles.size();
                } else {
                    filteredIt = foundFiles.iterator();
                    size = foundFiles.size();
                }
                this.fileReader = new ReaderStreamer(this.sdmContext, root);
                setProgressCount(0, size);
                // Entries are removed as they are processed and the cancel flag is checked per
                // path; a cancel during the loop returns an empty list rather than partial
                // results.
                while (filteredIt.hasNext() && !this.canceled) {
                    File filterfile = new File(filteredIt.next());
                    filteredIt.remove();
                    setProgressDetail(filterfile.getAbsolutePath());
                    Logger.debug("SDM:Searcher:Worker",
                            size + " of " + foundFiles.size());
                    results.addAll(this.fileReader.searchFile(filterfile, 0));
                    incrementProgress();
                }
                if (this.canceled) {
                    return new ArrayList<HybridFile>();
                }
                // Paths excluded with the SEARCHER tag, such as those added from the fragment's
                // exclude action, are removed last.
                HybridFileUtils.removeExcluded(results, this.sdmContext.getExcludesManager().getExcludes(ExcludeTag.SEARCHER));
            } else {
                // When canceled before reading, the still empty list is returned and the
                // files-found title is skipped.
                return results;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } finally {
            // Both shells are closed and their fields nulled, so a later onCancel finds nothing to
            // kill.
            if (this.shell != null) {
                this.shell.close();
                this.shell = null;
            }
            if (this.fileReader != null) {
                this.fileReader.closeShell();
                this.fileReader = null;
            }
        }
        setProgressTitle(R.string.files_found, new Object[]{results.size()});
        return results;
    }

    @Override
    public final void build() {
        isDeployed();
        // Returns early on a pending cancel; with no searchParams set, no search runs and results
        // stay as they were.
        if (cancelIfRequested()) return;
        setProgressText(R.string.progress_searching);
        if (searchParams != null) results.addAll(searchFiles(searchParams));
        cancelIfRequested();
    }

    @Override
    public final void onCancel() {
        // Kills the find and grep shell only while it runs and cancels the reader only while its
        // shell is open, then calls the base onCancel.
        if (this.shell != null && this.shell.isRunning()) {
            this.shell.kill();
        }
        if ((this.fileReader != null) && (this.fileReader.shellOpen)) {
            this.fileReader.cancelAll();
        }
        super.onCancel();
    }
}
