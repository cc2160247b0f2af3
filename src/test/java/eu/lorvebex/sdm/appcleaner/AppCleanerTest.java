/*
 * Exercises the app cleaner screen and worker on fake installs under Robolectric. install
 * registers packages with a label, flags and a data folder beside STORAGE. file plants public
 * cache files, and systemCache gives the shadow StorageStatsManager the private cache size of a
 * package. Tests open the tool through the app's navigation, scan with the check menu item, then
 * read rows from the adapter or from the visible texts. Unlicensed, every clean path shown ends in
 * the upgrade dialog, so deletion is checked through the scheduled task and through the worker's
 * runBuild and deleteSelection. Preferences changed between scans steer sorting, system packages
 * and cache age.
 */
package eu.lorvebex.sdm.appcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.format.Formatter;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.scheduler.ActionTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCleanerTest extends AppTest {

    private static void install(String pkg, String label, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = flags;
        // The data folder is data/<pkg> in the parent of STORAGE, a sibling of the public storage
        // tree.
        pi.applicationInfo.dataDir = new File(STORAGE.getParentFile(), "data/" + pkg).getAbsolutePath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** Two apps with public caches of 300 and 100 kB, and a third whose package is excluded. */
    private static void installApps() throws Exception {
        install("com.big", "Big", 0);
        install("com.small", "Small", 0);
        install("com.hidden", "Hidden", 0);
        file("Android/data/com.big/cache/a.bin", 300000);
        file("Android/data/com.small/cache/b.bin", 100000);
        file("Android/data/com.hidden/cache/c.bin", 200000);
        // Excluding com.hidden with the APPCLEANER tag keeps its 200 kB cache out of the results,
        // and the scheduled clean leaves its file in place.
        Exclude exclude = new Exclude("com.hidden");
        exclude.addTag(ExcludeTag.APPCLEANER);
        SDMContext.getInstance(RuntimeEnvironment.getApplication()).getExcludesManager().saveExclude(exclude);
    }

    /** What the system reports as the app's private cache (Robolectric throws NameNotFound for others). */
    private static void systemCache(String pkg, long bytes) {
        StorageStats stats = new StorageStats();
        stats.cacheBytes = bytes;
        StorageStatsManager manager = (StorageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_STATS_SERVICE);
        // Stats are keyed by the default storage volume, the package and the current user, so a
        // lookup must use the same three to find them.
        shadowOf(manager).addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
    }

    private AppCleanerFragment openTool() {
        // Starts the app and navigates to the tool; the content frame then holds the app cleaner
        // fragment.
        start();
        openTool(R.string.navigation_label_appcleaner);
        return (AppCleanerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void scan() {
        // Clicks the check menu item; idle runs before the caller reads rows.
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
    }

    private static List<String> rows(AppCleanerFragment fragment) {
        List<String> labels = new ArrayList<>();
        // Reads labels from the adapter rather than from views, so rows out of sight are counted
        // too.
        for (int i = 0; i < fragment.adapter.getCount(); i++) labels.add(((AppJunk) fragment.adapter.getItem(i)).getLabel());
        return labels;
    }

    private void cab(AppCleanerFragment fragment, int position, int action) {
        // A long press on the item starts the action mode; the action is then passed straight to
        // the fragment as a menu item built from its id, and the position doubles as the row id.
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, position, position);
        fragment.onActionItemClicked(fragment.actionMode, new RoboMenuItem(action));
        idle();
    }

    /** The texts of the latest dialog, which is then dismissed. */
    private List<String> dialog() {
        // Takes the latest dialog of any kind (upgrade, details or hint); its texts are read
        // before it is dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = texts(dialog.getWindow().getDecorView());
        dialog.dismiss();
        idle();
        return texts;
    }

    private static boolean exists(String path) {
        return new File(STORAGE, path).exists();
    }

    @Test
    public void scanListsTheAppsBiggestFirstWithoutTheExcludedOne() throws Exception {
        installApps();
        AppCleanerFragment fragment = openTool();
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        snapshot("appcleaner-scan");
        // The header sums 300 + 100 kB without the excluded 200 kB, and rows are ordered by size,
        // Big first, each with size and item count.
        assertEquals(List.of("At least 400 kB can be made available.", "Big", "300 kB", "1 items", "Small", "100 kB", "1 items"),
                texts(activity.findViewById(R.id.fl_content)));
    }

    @Test
    public void cleanUnlicensedOffersTheUpgradeAndDeletesNothing() throws Exception {
        installApps();
        AppCleanerFragment fragment = openTool();
        scan();
        // The same upgrade dialog is expected for all three clean paths: tapping an item, the
        // clean-all menu and the action mode's delete.
        List<String> upgrade = List.of("Unavailable", "This needs the Pro version. Get it?", "No, thanks", "Visit the store");
        fragment.listView.performItemClick(null, 0, 0);
        idle();
        assertEquals(upgrade, dialog());
        shadowOf(activity).clickMenuItem(R.id.menu_clean_all);
        idle();
        assertEquals(upgrade, dialog());
        // Position 1 is Small, because rows are sorted largest first.
        cab(fragment, 1, R.id.cab_delete);
        assertEquals(upgrade, dialog());
        assertTrue(exists("Android/data/com.big/cache/a.bin") && exists("Android/data/com.small/cache/b.bin"));
        assertEquals(List.of("Big", "Small"), rows(fragment));
    }

    @Test
    public void actionModeShowsPathsExcludesTheAppAndTheIconOpensItsDetails() throws Exception {
        installApps();
        AppCleanerFragment fragment = openTool();
        scan();
        cab(fragment, 1, R.id.cab_info);
        // The details dialog lists the absolute path of each file found for the app.
        assertEquals(List.of("Details for Small", new File(STORAGE, "Android/data/com.small/cache/b.bin").getAbsolutePath(), "Done", "Share"), dialog());
        cab(fragment, 1, R.id.cab_exclude);
        // Exclude opens an editor prefilled with the package name; OK saves it, and the rescan
        // then drops Small.
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(editor.getWindow().getDecorView()).contains("com.small"));
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        scan();
        assertTrue(rows(fragment).contains("Big"));
        assertFalse(rows(fragment).contains("Small"));
        // The icon of the first visible row, Big, opens the system's app details with a package:
        // URI.
        fragment.listView.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.big", details.getDataString());
    }

    @Test
    public void settingsChooseSortSystemAppsAndCacheAge() throws Exception {
        installApps();
        // A system app with the largest cache, 500 kB, which sorts first while system packages are
        // still included.
        install("com.system", "Android System", ApplicationInfo.FLAG_SYSTEM);
        file("Android/data/com.system/cache/s.bin", 500000);
        systemCache("com.small", 50000);
        AppCleanerFragment fragment = openTool();
        scan();
        assertEquals(List.of("Android System", "Big", "Small"), rows(fragment));
        // Sorting by name and leaving out system packages take effect at the next scan; with the
        // system app gone, Big comes first.
        SDMContext.getInstance(activity).getPreferences().edit().putString("appcleaner.sortmode", "Name")
                .putBoolean("appcleaner.getSystemPackages", false).apply();
        scan();
        assertEquals("Big", rows(fragment).get(0));
        assertFalse(rows(fragment).contains("Android System"));
        // Every cache file is younger than 30 days: only the system-reported cache is left.
        SDMContext.getInstance(activity).getPreferences().edit().putInt("appcleaner.cache.age", 30).apply();
        scan();
        // Small remains only through its 50000 system-reported bytes, shown as 50.00 kB, and its
        // item count is "?" because the system gives a size but no files.
        assertEquals(List.of("Small", "50.00 kB", "? items"), texts(fragment.listView));
    }

    @Test
    public void privateCachesComeFromTheSystemAndHiddenCachesFromTheDatabase() throws Exception {
        installApps();
        install("com.spotify.music", "Spotify", 0);
        file("Android/data/com.spotify.music/files/spotifycache/song", 20000);
        file("Android/data/com.spotify.music/files/playlist", 20000);
        systemCache("com.small", 500000);
        systemCache("com.big", 12288);
        AppCleanerFragment fragment = openTool();
        scan();
        snapshot("appcleaner-private");
        // Small: 100 kB of files plus 500 kB the system reports; Big's 12288 bytes are too few to
        // count; Spotify: the hidden cache folder and its file, not the playlist.
        long hidden = 20000 + new File(STORAGE, "Android/data/com.spotify.music/files/spotifycache").length();
        // Only the first nine texts, three per row, are compared; Small now leads with 600 kB, and
        // "1+?" stands for one file plus the uncounted system part.
        assertEquals(List.of("Small", "600 kB", "1+? items", "Big", "300 kB", "1 items", "Spotify", Formatter.formatFileSize(activity, hidden), "2 items"),
                texts(fragment.listView).subList(0, 9));
        // With system-reported caches in the results the info item is visible, and it shows the
        // extra-files hint.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_clean_all_only_info).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_clean_all_only_info);
        idle();
        assertEquals(List.of(activity.getString(R.string.appcleaner_extra_files_hint)), dialog());
    }

    @Test
    public void scheduledScanAndCleanDeletesTheCachesAndClearsTheSystemCaches() throws Exception {
        installApps();
        install("com.spotify.music", "Spotify", 0);
        file("Android/data/com.spotify.music/files/spotifycache/song", 20000);
        systemCache("com.small", 500000);
        // A task with a scan action followed by a clean action, passed to the service as a bundle
        // in a service.tasklist extra with start id 1.
        ActionTask task = new AppCleanerActionTask();
        task.actions.add(new ActionTask.Action("appcleaner.scan"));
        task.actions.add(new ActionTask.Action("appcleaner.clean"));
        ArrayList<Bundle> tasks = new ArrayList<>();
        tasks.add(task.build());
        service.onStartCommand(new Intent().putParcelableArrayListExtra("service.tasklist", tasks), 0, 1);
        idle();
        // The public cache files and the hidden cache folder are gone, but Big's cache folder
        // itself stays and the excluded app's file is untouched.
        assertFalse(exists("Android/data/com.big/cache/a.bin") || exists("Android/data/com.small/cache/b.bin"));
        assertFalse(exists("Android/data/com.spotify.music/files/spotifycache"));
        assertTrue(exists("Android/data/com.hidden/cache/c.bin") && exists("Android/data/com.big/cache"));
        AppCleanerWorker worker = (AppCleanerWorker) service.getWorker(AppCleanerWorker.class);
        // The expected statistic is 300000 + 100000 + 20000 public bytes plus Small's 500000
        // system bytes, 920000 in all.
        assertTrue(worker.getResults().isEmpty());
        // Every app was selected and there is no root, so the system was told to clear all caches.
        assertEquals(300000 + 100000 + 20000 + 500000,
                SDMContext.getInstance(service).getPreferences().getLong("statistics.total.cleaned", 0));
    }

    @Test
    public void cleaningSomeAppsKeepsTheOthersAndTheSystemCache() throws Exception {
        installApps();
        systemCache("com.small", 500000);
        AppCleanerWorker worker = (AppCleanerWorker) service.getWorker(AppCleanerWorker.class);
        // Builds the results directly, without the UI; Small comes first because its 500000 system
        // bytes plus its file outweigh Big's 300000.
        worker.runBuild();
        AppJunk small = (AppJunk) worker.getResults().get(0);
        assertEquals("com.small", small.packageName);
        // Cleaning only Small deletes its file but keeps both results, and Small's size is then
        // its 500000 system bytes alone.
        worker.deleteSelection(List.of(small));
        assertFalse(exists("Android/data/com.small/cache/b.bin"));
        assertTrue(exists("Android/data/com.big/cache/a.bin"));
        assertEquals(2, worker.getResults().size());
        assertEquals(500000, small.getSize());
    }
}
