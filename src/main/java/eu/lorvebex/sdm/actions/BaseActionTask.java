/*
 * Base runnable that keeps a service binder for subclasses; running it does nothing.
 */
package eu.lorvebex.sdm.actions;

import eu.lorvebex.sdm.ServiceBinder;

class BaseActionTask implements Runnable {
    ServiceBinder env;

    BaseActionTask(ServiceBinder s) {
        env = s;
    }

    @Override
    public void run() {
    }
}
