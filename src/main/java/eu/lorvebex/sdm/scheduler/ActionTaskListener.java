/*
 * Declares one callback, onActionTask, which receives an ActionTask.
 */
package eu.lorvebex.sdm.scheduler;

public interface ActionTaskListener {

    void onActionTask(ActionTask actionTask);
}
