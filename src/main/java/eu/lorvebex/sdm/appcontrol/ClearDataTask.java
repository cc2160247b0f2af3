/*
 * Background job that clears the data of each given app and reports a summary. execute runs on the
 * fragment's worker. For each app, it first kills the app's background processes and then asks a
 * new AppUninstaller to clear its data, counting successes in OperationStats. onFinish scrolls the
 * list back to the first app of the batch.
 */
package eu.lorvebex.sdm.appcontrol;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.BackgroundAppKiller;
import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.OperationStats;

import java.util.List;

final class ClearDataTask extends BaseJob {
    final AppControlFragment fragment;
    private List objects;

    public ClearDataTask(AppControlFragment fragment, List objects) {
        this.fragment = fragment;
        this.objects = objects;
    }

    @Override
    public final void execute() {
        AppControlWorker worker = (AppControlWorker) this.fragment.worker;
        List objects = this.objects;
        OperationStats stats = null;
        if (worker.deploy()) {
            stats = new OperationStats();
            // Here endTime holds the total item count and startTime the success count; for
            // example, 3 apps with 2 cleared give startTime 2 and endTime 3 for getSummary.
            stats.endTime = (long) objects.size();
            worker.setProgressText(R.string.clearing);
            for (AppControlObject object : (List<AppControlObject>) objects) {
                worker.setProgressDetail(object.label);
                BackgroundAppKiller.killBackgroundApp(object.packageName, worker.sdmContext.context);
                AppUninstaller uninstaller = new AppUninstaller(worker.sdmContext);
                if (uninstaller.clearData(object)) {
                    stats.startTime++;
                }
            }
            worker.setProgressTitle(stats.getSummary(worker.sdmContext.context));
            worker.finish();
        }
    }

    @Override
    public final void onFinish() {
        // Requires a non-empty list; only the first app's package is searched for, and nothing
        // scrolls if that app is no longer in the adapter.
        String packagename = ((AppControlObject) this.objects.get(0)).packageName;
        for (int i = 0; i < this.fragment.appControlAdapter.getCount(); i++) {
            if (((AppControlObject) this.fragment.appControlAdapter.getItem(i)).packageName.equals(packagename)) {
                this.fragment.scrollToPosition(i);
                return;
            }
        }
    }
}
