/*
 * Base for cancellable jobs. run calls execute unless finish was called first, then, if a queue is
 * set, posts a TaskCompletion that calls onFinish.
 */
package eu.lorvebex.sdm.tools;

import eu.lorvebex.sdm.Worker;

public abstract class BaseJob implements Job2 {
   public TaskDispatcher queue;
   public Worker listener;
   public boolean cancelled = false;


   @Override
   public final void finish() {
      this.cancelled = true;
   }

   public void onStart() {
   }

   public void onFinish() {
   }

   @Override
   public void run() {
      if (!this.cancelled) {
         execute();
         if (this.queue != null) this.queue.post(new TaskCompletion(this));
      }
   }
}
