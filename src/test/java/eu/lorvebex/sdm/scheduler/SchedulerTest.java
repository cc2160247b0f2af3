/*
 * Robolectric tests of the scheduler without a licence, each built on the device that makeDevice
 * prepares. The first opens the scheduler screen and checks that nothing can be set. The second
 * hands one task list first to the receiver and then straight to the service, and reads the
 * outcome from the storage tree and from each worker's result list. The third arms the alarm
 * through ScheduleManager and checks that the service's task-removed callback restores it only
 * while a schedule is set.
 */
package eu.lorvebex.sdm.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Menu;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMService;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderTask;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderWorker;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerActionTask;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerWorker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The scheduler, unlicensed: its screen, its receiver, and its engine (task lists, alarm and ward),
 * on a storage tree with a removed package's data (a leftover) and a temp file (system junk).
 */
public class SchedulerTest extends AppTest {
    private static final String LEFTOVER = "Android/data/com.example.gone/files/gone.txt";
    private static final String JUNK = "Download/a.tmp";
    private static final String KEPT = "Android/data/com.example.kept/files/keep.txt";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's alarm service; peekNextScheduledAlarm returning null is how the tests
     * tell that no alarm is armed.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private static boolean exists(String path) {
        return new File(STORAGE, path).exists();
    }

    /**
     * Only com.example.kept is installed, so the folder of com.example.gone is a leftover and KEPT
     * belongs to a live package.
     */
    private void makeDevice() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.kept";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.kept";
        shadowOf(app.getPackageManager()).installPackage(info);
        file(LEFTOVER, 200);
        file(JUNK, 100);
        file(KEPT, 50);
    }

    private SchedulerFragment openScheduler() throws Exception {
        makeDevice();
        start();
        openTool(R.string.navigation_label_scheduler);
        // The cast holds only if openTool left the scheduler in the content frame.
        return (SchedulerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private int results(Class<?> worker) {
        // Counts the items the worker still lists after its run: for a tool that cleaned, what
        // remains; for a scan-only tool, what it found.
        return ((AbstractListWorker) service.getWorker(worker)).results.size();
    }

    @Test
    public void unlicensedTheScreenShowsRequiresProAndOffersNoSchedule() throws Exception {
        SchedulerFragment fragment = openScheduler();
        snapshot("scheduler-unlicensed");
        // Unlicensed, the next-time field shows the requires-pro text instead of a time.
        assertEquals(activity.getString(R.string.requires_pro), fragment.nextTimeView.getText().toString());
        // The five tools' run and scan-only boxes, all ten of which must be disabled.
        for (int id : new int[]{R.id.cb_corpsefinder, R.id.cb_corpsefinder_scanonly, R.id.cb_systemcleaner, R.id.cb_systemcleaner_scanonly,
                R.id.cb_appcleaner, R.id.cb_appcleaner_scanonly, R.id.cb_duplicates, R.id.cb_duplicates_scanonly, R.id.cb_databases, R.id.cb_databases_scanonly}) {
            assertFalse(fragment.mView.findViewById(id).isEnabled());
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_runnow).isVisible());
        assertFalse(menu.findItem(R.id.menu_setschedule).isVisible());
        assertFalse(menu.findItem(R.id.menu_cancelschedule).isVisible());
        // Opening the screen must not arm an alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /**
     * The task list a schedule of both tools holds, as the scheduler builds it: each tool's scan, then
     * its clean unless the tool is scan-only. Here the leftovers are cleaned, the system junk only scanned.
     */
    private static ArrayList<Bundle> tasks() {
        ActionTask leftovers = new CorpseFinderTask();
        leftovers.actions.add(new ActionTask.Action("corpsefinder.scan"));
        leftovers.actions.add(new ActionTask.Action("corpsefinder.clean"));
        ActionTask junk = new SystemCleanerActionTask();
        junk.actions.add(new ActionTask.Action("systemcleaner.scan"));
        // putParcelableArrayListExtra takes an ArrayList, hence the copy out of Arrays.asList.
        return new ArrayList<>(Arrays.asList(leftovers.build(), junk.build()));
    }

    @Test
    public void unlicensedTheAlarmRunsNothingAndTheServiceScansEachToolCleaningWhereNotScanOnly() throws Exception {
        makeDevice();
        // The receiver is called directly with the same extra key the service reads.
        new SchedulerReceiver().onReceive(app, new Intent(app, SchedulerReceiver.class).putParcelableArrayListExtra("service.tasklist", tasks()));
        // Unlicensed, the receiver starts no service, arms no next alarm and deletes nothing.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(exists(LEFTOVER) && exists(JUNK));

        // The task list as a licensed alarm hands it on.
        service.onStartCommand(new Intent(app, SDMService.class).putParcelableArrayListExtra("service.tasklist", tasks()), 0, 1);
        // Lets the work started by onStartCommand finish before the tree is checked.
        idle();
        // The clean removed the whole leftover folder and left the leftover worker no results,
        // while the scan-only junk tool kept its file and holds one result.
        assertFalse(exists("Android/data/com.example.gone"));
        assertEquals(0, results(CorpseFinderWorker.class));
        assertTrue(exists(JUNK) && exists(KEPT));
        assertEquals(1, results(SystemCleanerWorker.class));
    }

    @Test
    public void aScheduleArmsTheAlarmAndTheWardReArmsIt() {
        ScheduleManager manager = new ScheduleManager(app);
        manager.schedule();
        long next = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // The test expects the alarm's trigger time to equal getCountdownMillis(false).
        assertEquals(next, manager.getCountdownMillis(false));
        assertTrue(next > System.currentTimeMillis());

        // The alarm is lost with the app's task; the ward sets it again, and only while scheduled.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        assertNull(alarms.peekNextScheduledAlarm());
        // Nothing is armed here, so the alarm that appears comes from onTaskRemoved re-arming it.
        service.onTaskRemoved(null);
        assertEquals(manager.getCountdownMillis(false), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // After cancelSchedule, the same callback must leave no alarm.
        manager.cancelSchedule();
        service.onTaskRemoved(null);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
