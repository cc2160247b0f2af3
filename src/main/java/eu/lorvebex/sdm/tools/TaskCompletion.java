/*
 * Runnable that calls a BaseJob's onFinish; BaseJob.run posts it to the queue.
 */
package eu.lorvebex.sdm.tools;

final class TaskCompletion implements Runnable {
   final BaseJob task;

   TaskCompletion(BaseJob task) {
      this.task = task;
   }

   @Override
   public final void run() {
      this.task.onFinish();
   }
}
