/*
 * Checks the duplicates worker below the UI. worker() starts the app and takes the service's
 * DuplicatesWorker, and scans and deletions run on a separate thread through inBackground. The
 * tests read clonesByHash, getResults, the counters and the files left under STORAGE. The
 * autoselection test needs no app: it builds Clone objects from parsed HybridFile fields and calls
 * Autoselection.autoselect with each mode number.
 */
package eu.lorvebex.sdm.duplicates;

import static eu.lorvebex.sdm.duplicates.DuplicatesTest.A;
import static eu.lorvebex.sdm.duplicates.DuplicatesTest.B;
import static eu.lorvebex.sdm.duplicates.DuplicatesTest.write;
import static eu.lorvebex.sdm.duplicates.DuplicatesTest.paths;
import static eu.lorvebex.sdm.duplicates.DuplicatesTest.set;
import static eu.lorvebex.sdm.duplicates.DuplicatesTest.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Formatter;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.scheduler.ActionTask;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** The worker's scan and delete rules and the autoselection modes. */
public class DuplicatesRulesTest extends AppTest {
    /**
     * Set by worker() and used by every helper after it, so worker() must run first.
     */
    private DuplicatesWorker worker;

    /** Starts the app (which sets up busybox) and takes the service's duplicates worker. */
    private DuplicatesWorker worker() {
        start();
        worker = (DuplicatesWorker) service.getWorker(DuplicatesWorker.class);
        return worker;
    }

    private void inBackground(Runnable work) throws InterruptedException {
        // The work runs on a new thread that is joined at once, so the test waits for it while it
        // stays off the test thread. idle runs afterwards.
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
        idle();
    }

    private List<Clone> group(String content) {
        for (Object group : worker.clonesByHash.values()) {
            List<Clone> clones = (List<Clone>) group;
            // Groups are told apart by the size of their first clone: A's group is 10 bytes and
            // B's is 20, so content.length() picks one. The copy keeps the test's list apart from
            // the worker's.
            if (clones.get(0).size == content.length()) return new ArrayList<>(clones);
        }
        throw new AssertionError("no group of size " + content.length());
    }

    private static TreeSet<String> existing(String... paths) {
        TreeSet<String> out = new TreeSet<>();
        // Only regular files count, so paths that were deleted or turned into a folder drop out.
        for (String path : paths) if (new File(STORAGE, path).isFile()) out.add(path);
        return out;
    }

    @Test
    public void scanDropsHardLinksSymlinksEmptyFilesAndroidDataExcludesAndKeepsToTheSearchPaths() throws Exception {
        tree();
        // The hard link shares a/one.txt's file, and exactly one of the two is expected in the
        // results.
        Files.createLink(new File(STORAGE, "c/hard.txt").toPath(), new File(STORAGE, "a/one.txt").toPath());
        Files.createSymbolicLink(new File(STORAGE, "c/link.txt").toPath(), new File(STORAGE, "b/one.txt").toPath());
        write("c/empty1", "");
        write("c/empty2", "");
        write("Android/data/x/one.txt", A);
        write("skip/one.txt", A);
        write("skip/two.bin", B);
        worker();
        // The exclude goes through the started worker's excludes manager and is tagged for
        // duplicates only.
        Exclude exclude = new Exclude("/skip/");
        exclude.addTag(ExcludeTag.DUPLICATES);
        worker.sdmContext.getExcludesManager().saveExclude(exclude);
        inBackground(worker::runBuild);
        TreeSet<String> found = paths(worker.getResults());
        // The symlink, the empty files, the Android/data copy and everything under /skip/ stay
        // out. That leaves 5 paths in 2 groups, with 3 removable copies: 2 of A and 1 of B.
        assertEquals(found.toString(), 5, found.size());
        assertTrue(found.toString(), found.contains("a/one.txt") != found.contains("c/hard.txt"));
        found.removeAll(set("a/one.txt", "c/hard.txt"));
        assertEquals(set("a/two.bin", "b/e/two.bin", "b/one.txt", "c/d/one.txt"), found);
        assertEquals(2, worker.getGroupCount());
        assertEquals(3, worker.duplicateCount);

        // With b and c/d as the only search paths, one A copy in each forms the only group, and
        // both B copies are missed (a/two.bin lies outside and b/e/two.bin would have no twin).
        FileUtils.saveStringList(worker.preferences, "duplicates.searchpaths",
                Arrays.asList(new File(STORAGE, "b").getAbsolutePath(), new File(STORAGE, "c/d").getAbsolutePath()));
        inBackground(worker::runBuild);
        assertEquals(set("b/one.txt", "c/d/one.txt"), paths(worker.getResults()));
    }

    @Test
    public void scheduledScanAndCleanLeavesOneCopyOfEach() throws Exception {
        tree();
        worker();
        ActionTask task = new DuplicatesTask();
        task.actions.add(new ActionTask.Action("duplicates.scan"));
        ActionTask.Action clean = new ActionTask.Action("duplicates.clean");
        // Mode 3 keeps the longest path of each group, c/d/one.txt and b/e/two.bin, and deletes
        // a/one.txt, b/one.txt and a/two.bin. That frees 2 × 10 + 20 = 40 bytes, the figure
        // expected in the progress title.
        clean.extras.putInt("duplicates.autoselection.mode", 3);
        task.actions.add(clean);
        inBackground(() -> worker.onActionTask(task));
        assertEquals(set("a/u1", "b/e/two.bin", "b/u2", "c/d/one.txt", "c/u3"),
                existing("a/one.txt", "b/one.txt", "c/d/one.txt", "a/two.bin", "b/e/two.bin", "a/u1", "b/u2", "c/u3"));
        assertTrue(worker.getResults().isEmpty());
        assertEquals(0, worker.getGroupCount());
        assertEquals(activity.getString(R.string.x_have_been_freed, Formatter.formatFileSize(activity, 40)), worker.progress.title);
    }

    @Test
    public void deleteSelectedDeletesACopyOnlyWhileAnotherStaysAndKeepsWhatItCannotDelete() throws Exception {
        tree();
        worker();
        inBackground(worker::runBuild);
        List<Clone> a = group(A);
        List<Clone> b = group(B);
        List<Clone> selection = new ArrayList<>(a);
        selection.add(b.get(0));
        // All three A copies are selected, yet every one survives, while the selected B copy goes
        // because its twin is not selected. The results then hold only group A.
        inBackground(() -> worker.deleteSelected(selection));
        for (Clone clone : a) assertTrue(clone.file.exists());
        assertFalse(b.get(0).file.exists());
        assertTrue(b.get(1).file.exists());
        assertEquals(paths(a), paths(worker.getResults()));

        // a(1) becomes a folder with content, which File.delete cannot remove and, unrooted,
        // nothing else tries.
        assertTrue(a.get(1).file.delete() && a.get(1).file.mkdir() && new File(a.get(1).file, "x").createNewFile());
        // Deleting a(1) and a(2): a(2) goes, while a(1) cannot be deleted and stays in the results
        // with a(0), leaving one group.
        inBackground(() -> worker.deleteSelected(a.subList(1, 3)));
        assertFalse(a.get(2).file.exists());
        assertEquals(paths(a.subList(0, 2)), paths(worker.getResults()));
        assertEquals(1, worker.getGroupCount());
    }

    private static Clone clone(String path, long modified, String hash) throws Exception {
        // Parses fixed field values plus path.hashCode(), the given modified value and the path
        // into a HybridFile, then pairs it with hash as the group key.
        HybridFile file = HybridFile.parse("644", "regular file", "1", String.valueOf(path.hashCode()), "1", "0", "10", "0", "8",
                String.valueOf(modified), path);
        return new Clone(file, hash);
    }

    @Test
    public void autoselectionKeepsTheChosenCopyOfEachGroup() throws Exception {
        List<Clone> clones = Arrays.asList(
                clone("/s/a", 200, "h1"), clone("/s/x/y/z/b", 300, "h1"), clone("/s/x/c", 100, "h1"), clone("/s/x/y/d", 400, "h1"),
                clone("/s/e", 100, "h2"), clone("/s/x/f", 200, "h2"));
        // Group h1 holds a (200), b (300, deepest path), c (100) and d (400). Group h2 holds e
        // (100) and f (200). Mode 1 keeps the newest of each group (d, f). Mode 2 keeps the oldest
        // (c, e). Mode 3 keeps the longest path (b, f). Mode 4 keeps the shortest path (a, e).
        assertEquals(set("s/a", "s/x/y/z/b", "s/x/c", "s/e"), names(Autoselection.autoselect(1, clones)));
        assertEquals(set("s/a", "s/x/y/z/b", "s/x/y/d", "s/x/f"), names(Autoselection.autoselect(2, clones)));
        assertEquals(set("s/a", "s/x/c", "s/x/y/d", "s/e"), names(Autoselection.autoselect(3, clones)));
        assertEquals(set("s/x/y/z/b", "s/x/c", "s/x/y/d", "s/x/f"), names(Autoselection.autoselect(4, clones)));
        // Mode 5 picks at random but still selects all but one copy per group: 3 of h1 and 1 of
        // h2. Mode 0 selects nothing, and autoselect leaves the input list at 6 items.
        List<Clone> random = Autoselection.autoselect(5, clones);
        assertEquals(4, random.size());
        assertEquals(1, random.stream().filter(c -> c.hash.equals("h2")).count());
        assertTrue(Autoselection.autoselect(0, clones).isEmpty());
        assertEquals(6, clones.size());
    }

    private static TreeSet<String> names(List<?> clones) {
        TreeSet<String> out = new TreeSet<>();
        // substring(1) drops the leading slash, since these paths sit under / and not under
        // STORAGE.
        for (Object clone : clones) out.add(((Clone) clone).file.getAbsolutePath().substring(1));
        return out;
    }
}
