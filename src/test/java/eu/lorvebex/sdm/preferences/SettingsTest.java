/*
 * Opens the global settings from the main activity under Robolectric and checks what the
 * preferences do: which are disabled and summarised as needing pro or root, what summaries show,
 * and how the folder pickers store paths. It also checks that those stored paths steer the Biggest
 * and Last modified tools. openSettings builds the settings activity from the intent the menu
 * started and keeps its fragment, and tap finds a preference by key, opening the sub-screen that
 * holds it when needed. Each interaction is followed by settle, so background tasks finish before
 * anything is asserted. preferences reads the same global_preferences file the screen writes, and
 * dialogs are reached either as ShadowDialog's latest dialog or through the fragment manager by
 * class name.
 */
package eu.lorvebex.sdm.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.SDMMainActivity;
import eu.lorvebex.sdm.biggest.BiggestFragment;
import eu.lorvebex.sdm.lastmodified.LastModifiedFragment;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.ui.PreferenceHelper;
import eu.lorvebex.sdm.ui.browser.FileBrowserDialog;
import eu.lorvebex.sdm.ui.browser.SimpleBrowserDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The settings screen from the main menu: its preferences, path pickers, dialogs and entries. */
public class SettingsTest extends AppTest {
    /**
     * Both fields are set by openSettings; a test must call it before tap, preferences or any
     * lookup through the fragment.
     */
    private GlobalPreferenceActivity settings;
    private GlobalPreferencesFragment fragment;

    /** Opens the settings through the main menu and waits for their background set-up. */
    private void openSettings() {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalPreferenceActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from that intent,
        // extras included, and taken through setup to the resumed state.
        settings = Robolectric.buildActivity(GlobalPreferenceActivity.class, started).setup().get();
        assertEquals(activity.getString(R.string.menu_settings), settings.getTitle().toString());
        settle();
        // The fragment is looked up by its class name as the tag, the tag every later lookup in
        // this class depends on.
        fragment = (GlobalPreferencesFragment) settings.mFragments.findFragmentByTag(GlobalPreferencesFragment.class.getName());
    }

    /** idle() plus the AsyncTasks of the screens (directory loads, folder creation, set-up). */
    private void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop ends only after three rounds in a row finish with no active and no queued task,
        // because a task that finishes can post work that queues another one. Any busy round
        // resets the count to 0.
        for (int quiet = 0; quiet < 3; ) {
            idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    private SharedPreferences preferences() {
        // This is the file the screen writes to, so committed changes from taps are visible here.
        return settings.getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
    }

    private static int position(ListAdapter adapter, String key) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not Preference objects, such as headers, are skipped; -1 means the
            // key is not in this adapter.
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) return i;
        }
        return -1;
    }

    /** Taps the preference in the list, opening the sub-screen that holds it first. */
    private void tap(String key) {
        PreferenceScreen root = PreferenceHelper.getPreferenceScreen(fragment.preferenceManager);
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        int at = position(root.getRootAdapter(), key);
        // When the key is not at the top level, the first nested PreferenceScreen that holds it is
        // clicked open, and the search continues in the list of that screen's dialog.
        if (at < 0) {
            // Because the condition checks at < 0, the scan stops as soon as the key has been
            // found in an opened sub-screen.
            for (int i = 0; i < root.getRootAdapter().getCount() && at < 0; i++) {
                Object item = root.getRootAdapter().getItem(i);
                if (item instanceof PreferenceScreen && ((PreferenceScreen) item).findPreference(key) != null) {
                    // Clicking a PreferenceScreen row opens it as a dialog with its own list, and
                    // positions from then on refer to that list.
                    list.performItemClick(null, i, i);
                    settle();
                    root = (PreferenceScreen) item;
                    list = (ListView) root.getDialog().findViewById(android.R.id.list);
                    at = position(root.getRootAdapter(), key);
                }
            }
        }
        // A key that names a sub-screen, such as duplicates or lastmodified, is clicked here as
        // well, which opens that sub-screen.
        list.performItemClick(null, at, at);
        settle();
    }

    private static List<String> shown(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static ListView browser(DialogFragment dialog) {
        return (ListView) dialog.getDialog().findViewById(R.id.lv_browser);
    }

    /** Position of the named entry in a browser list. */
    private static int entry(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Browser adapters hold HybridFile items; matching uses the last name part only, so
            // the first entry with that name wins.
            if (((HybridFile) list.getAdapter().getItem(i)).file.getName().equals(name)) return i;
        }
        throw new AssertionError("no entry " + name);
    }

    private static String path(String path) {
        return new File(STORAGE, path).getAbsolutePath();
    }

    /** Paths below the storage shown by a tool's list, in order. */
    private static List<String> paths(ListView list) {
        List<String> paths = new ArrayList<>();
        for (String text : texts(list)) {
            // Keeps texts that start with the storage path and strips that path plus the slash, so
            // STORAGE/tree/a.txt becomes tree/a.txt; ages, dates and other texts are dropped.
            if (text.startsWith(STORAGE.getAbsolutePath())) paths.add(text.substring(STORAGE.getAbsolutePath().length() + 1));
        }
        return paths;
    }

    @Test
    public void settingsBindTheirPreferencesUnlicensedAndWithoutRoot() throws Exception {
        start();
        openSettings();
        // Each pro-only switch must be disabled, summarised as requiring pro and stored as false;
        // reading with true as the default proves that false was actually written.
        String requiresPro = settings.getString(R.string.requires_pro);
        for (String key : Arrays.asList("explorer.previews.enabled", "searcher.previews.enabled", "duplicates.previews.enabled",
                "systemcleaner.filter.custom", "corpsefinder.watcher.uninstall")) {
            Preference preference = fragment.findPreference(key);
            assertFalse(key, preference.isEnabled());
            assertEquals(key, requiresPro, preference.getSummary());
            assertFalse(key, preferences().getBoolean(key, true));
        }
        // These four need root, which the test setup does not grant; appdata is checked to stay
        // enabled without it.
        for (String key : Arrays.asList("corpsefinder.apk", "corpsefinder.asec", "corpsefinder.odex", "corpsefinder.applib")) {
            assertFalse(key, fragment.findPreference(key).isEnabled());
            assertEquals(key, settings.getString(R.string.root_required), fragment.findPreference(key).getSummary());
        }
        assertTrue(fragment.findPreference("corpsefinder.appdata").isEnabled());

        // The battery minimum becomes enabled only once the battery condition is switched on by a
        // tap.
        assertFalse(fragment.findPreference("scheduler.condition.battery.minimum").isEnabled());
        tap("scheduler.condition.battery.enabled");
        assertTrue(fragment.findPreference("scheduler.condition.battery.minimum").isEnabled());

        tap("acra.userchoice");
        // Tapping the user-choice switch has to store acra.enable as false, and the true default
        // shows the value was written.
        assertFalse(preferences().getBoolean("acra.enable", true));

        String explanation = settings.getString(R.string.bugreport_email_explanation);
        assertEquals(explanation, fragment.findPreference("acra.user.email").getSummary());
        // A valid address becomes the summary. Text that is not an address brings the explanation
        // back and removes the stored key, rather than keeping the earlier address.
        typeEmail("me@example.org");
        assertEquals("me@example.org", fragment.findPreference("acra.user.email").getSummary());
        typeEmail("no address");
        assertEquals(explanation, fragment.findPreference("acra.user.email").getSummary());
        assertFalse(preferences().contains("acra.user.email"));
    }

    private void typeEmail(String typed) {
        tap("acra.user.email");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(typed);
        // The positive button hands the text typed into the edit field to the preference.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void searchPathSummariesShowWhatTheToolsSearchWhileNothingIsStored() throws Exception {
        start();
        openSettings();
        tap("duplicates");
        // Nothing is stored yet, so each summary shows the default path: the storage root for
        // duplicates and last modified, and Android/data below it for databases.
        assertEquals(STORAGE.getAbsolutePath(), fragment.findPreference("duplicates.searchpaths").getSummary());
        tap("databases");
        assertEquals(path("Android/data"), fragment.findPreference("databases.searchpaths").getSummary());
        tap("lastmodified");
        assertEquals(STORAGE.getAbsolutePath(), fragment.findPreference("lastmodified.searchpaths").getSummary());
    }

    private static void longPress(ListView list, int position) {
        // The listener is called directly with no view and id 0, because these tests need only the
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    @Test
    public void aBrowserSelectionHoldsNoFolderInsideAnotherAndCancelKeepsWhatIsStored() throws Exception {
        file("tree/Videos/a.mp4", 10);
        file("treehouse/b.txt", 10);
        start();
        openSettings();
        tap("duplicates.searchpaths");
        FileBrowserDialog picker = (FileBrowserDialog) fragment.mFragmentManager.findFragmentByTag(FileBrowserDialog.class.getName());
        ListView list = browser(picker);
        ListView selection = (ListView) picker.getDialog().findViewById(R.id.lv_selection);
        // Selecting tree, then entering it and selecting Videos leaves only tree/Videos in the
        // selection, so a child replaces its selected parent.
        longPress(list, entry(list, "tree"));
        list.performItemClick(null, entry(list, "tree"), 0);
        settle();
        longPress(list, entry(list, "Videos"));
        settle();
        assertEquals(Arrays.asList(path("tree/Videos")), texts(selection));
        // Back at the storage root, treehouse is picked before tree. treehouse starts with the
        // letters of tree but is not inside it, so both stay, and tree replaces tree/Videos.
        picker.getDialog().findViewById(R.id.ib_dirup).performClick();
        settle();
        longPress(list, entry(list, "treehouse"));
        settle();
        longPress(list, entry(list, "tree"));
        settle();
        assertEquals(Arrays.asList(path("treehouse"), path("tree")), texts(selection));
        // Long-pressing the first selection row twice removes both entries, and the selection
        // label falls back to its hint.
        longPress(selection, 0);
        settle();
        longPress(selection, 0);
        settle();
        assertEquals(Arrays.asList(settings.getString(R.string.long_press_to_select)), texts(picker.getDialog().findViewById(R.id.tv_selection_label)));
        // Cancel closes the dialog without storing anything, so the key stays absent.
        picker.getDialog().findViewById(R.id.bt_cancel).performClick();
        settle();
        assertEquals(null, picker.getDialog());
        assertFalse(preferences().contains("duplicates.searchpaths"));
    }

    @Test
    public void aFolderPickedForTheBiggestFilesIsTheFolderTheyThenSize() throws Exception {
        // The sizes are set so that other/huge.bin at 900,000 bytes would top the list if other
        // were searched; with tree picked, Videos at 300,000 comes first.
        file("tree/Videos/a.mp4", 300_000);
        file("tree/notes.txt", 1_000);
        file("other/huge.bin", 900_000);
        start();
        openSettings();
        tap("biggest");
        assertEquals(STORAGE.getAbsolutePath(), fragment.findPreference("biggest.searchpath").getSummary());
        tap("biggest.searchpath");
        SimpleBrowserDialog picker = (SimpleBrowserDialog) fragment.mFragmentManager.findFragmentByTag(SimpleBrowserDialog.class.getName());
        // The simple browser lists folders only: the root shows other and tree, and inside tree
        // only Videos appears, without notes.txt.
        assertEquals(Arrays.asList("other", "tree"), texts(browser(picker)));
        browser(picker).performItemClick(null, entry(browser(picker), "tree"), 0);
        settle();
        assertEquals(Arrays.asList("Videos"), texts(browser(picker)));
        // Save stores the folder the browser is showing, tree, and not a row inside it.
        picker.getDialog().findViewById(R.id.bt_save).performClick();
        settle();
        assertEquals(new File(STORAGE, "tree").getAbsolutePath(), preferences().getString("biggest.searchpath", null));

        openTool(R.string.navigation_label_biggest);
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        // Videos first shows that the folder is sized by its content; the absence of other and
        // tree shows the scan started inside tree.
        List<String> rows = texts(((BiggestFragment) activity.getSupportFragmentManager().findFragmentByTag(BiggestFragment.class.getName())).listView);
        assertEquals(rows.toString(), "Videos", rows.get(0));
        assertTrue(rows.toString(), rows.contains("notes.txt") && !rows.contains("other") && !rows.contains("tree"));
    }

    @Test
    public void searchPathsPickedInTheBrowserAreThePathsLastModifiedSearches() throws Exception {
        file("tree/a.txt", 10);
        file("Docs/b.txt", 10);
        file("other/c.txt", 10);
        start();
        openSettings();
        tap("lastmodified.searchpaths");
        FileBrowserDialog picker = (FileBrowserDialog) fragment.mFragmentManager.findFragmentByTag(FileBrowserDialog.class.getName());
        ListView selection = (ListView) picker.getDialog().findViewById(R.id.lv_selection);
        // With nothing stored, the selection starts with the storage root. Selecting tree and Docs
        // replaces it, since both lie inside it.
        assertEquals(Arrays.asList(STORAGE.getAbsolutePath()), texts(selection));
        ListView list = browser(picker);
        list.getOnItemLongClickListener().onItemLongClick(list, null, entry(list, "tree"), 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, entry(list, "Docs"), 0);
        settle();
        assertEquals(Arrays.asList(path("tree"), path("Docs")), texts(selection));
        // Done stores the list in selection order, tree before Docs, and the summary joins the
        // paths with a newline.
        picker.getDialog().findViewById(R.id.bt_done).performClick();
        settle();
        assertEquals(Arrays.asList(path("tree"), path("Docs")), FileUtils.loadStringList(preferences(), "lastmodified.searchpaths"));
        tap("lastmodified");
        assertEquals(path("tree") + "\n" + path("Docs"), fragment.findPreference("lastmodified.searchpaths").getSummary());

        openTool(R.string.navigation_label_lastmodified);
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        // The paths are sorted because both files have nearly the same time, so the tool's
        // newest-first order is not fixed; other/c.txt must be missing because other is not a
        // search path.
        List<String> found = paths(((LastModifiedFragment) activity.getSupportFragmentManager().findFragmentByTag(LastModifiedFragment.class.getName())).listView);
        Collections.sort(found);
        assertEquals(Arrays.asList("Docs/b.txt", "tree/a.txt"), found);
    }

    @Test
    public void theExportDestinationPickerMakesANewFolderAndKeepsIt() throws Exception {
        start();
        openSettings();
        tap("appcontrol.export.destination");
        SimpleBrowserDialog picker = (SimpleBrowserDialog) fragment.mFragmentManager.findFragmentByTag(SimpleBrowserDialog.class.getName());
        // The picker opens in an empty Download folder, the parent of the folder created below.
        assertEquals(Collections.emptyList(), texts(browser(picker)));
        picker.getDialog().findViewById(R.id.bt_newfolder).performClick();
        settle();
        // The new-folder button opens a name dialog, which is the latest dialog at this point.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_input)).setText("Apks");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new File(STORAGE, "Download/Apks").isDirectory());
        assertEquals(Arrays.asList("Apks"), texts(browser(picker)));
        // Apks is entered before saving, because save keeps the folder being shown.
        browser(picker).performItemClick(null, 0, 0);
        settle();
        picker.getDialog().findViewById(R.id.bt_save).performClick();
        settle();
        assertEquals(path("Download/Apks"), preferences().getString("appcontrol.export.destination", null));
        tap("appcontrol");
        assertEquals(path("Download/Apks"), fragment.findPreference("appcontrol.export.destination").getSummary());
    }

    /** Opens the statistics from the main menu and returns what they show. */
    private List<String> statistics() {
        shadowOf(activity).clickMenuItem(R.id.menu_statistics);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = shown(dialog);
        dialog.dismiss();
        idle();
        return shown;
    }

    @Test
    public void theMainMenuShowsTheFreedTotalAndTheResetInTheSettingsClearsIt() throws Exception {
        start();
        // The statistics dialog shows its title, the freed total formatted by Formatter and the OK
        // button, in that order.
        SDMContext.getInstance(activity).getStatistics().recordCleaned(2_000_000);
        String freed = activity.getString(R.string.statistics_total_space_freed) + "\n";
        assertEquals(Arrays.asList(activity.getString(R.string.menu_statistics), freed + Formatter.formatFileSize(activity, 2_000_000),
                activity.getString(R.string.button_ok)), statistics());
        openSettings();
        tap("statistics.reset");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.statistics_reset_stats_confirmation), shown(confirm).get(0));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The -1 default shows that the reset writes 0 rather than removing the key.
        assertEquals(0, preferences().getLong("statistics.total.removed", -1));
        assertEquals(freed + Formatter.formatFileSize(activity, 0), statistics().get(1));
    }

    @Test
    public void changelogSupportMailLicencesAndGuide() throws Exception {
        start();
        openSettings();
        // The licence entry opens a dialog that holds only its licence text.
        tap("license.HoloGraphLibrary");
        assertEquals(Arrays.asList(settings.getString(R.string.license_holographlibrary)), shown(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        tap("help.mail");
        AlertDialog mail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.english_support_only), shown(mail).get(0));
        // Accepting the support notice starts a chooser wrapping a send intent with a fixed
        // subject and a body that contains an Android: line.
        mail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("[SD Maid][FREE] Question/Suggestion/Request", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));
        // The guide opens through a view intent.
        tap("help.guide");
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        tap("translate.translators");
        assertEquals(settings.getString(R.string.translators_title), shown(ShadowDialog.getLatestDialog()).get(0));
        ShadowDialog.getLatestDialog().dismiss();

        tap("changelog");
        // The changelog replaces the content frame and shows each entry of the changelog array in
        // order.
        assertEquals(Arrays.asList(settings.getResources().getStringArray(R.array.changelog)), texts(settings.findViewById(R.id.fl_content)));
        // Robolectric's onBackPressed only finishes; home is the screen's own way back.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        settle();
        // After home, the preferences fragment is back in the frame and the activity is still
        // open.
        assertTrue(settings.mFragments.findFragmentById(R.id.fl_content) instanceof GlobalPreferencesFragment);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void debugModeAndTheDebugRunRestart() throws Exception {
        start();
        openSettings();
        tap("advanced.preferencescreen");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the first shown text, the warning, is compared, because the dialog shows more
        // texts.
        assertEquals(Arrays.asList(settings.getString(R.string.preferences_advanced_warning)), shown(warning).subList(0, 1));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Enforcing English only asks for a restart through a toast.
        tap("main.enforceEN");
        assertEquals(settings.getString(R.string.please_restart_sdmaid), ShadowToast.getTextOfLatestToast());
        tap("debug.mode");
        // Each tap flips the static debug flag.
        assertTrue(SDMContext.isDebugMode());
        tap("debug.mode");
        assertFalse(SDMContext.isDebugMode());

        // Robolectric's Process.killProcess only records the pid, so the restart can run here.
        long tapped = System.currentTimeMillis();
        // The debug run is stored, and the main activity is scheduled by an RTC alarm. Its trigger
        // time must fall between the tap time plus 1500 ms and the check time plus 1500 ms; then
        // the screen finishes and the process is killed.
        tap("debug.debugrun");
        assertTrue(preferences().getBoolean("debug.debugrun", false));
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(alarm.triggerAtTime >= tapped + 1500 && alarm.triggerAtTime <= System.currentTimeMillis() + 1500);
        assertTrue(shadowOf(alarm.operation).isActivity());
        assertEquals(SDMMainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
