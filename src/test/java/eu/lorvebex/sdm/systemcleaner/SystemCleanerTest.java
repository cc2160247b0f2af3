/*
 * Robolectric tests of the system cleaner's scan and clean, driven through the menu, the action
 * mode and row taps on files made under STORAGE, plus a direct test of how a file is matched
 * against filters. rows reports each listed filter as "label:count" of its public and private
 * files, cab selects filter rows and runs an action-mode item, and confirm answers the latest
 * confirmation with OK. Results are read from the storage tree, the adapter, dialogs and toasts.
 */
package eu.lorvebex.sdm.systemcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.widget.CheckBox;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scan and clean of the system cleaner, from the app's start on a storage tree made here. */
public class SystemCleanerTest extends AppTest {

    /**
     * The cast holds only if openTool left the system cleaner in the content frame.
     */
    private SystemCleanerFragment openTool() {
        start();
        openTool(R.string.navigation_label_systemcleaner);
        return (SystemCleanerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private List<String> rows(SystemCleanerFragment fragment) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            CleanerFilter filter = (CleanerFilter) fragment.adapter.getItem(i);
            // The count here adds public and private files.
            labels.add(filter.label + ":" + (filter.publicFiles.size() + filter.privateFiles.size()));
        }
        return labels;
    }

    private int row(SystemCleanerFragment fragment, String label) {
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            if (((CleanerFilter) fragment.adapter.getItem(i)).label.equals(label)) return i;
        }
        throw new AssertionError("no row " + label);
    }

    /** Selects the rows with a long press and a tap, then runs the action-mode item as the user would. */
    private void cab(SystemCleanerFragment fragment, int action, String... labels) throws Exception {
        // The long press selects the first label and opens the action mode; each further label is
        // added with a row click.
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, row(fragment, labels[0]), 0);
        for (int i = 1; i < labels.length; i++) fragment.listView.performItemClick(null, row(fragment, labels[i]), 0);
        // The support ActionMode keeps the framework mode in the field "mode"; reflection reaches
        // it to get the mode's own menu item.
        Field field = android.support.v7.view.ActionMode.class.getDeclaredField("mode");
        field.setAccessible(true);
        MenuItem item = ((android.view.ActionMode) field.get(fragment.actionMode)).getMenu().findItem(action);
        // The item must be visible for this selection before it is clicked.
        assertTrue(item.isVisible());
        fragment.onActionItemClicked(fragment.actionMode, item);
        idle();
    }

    /** Answers the confirmation with OK and returns its texts. */
    private List<String> confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The texts are read before OK closes the dialog.
        List<String> texts = texts(dialog.getWindow().getDecorView());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return texts;
    }

    private static boolean exists(String path) {
        return new File(STORAGE, path).exists();
    }

    @Test
    public void scanFindsTempFilesThumbnailsAndAnEmptyFolderAndCleanAllRemovesOnlyThem() throws Exception {
        file("Download/a.tmp", 100);
        file("DCIM/.thumbnails/1.jpg", 300);
        file("Pictures/.thumbnails/2.jpg", 200);
        // An empty folder is made so that the empty-directories filter has a match.
        new File(STORAGE, "emptydir").mkdirs();
        file("Music/song.mp3", 1000);
        file("Download/notes.txt", 50);
        SystemCleanerFragment fragment = openTool();

        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        snapshot("systemcleaner-scan");
        // General thumbnail folders (Pictures/.thumbnails) is off by default.
        assertEquals(Arrays.asList("Temporary files:1", "Gallery thumbnails:1", "Empty directories:1"), rows(fragment));
        // The summary line at the top of the results starts with "At least".
        assertTrue(texts(fragment.mView).get(0).startsWith("At least"));

        // Clean all asks first; after OK only the three matched items are gone and the list is
        // empty.
        shadowOf(activity).clickMenuItem(R.id.menu_clean_all);
        idle();
        assertTrue(confirm().contains(activity.getString(R.string.confirmation_clean_all)));
        snapshot("systemcleaner-cleaned");
        assertFalse(exists("Download/a.tmp"));
        assertFalse(exists("DCIM/.thumbnails/1.jpg"));
        assertFalse(exists("emptydir"));
        assertTrue(exists("Pictures/.thumbnails/2.jpg"));
        assertTrue(exists("Music/song.mp3"));
        assertTrue(exists("Download/notes.txt"));
        assertEquals(0, fragment.adapter.getCount());
        // All deleted, none failed: no summary toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowTapAndActionModeDeleteCleanTheirFilterAndInfoListsItsPaths() throws Exception {
        file("Download/a.tmp", 100);
        file("b.tmp", 100);
        file("DCIM/.thumbnails/1.jpg", 300);
        new File(STORAGE, "emptydir").mkdirs();
        SystemCleanerFragment fragment = openTool();
        // The go button on the initial layout starts the scan.
        fragment.mView.findViewById(R.id.tv_init_layout_go).performClick();
        idle();

        // The info dialog for Temporary files lists the absolute path of each matched file, at the
        // root and in Download.
        cab(fragment, R.id.cab_info, "Temporary files");
        Dialog info = ShadowDialog.getLatestDialog();
        List<String> paths = texts(info.getWindow().getDecorView());
        assertTrue(paths.contains(new File(STORAGE, "b.tmp").getAbsolutePath()));
        assertTrue(paths.contains(new File(STORAGE, "Download/a.tmp").getAbsolutePath()));
        info.dismiss();
        idle();

        // Deleting a selection of two filters cleans both after the confirmation, and only Gallery
        // thumbnails is left.
        cab(fragment, R.id.cab_delete, "Temporary files", "Empty directories");
        assertTrue(confirm().contains(activity.getString(R.string.confirmation_delete_selection)));
        assertFalse(exists("b.tmp"));
        assertFalse(exists("Download/a.tmp"));
        assertFalse(exists("emptydir"));
        assertTrue(exists("DCIM/.thumbnails/1.jpg"));
        assertEquals(Arrays.asList("Gallery thumbnails:1"), rows(fragment));

        // A plain tap on a row asks to clean that one filter, naming it in the message.
        fragment.listView.performItemClick(null, row(fragment, "Gallery thumbnails"), 0);
        idle();
        assertTrue(confirm().contains(activity.getString(R.string.confirmation_clean_one, "Gallery thumbnails")));
        assertFalse(exists("DCIM/.thumbnails/1.jpg"));
        assertEquals(0, fragment.adapter.getCount());
    }

    @Test
    public void aFileGoneBeforeTheCleanIsReportedAsFailedAndDontShowAgainSkipsTheNextConfirmation() throws Exception {
        file("a.tmp", 100);
        file("b.tmp", 100);
        SystemCleanerFragment fragment = openTool();
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        // a.tmp is removed after the scan, so the clean below has one listed file it cannot
        // delete.
        new File(STORAGE, "a.tmp").delete();

        shadowOf(activity).clickMenuItem(R.id.menu_clean_all);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_dontshowagain)).setChecked(true);
        confirm();
        // One deleted and one failed gives the result toast with both counts, and the failed file
        // stays listed under its filter.
        assertEquals(activity.getString(R.string.operation_result, 1, 1), ShadowToast.getTextOfLatestToast());
        assertFalse(exists("b.tmp"));
        assertEquals(Arrays.asList("Temporary files:1"), rows(fragment));

        file("c.tmp", 100);
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_clean_all);
        idle();
        // The latest dialog is still the first one, so no new confirmation was shown and c.tmp was
        // cleaned at once.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(exists("c.tmp"));
        assertEquals(0, fragment.adapter.getCount());
    }

    /**
     * A filter with only a label; each test sets the rules it needs.
     */
    private static CleanerFilter filter(String label) {
        CleanerFilter filter = new CleanerFilter();
        filter.label = label;
        return filter;
    }

    private static HybridFile stat(String type, long size, String path) {
        // Builds a HybridFile from stat fields; only the type, size and path vary here.
        return HybridFile.parse("644", type, "1", "1", "1", "0", String.valueOf(size), "0", "8", "0", path);
    }

    /** The scan's matching, on filters made here (user filters need a licence) and on stat lines of files under and outside the storage. */
    @Test
    public void aFileGoesToTheFirstFilterWhoseEveryRuleHolds() {
        // Sized takes regular files under /sized/ from 100 to 200 in size.
        CleanerFilter sized = filter("Sized");
        sized.pathContains.add("/sized/");
        sized.isDirectory = TriState.FALSE;
        sized.minimumSize = 100L;
        sized.maximumSize = 200L;
        CleanerFilter bins = filter("Bins");
        bins.possibleNameEndings.add(".bin");
        // Junk takes names starting junk_, but not under /keep/.
        CleanerFilter junk = filter("Junk");
        junk.possibleNameInits.add("junk_");
        junk.excludes.add("/keep/");
        CleanerFilter outside = filter("Outside");
        outside.possibleNameEndings.add(".dat");
        // Outside takes .dat files only when they are not in the general storage.
        outside.isInGeneralStorage = TriState.FALSE;
        List<CleanerFilter> filters = Arrays.asList(sized, bins, junk, outside);
        SystemCleanerWorker worker = (SystemCleanerWorker) service.getWorker(SystemCleanerWorker.class);
        String storage = STORAGE.getAbsolutePath();
        for (HybridFile file : Arrays.asList(stat("directory", 4096, storage + "/sized/dir.bin"),
                stat("regular file", 99, storage + "/sized/99.bin"), stat("regular file", 100, storage + "/sized/100.bin"),
                stat("regular file", 200, storage + "/sized/200.bin"), stat("regular file", 201, storage + "/sized/201.bin"),
                stat("regular file", 10, storage + "/junk_1"), stat("regular file", 10, storage + "/keep/junk_2"),
                stat("regular file", 10, storage + "/x.dat"), stat("regular file", 10, "/elsewhere/y.dat"))) {
            // Each file is offered to the filters in list order and lands in the public files of
            // the first filter whose rules all hold.
            SystemCleanerWorker.matchFile(worker, file, filters, false);
        }
        List<String> matched = new ArrayList<>();
        for (CleanerFilter filter : filters) {
            List<String> names = new ArrayList<>();
            for (HybridFile file : filter.publicFiles) names.add(file.file.getName());
            matched.add(filter.label + ":" + names);
        }
        // Both size bounds are inclusive; a folder is no file; a rejected file goes on to the next filter.
        assertEquals(Arrays.asList("Sized:[100.bin, 200.bin]", "Bins:[dir.bin, 99.bin, 201.bin]", "Junk:[junk_1]", "Outside:[y.dat]"), matched);
    }
}
