/*
 * Starts the task of one line and, when startTask returns a job, executes it on the bound service.
 * A null job means nothing is queued.
 */
package eu.lorvebex.sdm.actions;

import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.tools.SimpleJob;

final class SingleActionTask extends BaseActionTask {
    final OneClickFragment fragment;
    final OneClickLine item;

    SingleActionTask(OneClickFragment r, ServiceBinder e, OneClickLine t) {
        super(e);
        fragment = r;
        item = t;
    }

    @Override
    public final void run() {
        SimpleJob t = item.startTask();
        if (t != null) env.service.execute(t);
    }
}
