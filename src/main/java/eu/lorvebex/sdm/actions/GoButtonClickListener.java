/*
 * Handles go button clicks, acting on the lines in the same priority order that updateGoButton
 * uses to choose the label: locked, then running, then cleanable, then scan.
 */
package eu.lorvebex.sdm.actions;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.SimpleJob;

final class GoButtonClickListener implements View.OnClickListener {
    final OneClickFragment fragment;

    GoButtonClickListener(OneClickFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // A locked tool blocks every action, and the button plays the shake animation instead.
        if (fragment.hasLockedTool()) {
            v.startAnimation(AnimationUtils.loadAnimation(fragment.mActivity, R.anim.shake_denied));
        } else if (fragment.hasRunningTool()) {
            // While any worker runs, only lines whose worker is active are passed to startTask,
            // which cancels them.
            for (Object line : fragment.lines) {
                if (((OneClickLine) line).isWorkerRunning()) {
                    SimpleJob task = ((OneClickLine) line).startTask();
                    if (task != null) {
                        fragment.binder.service.execute(task);
                    }
                }
            }
        } else if (fragment.hasCleanableTool()) {
            // When something is cleanable, the batch is wrapped in a BatchActionTask and handed to
            // confirmAndRun, which may ask for confirmation first.
            fragment.confirmAndRun(new BatchActionTask(this, fragment.binder));
        } else {
            // When nothing is running or cleanable, each line's job is queued on the service, and
            // lines whose startTask returns null are skipped.
            for (Object line : fragment.lines) {
                SimpleJob task = ((OneClickLine) line).startTask();
                if (task != null) {
                    fragment.binder.service.execute(task);
                }
            }
        }
        // Refreshes the label at once, because a cancel or a queued job may already have changed
        // the state.
        fragment.updateGoButton();
    }
}
