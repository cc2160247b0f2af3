/*
 * Robolectric tests of the searcher, each starting the app on files made under STORAGE and opening
 * the tool from the navigation. search types the query and taps the menu action, while the other
 * tests drive the content box, the keyboard action, row taps and the action mode through the
 * fragment's own views and callbacks. Results are read from the adapter's HybridFile items, and
 * names sorts them so the adapter's order does not matter. Preferences, shadow dialogs, toasts and
 * started intents show what each step left behind.
 */
package eu.lorvebex.sdm.searcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.dialogs.ProUpgradeDialog;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.explorer.ExplorerFragment;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The searcher from the app's start: name and content search over the storage tree, the result
 * tap, the action mode and the previews.
 */
public class SearcherTest extends AppTest {

    /**
     * The cast holds only if openTool left the searcher in the content frame.
     */
    private SearcherFragment open() {
        start();
        openTool(R.string.navigation_label_searcher);
        return (SearcherFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void hideWarning() {
        // Sets the preference that skips the all-files warning; commit writes it at once, before
        // the fragment reads it.
        SDMContext.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putBoolean("searcher.hidewarning", true).commit();
    }

    /** Types the query and taps the search action. */
    private void search(SearcherFragment fragment, String query) {
        fragment.searchInput.setText(query);
        // Idles after typing so the input's change handling runs before the menu action is tapped.
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        idle();
    }

    /**
     * Every adapter item is taken to be a HybridFile; sorting makes the list comparable with a
     * fixed expectation.
     */
    private static List<String> names(SearcherFragment fragment) {
        List<String> names = new ArrayList<>();
        for (Object item : fragment.adapter.items) names.add(((HybridFile) item).file.getName());
        Collections.sort(names);
        return names;
    }

    /**
     * Returns the position in adapter order, which is what row clicks and long presses take, and
     * fails the test when no row has that name.
     */
    private static int rowOf(SearcherFragment fragment, String name) {
        for (int i = 0; i < fragment.adapter.items.size(); i++) {
            if (((HybridFile) fragment.adapter.items.get(i)).file.getName().equals(name)) return i;
        }
        throw new AssertionError("no row " + name);
    }

    private static File text(String path, String content) throws IOException {
        // Makes the file through file(path, 0), then replaces its contents with the UTF-8 text.
        File file = file(path, 0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /** Long-presses the row, which starts the action mode, and taps the mode's item. */
    private void actionItem(SearcherFragment fragment, int row, int itemId) {
        // Passes a null view and the row as both position and id; the listener opens the action
        // mode stored in fragment.actionMode.
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, row, row);
        idle();
        fragment.onActionItemClicked(fragment.actionMode, new RoboMenuItem(itemId));
        idle();
    }

    @Test
    public void nameSearchAsksOnceThenFindsMatchingNamesAndFilesOnlyDropsFolders() throws Exception {
        file("Docs/report.txt", 10);
        file("Docs/Old-REPORT.log", 20);
        file("Docs/other.txt", 30);
        // The folder "reports" matches too, and is what the files-only box takes out.
        new File(STORAGE, "reports").mkdirs();
        SearcherFragment fragment = open();

        // The first search shows the all-files warning, and its negative button runs no search, so
        // the list stays empty.
        search(fragment, "report");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.all_files_warning), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(names(fragment).isEmpty());

        // Declining did not hide the warning, so the second search asks again and OK runs it.
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        snapshot("searcher-name");
        // Matching ignores case and finds folders as well as files, so Old-REPORT.log and reports
        // are found, and other.txt is not.
        assertEquals(Arrays.asList("Old-REPORT.log", "report.txt", "reports"), names(fragment));
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.files_found, 3)));

        // The warning is now hidden; the files-only box keeps the folder out, and unchecked lets it in again.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.cb_files_only).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With files-only checked the folder is dropped; the second click unchecks it and the
        // folder returns.
        assertEquals(Arrays.asList("Old-REPORT.log", "report.txt"), names(fragment));
        activity.findViewById(R.id.cb_files_only).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        idle();
        assertEquals(Arrays.asList("Old-REPORT.log", "report.txt", "reports"), names(fragment));
    }

    @Test
    public void contentSearchFromTheKeyboardKeepsFilesWhoseNameAndContentMatch() throws Exception {
        text("notes/todo.txt", "buy milk\n");
        text("notes/todo-old.txt", "sell bread\n");
        text("notes/shopping.txt", "milk\n");
        text("notes/TODO/list.txt", "milk\n");
        hideWarning();
        SearcherFragment fragment = open();
        fragment.searchInput.setText("todo");
        // Checking the box enables the content condition typed into containsInput.
        fragment.containsBox.performClick();
        fragment.containsInput.setText("milk");
        // The keyboard's search action on the content field starts the search without the menu.
        fragment.containsInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        snapshot("searcher-content");
        assertEquals(Collections.singletonList("todo.txt"), names(fragment));
    }

    @Test
    public void queryIsMatchedLiterallyInsideNames() throws Exception {
        // The shell runs in the project folder, which holds "src": an unquoted pattern would be
        // expanded to that name.
        file("Code/mysrc.java", 1);
        // The apostrophe and space in this name test that quotes and spaces in the query are
        // matched as typed.
        file("Code/it's mine.txt", 1);
        file("Code/other.txt", 1);
        hideWarning();
        SearcherFragment fragment = open();
        search(fragment, "src");
        assertEquals(Collections.singletonList("mysrc.java"), names(fragment));
        search(fragment, "'s m");
        assertEquals(Collections.singletonList("it's mine.txt"), names(fragment));
    }

    @Test
    public void searchActionNeedsTwoCharactersAndTheRootBoxIsHiddenUnrooted() throws Exception {
        SearcherFragment fragment = open();
        // The options menu is prepared again after each edit so the search item's visibility
        // follows the query length.
        Menu menu = shadowOf(activity).getOptionsMenu();
        fragment.searchInput.setText("a");
        idle();
        activity.onPrepareOptionsMenu(menu);
        // One character is not enough; two make the search action visible.
        assertFalse(menu.findItem(R.id.menu_search).isVisible());
        fragment.searchInput.setText("ab");
        idle();
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_search).isVisible());

        // The test device has no root, so the root-search box is gone.
        assertEquals(View.GONE, fragment.rootSearchBox.getVisibility());
    }

    @Test
    public void resultTapOpensTheFile() throws Exception {
        File report = file("Docs/report.txt", 10);
        hideWarning();
        SearcherFragment fragment = open();
        search(fragment, "report");
        // The single result is at position 0.
        fragment.listView.performItemClick(null, 0, 0);
        idle();
        // The tap starts a view intent on the file's URI, with text/plain as the type for this
        // .txt file, and shows a toast with the opening text and the name.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(report.getAbsoluteFile()), intent.getData());
        assertEquals("text/plain", intent.getType());
        assertEquals(activity.getString(R.string.progress_opening) + ": report.txt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actionModeOpensInExplorerAndUnlicensedCutAndCopyOfferTheUpgrade() throws Exception {
        File report = file("Docs/report.txt", 10);
        file("Docs/report2.txt", 10);
        hideWarning();
        SearcherFragment fragment = open();
        search(fragment, "report");

        // Unlicensed, cut shows the upgrade dialog and the searcher stays in the content frame;
        // copy does the same.
        actionItem(fragment, 0, R.id.cab_cut);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ProUpgradeDialog.class.getSimpleName()) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearcherFragment);
        ((ProUpgradeDialog) activity.getSupportFragmentManager().findFragmentByTag(ProUpgradeDialog.class.getSimpleName())).dismiss();
        idle();
        actionItem(fragment, 0, R.id.cab_copy);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ProUpgradeDialog.class.getSimpleName()) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearcherFragment);
        ((ProUpgradeDialog) activity.getSupportFragmentManager().findFragmentByTag(ProUpgradeDialog.class.getSimpleName())).dismiss();
        idle();

        // Two rows checked: open in explorer and exclude are single-item actions.
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, 0, 0);
        // With the action mode open, a row click adds row 1 to the selection.
        fragment.listView.performItemClick(null, 1, 1);
        // A fresh menu filled by the mode's create and prepare callbacks shows the item visibility
        // for the current selection.
        Menu menu = new RoboMenu(activity);
        fragment.onCreateActionMode(fragment.actionMode, menu);
        fragment.onPrepareActionMode(fragment.actionMode, menu);
        assertFalse(menu.findItem(R.id.cab_open_in_explorer).isVisible());
        assertFalse(menu.findItem(R.id.cab_exclude).isVisible());
        assertTrue(menu.findItem(R.id.cab_copy).isVisible());
        // Ending the mode clears the selection before the single-row case.
        fragment.actionMode.finish();
        idle();

        // Open in explorer replaces the searcher with the explorer, which shows the file's folder
        // and so both report files.
        actionItem(fragment, 0, R.id.cab_open_in_explorer);
        snapshot("searcher-explorer");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ExplorerFragment);
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("report.txt") && shown.contains("report2.txt"));
    }

    @Test
    public void excludeFromActionModeIsSavedForTheSearcherAndTheNextSearchSkipsIt() throws Exception {
        file("Docs/report.txt", 10);
        file("Docs/report2.txt", 10);
        hideWarning();
        SearcherFragment fragment = open();
        search(fragment, "report");
        // rowOf is used because the adapter's order is not fixed.
        actionItem(fragment, rowOf(fragment, "report.txt"), R.id.cab_exclude);
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        // The exclude editor opens with the searcher tag already ticked.
        assertTrue(((android.widget.CheckBox) editor.findViewById(R.id.cb_searcher)).isChecked());
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<Exclude> saved = SDMContext.getInstance(activity).getExcludesManager().getExcludes(ExcludeTag.SEARCHER);
        // The saved exclude pattern is the file's absolute path.
        assertEquals(new File(STORAGE, "Docs/report.txt").getAbsolutePath(), saved.get(0).pattern);
        // The query is still in the field, so the repeated search skips the excluded file.
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        idle();
        assertEquals(Collections.singletonList("report2.txt"), names(fragment));
    }

    @Test
    public void previewsStayOffUnlicensed() throws Exception {
        file("Pictures/photo.png", 10);
        hideWarning();
        SearcherFragment fragment = open();
        search(fragment, "photo");
        // Unlicensed, the row loads no preview: its progress bar stays hidden while the image view
        // is shown.
        View row = fragment.listView.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.preview_ProgressBar).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.preview_Image).getVisibility());
    }
}
