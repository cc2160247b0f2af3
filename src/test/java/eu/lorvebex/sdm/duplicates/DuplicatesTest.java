/*
 * Runs the duplicates tool through its screen. tree writes a fixed set of files under STORAGE,
 * open starts the app and shows the tool's fragment, and scan also presses go. The tests inspect
 * the adapter, the list's checked positions, dialogs, toasts and the options menu.
 * DuplicatesRulesTest reuses the static helpers and the A and B contents. The tests run unlicensed
 * and expect cleaning, opening and previews to be refused or hidden.
 */
package eu.lorvebex.sdm.duplicates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The duplicates tool from the drawer: three copies of one file, two of another and unique files
 * of the same sizes.
 */
public class DuplicatesTest extends AppTest {
    /**
     * A appears in three files and B in two. The unique files have the same lengths, 10 and 20
     * bytes, so grouping must compare content and not size alone.
     */
    static final String A = "aaaaaaaaaa";
    static final String B = "bbbbbbbbbbbbbbbbbbbb";
    private DuplicatesFragment fragment;

    /**
     * Creates the parent dirs and writes content's bytes. An empty string gives an empty file.
     */
    static File write(String path, String content) throws IOException {
        File file = new File(STORAGE, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }

    static void tree() throws IOException {
        write("a/one.txt", A);
        write("b/one.txt", A);
        write("c/d/one.txt", A);
        write("a/two.bin", B);
        write("b/e/two.bin", B);
        write("a/u1", "cccccccccc");
        write("b/u2", "dddddddddd");
        write("c/u3", "eeeeeeeeeeeeeeeeeeee");
    }

    /** Paths of the clones, relative to the storage, sorted. */
    static TreeSet<String> paths(Iterable<?> clones) {
        TreeSet<String> out = new TreeSet<>();
        // Cuts STORAGE's absolute path plus one separator: STORAGE/b/e/two.bin gives b/e/two.bin.
        // The TreeSet sorts the paths and merges repeats.
        for (Object clone : clones) out.add(((Clone) clone).file.getAbsolutePath().substring(STORAGE.getAbsolutePath().length() + 1));
        return out;
    }

    static TreeSet<String> set(String... paths) {
        return new TreeSet<>(Arrays.asList(paths));
    }

    /** Starts the app on the tree and opens the tool from the drawer. */
    private void open() throws Exception {
        tree();
        start();
        openTool(R.string.navigation_label_duplicates);
        fragment = (DuplicatesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts the app, opens the tool and presses its go button. */
    private void scan() throws Exception {
        open();
        fragment.getView().findViewById(R.id.tv_init_layout_go).performClick();
        idle();
    }

    private int row(String path) {
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            // Matches by File equality with STORAGE plus path and fails, instead of returning -1,
            // when no row matches.
            if (((Clone) fragment.adapter.getItem(i)).file.equals(new File(STORAGE, path))) return i;
        }
        throw new AssertionError("no row " + path);
    }

    private TreeSet<String> checked() {
        TreeSet<String> out = new TreeSet<>();
        SparseBooleanArray positions = fragment.listView.getCheckedItemPositions();
        for (int i = 0; i < positions.size(); i++) {
            // Checked positions can keep entries whose value is false, so only true entries count.
            if (positions.valueAt(i)) out.addAll(paths(List.of(fragment.adapter.getItem(positions.keyAt(i)))));
        }
        return out;
    }

    /** Taps a visible item of the open action mode's menu. */
    private void cab(int id) throws Exception {
        Field field = android.support.v7.view.ActionMode.class.getDeclaredField("mode");
        field.setAccessible(true);
        android.view.ActionMode mode = (android.view.ActionMode) field.get(fragment.actionMode);
        MenuItem item = mode.getMenu().findItem(id);
        assertTrue(item.isVisible());
        // Fails if the item is hidden, then clicks it through performIdentifierAction, so the
        // menu's own dispatch reaches the fragment.
        mode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static List<String> latestDialog() {
        // Reads the latest dialog's texts before dismissing it, so the next check starts without
        // that dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = texts(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return texts;
    }

    @Test
    public void scanFindsTheTwoGroupsAndLeavesUniqueFilesOut() throws Exception {
        open();
        // Before any scan, the unlicensed state shows in the progress title and in a notice, and
        // autoselection stays hidden until results exist.
        assertEquals(activity.getString(R.string.requires_pro), fragment.getWorker().progress.title);
        assertTrue(texts(fragment.getView()).contains(activity.getString(R.string.cleaning_only_in_pro)));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_autoselection).isVisible());
        fragment.getView().findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_autoselection).isVisible());
        snapshot("duplicates-scan");
        // The unique files share sizes with the groups but are left out, leaving 5 rows.
        assertEquals(set("a/one.txt", "a/two.bin", "b/e/two.bin", "b/one.txt", "c/d/one.txt"), paths(fragment.adapter.items));
        assertTrue(texts(fragment.getView()).contains(activity.getString(R.string.duplicates_scan_summary, 3, 2)));
        // The removable copies only: 2 of 10 B and 1 of 20 B.
        assertEquals("40 B in 3 items", fragment.getWorker().progress.title);
        // Previews are for licensed use only, whatever their setting says.
        assertTrue(fragment.sdmContext.getPreferences().getBoolean("duplicates.previews.enabled", true));
        // Each visible row hides its preview even though the preference is true.
        for (int i = 0; i < fragment.listView.getChildCount(); i++) {
            assertEquals(android.view.View.GONE, fragment.listView.getChildAt(i).findViewById(R.id.preview).getVisibility());
        }
    }

    @Test
    public void filterAndAutoselectionNeverSelectEveryCopy() throws Exception {
        scan();
        // The filter ignores case, so "/C/D" matches c/d/one.txt only.
        fragment.searchField.setText("/C/D");
        idle();
        assertEquals(set("c/d/one.txt"), paths(fragment.adapter.items));
        int x = fragment.searchField.getWidth() - 1;
        // An ACTION_UP at the field's right edge (width - 1, y 1) is expected to empty the field
        // and bring back all 5 rows.
        fragment.searchField.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 1, 0));
        idle();
        assertEquals("", fragment.searchField.getText().toString());
        assertEquals(5, fragment.adapter.getCount());

        // Stored mode 4 preselects the shortest-path button. Choosing longest path with the
        // default box ticked saves mode 3, which checks a/one.txt, b/one.txt and a/two.bin and
        // leaves the longest path of each group unchecked.
        fragment.sdmContext.getPreferences().edit().putInt("duplicates.autoselection.mode", 4).commit();
        shadowOf(activity).clickMenuItem(R.id.menu_autoselection);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.autoselection_shortestpath)).isChecked());
        dialog.findViewById(R.id.autoselection_longestpath).performClick();
        dialog.findViewById(R.id.cb_default).performClick();
        ((android.app.AlertDialog) dialog).getButton(-1).performClick();
        idle();
        snapshot("duplicates-autoselection");
        assertEquals(3, fragment.sdmContext.getPreferences().getInt("duplicates.autoselection.mode", 0));
        assertEquals(set("a/one.txt", "a/two.bin", "b/one.txt"), checked());

        // Checking c/d/one.txt would select every A copy, so the check is refused with a toast and
        // the selection stays the same.
        fragment.listView.setItemChecked(row("c/d/one.txt"), true);
        idle();
        assertEquals(set("a/one.txt", "a/two.bin", "b/one.txt"), checked());
        assertEquals(activity.getString(R.string.sdmduplicates_one_unselected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksForProUnlicensedAndDeletesNothing() throws Exception {
        scan();
        // Confirming the dialog with the stored mode checks 3 rows, one fewer than the copies in
        // each group.
        shadowOf(activity).clickMenuItem(R.id.menu_autoselection);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        idle();
        assertEquals(3, checked().size());
        // Delete is refused with a buy-pro dialog, both from the action mode and from a row tap.
        // All five files and rows remain.
        cab(R.id.cab_delete);
        snapshot("duplicates-delete");
        assertTrue(latestDialog().contains(activity.getString(R.string.buy_pro_question)));
        fragment.listView.performItemClick(fragment.listView.getChildAt(0), 0, 0);
        idle();
        assertTrue(latestDialog().contains(activity.getString(R.string.buy_pro_question)));
        for (String path : set("a/one.txt", "a/two.bin", "b/e/two.bin", "b/one.txt", "c/d/one.txt")) {
            assertTrue(path, new File(STORAGE, path).exists());
        }
        assertEquals(5, fragment.adapter.getCount());
    }

    @Test
    public void actionModeShowsInfoExcludesAndAsksForProToOpen() throws Exception {
        scan();
        fragment.listView.setItemChecked(row("a/two.bin"), true);
        idle();
        cab(R.id.cab_info);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // The expected checksum is the MD5 of B's bytes written as 32 uppercase hex digits with
        // leading zeros. It is shown after the md5_checksum label and a colon.
        String hash = String.format("%032X", new BigInteger(1, md5.digest(B.getBytes())));
        List<String> info = latestDialog();
        assertTrue(info.toString(), info.contains(activity.getString(R.string.md5_checksum) + ":" + hash));
        assertTrue(info.toString(), info.contains(new File(STORAGE, "a/two.bin").getAbsolutePath()));

        // The row is checked again before each action, so that a mode with that selection is open.
        fragment.listView.setItemChecked(row("a/two.bin"), true);
        idle();
        cab(R.id.cab_open);
        assertTrue(latestDialog().contains(activity.getString(R.string.buy_pro_question)));

        fragment.listView.setItemChecked(row("a/two.bin"), true);
        idle();
        // After a/two.bin is excluded and the tree is scanned again, the whole B group disappears,
        // since its remaining copy has no twin left.
        cab(R.id.cab_exclude);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        snapshot("duplicates-excluded");
        assertEquals(set("a/one.txt", "b/one.txt", "c/d/one.txt"), paths(fragment.adapter.items));
    }
}
