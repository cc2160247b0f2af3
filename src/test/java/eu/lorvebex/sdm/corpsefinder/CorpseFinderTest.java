/*
 * Drives the leftover finder through the running app under Robolectric. makeDevice registers
 * packages with the shadow package manager and writes files under STORAGE, and scan opens the tool
 * and presses go. The tests then read the fragment's adapter through rows and act on it through
 * taps, long presses, the options menu and alert buttons. Each helper that starts work calls idle
 * before returning, so the assertions read finished results from the list and from disk.
 * makeDevice must run before scan, because the expected rows depend on which packages are
 * installed when the scan runs.
 */
package eu.lorvebex.sdm.corpsefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.dialogs.ShareListDialog;
import eu.lorvebex.sdm.excludes.ExcludeEditorDialog;
import eu.lorvebex.sdm.tools.storage.ClutterReportDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The leftover finder, from the app's start, on a storage tree that holds
 * the data of an installed and of a removed package side by side.
 */
public class CorpseFinderTest extends AppTest {
    /**
     * Relative paths below STORAGE. The kept pair belongs to an installed package and the gone
     * pair to a package that is never installed, so the scan is expected to report only the gone
     * pair: one row of type APPDATA and one of type OBB.
     */
    private static final String KEPT_DATA = "Android/data/com.example.kept";
    private static final String GONE_DATA = "Android/data/com.example.gone";
    private static final String KEPT_OBB = "Android/obb/com.example.kept";
    private static final String GONE_OBB = "Android/obb/com.example.gone";

    /** Installs com.example.kept and com.viber.voip; com.example.gone and Snapchat are removed. */
    private static void makeDevice() throws Exception {
        // Only these two packages are registered, so every other package name or folder on the
        // tree has no installed owner. The second install keeps its matching top-level media
        // folder out of the results, as the first test asserts.
        install("com.example.kept");
        install("com.viber.voip");
        // Each file gets its own size, from 100 to 700 bytes. No assertion reads these sizes.
        file(KEPT_DATA + "/files/keep.txt", 100);
        file(GONE_DATA + "/files/gone.txt", 200);
        file(KEPT_OBB + "/main.obb", 300);
        file(GONE_OBB + "/main.obb", 400);
        file("viber/media.jpg", 500);
        file("Snapchat/snap.jpg", 600);
        // This folder is not among the default results. It appears, marked as a keeper, only when
        // the preference corpsefinder.keepers.hide is false.
        file("WhatsApp/chat.db", 700);
    }

    /**
     * Fills both the PackageInfo and its ApplicationInfo with the package name before handing them
     * to the shadow package manager.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Checks the real file system under STORAGE rather than the list, so deletions are verified on
     * disk.
     */
    private static boolean exists(String path) {
        return new File(STORAGE, path).exists();
    }

    /** Starts the app, opens the leftover finder and scans with its go button. */
    private CorpseFinderFragment scan() {
        start();
        openTool(R.string.navigation_label_corpsefinder);
        // The fragment is looked up only after openTool has navigated, because the tool's fragment
        // is the one in content_frame.
        CorpseFinderFragment fragment = (CorpseFinderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The go button starts the scan, and idle lets it finish before the fragment is returned,
        // so callers can read rows at once.
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        return fragment;
    }

    /** The shown rows as "type:path below the storage". */
    private static List<String> rows(CorpseFinderFragment fragment) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            CorpseItem item = (CorpseItem) fragment.adapter.getItem(i);
            // Each row is the item type plus the main file's path relativized against the absolute
            // STORAGE path. For example, the obb leftover at STORAGE/Android/obb/com.example.gone
            // gives "OBB:Android/obb/com.example.gone". The list keeps the adapter's order, which
            // is why comparisons go through sorted.
            rows.add(item.type + ":" + STORAGE.toPath().toAbsolutePath().relativize(item.mainFile.file.toPath()));
        }
        return rows;
    }

    private static List<String> sorted(List<String> rows) {
        // Sorts in place and returns the same list, so assertions don't depend on the order in
        // which the scan emits rows.
        java.util.Collections.sort(rows);
        return rows;
    }

    private static int row(CorpseFinderFragment fragment, String row) {
        int index = rows(fragment).indexOf(row);
        // A missing row fails here with the full row list in the message, instead of handing -1 to
        // the caller.
        assertTrue(row + " in " + rows(fragment), index >= 0);
        return index;
    }

    /** Long-presses the row and returns the menu of the action mode it starts. */
    private static Menu longPress(CorpseFinderFragment fragment, String row) throws Exception {
        // Calls the list's long-click listener directly with a null view, so only the position
        // counts. fragment.actionMode is the support wrapper, and its private field mode holds the
        // framework ActionMode whose menu shows the items as the fragment set them up.
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, row(fragment, row), 0);
        Field field = android.support.v7.view.ActionMode.class.getDeclaredField("mode");
        field.setAccessible(true);
        return ((android.view.ActionMode) field.get(fragment.actionMode)).getMenu();
    }

    /** Long-presses the row and runs the action-mode item as the user would. */
    private void cab(CorpseFinderFragment fragment, String row, int action) throws Exception {
        MenuItem item = longPress(fragment, row).findItem(action);
        // The item must be visible, so a hidden action fails here instead of running. The click
        // then goes straight to the fragment's onActionItemClicked.
        assertTrue(item.isVisible());
        fragment.onActionItemClicked(fragment.actionMode, item);
        idle();
    }

    /** Answers the latest alert with the button and returns its texts. */
    private List<String> answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The texts are collected before the button is pressed, because an AlertDialog button
        // dismisses the dialog. idle then lets the work started by the answer finish.
        List<String> texts = texts(dialog.getWindow().getDecorView());
        dialog.getButton(button).performClick();
        idle();
        return texts;
    }

    @Test
    public void scanFindsOnlyTheRemovedPackagesLeftoversAndCleanAllDeletesThem() throws Exception {
        makeDevice();
        CorpseFinderFragment fragment = scan();
        snapshot("corpsefinder-scan");
        // The expected rows are the removed package's data and obb folders plus one top-level
        // folder. The installed package's folders and the other top-level folders stay out, and
        // the summary text counts the 3 rows.
        assertEquals(Arrays.asList("APPDATA:" + GONE_DATA, "APPDATA:Snapchat", "OBB:" + GONE_OBB), sorted(rows(fragment)));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("3 leftovers found"));

        // Clean all asks for confirmation first, and nothing is deleted until answer presses the
        // positive button.
        shadowOf(activity).clickMenuItem(R.id.menu_clean_all);
        idle();
        assertTrue(answer(AlertDialog.BUTTON_POSITIVE).contains(activity.getString(R.string.confirmation_clean_all)));
        assertEquals(Arrays.asList(), sorted(rows(fragment)));
        assertFalse(exists(GONE_DATA) || exists(GONE_OBB) || exists("Snapchat"));
        // Files whose owner is installed, or that are not leftovers, must survive clean all.
        assertTrue(exists(KEPT_DATA + "/files/keep.txt") && exists(KEPT_OBB + "/main.obb") && exists("viber/media.jpg") && exists("WhatsApp/chat.db"));

        // A fresh scan after cleaning finds nothing, which shows that the deletions happened on
        // disk and were not only removed from the list.
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        assertEquals(Arrays.asList(), sorted(rows(fragment)));
    }

    @Test
    public void rowTapDeletesThatRowAndDontShowAgainSkipsTheNextConfirmation() throws Exception {
        makeDevice();
        CorpseFinderFragment fragment = scan();
        // A plain tap on a row opens a confirmation for that row alone. Ticking its
        // don't-show-again box before confirming stores that choice.
        fragment.listView.performItemClick(null, row(fragment, "APPDATA:Snapchat"), 0);
        idle();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cb_dontshowagain)).setChecked(true);
        assertTrue(answer(AlertDialog.BUTTON_POSITIVE).contains(activity.getString(R.string.confirmation_clean_one, "Snapchat")));
        assertEquals(Arrays.asList("APPDATA:" + GONE_DATA, "OBB:" + GONE_OBB), sorted(rows(fragment)));
        assertFalse(exists("Snapchat"));

        // Kept for an identity check: if the second tap opened a new confirmation, the latest
        // dialog would be a different object.
        AlertDialog answered = ShadowAlertDialog.getLatestAlertDialog();
        fragment.listView.performItemClick(null, row(fragment, "OBB:" + GONE_OBB), 0);
        idle();
        assertTrue(answered == ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("APPDATA:" + GONE_DATA), sorted(rows(fragment)));
        assertFalse(exists(GONE_OBB));
        // Only the tapped rows are deleted. The removed package's data folder is still listed and
        // its file is still on disk.
        assertTrue(exists(GONE_DATA + "/files/gone.txt"));
    }

    @Test
    public void actionModeShowsTheFilesReportsAndExcludesARow() throws Exception {
        makeDevice();
        CorpseFinderFragment fragment = scan();
        // Info opens a ShareListDialog that lists the leftover's files by absolute path. It and
        // the report dialog are found by the tags the fragment manager holds them under.
        cab(fragment, "APPDATA:" + GONE_DATA, R.id.cab_info);
        ShareListDialog info = (ShareListDialog) activity.getSupportFragmentManager().findFragmentByTag(ShareListDialog.class.getCanonicalName());
        List<String> shown = texts(info.getDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(new File(STORAGE, GONE_DATA + "/files/gone.txt").getAbsolutePath()));
        info.getDialog().dismiss();

        cab(fragment, "APPDATA:" + GONE_DATA, R.id.cab_report);
        ClutterReportDialog report = (ClutterReportDialog) activity.getSupportFragmentManager().findFragmentByTag(ClutterReportDialog.class.getName());
        assertTrue(report.getDialog().isShowing());
        report.getDialog().dismiss();

        // Excluding opens the exclude editor. After the editor is confirmed and the tree is
        // scanned again, the row is gone while its files remain on disk.
        cab(fragment, "APPDATA:" + GONE_DATA, R.id.cab_exclude);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ExcludeEditorDialog.class.getName()) != null);
        answer(AlertDialog.BUTTON_POSITIVE);
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        assertEquals(Arrays.asList("APPDATA:Snapchat", "OBB:" + GONE_OBB), sorted(rows(fragment)));
        assertTrue(exists(GONE_DATA + "/files/gone.txt"));

        // On an OBB row the info and report items are hidden, so only the data leftover offers
        // them.
        Menu menu = longPress(fragment, "OBB:" + GONE_OBB);
        assertFalse(menu.findItem(R.id.cab_info).isVisible() || menu.findItem(R.id.cab_report).isVisible());
        // Back ends the action mode first: actionMode becomes null, no row stays checked and the
        // same fragment is still shown.
        activity.onBackPressed();
        idle();
        assertNull(fragment.actionMode);
        assertEquals(0, fragment.listView.getCheckedItemCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) == fragment);
    }

    @Test
    public void keepersAreShownAndMarkedOnlyWhenTheSettingSaysSo() throws Exception {
        makeDevice();
        // The preference is written before scan so that the scan reads it. With hiding off, the
        // keeper folder joins the results and is flagged by CorpseItem.keeper, while the other
        // top-level folder is not flagged.
        SDMContext.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().putBoolean("corpsefinder.keepers.hide", false).commit();
        CorpseFinderFragment fragment = scan();
        assertEquals(Arrays.asList("APPDATA:" + GONE_DATA, "APPDATA:Snapchat", "APPDATA:WhatsApp", "OBB:" + GONE_OBB), sorted(rows(fragment)));
        assertTrue(((CorpseItem) fragment.adapter.getItem(row(fragment, "APPDATA:WhatsApp"))).keeper);
        assertFalse(((CorpseItem) fragment.adapter.getItem(row(fragment, "APPDATA:Snapchat"))).keeper);
    }
}
