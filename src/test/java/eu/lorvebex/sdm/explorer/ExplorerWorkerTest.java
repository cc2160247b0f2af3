/*
 * Checks ExplorerWorker against a small tree that is rebuilt under the test storage before each
 * test: two files, a subfolder holding one file, and a symbolic link to that subfolder. Each test
 * writes its preferences through the shared SDMContext, then lists folders through the list
 * helper. That helper points currentDir at a folder, runs runBuild and collects the names of the
 * resulting ExplorerObjects in the order given. The cache test calls the helper several times on
 * one worker, so its later listing of the tree comes from state that the worker keeps between
 * builds.
 */
package eu.lorvebex.sdm.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the explorer's listing rests on, through ExplorerWorker on the device's busybox:
 * the sort setting, the remember-path setting and the listing cache after a delete.
 */
public class ExplorerWorkerTest extends AppTest {
    private SDMContext sdmContext;
    private File tree;

    @Before
    public void makeTree() throws Exception {
        sdmContext = SDMContext.getInstance(RuntimeEnvironment.getApplication());
        tree = new File(STORAGE, "tree").getAbsoluteFile();
        file("tree/a.txt", 10);
        file("tree/B.bin", 2000);
        file("tree/dir/inner.txt", 5);
        // The link gives the top level four entries, and the expected lists show it by its own
        // name next to dir, with inner.txt absent.
        Files.createSymbolicLink(new File(tree, "link").toPath(), new File(tree, "dir").toPath());
    }

    @Test
    public void sortSettingOrdersTheListing() throws Exception {
        // Alphabetical here ignores case: a.txt sorts before B.bin, although in plain code-point
        // order B (66) comes before a (97).
        sdmContext.getPreferences().edit().putString("explorer.sortmode", "Alphabetical").commit();
        assertEquals(Arrays.asList("a.txt", "B.bin", "dir", "link"), list(new ExplorerWorker(sdmContext), tree));
        sdmContext.getPreferences().edit().putString("explorer.sortmode", "Linux").commit();
        List<String> found = new ArrayList<>();
        // With mindepth 1 and maxdepth 1, find prints each direct child of tree as a full path,
        // one per line, and leaves out tree itself; only the last name part is kept, so the result
        // compares with the worker's names.
        for (String path : ExplorerTest.exec("find", tree.getPath(), "-mindepth", "1", "-maxdepth", "1").split("\n")) {
            found.add(new File(path).getName());
        }
        assertEquals(found, list(new ExplorerWorker(sdmContext), tree)); // the order find gives
    }

    @Test
    public void savedPathIsIgnoredWhileRememberPathIsOff() {
        // The saved path names tree with a trailing slash; with rememberPath false, the new worker
        // has to start at the external storage directory instead.
        sdmContext.getPreferences().edit().putString("explorer.savedPath", tree.getPath() + "/").putBoolean("explorer.rememberPath", false).commit();
        assertEquals(Environment.getExternalStorageDirectory(), new ExplorerWorker(sdmContext).currentDir);
    }

    @Test
    public void deletedItemsLeaveTheCachedListingOfTheirFolder() throws Exception {
        ExplorerWorker worker = new ExplorerWorker(sdmContext);
        // The first build fills the worker's results with the tree's entries, and a.txt is then
        // picked from them.
        list(worker, tree);
        ExplorerObject a = null;
        for (Object item : worker.getResults()) {
            if (((ExplorerObject) item).file.getName().equals("a.txt")) a = (ExplorerObject) item;
        }
        worker.deleteObjects(Collections.singletonList(a));
        assertFalse(a.file.exists());
        // Moving into dir means the following call on the same worker returns to tree rather than
        // rebuilding the folder it is already in.
        list(worker, new File(tree, "dir"));
        // Back within the cache's lifetime: the cached listing is shown, without a.txt.
        List<String> names = list(worker, tree);
        // The names are sorted because only which names are present is checked here, not the order
        // set by the sort mode.
        Collections.sort(names);
        assertEquals(Arrays.asList("B.bin", "dir", "link"), names);
    }

    private static List<String> list(ExplorerWorker worker, File directory) {
        // currentDir is assigned directly before runBuild, so each build lists exactly the folder
        // given.
        worker.currentDir = directory;
        worker.runBuild();
        List<String> names = new ArrayList<>();
        for (Object item : worker.getResults()) names.add(((ExplorerObject) item).file.getName());
        return names;
    }
}
