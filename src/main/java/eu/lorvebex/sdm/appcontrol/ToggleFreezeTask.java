/*
 * Background job that freezes or unfreezes each given app with Freezer, and offers a reboot when a
 * result asks for one. execute kills each app's background processes, toggles the app based on its
 * enabled flag and tallies the results. The stats are kept in a field so that onFinish, which runs
 * afterwards, can read the REBOOT extra. Without that extra it scrolls back to the first app; with
 * it, it shows a confirmation handled by RebootClick or CancelRebootClick.
 */
package eu.lorvebex.sdm.appcontrol;

import android.app.AlertDialog;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.BackgroundAppKiller;
import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.OperationStats;

import java.util.Iterator;
import java.util.List;

final class ToggleFreezeTask extends BaseJob {
    final AppControlFragment fragment;
    private OperationStats stats;
    private List objects;

    public ToggleFreezeTask(AppControlFragment fragment, List objects) {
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
            stats.endTime = (long) objects.size();
            worker.setProgressText(R.string.working);
            worker.setProgressCount(0, objects.size());
            Freezer freezer = new Freezer(worker.sdmContext);
            Iterator it = objects.iterator();
            while (it.hasNext() && !worker.canceled) {
                AppControlObject object = (AppControlObject) it.next();
                worker.setProgressDetail(object.label);
                BackgroundAppKiller.killBackgroundApp(object.packageName, worker.sdmContext.context);
                // An enabled app is frozen and a disabled one unfrozen, and the progress text
                // follows that choice.
                boolean tofreeze = object.enabled;
                worker.setProgressText(tofreeze ? R.string.frost_app : R.string.defrost_app);
                String result = freezer.toggleFreeze(object, object.enabled);
                // Only a successful freeze clears running; an unfreeze leaves the flag unchanged.
                if (tofreeze && result.equals("OK")) {
                    object.running = false;
                }
                // Any result other than ERROR counts as done, REBOOT included.
                if (!result.equals("ERROR")) {
                    stats.startTime++;
                }
                // A single REBOOT result is enough to set the flag for the whole batch.
                if (result.equals("REBOOT") && !stats.extras.containsKey("REBOOT")) {
                    stats.extras.putBoolean("REBOOT", true);
                }
                worker.incrementProgress();
            }
            worker.setProgressTitle(stats.getSummary(worker.sdmContext.context));
            worker.finish();
        }
        // Stays null when deploy fails, and onFinish then takes the scroll path.
        this.stats = stats;
    }

    @Override
    public final void onFinish() {
        if (this.stats == null || !this.stats.extras.getBoolean("REBOOT")) {
            String packagename = ((AppControlObject) this.objects.get(0)).packageName;
            for (int i = 0; i < this.fragment.appControlAdapter.getCount(); i++) {
                if (((AppControlObject) this.fragment.appControlAdapter.getItem(i)).packageName.equals(packagename)) {
                    this.fragment.scrollToPosition(i);
                    return;
                }
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
        builder.setTitle(this.fragment.getText(R.string.title_confirmation));
        builder.setMessage(this.fragment.getText(R.string.unfreeze_problem_reboot)).setCancelable(false).setPositiveButton(this.fragment.getString(R.string.reboot), new RebootClick(this)).setNegativeButton(this.fragment.getString(R.string.button_cancel), new CancelRebootClick(this));
        builder.show();
    }
}
