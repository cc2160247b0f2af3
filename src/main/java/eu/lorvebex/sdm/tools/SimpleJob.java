package eu.lorvebex.sdm.tools;

public abstract class SimpleJob implements Job {
   private boolean cancelled = false;


   @Override
   public final void finish() {
      this.cancelled = true;
   }

   @Override
   public void run() {
      // cancel runs only when finish has not been called first.
      if (!this.cancelled) cancel();
   }
}
