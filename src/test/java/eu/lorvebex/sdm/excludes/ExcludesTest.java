/*
 * Drives the excludes manager through Robolectric the way a user would: it is opened from the main
 * menu, excludes are added, edited and removed in its editor dialog, and the leftover finder,
 * system cleaner and app cleaner are then run again to see that a saved exclude hides its folder.
 * The helpers share the manager activity and its fragment, which openManager sets, so rows and
 * longPress work only after it or after a test builds the activity itself. Dialogs are read back
 * as the latest dialog shown, after idle, so every action is followed by idle before the next
 * lookup. Two tests work on ExcludesManager directly and check what is stored in shared
 * preferences and loaded back.
 */
package eu.lorvebex.sdm.excludes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderFragment;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The excludes manager from the main menu, its editor, and what a saved exclude does to the tools. */
public class ExcludesTest extends AppTest {
    /**
     * Set by openManager or directly by a test; rows and longPress read its list view, so it must
     * be assigned before they run.
     */
    private ExcludesManagerActivity manager;
    /**
     * Only openManager assigns this, so it stays null in a test that builds the activity itself.
     */
    private ExcludesManagerFragment fragment;

    /** Opens the excludes manager through the main menu, as the user does. */
    private void openManager() {
        // The menu click only records the intent on the shadow; no activity runs until one is
        // built from that intent below.
        shadowOf(activity).clickMenuItem(R.id.menu_excludes);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExcludesManagerActivity.class.getName(), started.getComponent().getClassName());
        // Building from the recorded intent hands its extras to the activity, and setup brings it
        // up to a resumed, visible state.
        manager = Robolectric.buildActivity(ExcludesManagerActivity.class, started).setup().get();
        assertEquals(activity.getString(R.string.menu_excludes), manager.getTitle().toString());
        // Lets pending work run before the fragment is looked up by its class-name tag.
        idle();
        fragment = (ExcludesManagerFragment) manager.mFragments.findFragmentByTag(ExcludesManagerFragment.class.getName());
    }

    private AlertDialog latest() {
        // Idling first lets a dialog shown by posted work appear before the latest one is taken;
        // the cast expects an AlertDialog.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static CheckBox box(AlertDialog editor, int id) {
        return (CheckBox) editor.findViewById(id);
    }

    /** Each row as "pattern [tags]", with "locked" for a locked row. */
    private List<String> rows() {
        // Only rows the ListView has laid out as children are read, so an entry scrolled off
        // screen would not be counted.
        ListView list = (ListView) manager.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> texts = texts(row);
            String locked = row.findViewById(R.id.iv_lock).getVisibility() == View.VISIBLE ? " locked" : "";
            // The first text is the pattern and the rest are tag labels, so texts "/Download/keep"
            // and "Global" give "/Download/keep [Global]".
            rows.add(texts.get(0) + " " + texts.subList(1, texts.size()) + locked);
        }
        return rows;
    }

    private void longPress(int position, int button) {
        ListView list = (ListView) manager.findViewById(android.R.id.list);
        // Calls the long-click listener directly with the row view and its position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        // In these tests the positive button of the long-press dialog opens the editor and the
        // negative one removes the entry.
        latest().getButton(button).performClick();
        idle();
    }

    private CorpseFinderFragment scanLeftovers() {
        // Each scan opens the tool again from the navigation and runs its check item, so the
        // result reflects the excludes saved at that moment.
        openTool(R.string.navigation_label_corpsefinder);
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        return (CorpseFinderFragment) activity.getSupportFragmentManager().findFragmentByTag(CorpseFinderFragment.class.getName());
    }

    /** The system cleaner's rows: filter, size and file count. */
    private SystemCleanerFragment scanSystem() {
        openTool(R.string.navigation_label_systemcleaner);
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        return (SystemCleanerFragment) activity.getSupportFragmentManager().findFragmentByTag(SystemCleanerFragment.class.getName());
    }

    /** The leftover finder's row titles, sorted. */
    private static List<String> leftovers(CorpseFinderFragment tool) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tool.listView.getChildCount(); i++) rows.add(texts(tool.listView.getChildAt(i)).get(0));
        // Sorting makes the comparison independent of the order in which the scan found the
        // folders.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void anExcludeAddedInTheManagerKeepsItsFolderOutOfTheLeftoverFinderAndTheSystemCleaner() throws Exception {
        // Only this folder is excluded later; the gone folder is the control that must still
        // appear.
        File kept = new File(STORAGE, "Android/data/com.example.kept");
        file("Android/data/com.example.kept/cache/a.tmp", 100);
        file("Android/data/com.example.gone/cache/b.tmp", 100);
        start();
        // Before any exclude both folders are leftovers, and the system cleaner finds both 100 B
        // temp files: 200 B in 2 files.
        assertEquals(Arrays.asList("com.example.gone", "com.example.kept"), leftovers(scanLeftovers()));
        assertEquals(Arrays.asList("Temporary files", "Size 200 B", "2 files"), texts(scanSystem().listView));

        openManager();
        shadowOf(manager).clickMenuItem(R.id.menu_add);
        AlertDialog editor = latest();
        // A new exclude starts as Global, and save stays off until a pattern is typed.
        assertTrue(box(editor, R.id.cb_global).isChecked());
        assertFalse(editor.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) editor.findViewById(R.id.et_exclude)).setText(kept.getAbsolutePath());
        box(editor, R.id.cb_corpsefinder).setChecked(true);
        box(editor, R.id.cb_systemcleaner).setChecked(true);
        // Ticking any tool unticks Global, so the two tool tags stand alone.
        assertFalse(box(editor, R.id.cb_global).isChecked());
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(kept.getAbsolutePath() + " [Leftover finder, System cleaner]"), rows());

        // With the exclude, only the gone folder is a leftover and the system cleaner drops the
        // kept file: 100 B in 1 file.
        assertEquals(Arrays.asList("com.example.gone"), leftovers(scanLeftovers()));
        assertEquals(Arrays.asList("Temporary files", "Size 100 B", "1 files"), texts(scanSystem().listView));
        // The excluded file is still on storage after both runs.
        assertTrue(new File(kept, "cache/a.tmp").exists());
    }

    @Test
    public void theManagerShowsTheLockedDefaultsByMenuEditsAndRemovesAnExcludeAndShowsHelp() throws Exception {
        start();
        openManager();
        // A fresh store has no user excludes, and the default ones stay hidden until the defaults
        // item toggles them on.
        assertEquals(Collections.emptyList(), rows());
        shadowOf(manager).clickMenuItem(R.id.menu_defaults);
        idle();
        // Defaults show as locked rows; the app's own package carries four tags and the other
        // entry only Databases.
        assertEquals(Arrays.asList("com.sdclearmast.sm [App control, System cleaner, Databases, App cleaner] locked",
                "de.robv.android.xposed.installer [Databases] locked"), rows());
        // The adapter reports the locked first row as disabled.
        assertFalse(fragment.adapter.isEnabled(0));

        shadowOf(manager).clickMenuItem(R.id.menu_add);
        AlertDialog editor = latest();
        ((EditText) editor.findViewById(R.id.et_exclude)).setText("/Download/keep");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With the defaults shown, the user exclude comes first, ahead of the two locked rows.
        assertEquals("/Download/keep [Global]", rows().get(0));

        longPress(0, AlertDialog.BUTTON_POSITIVE);
        editor = latest();
        assertEquals("/Download/keep", ((EditText) editor.findViewById(R.id.et_exclude)).getText().toString());
        // The editor reopens with the saved pattern and Global still ticked.
        assertTrue(box(editor, R.id.cb_global).isChecked());
        box(editor, R.id.cb_searcher).setChecked(true);
        box(editor, R.id.cb_duplicates).setChecked(true);
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The two tools replaced Global, and the list still holds three rows: one user exclude
        // plus the two defaults.
        assertEquals("/Download/keep [Searcher, Duplicates]", rows().get(0));
        assertEquals(3, rows().size());

        // The negative button removes the user exclude, leaving the two defaults.
        longPress(0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows().size());
        // The second toggle hides the defaults again, so with the user exclude gone the list is
        // empty.
        shadowOf(manager).clickMenuItem(R.id.menu_defaults);
        idle();
        assertEquals(Collections.emptyList(), rows());
        // A new manager reading the store shows that the removal was persisted.
        assertEquals(0, new ExcludesManager(manager).getUserExcludes().size());

        shadowOf(manager).clickMenuItem(R.id.menu_help);
        List<String> help = texts(latest().getWindow().getDecorView());
        // Only the end of the dialog's first text is matched against the help string.
        assertTrue(help.get(0).endsWith(manager.getString(R.string.excludes_help)));
    }

    @Test
    public void theLockedDefaultKeepsTheAppsOwnCacheOutOfTheAppCleaner() throws Exception {
        // A second installed package with a cache folder gives the app cleaner something to list,
        // so an empty result cannot pass the final check.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "Other";
        other.applicationInfo.dataDir = new File(STORAGE.getParentFile(), "data/" + other.packageName).getAbsolutePath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        file("Android/data/com.example.other/cache/a.bin", 100_000);
        // The app's own cache is as large as the other package's, so size alone does not explain
        // why it is missing.
        file("Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/cache/own.bin", 100_000);
        start();
        openTool(R.string.navigation_label_appcleaner);
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        // Every text in the content frame is searched; the message argument prints them all if an
        // assertion fails.
        List<String> shown = texts(activity.findViewById(R.id.fl_content));
        assertTrue(shown.toString(), shown.contains("Other"));
        // The app's label must not appear, since its package carries the App cleaner tag among the
        // locked defaults.
        assertFalse(shown.toString(), shown.contains(activity.getString(R.string.app_name)));
    }

    @Test
    public void storedExcludesReloadWithTheirTagsAndTaglessOrUnknownOnesBecomeGlobal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ExcludesManager excludes = new ExcludesManager(context);
        Exclude first = new Exclude("/a");
        first.addTag(ExcludeTag.CORPSEFINDER);
        // Saving /a a second time with other tags below replaces its first tags rather than adding
        // a second /a.
        excludes.saveExclude(first);
        excludes.saveExclude(new Exclude("/b"));
        Exclude again = new Exclude("/a");
        again.addTag(ExcludeTag.SYSTEMCLEANER);
        again.addTag(ExcludeTag.DATABASES);
        excludes.saveExclude(again);
        // The store is the excludesV3 preferences file, with the list kept as a JSON array string
        // under user_excludes_array.
        SharedPreferences stored = context.getSharedPreferences("excludesV3", 0);
        JSONArray array = new JSONArray(stored.getString("user_excludes_array", null));
        // A hand-written entry whose tag name matches no constant shows how unknown tags are
        // loaded.
        array.put(new JSONObject().put("exclude", "/c").put("tags", new JSONArray().put("NO_SUCH_TOOL")));
        stored.edit().putString("user_excludes_array", array.toString()).commit();

        ExcludesManager reloaded = new ExcludesManager(context);
        // On reload, /b (saved with no tags) and /c (whose only tag is unknown) both come back as
        // GLOBAL, and /a keeps only its second set of tags.
        assertEquals("[/a [SYSTEMCLEANER, DATABASES], /b [GLOBAL], /c [GLOBAL]]", describe(reloaded.getUserExcludes()));
        // Asking for DATABASES returns the global user excludes and those tagged with it, followed
        // by the two defaults.
        assertEquals("[/a [SYSTEMCLEANER, DATABASES], /b [GLOBAL], /c [GLOBAL], com.sdclearmast.sm [APPCONTROL, SYSTEMCLEANER, DATABASES, APPCLEANER], "
                + "de.robv.android.xposed.installer [DATABASES]]", describe(reloaded.getExcludes(ExcludeTag.DATABASES)));
        // CORPSEFINDER matches only the global ones, because /a lost that tag when it was saved
        // again.
        assertEquals("[/b [GLOBAL], /c [GLOBAL]]", describe(reloaded.getExcludes(ExcludeTag.CORPSEFINDER)));
        // A fresh Exclude with the same pattern is enough to remove the stored one.
        reloaded.removeExclude(new Exclude("/b"));
        // Reading through yet another manager shows that the removal reached the store.
        assertEquals("[/a [SYSTEMCLEANER, DATABASES], /c [GLOBAL]]", describe(new ExcludesManager(context).getUserExcludes()));
    }

    private static String describe(List excludes) {
        List<String> out = new ArrayList<>();
        // The list is raw, so each element is cast; an entry prints as, for example, "/a
        // [SYSTEMCLEANER, DATABASES]".
        for (Object exclude : excludes) out.add(((Exclude) exclude).pattern + " " + ((Exclude) exclude).tags);
        return out.toString();
    }

    @Test
    public void theEditorKeepsGlobalExclusiveSavesOnlyAPatternWithTagsAndARenameReplacesTheOldPattern() throws Exception {
        // The activity is built without the main menu path, so fragment stays unset; only rows and
        // longPress are used here.
        manager = Robolectric.buildActivity(ExcludesManagerActivity.class).setup().get();
        idle();
        shadowOf(manager).clickMenuItem(R.id.menu_add);
        AlertDialog editor = latest();
        EditText pattern = (EditText) editor.findViewById(R.id.et_exclude);
        android.widget.Button save = editor.getButton(AlertDialog.BUTTON_POSITIVE);
        pattern.setText("/x");
        // A pattern with the default Global tag is enough to enable save.
        assertTrue(save.isEnabled());
        box(editor, R.id.cb_appcleaner).setChecked(true);
        assertFalse(box(editor, R.id.cb_global).isChecked());
        box(editor, R.id.cb_appcleaner).setChecked(false);
        // Unticking the last tool leaves no tag ticked at all, so save turns off.
        assertFalse(save.isEnabled());
        box(editor, R.id.cb_databases).setChecked(true);
        assertTrue(save.isEnabled());
        box(editor, R.id.cb_global).setChecked(true);
        // Ticking Global clears the tool boxes.
        assertFalse(box(editor, R.id.cb_databases).isChecked());
        // Ticking a tool clears Global again, so Last modified becomes the only tag.
        box(editor, R.id.cb_lastmodified).setChecked(true);
        pattern.setText("");
        // An empty pattern disables save even though a tag is ticked.
        assertFalse(save.isEnabled());
        box(editor, R.id.cb_searcher).setChecked(true); // a module ticked with no pattern leaves save off
        assertFalse(save.isEnabled());
        box(editor, R.id.cb_searcher).setChecked(false);
        pattern.setText("/y");
        save.performClick();
        idle();
        // Only the Last modified tag was saved, because the searcher tick was undone before
        // saving.
        assertEquals(Arrays.asList("/y [Last modified]"), rows());

        longPress(0, AlertDialog.BUTTON_POSITIVE);
        editor = latest();
        ((EditText) editor.findViewById(R.id.et_exclude)).setText("/z");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Changing the pattern while editing replaces the entry instead of adding /z next to /y.
        assertEquals(Arrays.asList("/z [Last modified]"), rows());
        // The store holds only /z, so the old pattern was dropped there as well.
        assertEquals("[/z [LASTMODIFIED]]", describe(new ExcludesManager(manager).getUserExcludes()));
    }
}
