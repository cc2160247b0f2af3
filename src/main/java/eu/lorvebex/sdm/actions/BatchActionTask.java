/*
 * Starts the task of each idle line in the owner's fragment and hands each non-null job to the
 * bound service; busy lines are skipped.
 */
package eu.lorvebex.sdm.actions;

import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.tools.SimpleJob;

final class BatchActionTask extends BaseActionTask {
    final GoButtonClickListener owner;

    BatchActionTask(GoButtonClickListener r, ServiceBinder s) {
        super(s);
        owner = r;
    }

    @Override
    public final void run() {
        for (OneClickLine l : owner.fragment.lines) {
            if (l.isIdle()) {
                SimpleJob t = l.startTask();
                if (t != null) env.service.execute(t);
            }
        }
    }
}
