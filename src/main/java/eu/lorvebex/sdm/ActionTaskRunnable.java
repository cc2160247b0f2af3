package eu.lorvebex.sdm;

import eu.lorvebex.sdm.scheduler.ActionTask;
import eu.lorvebex.sdm.scheduler.ActionTaskListener;
import eu.lorvebex.sdm.tools.Job;

import java.util.List;

/**
 * Hands each task to its worker, one after the other, then runs onDone.
 */
final class ActionTaskRunnable implements Job {
    final SDMService service;
    final List<ActionTask> tasks;
    final Runnable onDone;
    private boolean cancelled = false;

    ActionTaskRunnable(SDMService service, List<ActionTask> tasks, Runnable onDone) {
        this.service = service;
        this.tasks = tasks;
        this.onDone = onDone;
    }

    @Override
    public final void finish() {
        // Only stops a run that has not started yet. Once execute is looping, every task still
        // runs.
        cancelled = true;
    }

    /**
     * onDone runs even when the job was cancelled or a task failed.
     */
    @Override
    public final void run() {
        try {
            if (!cancelled) execute();
        } finally {
            onDone.run();
        }
    }

    public final void execute() {
        for (ActionTask task : tasks) {
            try {
                // A task naming an unknown class is logged and skipped, and the other tasks still
                // run. Workers that are not ActionTaskListeners get nothing.
                Worker worker = service.getWorker(Class.forName(task.workerClass));
                if (worker instanceof ActionTaskListener) ((ActionTaskListener) worker).onActionTask(task);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
