package eu.lorvebex.sdm.tools;

public abstract class SimpleJob implements JobHandle {
   private boolean cancelled = false;


   @Override
   public final void finish() {
      this.cancelled = true;
   }

   @Override
   public void run() {
      // execute runs only when finish has not been called first.
      if (!this.cancelled) execute();
   }
}
