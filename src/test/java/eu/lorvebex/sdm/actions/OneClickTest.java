/*
 * Drives the one-click screen under Robolectric. Each test plants files under STORAGE with
 * makeDevice and starts the app. It then clicks the Go button or a tool row and calls idle before
 * checking the row texts, the button label and which files still exist. Helpers look the fragment
 * up in the content frame on each call. The cancel test holds a scan on the service's thread with
 * two latches, so between clicks it drains only the main looper. Preferences written before
 * start() set the worker count, single-pass mode and which tools are shown.
 */
package eu.lorvebex.sdm.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.ProgressListener;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderFragment;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderWorker;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerWorker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The one-click screen, from the app's start, on a storage tree with a removed package's data
 * (a leftover), a temp file (system junk) and files that stay.
 */
public class OneClickTest extends AppTest {
    /**
     * The package com.example.gone is never installed, so its folder is what the leftover finder
     * reports, and cleaning removes that whole package folder, not just this file.
     */
    private static final String LEFTOVER = "Android/data/com.example.gone/files/gone.txt";
    /**
     * The one item the system cleaner is expected to match; at 100 bytes it gives the exact "100
     * B" row text.
     */
    private static final String JUNK = "Download/a.tmp";
    /**
     * Files that must survive every scan and clean: one under the installed package's data folder
     * and two ordinary files, one of them beside the junk in Download.
     */
    private static final String[] KEPT = {"Android/data/com.example.kept/files/keep.txt", "Music/song.mp3", "Download/notes.txt"};

    /**
     * Installs com.example.kept in the shadow package manager so that its data folder is not
     * counted as a leftover, then writes each file with the given byte size; every test calls it
     * before start().
     */
    private void makeDevice() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.kept";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.kept";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        file(LEFTOVER, 200);
        file(JUNK, 100);
        for (String kept : KEPT) file(kept, 50);
    }

    /**
     * Resolves against STORAGE, so every path in this class uses the same relative form as the
     * constants.
     */
    private static boolean exists(String path) {
        return new File(STORAGE, path).exists();
    }

    private static void assertKept() {
        // The path is the failure message, so a missing file is named in the report.
        for (String kept : KEPT) assertTrue(kept, exists(kept));
    }

    private OneClickFragment fragment() {
        // Looked up again on every call instead of being cached, because a long press on a row
        // replaces the fragment in the content frame.
        return (OneClickFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Each row as "title: info". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Joins a row's texts with ": ", so a row that only has a title gives that title alone,
        // e.g. "Databases", and a row with info gives "System cleaner: 1 items, 100 B".
        for (OneClickLine line : fragment().lines) rows.add(String.join(": ", texts(line)));
        return rows;
    }

    private OneClickLine line(Class<?> type) {
        // Returns the first row of the given line class; the AssertionError makes a missing row
        // fail the test at this point rather than later with a null.
        for (OneClickLine line : fragment().lines) if (type.isInstance(line)) return line;
        throw new AssertionError("no row " + type.getSimpleName());
    }

    private Button go() {
        return (Button) activity.findViewById(R.id.bt_go);
    }

    /** Answers the latest alert with OK and returns its texts. */
    private List<String> confirm() {
        // Takes the most recent alert, so the caller must have just triggered the confirmation;
        // the texts are read before OK is clicked because the answer may close the dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = texts(dialog.getWindow().getDecorView());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the clean started by OK finish before the caller checks the files.
        idle();
        return texts;
    }

    @Test
    public void goScansBothToolsAndGoAgainCleansBothAfterTheConfirmation() throws Exception {
        makeDevice();
        start();
        // Before any scan the rows show only titles, except the app cleaner row, which already
        // carries its Pro notice.
        assertEquals(Arrays.asList("Leftover finder", "System cleaner", "App cleaner: Requires the Pro version", "Databases"), rows());
        // Go reads Scan with no results, Clean once a scan has found something, and Scan again
        // after cleaning.
        assertEquals("Scan", go().getText().toString());

        go().performClick();
        idle();
        snapshot("oneclick-scanned");
        // The leftover's size counts its folders, whose size depends on the file system.
        assertTrue(rows().get(0), rows().get(0).startsWith("Leftover finder: 1 items, "));
        assertEquals("System cleaner: 1 items, 100 B", rows().get(1));
        assertEquals("Clean", go().getText().toString());
        // The scan deleted nothing.
        assertTrue(exists(LEFTOVER) && exists(JUNK));
        assertKept();

        go().performClick();
        idle();
        // Cleaning waits for the confirmation; confirm() presses OK, and the dialog must contain
        // the clean-all text.
        assertTrue(confirm().contains(activity.getString(R.string.confirmation_clean_all)));
        snapshot("oneclick-cleaned");
        // Checks the package folder rather than the file, since the leftover is the whole
        // com.example.gone folder.
        assertFalse(exists("Android/data/com.example.gone"));
        assertFalse(exists(JUNK));
        assertKept();
        // The freed amount of the leftover row depends on folder sizes, so only the ending of the
        // text is compared.
        assertTrue(rows().get(0), rows().get(0).endsWith("have been freed."));
        assertEquals("System cleaner: 100 B have been freed.", rows().get(1));
        assertEquals("Scan", go().getText().toString());
    }

    @Test
    public void rowTapRunsThatToolAloneAndLongPressOpensItsScreen() throws Exception {
        makeDevice();
        start();
        // Tapping one row scans only that tool: the leftover row keeps its bare title.
        line(SystemCleanerLine.class).performClick();
        idle();
        assertEquals(Arrays.asList("Leftover finder", "System cleaner: 1 items, 100 B", "App cleaner: Requires the Pro version", "Databases"), rows());
        assertTrue(exists(JUNK));

        // A second tap on a row that has results cleans that tool alone, again behind the
        // clean-all confirmation; the leftover stays.
        line(SystemCleanerLine.class).performClick();
        idle();
        assertTrue(confirm().contains(activity.getString(R.string.confirmation_clean_all)));
        assertFalse(exists(JUNK));
        assertTrue(exists(LEFTOVER));
        assertKept();

        // Unlicensed, the app cleaner row offers the upgrade and runs nothing.
        line(AppCleanerLine.class).performClick();
        idle();
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        assertTrue(texts(upgrade.getWindow().getDecorView()).contains(activity.getString(R.string.unavailable)));
        assertEquals("App cleaner: Requires the Pro version", rows().get(2));
        upgrade.dismiss();

        // A long press navigates instead of running anything; the content frame then holds the
        // leftover finder's own fragment.
        line(CorpseFinderLine.class).performLongClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CorpseFinderFragment);
    }

    @Test
    public void goOrTheRowCancelsWhatRuns() throws Exception {
        makeDevice();
        // One worker, so that the second scan waits in the queue behind the held one.
        SDMContext.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().putString("advanced.workers.count", "1").commit();
        start();
        // The listener goes on this worker instance only, so only the leftover scan is held.
        CorpseFinderWorker worker = (CorpseFinderWorker) service.getWorker(CorpseFinderWorker.class);
        // Holds the leftover scan at its first progress text, on the service's thread.
        CountDownLatch[] running = {new CountDownLatch(1)};
        CountDownLatch[] release = {new CountDownLatch(1)};
        worker.addListener(new ProgressListener() {
            public void setContentText(String text) {
                // Ignores calls on the main looper, where blocking would freeze the test thread
                // that waits on running, and ignores every call after the first hold.
                if (Looper.myLooper() == Looper.getMainLooper() || running[0].getCount() == 0) return;
                // Tells the test that the scan is running, then blocks the worker until release is
                // counted down, for at most 60 seconds.
                running[0].countDown();
                try {
                    release[0].await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            public void onStarted() {}
            public void onStop() {}
            public void onMessage(String message) {}
            public void setProgress(int mode) {}
            public void updateProgress(int current, int max) {}
        });

        go().performClick();
        // A false result after 60 seconds means the worker never reached the hold, and the test
        // fails.
        assertTrue(running[0].await(60, TimeUnit.SECONDS));
        // Drains only the main looper so that the UI shows the running state while the worker
        // stays held.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cancel", go().getText().toString());

        go().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The running scan is told to stop and the button waits for it; the queued one is dropped.
        assertFalse(go().isEnabled());
        // The label is the canceling string with three dots appended.
        assertEquals(activity.getString(R.string.progress_canceling) + "...", go().getText().toString());
        // The queued system cleaner scan was removed before it started, so its worker never became
        // active.
        assertFalse(service.getWorker(SystemCleanerWorker.class).isActive());

        // Releasing the hold lets the cancelled scan return; Go is then enabled again, both
        // workers hold no results and no file was deleted.
        release[0].countDown();
        idle();
        assertTrue(go().isEnabled());
        assertEquals("Scan", go().getText().toString());
        assertTrue(worker.results.isEmpty());
        assertTrue(((AbstractListWorker) service.getWorker(SystemCleanerWorker.class)).results.isEmpty());
        assertTrue(exists(LEFTOVER) && exists(JUNK));

        // The row's own cancel updates Go the same way.
        running[0] = new CountDownLatch(1);
        release[0] = new CountDownLatch(1);
        line(CorpseFinderLine.class).performClick();
        assertTrue(running[0].await(60, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cancel", go().getText().toString());
        // A second tap on the running row cancels it instead of cleaning.
        line(CorpseFinderLine.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(go().isEnabled());
        assertEquals(activity.getString(R.string.progress_canceling) + "...", go().getText().toString());
        release[0].countDown();
        idle();
        assertEquals("Scan", go().getText().toString());
    }

    @Test
    public void singlePassScansThenCleansTheToolsItsSettingsEnable() throws Exception {
        makeDevice();
        // Set before start(): single-pass mode, the system cleaner off and duplicates on, which
        // changes the rows and makes Go read Clean from the start.
        SDMContext.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putBoolean("oneclick.singlepass", true)
                .putBoolean("oneclick.tool.systemcleaner", false)
                .putBoolean("oneclick.tool.duplicates", true)
                .apply();
        start();
        // The system cleaner row is gone and a Duplicates row with the Pro notice has appeared.
        assertEquals(Arrays.asList("Leftover finder", "App cleaner: Requires the Pro version", "Duplicates: Requires the Pro version", "Databases"), rows());
        assertEquals("Clean", go().getText().toString());

        go().performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_dontshowagain)).setChecked(true);
        confirm();
        assertFalse(exists("Android/data/com.example.gone"));
        // The junk stays because the system cleaner is switched off in this pass.
        assertTrue(exists(JUNK));
        assertKept();

        // "Don't show again" was kept: the next pass runs without asking.
        file(LEFTOVER, 200);
        go().performClick();
        idle();
        // No new dialog came up: the latest one is still the first.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(exists("Android/data/com.example.gone"));
    }
}
