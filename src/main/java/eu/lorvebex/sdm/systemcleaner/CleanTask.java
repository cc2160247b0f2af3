/*
 * A job that passes the chosen filter entries to the worker's deleteFiles, keeps the returned
 * stats, and shows their summary in a short toast when the job finishes.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.widget.Toast;

import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.OperationStats;

import java.util.List;

final class CleanTask extends BaseJob {
    final SystemCleanerFragment fragment;
    private List entries;
    private OperationStats result;

    public CleanTask(SystemCleanerFragment fragment, List entries) {
        super();
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public void execute() {
        result = ((SystemCleanerWorker) fragment.worker).deleteFiles(this.entries);
    }

    @Override
    public void onFinish() {
        // The toast is skipped when no stats came back, when start and end time are equal, or when
        // the fragment has no activity.
        if (result != null && result.endTime != result.startTime && fragment.mActivity != null) {
            Toast.makeText(fragment.mActivity, result.getSummary(fragment.mActivity), Toast.LENGTH_SHORT).show();
        }
        super.onFinish();
    }
};
