/*
 * Drives the biggest-files tool on a small tree: open writes files under tree and one large file
 * outside it, points the search-path setting at tree and opens the tool, and each test then scans
 * and walks the result. Rows are read as shown texts and checked against sizes that add each
 * folder's own length to its files, formatted the way the screen formats them. Navigation goes
 * through item taps, the browser bar's up button, back presses and a long-press that hands over to
 * the explorer, and a rescan made while deep in the tree returns to the scanned folder.
 */
package eu.lorvebex.sdm.biggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.explorer.ExplorerFragment;
import eu.lorvebex.sdm.ui.BrowserBar;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Biggest files from the app's start: the sized tree under the search-path setting, going in and
 * up, and the long-press into the explorer.
 */
public class BiggestTest extends AppTest {
    /**
     * Root of the tree that the search path points at; every expected path is built from it.
     */
    private static final File TREE = new File(STORAGE, "tree");

    private BiggestFragment open() throws Exception {
        file("tree/Videos/a.mp4", 300_000);
        file("tree/Videos/Old/b.mp4", 200_000);
        file("tree/Music/c.mp3", 250_000);
        file("tree/notes.txt", 1_000);
        // other/huge.bin lies outside the search path, so its absence from the rows shows the scan
        // keeps to that folder.
        file("other/huge.bin", 900_000);
        start();
        // commit writes the setting before the tool opens, so the first scan already starts at
        // TREE.
        SDMContext.getInstance(activity).getPreferences().edit().putString("biggest.searchpath", TREE.getAbsolutePath()).commit();
        openTool(R.string.navigation_label_biggest);
        return (BiggestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static long dir(String path) {
        // A folder's own length is counted in its size, which is why the expected sizes add it to
        // the sizes of the files inside.
        return new File(TREE, path).length();
    }

    /** Name, size and child count of each row, as shown. */
    private List<String> rows(BiggestFragment fragment) {
        return texts(fragment.listView);
    }

    private String size(long bytes) {
        return Formatter.formatFileSize(activity, bytes);
    }

    private BrowserBar bar() {
        return (BrowserBar) activity.findViewById(R.id.browserbar);
    }

    @Test
    public void scanSizesTheTreeUnderTheSearchPathThenGoesInUpAndIntoTheExplorer() throws Exception {
        BiggestFragment fragment = open();
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        snapshot("biggest-scan");
        // Videos holds its own length, a.mp4 (300000), Old's own length and b.mp4 (200000), which
        // is 500000 bytes plus the two folder lengths.
        long videos = dir("Videos") + 300_000 + dir("Videos/Old") + 200_000;
        // Rows are ordered by size, so Videos (above 500000) comes before Music (above 250000) and
        // notes.txt (1000); folder rows also show their number of direct items.
        assertEquals(Arrays.asList("Videos", size(videos), activity.getString(R.string.x_items, 2),
                "Music", size(dir("Music") + 250_000), activity.getString(R.string.x_items, 1),
                "notes.txt", size(1_000)), rows(fragment));
        assertEquals(TREE, bar().getCurrentDirectory());

        fragment.listView.performItemClick(null, 0, 0);
        idle();
        snapshot("biggest-videos");
        assertEquals(Arrays.asList("a.mp4", size(300_000), "Old", size(dir("Videos/Old") + 200_000),
                activity.getString(R.string.x_items, 1)), rows(fragment));
        assertEquals(new File(TREE, "Videos"), bar().getCurrentDirectory());
        // Crumbs above the scanned folder are off.
        List<String> enabled = new ArrayList<>();
        ViewGroup crumbs = (ViewGroup) bar().findViewById(R.id.ll_path);
        for (int i = 0; i < crumbs.getChildCount(); i++) {
            if (crumbs.getChildAt(i).isEnabled()) enabled.add(texts(crumbs.getChildAt(i)).get(0));
        }
        // Only tree/ and Videos/ stay enabled, so the bar cannot lead above the scanned folder.
        assertEquals(Arrays.asList("tree/", "Videos/"), enabled);

        bar().findViewById(R.id.ib_dirup).performClick();
        idle();
        assertEquals("Videos", rows(fragment).get(0));
        assertEquals(TREE, bar().getCurrentDirectory());
        // At the scanned folder the up button is hidden, as there is nowhere higher to go.
        assertEquals(View.INVISIBLE, bar().findViewById(R.id.ib_dirup).getVisibility());

        // A long-press on Music opens the explorer, which lists the scanned folder with Music and
        // notes.txt in it.
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, 1, 1);
        idle();
        snapshot("biggest-explorer");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ExplorerFragment);
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("tree/") && shown.contains("Music") && shown.contains("notes.txt"));
    }

    @Test
    public void backGoesUpToTheScannedFolderAndARescanStartsThereWithNewSizes() throws Exception {
        BiggestFragment fragment = open();
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        fragment.listView.performItemClick(null, 0, 0);
        idle();
        // Position 1 inside Videos is Old, which holds only b.mp4.
        fragment.listView.performItemClick(null, 1, 1);
        idle();
        assertEquals(Arrays.asList("b.mp4", size(200_000)), rows(fragment));

        activity.onBackPressed();
        idle();
        assertEquals("a.mp4", rows(fragment).get(0));
        activity.onBackPressed();
        idle();
        assertEquals(TREE, bar().getCurrentDirectory());
        // Once back at the scanned folder, the fragment no longer reports itself as ready.
        assertFalse(fragment.isReady());
        // A path outside the scanned tree is refused.
        assertFalse(fragment.canNavigate(STORAGE));

        fragment.listView.performItemClick(null, 1, 1);
        idle();
        new File(TREE, "Videos/a.mp4").delete();
        // After these changes Music holds 250000 plus 400000 bytes, while Videos keeps only Old,
        // so Music moves to the top.
        file("tree/Music/d.mp3", 400_000);
        // Each row's share bar is marked as not yet redrawn, so the check after the rescan sees
        // only fresh redraws.
        for (int i = 0; i < fragment.listView.getChildCount(); i++) shadowOf((View) fragment.listView.getChildAt(i).findViewById(R.id.pbg_background)).clearWasInvalidated();
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        // The rescan was started from inside Music but still lands on the scanned folder.
        assertEquals(TREE, bar().getCurrentDirectory());
        // Each row's share bar is drawn again with its new share.
        for (int i = 0; i < fragment.listView.getChildCount(); i++) assertTrue(shadowOf((View) fragment.listView.getChildAt(i).findViewById(R.id.pbg_background)).wasInvalidated());
        assertEquals(Arrays.asList("Music", size(dir("Music") + 650_000), activity.getString(R.string.x_items, 2),
                "Videos", size(dir("Videos") + dir("Videos/Old") + 200_000), activity.getString(R.string.x_items, 1),
                "notes.txt", size(1_000)), rows(fragment));
    }
}
