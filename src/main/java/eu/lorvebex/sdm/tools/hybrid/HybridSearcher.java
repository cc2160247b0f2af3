/*
 * Collects a set of paths and stats them through busybox shell commands, optionally as root,
 * turning the output into HybridFile entries. Callers add paths first and then call one of the
 * list or search methods. Each of these builds one find-and-stat command per path and runs the
 * commands in shell batches. A SearchResultHandler parses every output line into the results list
 * or the listener, whichever the constructor set. cancel can be called from another thread to stop
 * between commands and destroy the current batch's shell.
 */
package eu.lorvebex.sdm.tools.hybrid;

import android.util.Log;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;

public class HybridSearcher {
    private final static String TAG = HybridSearcher.class.getCanonicalName();
    /**
     * Set only when no listener is given, otherwise null; with a listener the search methods
     * return null and files reach only the listener.
     */
    final List results;
    final HybridFileListener listener;
    private SDMContext app;
    /**
     * A hash set, so a duplicate path is searched once and iteration order is not insertion order.
     */
    private HashSet<String> paths = new HashSet<>();
    /**
     * Holds the shell of the batch currently running, so that cancel can destroy it.
     */
    private StaticShell runner;
    public volatile boolean running = false;
    /**
     * Set by cancel and checked before each command is added, so cancellation takes effect between
     * commands.
     */
    private volatile boolean cancelled = false;
    public boolean verbose = false;

    public HybridSearcher(SDMContext app) {
        this(app, null);
    }

    public HybridSearcher(SDMContext app, HybridFileListener listener) {
        this.app = app;
        this.listener = listener;
        if (listener == null) {
            this.results = new ArrayList<>();
        } else {
            this.results = null;
        }
    }

    /**
     * Build a find command for a single file.
     */
    public static String buildFindCommand(File target, String[] excludedPaths, final int maxDepth, final boolean followLinks) {
        // Exclusions become a pruned group, so find skips those subtrees before printing; for
        // example, {a, b} gives \( -path a -o -path b \) -prune -o, with the paths inserted as
        // given.
        final StringBuilder excludes = new StringBuilder();
        if (excludedPaths != null) {
            excludes.append("\\( ");
            for (int i = 0; i < excludedPaths.length; i++) {
                excludes.append(" -path " + excludedPaths[i] + " ");
                if (i < excludedPaths.length - 1) excludes.append("-o");
            }
            excludes.append(" \\) -prune -o ");
        }
        StringBuilder findFlags = new StringBuilder();
        // Depth -1 means no limit. With depth 0 only the target itself is printed, because
        // mindepth is added only for a nonzero depth. With depth 1 the target's direct children
        // are printed but not the target.
        if (maxDepth != -1) findFlags.append(" -maxdepth " + maxDepth + " ");
        if (maxDepth != 0) findFlags.append(" -mindepth 1 ");
        if (followLinks) findFlags.append(" -follow ");
        // The test -e guard skips find for a missing target. find prints NUL-separated names,
        // which xargs -0 splits, and stat prints one colon-separated line of eleven fields per
        // file for parseFile and parseFileExtended to read back.
        String command =
                "$BUSYBOX test -e " + ShellUtils.escape(target.getAbsolutePath()) + " && " +
                        "$BUSYBOX find " + ShellUtils.escape(target.getAbsolutePath()) + " " +
                        excludes.toString() + findFlags +
                        " -print0" +
                        " | " +
                        "$BUSYBOX xargs -0 $BUSYBOX stat -c \"%a:%F:%d:%i:%u:%g:%s:%B:%b:%Y:%N\" ";
        return command;
    }

    /**
     * Synchronized, so one search runs per instance at a time; cancel is not synchronized and can
     * interrupt a running search. The shared results list is cleared at the start and returned, or
     * null is returned when a listener is used.
     */
    private synchronized List<HybridFile> runSearch(boolean asRoot, final int maxDepth, final boolean followLinks, String[] excluded) throws IOException {
        running = true;
        cancelled = false;
        if (results != null) results.clear();
        if (verbose) for (String path : paths) Log.d(TAG, path);
        // One builder is reused across batches; its commands are cleared after each batch is built
        // and executed.
        StaticShellBuilder builder = new StaticShellBuilder();
        builder.setRoot(asRoot);
        builder.setKillAsRoot(verbose);
        builder.addEnvironment("BUSYBOX", app.getBusyboxPath());
        // One handler serves every batch and writes into this searcher's results or listener.
        builder.setOutputListener(new SearchResultHandler(this, maxDepth));

        int counter = 0;
        int processed = 0;
        for (String path : paths) {
            if (cancelled) break;
            // We run a command for every path we to have to search.
            File target = new File(path);
            String command = buildFindCommand(target, excluded, maxDepth, followLinks);
            builder.addCommand(command);
            counter++;
            processed++;
            // Commands run in batches. A batch executes once it holds 501 commands or the last
            // path has been added; for example, 1200 paths give batches of 501, 501 and 198.
            if (counter > 500 || processed == paths.size()) {
                // runner is replaced for each batch, so cancel reaches the latest shell.
                runner = builder.build();
                runner.execute();
                builder.clearCommands();
                counter = 0;
            }
        }
        // A cancelled search returns an emptied list rather than partial results.
        if (cancelled) {
            if (results != null) results.clear();
            return results;
        }
        running = false;
        return results;
    }

    public final List<HybridFile> listChildren(boolean root) throws IOException {
        // Root is used only when it is requested and the device is rooted; depth 1 lists the
        // direct children of every added path.
        return runSearch(root && app.isRooted(), 1, false, null);
    }

    public final List<HybridFile> searchRecursive(boolean root, boolean followlinks, String[] excludePaths) throws IOException {
        // Unlimited depth with optional exclusions; mindepth 1 keeps the start paths themselves
        // out of the output.
        return runSearch(root && app.isRooted(), -1, followlinks, excludePaths);
    }

    public final void cancel() {
        cancelled = true;
        // Destroys only the executor of the current batch's shell; no further batch starts,
        // because the loop checks the flag.
        if (running && runner != null) {
            if (runner.isRunning()) {
                runner.executor.destroy();
            }
        }
    }

    /**
     * Returns null when the line does not match the eleven-group pattern or parsing throws, so
     * callers can try parseFileExtended next.
     */
    public static HybridFile parseFile(String line) {
        final Matcher matcher = HybridFile.regularPattern.matcher(line);
        if (matcher.matches()) {
            try {
                return HybridFile.parse(
                        matcher.group(1), matcher.group(2), matcher.group(3),
                        matcher.group(4), matcher.group(5), matcher.group(6),
                        matcher.group(7), matcher.group(8), matcher.group(9),
                        matcher.group(10), matcher.group(11));
            } catch (Exception e) {
                Log.w(TAG, "Could not parse: " + line);
            }
        }
        return null;
    }

    /**
     * The fallback for lines the regular pattern rejects. It passes twelve groups to parse and
     * also returns null on a mismatch or failure.
     */
    public static HybridFile parseFileExtended(String line) {
        final Matcher matcher = HybridFile.symlinkPattern.matcher(line);
        if (matcher.matches()) {
            try {
                return HybridFile.parse(
                        matcher.group(1), matcher.group(2), matcher.group(3),
                        matcher.group(4), matcher.group(5), matcher.group(6),
                        matcher.group(7), matcher.group(8), matcher.group(9),
                        matcher.group(10), matcher.group(11), matcher.group(12));
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "Could not parse: " + line);
            }
        }
        return null;
    }

    public final void addPaths(List<File> files) {
        for (File file : files) {
            addPath(file.getAbsolutePath());
        }
    }

    public final boolean addFile(File file) {
        return this.addPath(file.getAbsolutePath());
    }

    /**
     * Returns true only when the path was not already present. Existence is not checked here; the
     * command's test -e handles that.
     */
    public final boolean addPath(String path) {
        if (!this.paths.contains(path))
            return this.paths.add(path);
        return false;
    }

    public final List<HybridFile> listSelf(boolean root) throws IOException {
        // Depth 0 stats only each added path itself, without children.
        return runSearch(root && app.isRooted(), 0, false, null);
    }

    public final List<HybridFile> listRecursive(boolean followlinks) throws IOException {
        // Never runs as root, whatever the device state; lists everything below each path.
        return runSearch(false, -1, followlinks, null);
    }
}
