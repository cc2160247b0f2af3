package eu.lorvebex.sdm.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import eu.lorvebex.sdm.appcleaner.AppCleanerActionTask;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderTask;
import eu.lorvebex.sdm.databases.DatabasesTask;
import eu.lorvebex.sdm.duplicates.DuplicatesTask;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerActionTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Keeps the scheduler alarm: the chosen tools run every "scheduler.day" days at
 * "scheduler.hour":"scheduler.minute". The first run is "scheduler.day.counter" days after the day
 * the schedule was set; the time of the next run is kept in "scheduler.nextrun".
 */
public class ScheduleManager {
    public final Context context;
    public final SharedPreferences preferences;

    public ScheduleManager(Context context) {
        // Holds the application context, so a manager made from an activity or receiver does not
        // keep that component alive.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
    }

    public boolean isScheduled() {
        // A missing or 0 "scheduler.nextrun" means no schedule; cancelSchedule removes the key.
        return preferences.getLong("scheduler.nextrun", 0) != 0;
    }

    /**
     * Absolute time of the saved next run; with next, the first run that is still ahead.
     */
    public long getCountdownMillis(boolean next) {
        long time = preferences.getLong("scheduler.nextrun", 0);
        // Steps forward in whole intervals from the saved time. Example: saved 08:00 two days ago
        // with a 3-day interval gives 08:00 tomorrow. The interval must be at least 1, or the loop
        // never ends.
        while (next && time <= System.currentTimeMillis()) {
            time += preferences.getInt("scheduler.day", 3) * AlarmManager.INTERVAL_DAY;
        }
        return time;
    }

    /**
     * One task per checked tool: a scan, then a clean unless the tool is scan-only.
     */
    public ArrayList<Bundle> getTasks() {
        // Tools are added in this fixed order, and only when "scheduler.<tool>" is checked. With
        // no tool checked, the list is empty.
        ArrayList<Bundle> tasks = new ArrayList<>();
        addTask(tasks, new CorpseFinderTask(), "corpsefinder");
        addTask(tasks, new SystemCleanerActionTask(), "systemcleaner");
        addTask(tasks, new AppCleanerActionTask(), "appcleaner");
        addTask(tasks, new DuplicatesTask(), "duplicates");
        addTask(tasks, new DatabasesTask(), "databases");
        return tasks;
    }

    private void addTask(ArrayList<Bundle> tasks, ActionTask task, String tool) {
        if (!preferences.getBoolean("scheduler." + tool, false)) return;
        task.actions.add(new ActionTask.Action(tool + ".scan"));
        // Scan-only is the default, so a clean is added only when scan-only was turned off.
        if (!preferences.getBoolean("scheduler." + tool + ".scanonly", true)) {
            ActionTask.Action clean = new ActionTask.Action(tool + ".clean");
            // Duplicates cleans with the autoselection mode set in its tool.
            if (tool.equals("duplicates")) {
                // Mode 2 is used when the Duplicates tool never saved a mode.
                clean.extras.putInt("duplicates.autoselection.mode", preferences.getInt("duplicates.autoselection.mode", 2));
            }
            task.actions.add(clean);
        }
        tasks.add(task.build());
    }

    /**
     * Arms the alarm for the next run that is still ahead; a new schedule starts from the day
     * counter.
     */
    public void schedule() {
        if (!isScheduled()) {
            // Example: set at 10:00 with hour 23, minute 0 and counter 0 gives 23:00 today;
            // counter 2 gives 23:00 two days later. A time already past is moved on below.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, preferences.getInt("scheduler.hour", 23));
            calendar.set(Calendar.MINUTE, preferences.getInt("scheduler.minute", 0));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_MONTH, preferences.getInt("scheduler.day.counter", 0));
            // Saved first, because getCountdownMillis reads the start time from the preferences.
            preferences.edit().putLong("scheduler.nextrun", calendar.getTimeInMillis()).apply();
        }
        long nextRun = getCountdownMillis(true);
        // Stores the advanced time, so isScheduled and the countdown see the run that is actually
        // armed.
        preferences.edit().putLong("scheduler.nextrun", nextRun).apply();
        // A one-shot alarm; the receiver arms the next run. From KitKat on, set may deliver late,
        // as the platform batches alarms.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, nextRun, getAlarmIntent());
    }

    public void cancelSchedule() {
        // Cancelling matches an equal intent, and extras take no part in that match, so a rebuilt
        // task list still cancels the armed alarm.
        getAlarmManager().cancel(getAlarmIntent());
        preferences.edit().remove("scheduler.nextrun").apply();
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getAlarmIntent() {
        Intent intent = new Intent(context, SchedulerReceiver.class);
        // The task list is fixed when the alarm is armed; later tool changes reach it only when
        // schedule() runs again.
        intent.putParcelableArrayListExtra("service.tasklist", getTasks());
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one alarm intent and replaces its extras
        // on each call.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
