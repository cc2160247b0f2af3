package eu.lorvebex.sdm.scheduler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.SDMService;
import eu.lorvebex.sdm.tools.Logger;

/**
 * Receives the scheduler alarm (or a forced "run now") and, when licensed, starts SDMService with
 * its task list.
 * An alarm also arms the next run and skips this one when the battery is below the set minimum.
 */
public class SchedulerReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The scheduler is Pro: unlicensed, no run starts, as its screen offers none.
        if (!SDMContext.getInstance(context).isLicensed(false)) {
            Logger.info("SDM:SchedulerReceiver", "Not licensed, skipping this run");
            return;
        }
        // Forced runs neither re-arm the alarm nor check the battery.
        if (!intent.getBooleanExtra("forced", false)) {
            ScheduleManager scheduleManager = new ScheduleManager(context);
            // Arming comes before the battery check, so a skipped run still leaves the next one
            // scheduled.
            scheduleManager.schedule();
            if (scheduleManager.preferences.getBoolean("scheduler.condition.battery.enabled", false)) {
                // A null receiver reads the sticky battery broadcast without registering anything.
                Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int minimum = scheduleManager.preferences.getInt("scheduler.condition.battery.minimum", 50);
                // Level as a percentage in integer math: level 30 of scale 60 gives 50. With no
                // battery intent, the run goes ahead.
                if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) < minimum) {
                    Logger.info("SDM:SchedulerReceiver", "Battery below " + minimum + "%, skipping this run");
                    return;
                }
            }
        }
        Intent serviceIntent = new Intent(context, SDMService.class);
        serviceIntent.putParcelableArrayListExtra("service.tasklist", intent.getParcelableArrayListExtra("service.tasklist"));
        // Holds a wake lock until SDMService releases it with completeWakefulIntent.
        startWakefulService(context, serviceIntent);
    }
}
