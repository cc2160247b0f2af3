/*
 * Drives the Last modified tool through the main activity under Robolectric, on files whose
 * modification times are set relative to one value of now taken before they are made. tree lays
 * out a fixed spread of ages, open switches to the tool and returns the fragment in content_frame,
 * scan taps the check menu item and waits, and rows reads the list back as path and age. Settings
 * for the age window, the folders switch and the search paths are committed before open or before
 * a scan, so the scan reads them. Each test calls start first, because open, scan and preferences
 * all go through the activity.
 */
package eu.lorvebex.sdm.lastmodified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.explorer.ExplorerFragment;
import eu.lorvebex.sdm.tools.FileUtils;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Last modified from the app's start: busybox find over the storages or the search paths with the
 * age settings, newest first, with ages that keep counting.
 */
public class LastModifiedTest extends AppTest {
    /**
     * Minutes and hours are in milliseconds, the unit File.setLastModified takes; HOUR is
     * 3,600,000.
     */
    private static final long MIN = 60_000L;
    private static final long HOUR = 60 * MIN;
    /**
     * aged subtracts from this value, so it must be set before the first aged call; tests that
     * skip tree set it themselves.
     */
    private long now;

    /** A file whose modification time lies the given time back. */
    private File aged(String path, long age) throws IOException {
        File file = file(path, 10);
        // The time is set after file has written the content, so the write cannot overwrite it; a
        // negative age puts the time in the future.
        file.setLastModified(now - age);
        return file;
    }

    private void tree() throws IOException {
        now = System.currentTimeMillis();
        aged("new notes.txt", 2 * MIN);
        aged("Docs/report.pdf", 3 * HOUR);
        aged("Docs/Old/day.txt", 23 * HOUR);
        aged("Docs/ancient.txt", 3 * 24 * HOUR);
        // This is set after day.txt was created inside Docs/Old, since creating that file would
        // change the folder's time; 5 hours falls inside the 60 to 1500 window used later, so the
        // folder shows when folders are included.
        new File(STORAGE, "Docs/Old").setLastModified(now - 5 * HOUR);
    }

    private SharedPreferences preferences() {
        return SDMContext.getInstance(activity).getPreferences();
    }

    private LastModifiedFragment open() {
        openTool(R.string.navigation_label_lastmodified);
        return (LastModifiedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void scan() {
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        idle();
    }

    private static String path(String path) {
        return new File(STORAGE, path).getAbsolutePath();
    }

    /** Path and age of each row, as shown. */
    private static List<String> rows(LastModifiedFragment fragment) {
        List<String> rows = new ArrayList<>();
        List<String> texts = texts(fragment.listView);
        // Each row yields three texts in order: path, date and age. Every third text therefore
        // starts a row, and the middle one is the date read at index 4 below; three rows give nine
        // texts.
        for (int i = 0; i < texts.size(); i += 3) rows.add(texts.get(i) + " " + texts.get(i + 2));
        return rows;
    }

    @Test
    public void scanOfTheStoragesListsTheFilesOfTheLastDayNewestFirstAndLongPressOpensTheExplorer() throws Exception {
        start();
        tree();
        LastModifiedFragment fragment = open();
        // This scan starts from the start screen's go view with default settings, under which the
        // expected rows stop at day.txt: ancient.txt at three days and the Docs/Old folder are not
        // listed.
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
        snapshot("lastmodified-scan");
        assertEquals(Arrays.asList(path("new notes.txt") + " 2min", path("Docs/report.pdf") + " 3h",
                path("Docs/Old/day.txt") + " 23h"), rows(fragment));
        // The shown date has no milliseconds, so they are cut off before formatting: 1,234,567
        // becomes 1,234,000.
        long reportTime = new File(path("Docs/report.pdf")).lastModified() / 1000 * 1000;
        assertEquals(new Date(reportTime).toString(), texts(fragment.listView).get(4));

        // Position 2 is the third row, day.txt in Docs/Old; the long press has to swap
        // content_frame for the explorer opened at that file's folder, seen as Old/ and day.txt on
        // screen.
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, 2, 2);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ExplorerFragment);
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Old/") && shown.contains("day.txt"));
    }

    @Test
    public void ageSettingsFoldersAndSearchPathsNarrowTheWindow() throws Exception {
        start();
        tree();
        aged("outside.txt", 2 * HOUR);
        // With maxage 1500 the window runs from 1 to 25 hours: new notes.txt at 2 minutes falls
        // below it and ancient.txt at 72 hours above it. With filesonly off, the Docs/Old folder
        // at 5 hours is listed too.
        preferences().edit().putString("lastmodified.minage", "60").putString("lastmodified.maxage", "1500")
                .putBoolean("lastmodified.filesonly", false).commit();
        // The search path limits the scan to Docs, so outside.txt at 2 hours is left out even
        // though its age is inside the window.
        FileUtils.saveStringList(preferences(), "lastmodified.searchpaths", Collections.singletonList(path("Docs")));
        LastModifiedFragment fragment = open();
        scan();
        assertEquals(Arrays.asList(path("Docs/report.pdf") + " 3h", path("Docs/Old") + " 5h",
                path("Docs/Old/day.txt") + " 23h"), rows(fragment));
        // An exclude tagged for this tool keeps its folder out; another tool's exclude does not.
        Exclude old = new Exclude(path("Docs/Old"));
        // Of the three earlier rows, the Docs/Old folder and day.txt inside it both go, and
        // report.pdf stays because its exclude carries only the searcher tag.
        old.addTag(ExcludeTag.LASTMODIFIED);
        Exclude report = new Exclude(path("Docs/report.pdf"));
        report.addTag(ExcludeTag.SEARCHER);
        SDMContext.getInstance(activity).getExcludesManager().saveExclude(old);
        SDMContext.getInstance(activity).getExcludesManager().saveExclude(report);
        // The same fragment scans again, so the saved excludes are read at scan time, not when the
        // tool opened.
        scan();
        assertEquals(Arrays.asList(path("Docs/report.pdf") + " 3h"), rows(fragment));
    }

    @Test
    public void aMaximumAgeThatIsNoNumberListsEverythingAndOlderAgesShowInDays() throws Exception {
        start();
        tree();
        aged("Docs/yesterday.txt", 30 * HOUR);
        // "a day" does not parse as a number, so no upper bound is applied and every file down to
        // ancient.txt is listed.
        preferences().edit().putString("lastmodified.maxage", "a day").commit();
        LastModifiedFragment fragment = open();
        scan();
        // The preference now holds Integer.MAX_VALUE as text, which shows the bad value was
        // written back rather than only ignored for this scan.
        assertEquals(Integer.toString(Integer.MAX_VALUE), preferences().getString("lastmodified.maxage", null));
        // Past one day, ages switch to days and hours: 30 hours shows as 1d 6h, and 72 hours as 3d
        // with no zero-hours part.
        assertEquals(Arrays.asList(path("new notes.txt") + " 2min", path("Docs/report.pdf") + " 3h",
                path("Docs/Old/day.txt") + " 23h", path("Docs/yesterday.txt") + " 1d 6h",
                path("Docs/ancient.txt") + " 3d"), rows(fragment));
    }

    @Test
    public void filesStampedInTheFutureAreLeftOut() throws Exception {
        start();
        now = System.currentTimeMillis();
        // An age of minus 2 hours stamps ahead.txt two hours in the future; now.txt at age 0 is
        // the only row expected.
        aged("ahead.txt", -2 * HOUR);
        aged("now.txt", 0);
        LastModifiedFragment fragment = open();
        scan();
        assertEquals(path("now.txt"), texts(fragment.listView).get(0));
        assertEquals(1, fragment.adapter.getCount());
    }

    @Test
    public void aRecreatedScreenRestoresTheListsRowAndItsOffset() throws Exception {
        start();
        now = System.currentTimeMillis();
        for (int i = 0; i < 40; i++) aged("many/" + i + ".txt", i * MIN);
        LastModifiedFragment fragment = open();
        scan();
        // Row 12 is placed at the top and pulled 7 pixels up; both values have to survive
        // recreating the activity.
        fragment.listView.setSelectionFromTop(12, -7);
        idle();
        controller.recreate();
        // recreate builds a new activity and a new fragment, so both references are fetched again
        // before the checks.
        activity = controller.get();
        idle();
        fragment = (LastModifiedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(12, fragment.listView.getFirstVisiblePosition());
        assertEquals(-7, fragment.listView.getChildAt(0).getTop());
    }

    @Test
    public void agesCountOnEachSecond() throws Exception {
        start();
        now = System.currentTimeMillis();
        aged("new.txt", 0);
        LastModifiedFragment fragment = open();
        scan();
        // Idling one second lets the age display update before the first reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String before = texts(fragment.listView).get(2);
        // The wall clock has to move for the age to grow, so the test sleeps 2.1 seconds and then
        // idles again to refresh the display. For example, 3s before must become 5s or more after.
        Thread.sleep(2_100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String after = texts(fragment.listView).get(2);
        assertTrue(before + " then " + after,
                Integer.parseInt(after.replace("s", "")) >= Integer.parseInt(before.replace("s", "")) + 2);
    }
}
