/*
 * Background job that uninstalls each given app, passing the keep flag through to AppUninstaller,
 * and records the freed space. Rooted devices use uninstallPackage, and all others use
 * uninstallViaIntent. The list's first visible position is captured in the constructor and
 * restored in onFinish.
 */
package eu.lorvebex.sdm.appcontrol;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.BackgroundAppKiller;
import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.OperationStats;

import java.util.List;

final class UninstallTask extends BaseJob {
    final AppControlFragment fragment;
    private boolean keep = false;
    private List objects;
    private int position = -1;

    public UninstallTask(AppControlFragment fragment, List objects, boolean keep) {
        this.fragment = fragment;
        this.objects = objects;
        this.keep = keep;
        this.position = fragment.listView.getFirstVisiblePosition();
        // Without root, the captured position is also stored on the fragment as pendingPosition.
        if (!fragment.sdmContext.isRooted()) {
            fragment.pendingPosition = this.position;
        }
    }

    @Override
    public final void execute() {
        AppControlWorker worker = (AppControlWorker) this.fragment.worker;
        List objects = this.objects;
        boolean keeplist = this.keep;
        if (worker.deploy()) {
            worker.setProgressText(R.string.progress_deleting_selection);
            worker.setProgressCount(0, objects.size());
            OperationStats stats = new OperationStats();
            stats.endTime = (long) objects.size();
            AppUninstaller uninstaller = new AppUninstaller(worker.sdmContext);
            // AppControlWorker.objects is static and shared; it is emptied here and refilled with
            // this batch's package names.
            AppControlWorker.objects.clear();
            for (AppControlObject object : (List<AppControlObject>) objects) {
                // The name is added before the cancel check, so a cancel still records the package
                // that was next in line.
                AppControlWorker.objects.add(object.packageName);
                if (worker.canceled) {
                    break;
                }
                worker.setProgressDetail(object.label);
                BackgroundAppKiller.killBackgroundApp(object.packageName, worker.sdmContext.context);
                Logger.info("SDM:AppControl:Uninstaller", "Uninstalling " + object.packageName + "[keep:" + keeplist + "]");
                BackgroundAppKiller.killBackgroundApp(object.packageName, uninstaller.context.context);
                // On success, the app's size is recorded as cleaned and the object is removed from
                // worker.results; for example, 3 apps with 2 removed leave startTime at 2.
                if (Boolean.valueOf(uninstaller.context.isRooted() ? uninstaller.uninstallPackage(object, keeplist) : uninstaller.uninstallViaIntent(object, keeplist)).booleanValue()) {
                    worker.sdmContext.getStatistics().recordCleaned(object.getSize());
                    worker.results.remove(object);
                    stats.startTime++;
                }
                worker.incrementProgress();
            }
            worker.setProgressTitle(stats.getSummary(worker.sdmContext.context));
            worker.finish();
        }
    }

    @Override
    public final void onFinish() {
        this.fragment.scrollToPosition(this.position);
    }
}
