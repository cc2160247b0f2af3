/*
 * Robolectric tests of the system cleaner's filter manager, reached the way a user would: the
 * cleaner's filter menu item, a wait for its working dialog, then the activity the cleaner asked
 * to start. tap clicks a filter's row in the manager, and scan runs the cleaner's check and
 * reports each listed filter as "label:count" of public files. One test toggles filters and checks
 * the next scan, and the other damages the stored custom filters before opening.
 */
package eu.lorvebex.sdm.systemcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The filter manager and the filter editor, opened from the system cleaner's menu. */
public class FilterManagerTest extends AppTest {

    /**
     * Set by openFilterManager; scan needs cleaner and tap needs manager, so that call comes
     * first.
     */
    private SystemCleanerFragment cleaner;
    private FilterManagerActivity manager;

    /** Starts the app, opens the system cleaner and its filter manager through the menu. */
    private FilterManagerFragment openFilterManager() throws Exception {
        start();
        openTool(R.string.navigation_label_systemcleaner);
        cleaner = (SystemCleanerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        // The filter item shows a working dialog while filters load; the loop idles up to 2400
        // turns of 25 ms, one minute, until it closes.
        Dialog working = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 2400 && working.isShowing(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Robolectric only records the started intent, so the manager activity is built from it
        // here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterManagerActivity.class.getName(), started.getComponent().getClassName());
        manager = Robolectric.buildActivity(FilterManagerActivity.class, started).setup().get();
        assertEquals(activity.getString(R.string.menu_filters), manager.getTitle().toString());
        idle();
        // The manager's fragment is found by a tag equal to its class name.
        return (FilterManagerFragment) manager.mFragments.findFragmentByTag(FilterManagerFragment.class.getName());
    }

    /**
     * Gives the adapter position of the filter with this label, or -1 when none has it.
     */
    private static int row(FilterManagerFragment fragment, String label) {
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            if (fragment.adapter.getFilterAt(i).label.equals(label)) return i;
        }
        return -1;
    }

    private void tap(FilterManagerFragment fragment, String label) {
        ListView list = (ListView) manager.findViewById(android.R.id.list);
        list.performItemClick(null, row(fragment, label), 0);
        idle();
    }

    /** Scans from the system cleaner's menu and lists "label:count" of what it found. */
    private List<String> scan() {
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < cleaner.adapter.getCount(); i++) {
            CleanerFilter filter = (CleanerFilter) cleaner.adapter.getItem(i);
            // Only public files are counted here.
            labels.add(filter.label + ":" + filter.publicFiles.size());
        }
        return labels;
    }

    @Test
    public void tapTogglesDefaultFiltersAndTheNextScanUsesThem() throws Exception {
        file("a.tmp", 10);
        file("Pictures/.thumbnails/2.jpg", 200);
        FilterManagerFragment fragment = openFilterManager();
        List<String> screen = texts(manager.getWindow().getDecorView());
        System.out.println("filtermanager: " + screen);
        // Not rooted: the root-only filters say so and a tap leaves them off.
        assertTrue(screen.containsAll(Arrays.asList("/data/log/", activity.getString(R.string.root_required), "Temporary files")));
        tap(fragment, "/data/log/");
        assertFalse(fragment.adapter.getFilterAt(row(fragment, "/data/log/")).isActive);
        // Unlicensed, the custom-filter setting stays off (it is disabled in the settings), so add is hidden.
        assertFalse(shadowOf(manager).getOptionsMenu().findItem(R.id.menu_add).isVisible());

        // Default state, per the cleaner's own test: Temporary files on and General thumbnail
        // folders off, so these taps swap them.
        tap(fragment, "Temporary files");
        tap(fragment, "General thumbnail folders");
        // The row's adapter position is used as the child position in the list.
        CheckBox box = (CheckBox) ((ListView) manager.findViewById(android.R.id.list)).getChildAt(row(fragment, "Temporary files")).findViewById(R.id.checkbox);
        assertFalse(box.isChecked());
        // The scan now finds only the thumbnail, not a.tmp.
        assertEquals(Arrays.asList("General thumbnail folders:1"), scan());
    }

    @Test
    public void aDamagedFilterStoreLeavesTheDefaultFiltersInTheManagerAndTheScan() throws Exception {
        file("a.tmp", 10);
        // "[{" is an unreadable JSON array, so the stored custom filters cannot be loaded.
        RuntimeEnvironment.getApplication().getSharedPreferences("SystemCleanerFiltersV3", 0).edit().putString("CustomFilterArray", "[{").commit();
        FilterManagerFragment fragment = openFilterManager();
        // The manager still lists exactly the default filters.
        assertEquals(new SystemCleanerFilters(SDMContext.getInstance(manager)).getDefaultFilters(false).size(), fragment.adapter.getCount());
        assertEquals(Arrays.asList("Temporary files:1"), scan());
    }
}
