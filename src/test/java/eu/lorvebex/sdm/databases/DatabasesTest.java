/*
 * Exercises the databases tool end to end. install registers labelled packages, database builds
 * real SQLite files with mostly deleted rows under STORAGE, and openAndScan starts the app, opens
 * the tool and presses go. The tests then read DatabaseItem rows from the fragment's list and
 * vacuum through a tap, the action mode, the options menu or a scheduled ActionTask. They compare
 * file lengths on disk with the freed figures shown by the items and by the worker's progress
 * title. Each helper that starts work calls idle before returning, so the assertions see finished
 * results.
 */
package eu.lorvebex.sdm.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Formatter;
import android.view.MenuItem;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.scheduler.ActionTask;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.ui.SupportListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The databases tool on databases of installed apps in their public data dirs (the dirs an
 * unrooted app scans), with many deleted rows, vacuumed by the sqlite3 the app installs.
 */
public class DatabasesTest extends AppTest {
    /**
     * Both databases lie in public per-package data dirs. Notes is built with 2000 rows against
     * mail's 800, so it is larger and is listed first.
     */
    private static final String NOTES = "Android/data/com.example.notes/databases/notes.db";
    private static final String MAIL = "Android/data/com.example.mail/databases/mail.db";

    /**
     * Set by twoApps and read again after vacuuming, to compare lengths before and after.
     */
    private File notes;
    private File mail;

    /** Two installed apps, notes with the bigger database; both hold mostly deleted rows. */
    private void twoApps() throws Exception {
        // The labels feed the owner text on each row, for example "Owner:
        // Notes\n(com.example.notes)".
        install("com.example.notes", "Notes");
        install("com.example.mail", "Mail");
        // Notes gets 2000 rows, with ids 1 to 1900 deleted, leaving 100. Mail gets 800 rows, with
        // 700 deleted, leaving 100. Both files keep their freed pages until vacuumed.
        notes = database(NOTES, 2000, 1900);
        mail = database(MAIL, 800, 700);
    }

    private DatabasesFragment openAndScan() throws Exception {
        start();
        openTool(R.string.navigation_label_databases);
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        return fragment();
    }

    @Test
    public void scanListsTheDatabasesOfInstalledAppsBiggestFirst() throws Exception {
        twoApps();
        // A third installed app, registered below as a home-screen handler, gets a small database
        // that must stay out of the list. So must the database of an uninstalled package and the
        // -journal and .sqlite files next to notes.
        install("com.example.launcher", "Launcher");
        database("Android/data/com.example.launcher/databases/home.db", 10, 0);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "Home";
        // Registers the launcher package as a resolver of the MAIN intent with the HOME category
        // in the shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"), home);
        database("Android/data/com.gone.app/databases/gone.db", 10, 0);
        file("Android/data/com.example.notes/databases/notes.db-journal", 512);
        file("Android/data/com.example.notes/files/notes.sqlite", 512);

        openAndScan();
        snapshot("databases-scan");

        // Only notes and mail are listed, biggest first. The row text includes the Formatter size
        // of the notes file.
        assertEquals(Arrays.asList(notes.getAbsolutePath(), mail.getAbsolutePath()), paths());
        List<String> shown = texts(fragment().listView);
        assertTrue(shown.contains("Owner: Notes\n(com.example.notes)"));
        assertTrue(shown.contains(size(notes.length())));
        assertTrue(menu(R.id.menu_vacuum).isVisible());
    }

    @Test
    public void tapVacuumsTheDatabaseWithTheInstalledSqliteAndShowsTheFreedBytes() throws Exception {
        twoApps();
        DatabasesFragment f = openAndScan();
        long before = notes.length();
        long mailBefore = mail.length();

        // Tapping position 0 vacuums notes. With 1900 of its 2000 rows deleted, the file must
        // shrink below a quarter of its old length.
        tap(0);
        snapshot("databases-vacuumed");

        long after = notes.length();
        assertTrue("shrinks: " + before + " -> " + after, after < before / 4);
        // freed holds the byte difference measured on disk. The row shows it with a leading minus,
        // and the progress title shows it as the freed-bytes string.
        assertEquals(Long.valueOf(before - after), item(0).freed);
        assertTrue(texts(f.listView).contains("-" + size(before - after)));
        assertEquals(freedText(before - after), progressTitle());
        assertEquals(mailBefore, mail.length());
        // The shadow ActivityManager is expected to have recorded a killBackgroundProcesses call
        // for the owning package. The sqlite path points at sqlite3 in the app's files dir.
        assertEquals("com.example.notes", shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        String sqlite = SDMContext.getInstance(activity).getSqlitePath();
        assertEquals(new File(activity.getFilesDir(), "sqlite3").getAbsolutePath(), sqlite);
        // A vacuumed row is not vacuumed again: its freed bytes stay.
        tap(0);
        assertEquals(Long.valueOf(before - after), item(0).freed);
    }

    @Test
    public void actionModeVacuumsTheSelectionAndOptimizeAllTheRest() throws Exception {
        twoApps();
        DatabasesFragment f = openAndScan();
        long notesBefore = notes.length();
        long mailBefore = mail.length();

        // Checking row 1 (mail) starts the action mode. After cab vacuums the selection the mode
        // is finished, so actionMode is null, and only mail has shrunk.
        f.listView.setItemChecked(1, true);
        idle();
        assertTrue(cab(R.id.cab_vacuum).isVisible());
        assertNull(f.actionMode);
        assertEquals(notesBefore, notes.length());
        assertTrue(mail.length() < mailBefore);
        assertEquals(Long.valueOf(mailBefore - mail.length()), item(1).freed);
        // A row that was never vacuumed has a null freed. The broken-database test shows that a
        // failed vacuum gives 0 instead.
        assertNull(item(0).freed);
        assertTrue(menu(R.id.menu_vacuum).isVisible());

        // Optimize-all vacuums the rows that have no freed value yet. After it, the menu item is
        // hidden.
        shadowOf(activity).clickMenuItem(R.id.menu_vacuum);
        idle();
        // The mail row was skipped, so only the notes database adds to the total.
        assertTrue(notes.length() < notesBefore);
        assertEquals(Long.valueOf(notesBefore - notes.length()), item(0).freed);
        assertEquals(freedText(notesBefore - notes.length()), progressTitle());
        assertFalse(menu(R.id.menu_vacuum).isVisible());
    }

    @Test
    public void actionModeShowsInfoAndExcludeKeepsTheDatabaseOutOfTheNextScan() throws Exception {
        twoApps();
        DatabasesFragment f = openAndScan();
        f.listView.setItemChecked(1, true);
        idle();

        assertTrue(cab(R.id.cab_info).isVisible());
        List<String> info = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Info shows exactly four texts, in order: label, package, absolute path and a Size line.
        assertEquals(Arrays.asList("Mail", "com.example.mail", mail.getAbsolutePath(), "Size: " + size(mail.length())), info);

        // The earlier action ended the mode, so row 1 is checked again to reopen it.
        f.listView.setItemChecked(1, true);
        idle();
        assertTrue(cab(R.id.cab_exclude).isVisible());
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(editor.getWindow().getDecorView()).contains(mail.getAbsolutePath()));
        // -1 is AlertDialog.BUTTON_POSITIVE. Confirming the exclude and scanning again leaves only
        // notes in the list.
        editor.getButton(-1).performClick();
        idle();

        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        assertEquals(Arrays.asList(notes.getAbsolutePath()), paths());
    }

    @Test
    public void leavingTheToolEndsItsActionMode() throws Exception {
        twoApps();
        SupportListView list = openAndScan().listView;
        // Checking row 0 starts an action mode, which the list stores in its own field. Switching
        // tools through the drawer must clear that field.
        list.setItemChecked(0, true);
        idle();
        assertNotNull(actionMode(list));

        openTool(R.string.navigation_label_corpsefinder);
        assertNull(actionMode(list));
    }

    @Test
    public void theSearchPathSettingReplacesTheDataDirs() throws Exception {
        twoApps();
        // The preference holds mail's package dir, the parent of its databases dir. With it set,
        // the scan covers only that tree instead of the data dirs, so notes drops out.
        FileUtils.saveStringList(SDMContext.getInstance(RuntimeEnvironment.getApplication()).getPreferences(), "databases.searchpaths",
                Arrays.asList(mail.getParentFile().getParent()));
        openAndScan();
        assertEquals(Arrays.asList(mail.getAbsolutePath()), paths());
    }

    @Test
    public void aBrokenDatabaseStaysAsItIsAndFreesNothing() throws Exception {
        install("com.example.notes", "Notes");
        File broken = new File(STORAGE, NOTES);
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // write(int) keeps only the low 8 bits of i * 31, so the file is 8192 bytes without a
            // valid SQLite header. Vacuum fails, the length stays 8192, and the row shows "+/-"
            // with a size of zero.
            for (int i = 0; i < 8192; i++) out.write(i * 31);
        }
        DatabasesFragment f = openAndScan();

        tap(0);
        assertEquals(8192, broken.length());
        assertEquals(Long.valueOf(0), item(0).freed);
        assertTrue(texts(f.listView).contains("+/-" + size(0)));
        assertEquals(freedText(0), progressTitle());
    }

    @Test
    public void aScheduledScanAndCleanVacuumsEveryDatabase() throws Exception {
        // Calls the worker directly, without the UI. databases.scan and then databases.clean are
        // expected to leave both databases in results, shrink their combined length below a
        // quarter, and put the combined freed bytes in the progress title.
        twoApps();
        start();
        long before = notes.length() + mail.length();
        DatabasesWorker worker = (DatabasesWorker) service.getWorker(DatabasesWorker.class);
        ActionTask task = new DatabasesTask();
        task.actions.add(new ActionTask.Action("databases.scan"));
        task.actions.add(new ActionTask.Action("databases.clean"));

        worker.onActionTask(task);

        assertEquals(2, worker.results.size());
        assertEquals(freedText(before - notes.length() - mail.length()), progressTitle());
        assertTrue(notes.length() + mail.length() < before / 4);
    }

    private static void install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** A database in which rows were inserted, then deleted, so that it holds free pages. */
    private static File database(String path, int rows, int deleted) {
        File file = new File(STORAGE, path);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // With auto_vacuum off, pages freed by DELETE stay inside the file, so it keeps its size
        // until VACUUM.
        db.execSQL("PRAGMA auto_vacuum = NONE");
        db.execSQL("CREATE TABLE t (id INTEGER PRIMARY KEY, v TEXT)");
        db.beginTransaction();
        // Each value carries 200 spaces after "row i", so the 2000 notes rows fill many pages.
        for (int i = 0; i < rows; i++) db.execSQL("INSERT INTO t (v) VALUES (?)", new Object[]{"row " + i + " ".repeat(200)});
        db.setTransactionSuccessful();
        db.endTransaction();
        // Ids start at 1, so "id <= deleted" removes exactly the first deleted rows, and 0 removes
        // none.
        db.execSQL("DELETE FROM t WHERE id <= ?", new Object[]{deleted});
        db.close();
        return file;
    }

    private DatabasesFragment fragment() {
        return (DatabasesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private DatabaseItem item(int position) {
        return (DatabaseItem) fragment().listView.getAdapter().getItem(position);
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < fragment().listView.getAdapter().getCount(); i++) paths.add(item(i).file.file.getAbsolutePath());
        return paths;
    }

    private void tap(int position) {
        DatabasesFragment f = fragment();
        // Clicks through the list's own item-click path, then idles so the vacuum finishes.
        f.listView.performItemClick(f.listView.getChildAt(position), position, position);
        idle();
    }

    private MenuItem menu(int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    /** Taps an item of the action mode's menu, as its own prepare step left it. */
    private MenuItem cab(int id) throws Exception {
        DatabasesFragment f = fragment();
        Field field = android.support.v7.view.ActionMode.class.getDeclaredField("mode");
        field.setAccessible(true);
        // Takes the item from the framework menu under the support wrapper and passes it to the
        // fragment without checking its visibility. The caller asserts visibility on the returned
        // item.
        MenuItem item = ((android.view.ActionMode) field.get(f.actionMode)).getMenu().findItem(id);
        f.onActionItemClicked(f.actionMode, item);
        idle();
        return item;
    }

    /** The action mode the list started, whether or not the fragment knows it. */
    private static Object actionMode(SupportListView list) throws Exception {
        // Reads the list's private actionMode field, so the test sees the mode even when the
        // fragment holds no reference to it.
        Field field = SupportListView.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return field.get(list);
    }

    private String size(long bytes) {
        // Uses the same Formatter call with the activity as context, so the expected strings carry
        // the same size text as the list.
        return Formatter.formatFileSize(activity, bytes);
    }

    private String freedText(long bytes) {
        return activity.getString(R.string.x_have_been_freed, size(bytes));
    }

    /** The last progress text of the tool's worker, as its progress bar and notification got it. */
    private String progressTitle() {
        return service.getWorker(DatabasesWorker.class).progress.title;
    }
}
