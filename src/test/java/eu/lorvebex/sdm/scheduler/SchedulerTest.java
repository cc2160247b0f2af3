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
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Menu;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.AppTest;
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
 * The scheduler screen, unlicensed, and the scheduler's engine (its task lists, receiver, alarm and ward),
 * on a storage tree with a removed package's data (a leftover) and a temp file (system junk).
 */
public class SchedulerTest extends AppTest {
    private static final String LEFTOVER = "Android/data/com.example.gone/files/gone.txt";
    private static final String JUNK = "Download/a.tmp";
    private static final String KEPT = "Android/data/com.example.kept/files/keep.txt";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private static boolean exists(String path) {
        return new File(STORAGE, path).exists();
    }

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
        return (SchedulerFragment) activity.getSupportFragmentManager().a(R.id.content_frame);
    }

    /** The alarm goes off: its intent reaches the receiver, and the service it starts runs the tasks. */
    private void fire(Intent alarmIntent) {
        shadowOf(app).clearStartedServices();
        new SchedulerReceiver().onReceive(app, alarmIntent);
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) service.onStartCommand(started, 0, 1);
        idle();
    }

    private int results(Class<?> worker) {
        return ((AbstractListWorker) service.getWorker(worker)).results.size();
    }

    @Test
    public void unlicensedTheScreenShowsRequiresProAndOffersNoSchedule() throws Exception {
        SchedulerFragment fragment = openScheduler();
        snapshot("scheduler-unlicensed");
        assertEquals(activity.getString(R.string.requires_pro), fragment.nextTimeView.getText().toString());
        for (int id : new int[]{R.id.cb_corpsefinder, R.id.cb_corpsefinder_scanonly, R.id.cb_systemcleaner, R.id.cb_systemcleaner_scanonly,
                R.id.cb_appcleaner, R.id.cb_appcleaner_scanonly, R.id.cb_duplicates, R.id.cb_duplicates_scanonly, R.id.cb_databases, R.id.cb_databases_scanonly}) {
            assertFalse(fragment.mView.findViewById(id).isEnabled());
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_runnow).isVisible());
        assertFalse(menu.findItem(R.id.menu_setschedule).isVisible());
        assertFalse(menu.findItem(R.id.menu_cancelschedule).isVisible());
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
        return new ArrayList<>(Arrays.asList(leftovers.build(), junk.build()));
    }

    @Test
    public void theAlarmsRunScansEachToolCleansWhereNotScanOnlyAndArmsTheNextRun() throws Exception {
        makeDevice();
        fire(new Intent(app, SchedulerReceiver.class).putParcelableArrayListExtra("service.tasklist", tasks()));
        assertFalse(exists("Android/data/com.example.gone"));
        assertEquals(0, results(CorpseFinderWorker.class));
        assertTrue(exists(JUNK) && exists(KEPT));
        assertEquals(1, results(SystemCleanerWorker.class));
        long next = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(next > System.currentTimeMillis());
        assertEquals(next, new ScheduleManager(app).getCountdownMillis(false));
    }

    @Test
    public void aForcedRunLeavesTheAlarmALowBatterySkipsTheRunAndTheWardReArms() {
        ScheduleManager manager = new ScheduleManager(app);

        // Run now: the task list goes to the service, no alarm is set.
        Intent runNow = new Intent(app, SchedulerReceiver.class).putParcelableArrayListExtra("service.tasklist", tasks()).putExtra("forced", true);
        new SchedulerReceiver().onReceive(app, runNow);
        assertEquals(2, shadowOf(app).getNextStartedService().getParcelableArrayListExtra("service.tasklist").size());
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(manager.isScheduled());

        manager.schedule();
        long next = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertEquals(next, manager.getCountdownMillis(false));
        assertTrue(next > System.currentTimeMillis());

        // Below the battery minimum the alarm is re-armed but the run is skipped.
        manager.preferences.edit().putBoolean("scheduler.condition.battery.enabled", true).putInt("scheduler.condition.battery.minimum", 50).apply();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent alarmIntent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        new SchedulerReceiver().onReceive(app, alarmIntent);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(manager.getCountdownMillis(false), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // The alarm is lost with the app's task; the ward sets it again, and only while scheduled.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        assertNull(alarms.peekNextScheduledAlarm());
        service.onTaskRemoved(null);
        assertEquals(manager.getCountdownMillis(false), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        manager.cancelSchedule();
        service.onTaskRemoved(null);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
