/*
 * Checks the overview tool's three rows, for the app, root and storage, and what a tap on each of
 * their parts opens. The scan is started with the go button, and the rows are compared with values
 * read from the app's context and filesystem manager, so the expected texts follow the machine the
 * test runs on. A second test bind-mounts the storage folder onto itself to check that the
 * partition list shows it only once.
 */
package eu.lorvebex.sdm.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.dialogs.ListDialog;
import eu.lorvebex.sdm.dialogs.RootNotDetectedDialog;
import eu.lorvebex.sdm.tools.filesystem.FileSystem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The overview from the app's start: its rows and what their taps open.
 */
public class OverviewTest extends AppTest {

    private AbsListView list() {
        // The list inside content_frame is used, so a list elsewhere in the window is never picked
        // by mistake.
        return (AbsListView) activity.findViewById(R.id.content_frame).findViewById(android.R.id.list);
    }

    /** The icon, title and subtitle views of a row. */
    private View part(int row, int index) {
        ViewGroup line = (ViewGroup) list().getChildAt(row);
        // Index 0 is a row's icon; 1 and higher pick children of its second child, so 1 is the
        // title and 2 the subtitle.
        return index == 0 ? line.getChildAt(0) : ((ViewGroup) line.getChildAt(1)).getChildAt(index - 1);
    }

    @Test
    public void scanListsAppRootAndStorageAndTheTapsOpenTheLinkTheDetailsTheRootDialogAndThePartitions() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        long updated = 1_500_000_000_000L;
        // The app's last-update time is fixed, so the date in the first row's subtitle is known in
        // advance.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(packageName).lastUpdateTime = updated;
        start();
        openTool(R.string.navigation_label_overview);
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        snapshot("overview");
        SDMContext sdm = SDMContext.getInstance(activity);
        FileSystem storage = null;
        // The filesystem mounted exactly at STORAGE supplies the used and total sizes in the
        // storage row's subtitle.
        for (Object fs : sdm.getFilesystemManager().filesystems) {
            if (((FileSystem) fs).mountpoint.equals(STORAGE.getAbsoluteFile())) storage = (FileSystem) fs;
        }
        // Three rows of two texts each: name and version with the update date, root state with its
        // requirement, and the storage path with used over total size.
        assertEquals(Arrays.asList(
                activity.getString(R.string.app_name) + " " + sdm.getVersionName(),
                activity.getString(R.string.lastupdate) + ": " + DateFormat.getDateTimeInstance().format(new Date(updated)),
                activity.getString(R.string.root_not_detected), activity.getString(R.string.root_required),
                STORAGE.getAbsolutePath(),
                Formatter.formatFileSize(activity, storage.used) + " / " + Formatter.formatFileSize(activity, storage.size)),
                texts(list()));

        part(0, 0).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("market://details?id=" + packageName), link.getData());

        part(1, 0).performClick();
        idle();
        List<String> details = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Text 1 is skipped; texts 0, 2 and 3 carry the root state, SELinux state and busybox
        // path.
        assertEquals(Arrays.asList("Root: " + sdm.getRootInfo().state.name(),
                "SELinux: " + sdm.getRootInfo().selinux.name(), "Busybox: " + sdm.getBusyboxPath()),
                Arrays.asList(details.get(0), details.get(2), details.get(3)));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ListDialog.class.getCanonicalName()) != null);
        ShadowDialog.getLatestDialog().dismiss();

        // The root row's subtitle, not its icon, opens the root-not-detected dialog.
        part(1, 2).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(RootNotDetectedDialog.class.getSimpleName()) != null);
        assertEquals(activity.getString(R.string.root_not_detected_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();

        part(2, 0).performClick();
        idle();
        Dialog partitions = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) ((ViewGroup) partitions.findViewById(android.R.id.custom)).getChildAt(0);
        List<String> mountpoints = new ArrayList<>();
        // The partitions dialog lists the filesystem manager's entries, in the same order as the
        // manager.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) mountpoints.add(((FileSystem) rows.getAdapter().getItem(i)).mountpoint.getAbsolutePath());
        List<String> expected = new ArrayList<>();
        for (Object fs : sdm.getFilesystemManager().filesystems) expected.add(((FileSystem) fs).mountpoint.getAbsolutePath());
        assertEquals(expected, mountpoints);
        assertTrue(mountpoints.contains("/"));
        List<String> shown = texts(partitions.getWindow().getDecorView());
        // The first mountpoint must appear among the dialog's shown texts, not only in its
        // adapter.
        assertTrue(shown.toString(), shown.contains(mountpoints.get(0)));
    }

    @Test
    public void aStorageMountedTwiceOnItsFolderIsListedOnce() throws Exception {
        start();
        openTool(R.string.navigation_label_overview);
        // The device mounts its storage once more on the same folder, as a bind mount does.
        assertEquals(0, new ProcessBuilder("mount", "--bind", STORAGE.getAbsolutePath(), STORAGE.getAbsolutePath()).start().waitFor());
        try {
            activity.findViewById(R.id.tv_init_layout_go).performClick();
            idle();
            // The storage path appears once among the rows even though two mounts share the
            // folder.
            assertEquals(1, Collections.frequency(texts(list()), STORAGE.getAbsolutePath()));
        } finally {
            // The extra mount is removed in finally, so later tests see the folder mounted only
            // once.
            new ProcessBuilder("umount", STORAGE.getAbsolutePath()).start().waitFor();
        }
    }
}
