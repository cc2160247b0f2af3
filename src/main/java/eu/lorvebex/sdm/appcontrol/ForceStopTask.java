/*
 * Background job that stops the background processes of each given app, then refreshes each app's
 * running flag from the live process list. The stop loop ends early when the worker is canceled,
 * but the refresh loop covers every object. onFinish scrolls back to the first app of the batch.
 */
package eu.lorvebex.sdm.appcontrol;

import android.app.ActivityManager;
import android.content.Context;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.BackgroundAppKiller;
import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.OperationStats;

import java.util.Iterator;
import java.util.List;

final class ForceStopTask extends BaseJob {
    final AppControlFragment fragment;
    private List objects;

    public ForceStopTask(AppControlFragment fragment, List objects) {
        this.fragment = fragment;
        this.objects = objects;
    }

    @Override
    public final void execute() {
        AppControlWorker worker = (AppControlWorker) this.fragment.worker;
        List objects = this.objects;
        if (worker.deploy()) {
            OperationStats stats = new OperationStats();
            stats.endTime = (long) objects.size();
            worker.setProgressText(R.string.working);
            Iterator it = objects.iterator();
            while (it.hasNext() && !worker.canceled) {
                AppControlObject object = (AppControlObject) it.next();
                worker.setProgressDetail(object.label);
                BackgroundAppKiller.killBackgroundApp(object.packageName, worker.sdmContext.context);
                worker.incrementProgress();
                // Every app reached counts as done, because killBackgroundApp reports no result
                // here; after a cancel, startTime ends lower than endTime.
                stats.startTime++;
            }
            // The process list is read once, after all kills, so running reflects the state after
            // the stop attempts.
            List<ActivityManager.RunningAppProcessInfo> ps = ((ActivityManager) worker.sdmContext.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            Iterator it2 = objects.iterator();
            while (it2.hasNext()) {
                AppControlObject object2 = (AppControlObject) it2.next();
                boolean processrunning = false;
                for (ActivityManager.RunningAppProcessInfo processInfo : ps) {
                    // Only an exact process-name match counts; a process whose name only starts
                    // with the package name leaves running false.
                    if (processInfo.processName.equals(object2.packageName)) {
                        processrunning = true;
                    }
                }
                object2.running = processrunning;
            }
            // The arguments are the stopped count and the rest; for example, 4 apps canceled after
            // 3 give 3 and 1.
            worker.setProgressTitle(R.string.operation_result, new Object[]{Long.valueOf(stats.startTime), Long.valueOf(stats.endTime - stats.startTime)});
            worker.finish();
        }
    }

    @Override
    public final void onFinish() {
        String packagename = ((AppControlObject) this.objects.get(0)).packageName;
        for (int i = 0; i < this.fragment.appControlAdapter.getCount(); i++) {
            if (((AppControlObject) this.fragment.appControlAdapter.getItem(i)).packageName.equals(packagename)) {
                this.fragment.scrollToPosition(i);
                return;
            }
        }
    }
}
