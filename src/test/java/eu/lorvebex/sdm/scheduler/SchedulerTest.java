package eu.lorvebex.sdm.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderWorker;
import eu.lorvebex.sdm.duplicates.DuplicatesWorker;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerWorker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The scheduler screen, the schedule it keeps on the AlarmManager and the run its alarm starts, on a
 * storage tree with a removed package's data (a leftover) and a temp file (system junk).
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

    private SchedulerFragment openScheduler() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.kept";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.kept";
        shadowOf(app.getPackageManager()).installPackage(info);
        file(LEFTOVER, 200);
        file(JUNK, 100);
        file(KEPT, 50);
        start();
        openTool(R.string.navigation_label_scheduler);
        return (SchedulerFragment) activity.getSupportFragmentManager().a(R.id.content_frame);
    }

    /** Ticks the boxes as the screen stores them, then picks "every 2 days at 21:00" in the recurrence dialog. */
    private void schedule(SchedulerFragment fragment, boolean scanOnly) {
        ((CheckBox) fragment.mView.findViewById(R.id.cb_corpsefinder)).setChecked(true);
        ((CheckBox) fragment.mView.findViewById(R.id.cb_systemcleaner)).setChecked(true);
        fragment.corpseFinderScanOnlyBox.setChecked(scanOnly);
        fragment.systemCleanerScanOnlyBox.setChecked(scanOnly);
        pick(fragment, 2, 21, 0);
    }

    private void pick(SchedulerFragment fragment, int day, int hour, int minute) {
        RecurrenceDialogFragment dialog = RecurrenceDialogFragment.newInstance(3, 23, 0);
        dialog.setScheduleListener(fragment);
        dialog.show(activity.getSupportFragmentManager(), "tag");
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        find(alert.getWindow().getDecorView(), NumberPicker.class).setValue(day);
        TimePicker time = find(alert.getWindow().getDecorView(), TimePicker.class);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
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

    @Test
    public void theAlarmsScanOnlyRunScansBothToolsDeletesNothingAndReArmsTheAlarm() throws Exception {
        SchedulerFragment fragment = openScheduler();
        schedule(fragment, true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm's time has come: the saved run is now the one two days back.
        fragment.preferences.edit().putLong("scheduler.nextrun", alarm.getTriggerAtMs() - 2 * AlarmManager.INTERVAL_DAY).apply();
        fire(shadowOf(alarm.operation).getSavedIntent());
        assertEquals(1, results(CorpseFinderWorker.class));
        assertEquals(1, results(SystemCleanerWorker.class));
        assertTrue(exists(LEFTOVER) && exists(JUNK) && exists(KEPT));
        assertEquals(alarm.getTriggerAtMs(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void theAlarmsRunWithoutScanOnlyScansAndCleans() throws Exception {
        SchedulerFragment fragment = openScheduler();
        schedule(fragment, false);
        fire(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        assertFalse(exists("Android/data/com.example.gone"));
        assertFalse(exists(JUNK));
        assertTrue(exists(KEPT));
        assertEquals(0, results(CorpseFinderWorker.class));
        assertEquals(0, results(SystemCleanerWorker.class));
    }

    @Test
    public void theDialogsChoiceSetsTheAlarmTheCountdownShowsItAndCancelRemovesIt() throws Exception {
        SchedulerFragment fragment = openScheduler();
        ((CheckBox) fragment.mView.findViewById(R.id.cb_duplicates)).setChecked(true);
        fragment.duplicatesScanOnlyBox.setChecked(false);
        fragment.preferences.edit().putInt("duplicates.autoselection.mode", 4).apply();
        // 00:00 has passed today: the first run is the second midnight from now.
        pick(fragment, 2, 0, 0);
        GregorianCalendar expected = new GregorianCalendar();
        expected.set(Calendar.HOUR_OF_DAY, 0);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        expected.add(Calendar.DAY_OF_MONTH, 2);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(2, fragment.preferences.getInt("scheduler.day.counter", 0));
        assertTrue(fragment.scheduleManager.isScheduled());
        ArrayList<Bundle> tasks = shadowOf(alarm.operation).getSavedIntent().getParcelableArrayListExtra("service.tasklist");
        assertEquals(1, tasks.size());
        ActionTask task = new ActionTask(tasks.get(0));
        assertEquals(DuplicatesWorker.class.getName(), task.workerClass);
        assertEquals("duplicates.scan", task.actions.get(0).name);
        assertEquals("duplicates.clean", task.actions.get(1).name);
        assertEquals(4, task.actions.get(1).extras.getInt("duplicates.autoselection.mode"));

        // Hours are not wrapped at a day.
        new NextRunTimer(fragment, 1000).onTick(90061000);
        assertEquals("25:01:01", fragment.nextTimeView.getText().toString());

        fragment.scheduleManager.cancelSchedule();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(fragment.scheduleManager.isScheduled());
    }

    @Test
    public void aForcedRunLeavesTheAlarmALowBatterySkipsTheRunAndTheWardReArms() {
        ScheduleManager manager = new ScheduleManager(app);
        manager.preferences.edit().putBoolean("scheduler.systemcleaner", true).putInt("scheduler.day.counter", 1).apply();

        // Run now: the task list goes to the service, no alarm is set.
        Intent runNow = new Intent(app, SchedulerReceiver.class).putParcelableArrayListExtra("service.tasklist", manager.getTasks()).putExtra("forced", true);
        new SchedulerReceiver().onReceive(app, runNow);
        assertEquals(1, shadowOf(app).getNextStartedService().getParcelableArrayListExtra("service.tasklist").size());
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(manager.isScheduled());

        manager.schedule();
        long next = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertEquals(next, manager.getCountdownMillis(false));

        // Below the battery minimum the alarm is re-armed but the run is skipped.
        manager.preferences.edit().putBoolean("scheduler.condition.battery.enabled", true).putInt("scheduler.condition.battery.minimum", 50).apply();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent alarmIntent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        new SchedulerReceiver().onReceive(app, alarmIntent);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(next, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // The alarm is lost with the app's task; the ward sets it again, and only while scheduled.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        assertNull(alarms.peekNextScheduledAlarm());
        service.onTaskRemoved(null);
        assertEquals(next, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        manager.cancelSchedule();
        service.onTaskRemoved(null);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
