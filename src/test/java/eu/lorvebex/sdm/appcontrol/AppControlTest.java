/*
 * Drives the app-control tool through its screen under Robolectric, on fake packages that the
 * helpers register with the shadow package manager and back with real apk files under the storage
 * tree. The common path is installApps, then openTool and a click on the go button via load, then
 * idle so the worker's scan ends; reload repeats the scan so that changed preferences, files or
 * component states are read again. Row, search, action-mode and dialog helpers act on the fragment
 * and then idle, so each assertion sees the state after the worker and the loopers have run. The
 * activity, the storage folder and the app's preferences come from AppTest and are shared by every
 * helper here.
 */
package eu.lorvebex.sdm.appcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App control on three installed apps whose apks lie in the storage tree: Zulu (com.alpha, 3000 B,
 * v3), Alpha (com.bravo, 1000 B, v7, a boot receiver, public data and obb) and Mike (com.charlie,
 * 2000 B, v11, running, launchable). The app itself is excluded by default. The device is not
 * rooted.
 */
public class AppControlTest extends AppTest {

    /**
     * Each call fetches the application's package manager; shadowOf on it reaches Robolectric's
     * shadow, which holds the installed packages, the resolve infos and the component states.
     */
    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /** Installs a package whose apk (filled with its name) lies at apps/pkg/base.apk. */
    private static PackageInfo install(String pkg, String label, int apkSize, long installed, long updated, int versionCode) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = versionCode;
        pi.firstInstallTime = installed;
        pi.lastUpdateTime = updated;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        // The tool takes this path as the app's apk; the load test asserts that Alpha's apkFile is
        // exactly apps/com.bravo/base.apk.
        pi.applicationInfo.sourceDir = apk("apps/" + pkg + "/base.apk", pkg, apkSize).getAbsolutePath();
        // The data dir sits in the data folder beside STORAGE, the same folder that the
        // packages.xml test points Environment's data directory at.
        pi.applicationInfo.dataDir = new File(STORAGE.getParentFile(), "data/" + pkg).getAbsolutePath();
        shadowOf(pm()).installPackage(pi);
        return pi;
    }

    /**
     * file(path, 0) makes the empty file at that path, and Files.write then fills it with size
     * bytes that repeat the package name's characters; for example, com.bravo with 1000 bytes
     * writes the nine-character name 111 times plus "c". Each apk therefore has its own size and
     * content, which the export test compares byte for byte.
     */
    private static File apk(String path, String pkg, int size) throws Exception {
        File file = file(path, 0);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) pkg.charAt(i % pkg.length());
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static void running(String... processes) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        // The pids are 1000 plus the index, so com.charlie gets 1000 and com.alpha:remote gets
        // 1001; each process lists only its own name as its package.
        for (String name : processes) list.add(new ActivityManager.RunningAppProcessInfo(name, 1000 + list.size(), new String[]{name}));
        // setProcesses replaces the whole list, so a later call such as
        // running("com.sdclearmast.sm") removes every process set before.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    private static void installApps() throws Exception {
        // Install and update times are 100/600, 300/400 and 200/500, so the last-update order is
        // Zulu, Mike, Alpha and the first-install order is Alpha, Mike, Zulu.
        install("com.alpha", "Zulu", 3000, 100, 600, 3);
        PackageInfo bravo = install("com.bravo", "Alpha", 1000, 300, 400, 7);
        install("com.charlie", "Mike", 2000, 200, 500, 11);
        // 5000 bytes of public data and 7000 of obb make Alpha the largest app, at 13000 bytes or
        // more, although its apk is the smallest.
        file("Android/data/com.bravo/files/a.bin", 5000);
        file("Android/obb/com.bravo/main.obb", 7000);
        ActivityInfo receiver = new ActivityInfo();
        receiver.name = "com.bravo.Boot";
        receiver.packageName = "com.bravo";
        receiver.applicationInfo = bravo.applicationInfo;
        bravo.receivers = new ActivityInfo[]{receiver};
        // The package is installed again so that the package manager's copy carries the receivers
        // array, which was set after the first install.
        shadowOf(pm()).installPackage(bravo);
        ResolveInfo boot = new ResolveInfo();
        boot.activityInfo = receiver;
        // Making the receiver resolve for BOOT_COMPLETED is what lists com.bravo.Boot in Alpha's
        // receiverStates and gives Alpha its Autostart label.
        shadowOf(pm()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), boot);
        ComponentName main = new ComponentName("com.charlie", "com.charlie.Main");
        shadowOf(pm()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter on com.charlie.Main gives Mike a launch intent, and with it the
        // Run now button; Zulu has none.
        shadowOf(pm()).addIntentFilterForActivity(main, launcher);
        // Only com.charlie matches a package name exactly; the load test shows that the ":remote"
        // process does not mark Zulu as running.
        running("com.charlie", "com.alpha:remote");
    }

    private AppControlFragment openTool() {
        start();
        openTool(R.string.navigation_label_appcontrol);
        // The cast assumes the navigation put the app-control fragment into content_frame.
        return (AppControlFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private AppControlFragment load() throws Exception {
        installApps();
        AppControlFragment fragment = openTool();
        // The go button on the empty screen starts the first scan, and idle lets the worker's
        // result reach the adapter.
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        return fragment;
    }

    private void reload() {
        // The check menu item runs a fresh scan, which reads the sort, system-app and exclude
        // settings and the component states again.
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
    }

    private void search(AppControlFragment fragment, String text) {
        // Setting the text triggers the adapter's filter, which runs on a looper of its own and
        // not on the main one.
        fragment.searchField.setText(text);
        idleFilter();
    }

    /** Runs the search filter's own thread, then the main looper. */
    private void idleFilter() {
        // Every looper apart from the main one is idled first so the filter's work runs, and then
        // the main looper publishes the results to the adapter.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        idle();
    }

    private static List<String> labels(AppControlFragment fragment) {
        List<String> labels = new ArrayList<>();
        // Labels are read in adapter order, that is after sorting and filtering.
        for (int i = 0; i < fragment.appControlAdapter.getCount(); i++) labels.add(((AppControlObject) fragment.appControlAdapter.getItem(i)).label);
        return labels;
    }

    private static AppControlObject app(AppControlFragment fragment, String label) {
        for (int i = 0; i < fragment.appControlAdapter.getCount(); i++) {
            // The first row with a matching label wins; a missing label raises an AssertionError
            // that names it.
            if (((AppControlObject) fragment.appControlAdapter.getItem(i)).label.equals(label)) return (AppControlObject) fragment.appControlAdapter.getItem(i);
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps the app's row, which opens its buttons, and returns the row. */
    private View row(AppControlFragment fragment, String label) {
        int position = labels(fragment).indexOf(label);
        // The adapter position is used as a child index as well, which holds only while every row
        // is laid out from the top of the list.
        fragment.listView.performItemClick(fragment.listView.getChildAt(position), position, position);
        idle();
        return fragment.listView.getChildAt(position);
    }

    /** Runs a row action the way the adapter's button would. */
    private void act(ActionListener listener, AppControlObject app) {
        listener.onAction(app);
        idle();
    }

    private void tap(View row, int button) {
        row.findViewById(button).performClick();
        idle();
    }

    /** Long-presses the first row and checks the others, opening the action mode. */
    private void select(AppControlFragment fragment, String... labels) {
        for (String label : labels) {
            int position = labels(fragment).indexOf(label);
            // The first label long-presses its row to start the action mode; each later label is
            // an item click, which toggles that row's check while the mode is open.
            if (fragment.actionMode == null) fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, position, position);
            else fragment.listView.performItemClick(null, position, position);
        }
        idle();
    }

    private void cab(AppControlFragment fragment, int action) {
        // A RoboMenuItem carrying only the id is enough, because the fragment picks its action by
        // the item's id.
        fragment.onActionItemClicked(fragment.actionMode, new RoboMenuItem(action));
        idle();
    }

    /** The titles of the action mode's items that are shown for the current selection. */
    private List<String> cabItems(AppControlFragment fragment) {
        RoboMenu menu = new RoboMenu(activity);
        // A fresh menu is inflated each time so that onPrepareActionMode decides visibility for
        // the current selection alone, with nothing left over from an earlier call.
        activity.getMenuInflater().inflate(R.menu.appcontrol_cab_menu, menu);
        fragment.onPrepareActionMode(fragment.actionMode, menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) titles.add(item.getTitle().toString());
        }
        return titles;
    }

    private List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // It gives null when no dialog was shown or the latest one is closed, so a dismissed
        // dialog is never read by mistake.
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static boolean exists(String path) {
        return new File(STORAGE, path).exists();
    }

    private static Intent nextStarted() {
        // Each call takes one intent off the application's queue, so two calls in a row return two
        // starts in the order they were made.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loadListsAppsWithApkSizesRunningStateBootReceiversAndUninstalledOnesThatKeptData() throws Exception {
        installApps();
        // Delta is installed and then hidden, so the scan sees it as uninstalled while its data
        // stays; it is listed by package name only.
        install("com.delta", "Delta", 500, 50, 50, 1);
        pm().setApplicationHiddenSettingAsUser("com.delta", true, Process.myUserHandle());
        AppControlFragment fragment = openTool();
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        snapshot("appcontrol-load");
        // Newest update first; com.alpha:remote does not make Zulu run; the uninstalled package
        // keeps only its name.
        assertEquals(List.of("Zulu", "com.alpha", "3.00 kB", "Mike", "com.charlie", "2.00 kB", "Running", "Alpha", "com.bravo"),
                texts(fragment.listView).subList(0, 9));
        // Without a sort setting the apps come in last-update order: 600, 500, 400, and then
        // Delta.
        assertEquals(List.of("Zulu", "Mike", "Alpha", "com.delta"), labels(fragment));
        // Mike is the only app running and none is disabled, so the title reads 0 Frozen and 1
        // Running.
        assertEquals("0 Frozen | 1 Running", fragment.worker.progress.title);
        // System apps are left out unless their setting is on, and the toast says so.
        assertEquals(activity.getString(R.string.systemapps_hidden), ShadowToast.getTextOfLatestToast());
        AppControlObject alpha = app(fragment, "Alpha");
        assertEquals(new File(STORAGE, "apps/com.bravo/base.apk"), alpha.apkFile.file);
        assertEquals(new File(STORAGE, "Android/data/com.bravo"), alpha.publicDataPaths.get(0).file);
        assertEquals(new File(STORAGE, "Android/obb/com.bravo"), alpha.obbPaths.get(0).file);
        // At least, because the folders' own lengths are counted as well as the 1000, 5000 and
        // 7000 bytes of the files.
        assertTrue(alpha.getSize() >= 1000 + 5000 + 7000);
        assertEquals(Boolean.TRUE, alpha.receiverStates.get("com.bravo.Boot"));
        // A boot receiver turned off elsewhere stays listed, as off.
        pm().setComponentEnabledSetting(new ComponentName("com.bravo", "com.bravo.Boot"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        reload();
        assertEquals(Boolean.FALSE, app(fragment, "Alpha").receiverStates.get("com.bravo.Boot"));
    }

    @Test
    public void searchFieldAndSearchKeyNarrowTheList() throws Exception {
        installApps();
        AppControlFragment fragment = openTool();
        // The search key on an empty list loads it, and the query is applied to what comes back.
        search(fragment, "mik");
        fragment.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        idleFilter();
        assertEquals(List.of("Mike"), labels(fragment));
        // The match ignores case and looks at package names as well, so ALPHA finds Zulu through
        // com.alpha and Alpha through its label.
        search(fragment, "ALPHA");
        assertEquals(List.of("Zulu", "Alpha"), labels(fragment));
        // Releasing a touch on the field's cancel icon clears the query.
        View field = fragment.searchField;
        // The touch is released one pixel inside the right edge, halfway down, where the cancel
        // icon is drawn.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 1, field.getHeight() / 2f, 0));
        idleFilter();
        assertEquals("", fragment.searchField.getText().toString());
        // With the query cleared, every app comes back in the default order.
        assertEquals(List.of("Zulu", "Mike", "Alpha"), labels(fragment));
    }

    @Test
    public void eachSortSettingOrdersTheApps() throws Exception {
        AppControlFragment fragment = load();
        // Each row lists a sort value and the expected labels. Size puts Alpha (13000 bytes or
        // more) before Zulu (3000) and Mike (2000); FirstInstall goes 300, 200, 100; an unknown
        // value gives the same order as Size.
        String[][] orders = {
                {"Name", "Alpha", "Mike", "Zulu"},
                {"PackageName", "Zulu", "Alpha", "Mike"},
                {"Size", "Alpha", "Zulu", "Mike"},
                {"FirstInstall", "Alpha", "Mike", "Zulu"},
                {"LastUpdate", "Zulu", "Mike", "Alpha"},
                {"unknown", "Alpha", "Zulu", "Mike"}};
        for (String[] order : orders) {
            // apply writes the in-memory preferences at once, so the reload that follows already
            // reads the new sort value.
            SDMContext.getInstance(activity).getPreferences().edit().putString("appcontrol.sortmode", order[0]).apply();
            reload();
            // The sort value is the failure message, so a wrong order names the setting that
            // produced it.
            assertEquals(order[0], Arrays.asList(order).subList(1, 4), labels(fragment));
        }
    }

    @Test
    public void exportCopiesTheApkAsPackageAndVersionCodeToTheExportFolderSetting() throws Exception {
        AppControlFragment fragment = load();
        tap(row(fragment, "Alpha"), R.id.tv_action_export);
        File download = new File(STORAGE, "Download");
        // The copy is named after the package and its versionCode, so com.bravo at version 7
        // becomes com.bravo-v7.apk, placed in Download when no folder is set.
        assertArrayEquals(new String[]{"com.bravo-v7.apk"}, download.list());
        assertArrayEquals(Files.readAllBytes(new File(STORAGE, "apps/com.bravo/base.apk").toPath()), Files.readAllBytes(new File(download, "com.bravo-v7.apk").toPath()));
        // The toast shows the folder the copy went to.
        assertEquals(download.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals("1 done, 0 failed", fragment.worker.progress.title);
        // From the action mode, into the folder the setting names.
        File exports = new File(STORAGE, "exports");
        SDMContext.getInstance(activity).getPreferences().edit().putString("appcontrol.export.destination", exports.getAbsolutePath()).apply();
        select(fragment, "Zulu", "Mike", "Alpha");
        cab(fragment, R.id.cab_export);
        // Each selected app is copied under its package name and versionCode, in the folder that
        // the setting names.
        for (String[] exported : new String[][]{{"com.alpha", "3"}, {"com.charlie", "11"}, {"com.bravo", "7"}}) {
            File copy = new File(exports, exported[0] + "-v" + exported[1] + ".apk");
            assertArrayEquals(Files.readAllBytes(new File(STORAGE, "apps/" + exported[0] + "/base.apk").toPath()), Files.readAllBytes(copy.toPath()));
        }
        // Exactly three files prove nothing else was written to the folder.
        assertEquals(3, exports.list().length);
        assertEquals("3 done, 0 failed", fragment.worker.progress.title);
    }

    @Test
    public void runLaunchesTheAppAndForceStopKillsItsBackgroundProcesses() throws Exception {
        AppControlFragment fragment = load();
        View mike = row(fragment, "Mike");
        // Mike runs and has a launcher entry, so both Run now and Force stop show among its
        // buttons.
        assertEquals(List.of("Mike", "com.charlie", "2.00 kB", "Running", "Run now", "Force stop", "Export APK", "Uninstall the app"), texts(mike));
        tap(mike, R.id.tv_action_run);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.charlie", "com.charlie.Main"), launch.getComponent());
        // Only the app's own process is left when the task reads the process list again.
        running("com.sdclearmast.sm");
        tap(mike, R.id.tv_action_kill);
        // The shadow records the last package passed to killBackgroundProcesses.
        assertEquals("com.charlie", shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals("1 done, 0 failed", fragment.worker.progress.title);
        // After the kill the task reads the process list again, finds no com.charlie, and clears
        // the running flag.
        assertFalse(app(fragment, "Mike").running);
        assertFalse(texts(row(fragment, "Mike")).contains("Running"));
        // Zulu has no launcher entry and no process: neither button shows.
        assertEquals(List.of("Zulu", "com.alpha", "3.00 kB", "Export APK", "Uninstall the app"), texts(row(fragment, "Zulu")));
    }

    @Test
    public void uninstallWithoutRootOpensTheSystemUninstallerKeepsDataAndDropsTheRow() throws Exception {
        AppControlFragment fragment = load();
        tap(row(fragment, "Alpha"), R.id.tv_action_remove);
        // The single-app confirm dialog shows the app's label as its title.
        assertEquals(List.of("Alpha", "Delete this item?", "No", "Yes"), dialogTexts());
        confirm();
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        // The uninstall intent addresses the package through a package: URI.
        assertEquals("package:com.bravo", uninstall.getDataString());
        // The request counts as done and the row goes; data and obb are not deleted.
        assertTrue(exists("Android/data/com.bravo/files/a.bin"));
        assertTrue(exists("Android/obb/com.bravo/main.obb"));
        assertTrue(exists("apps/com.bravo/base.apk"));
        assertEquals(List.of("Zulu", "Mike"), labels(fragment));
        // The worker's static list then holds only com.bravo, the package that was removed.
        assertEquals(List.of("com.bravo"), AppControlWorker.getObjects());
        assertEquals("1 done, 0 failed", fragment.worker.progress.title);
    }

    @Test
    public void rootOnlyButtonsAreHiddenAndDisabledAppsShowAsFrozen() throws Exception {
        // Echo is installed before load, and load's installApps does not touch it, so Echo is
        // scanned with the rest.
        install("com.echo", "Echo", 10, 1, 1, 1);
        pm().setApplicationEnabledSetting("com.echo", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        AppControlFragment fragment = load();
        // No freeze, clear data, boot receiver or keep-data buttons, no freeze or reset in the
        // action mode.
        List<String> row = texts(row(fragment, "Alpha"));
        // The size text at index 2 is dropped because it includes folder lengths, which can vary.
        row.remove(2);
        assertEquals(List.of("Alpha", "com.bravo", "Autostart", "Export APK", "Uninstall the app"), row);
        select(fragment, "Alpha");
        // Freeze and reset are missing from the action mode because the device is not rooted.
        assertEquals(List.of("Add exclude", "Select all", "Force stop", "Delete", "Details", "Export APK"), cabItems(fragment));
        fragment.actionMode.finish();
        // Echo is disabled and Mike is running, so the title counts one of each.
        assertEquals("1 Frozen | 1 Running", fragment.worker.progress.title);
        assertTrue(texts(row(fragment, "Echo")).contains("Frozen"));
    }

    @Test
    public void freezeAndAutostartTakeTheNewStateThatPmReportsOnItsOutput() throws Exception {
        // The device's pm, which tells the new state of a package or component on standard output.
        File pm = new File(System.getenv("PATH"), "pm");
        // The script prints the enable, disable or other state for its second argument, and writes
        // "Component {…}" when that argument contains a slash; for example, "pm disable com.bravo"
        // prints "Package com.bravo new state: disabled".
        Files.write(pm.toPath(), ("#!/bin/sh\ncase $1 in enable) s=enabled;; disable) s=disabled;; *) s=disabled-user;; esac\n"
                + "case $2 in */*) echo \"Component {$2} new state: $s\";; *) echo \"Package $2 new state: $s\";; esac\n").getBytes());
        pm.setExecutable(true);
        try {
            AppControlFragment fragment = load();
            // The adapter's freeze listener is called directly, as its button would call it;
            // Alpha's enabled flag then comes from the script's reply.
            act(fragment.appControlAdapter.frostListener, app(fragment, "Alpha"));
            assertFalse(app(fragment, "Alpha").enabled);
            assertEquals("1 done, 0 failed", fragment.worker.progress.title);
            act(fragment.appControlAdapter.autostartListener, app(fragment, "Alpha"));
            ((ComponentDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ComponentDialogFragment.class.getCanonicalName())).listView.performItemClick(null, 0, 0);
            idle();
            assertFalse(app(fragment, "Alpha").receiverStates.get("com.bravo.Boot"));
        } finally {
            // The script is deleted in finally so later tests never find a pm on the path.
            pm.delete();
        }
    }

    @Test
    public void doubleCheckMarksAppsDisabledInPackagesXmlAsFrozen() throws Exception {
        installApps();
        // The device's data partition is a folder next to its storage.
        File data = new File(STORAGE.getParentFile(), "data");
        // The host's value is saved so that finally can put it back for the tests that follow.
        File hostData = ReflectionHelpers.getStaticField(Environment.class, "DIR_ANDROID_DATA");
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        try {
            // This checks that Environment now reports the folder beside STORAGE as its data
            // directory.
            assertEquals(data, Environment.getDataDirectory());
            File packagesXml = new File(data, "system/packages.xml");
            packagesXml.getParentFile().mkdirs();
            // com.alpha is listed with enabled="3" and com.bravo with enabled="1"; the test
            // expects only the first to count as frozen, and com.charlie has no entry at all.
            Files.write(packagesXml.toPath(), ("<packages><package name=\"com.alpha\" enabled=\"3\" />"
                    + "<package name=\"com.bravo\" enabled=\"1\" /></packages>").getBytes());
            // The double check reads packages.xml only while this setting is on.
            SDMContext.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().putBoolean("appcontrol.double_check_frozen", true).apply();
            AppControlFragment fragment = openTool();
            activity.findViewById(R.id.tv_init_layout_go).performClick();
            idle();
            assertFalse(app(fragment, "Zulu").enabled);
            assertTrue(app(fragment, "Alpha").enabled && app(fragment, "Mike").enabled);
            assertTrue(texts(row(fragment, "Zulu")).contains("Frozen"));
        } finally {
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", hostData);
            // The data folder's contents are removed so no packages.xml is left for other tests.
            deleteContents(data);
        }
    }

    @Test
    public void detailsListThePackageAndShareSendsThem() throws Exception {
        // AsyncTasks run at once on the calling thread, so the details dialog is filled before its
        // texts are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppControlFragment fragment = load();
        select(fragment, "Alpha");
        cab(fragment, R.id.cab_info);
        List<String> details = dialogTexts();
        assertEquals(List.of("Alpha", "Autostart"), details.subList(0, 2));
        // No versionName was set on the package, so the version shows as null followed by
        // versionCode 7 in brackets.
        assertTrue(details.get(2).startsWith("Name: Alpha\nPackagename:com.bravo\nVersion: null(7)"));
        assertTrue(details.contains("\nSource dir:\n\"" + new File(STORAGE, "apps/com.bravo/base.apk").getAbsolutePath() + "\""));
        assertTrue(details.toString().contains("Obb dir(s):\n\"" + new File(STORAGE, "Android/obb/com.bravo").getAbsolutePath() + "\""));
        assertEquals(List.of("Receivers:\ncom.bravo.Boot\n", "Close", "Share"), details.subList(details.size() - 3, details.size()));
        // The positive button of the details dialog is Share.
        confirm();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("AppControl: com.bravo", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Packagename:com.bravo"));
    }

    @Test
    public void actionModeExcludesSelectsAllStopsAndUninstallsTheSelection() throws Exception {
        AppControlFragment fragment = load();
        select(fragment, "Mike");
        cab(fragment, R.id.cab_exclude);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(editor.getWindow().getDecorView()).contains("com.charlie"));
        // Saving the exclude editor stores com.charlie, and the next scan drops Mike.
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        reload();
        assertEquals(List.of("Zulu", "Alpha"), labels(fragment));
        select(fragment, "Zulu");
        cab(fragment, R.id.cab_selectall);
        // Select all checks every listed row, which is two once Mike is excluded.
        assertEquals(2, fragment.listView.getSupportCheckedItemCount());
        cab(fragment, R.id.cab_kill);
        assertEquals("2 done, 0 failed", fragment.worker.progress.title);
        select(fragment, "Zulu", "Alpha");
        cab(fragment, R.id.cab_delete);
        assertEquals(List.of("Delete selection", "Delete the selected items?"), dialogTexts().subList(0, 2));
        confirm();
        // The system uninstaller is asked for com.bravo first and then for com.alpha.
        assertEquals(List.of("package:com.bravo", "package:com.alpha"), List.of(nextStarted().getDataString(), nextStarted().getDataString()));
        // Each request counts as done, so both rows go and the list is empty.
        assertEquals(List.of(), labels(fragment));
    }

    @Test
    public void systemAppsNeedTheSettingAndAppsWithoutApkOrInSystemCannotBeRemoved() throws Exception {
        installApps();
        PackageInfo system = install("com.sys", "Sys", 100, 1, 1, 1);
        // The system flag and an apk under system/app make Sys a system app, which cannot be
        // removed.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        system.applicationInfo.sourceDir = apk("system/app/Sys.apk", "com.sys", 100).getAbsolutePath();
        shadowOf(pm()).installPackage(system);
        PackageInfo gone = install("com.gone", "Gone", 100, 1, 1, 1);
        // The apk of Gone is deleted, so it shows 0 B and No APK.
        new File(gone.applicationInfo.sourceDir).delete();
        AppControlFragment fragment = openTool();
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        // System apps stay hidden until appcontrol.getSystemPackages is turned on.
        assertFalse(labels(fragment).contains("Sys"));
        SDMContext.getInstance(activity).getPreferences().edit().putBoolean("appcontrol.getSystemPackages", true).apply();
        reload();
        assertEquals(List.of("Sys", "com.sys", "100 B", "System", "Export APK", "Not possible"), texts(row(fragment, "Sys")));
        assertEquals(List.of("Gone", "com.gone", "0 B", "No APK", "Not possible"), texts(row(fragment, "Gone")));
        // The status words search too.
        search(fragment, "no apk");
        assertEquals(List.of("Gone"), labels(fragment));
        search(fragment, "autost");
        assertEquals(List.of("Alpha"), labels(fragment));
        search(fragment, "runn");
        assertEquals(List.of("Mike"), labels(fragment));
        // Saving the activity's state parcels the details dialog's arguments, here an app without
        // an apk and so without a dalvik cache file.
        search(fragment, "");
        // AsyncTasks run inline, so the details dialog is added before its arguments are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        select(fragment, "Gone");
        cab(fragment, R.id.cab_info);
        Parcel parcel = Parcel.obtain();
        // mArguments is the bundle that the fragment manager saves with the activity's state.
        parcel.writeBundle(activity.getSupportFragmentManager().findFragmentByTag(DetailsDialogFragment.class.getCanonicalName()).mArguments);
        parcel.setDataPosition(0);
        // The bundle is read back with the class loader of AppControlObject so that the app it
        // carries can be unparceled.
        assertEquals("com.gone", ((AppControlObject) parcel.readBundle(AppControlObject.class.getClassLoader()).getParcelable("app")).packageName);
    }

    @Test
    public void anExportFolderThatCannotBeMadeFallsBackToDownload() throws Exception {
        // blocked is a regular file, so the folder blocked/apks under it cannot be created.
        file("blocked", 1);
        android.content.SharedPreferences preferences = SDMContext.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
        preferences.edit().putString("appcontrol.export.destination", new File(STORAGE, "blocked/apks").getAbsolutePath()).apply();
        // getExportDir falls back to the Download folder under STORAGE.
        assertEquals(new File(STORAGE, "Download").getAbsolutePath(), ApkExporter.getExportDir(preferences).getAbsolutePath());
        // The setting is overwritten with the default folder, so later exports skip the broken
        // path.
        assertEquals(ApkExporter.defaultDir, preferences.getString("appcontrol.export.destination", null));
        // The fallback folder is created when it is chosen.
        assertTrue(exists("Download"));
    }
}
