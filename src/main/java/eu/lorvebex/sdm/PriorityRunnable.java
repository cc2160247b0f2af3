/*
 * Wrapper that, on its own thread, registers the thread ID with the factory and sets that thread's
 * priority before running the wrapped task.
 */
package eu.lorvebex.sdm;

import android.os.Process;

import eu.lorvebex.sdm.tools.Logger;

final class PriorityRunnable implements Runnable {
    final PriorityThreadFactory factory;
    final Runnable runnable;

    PriorityRunnable(PriorityThreadFactory priorityThreadFactory, Runnable r) {
        factory = priorityThreadFactory;
        runnable = r;
    }

    @Override
    public final void run() {
        try {
            int threadID = Process.myTid();
            // Registering the ID lets setBoosted change this thread's priority later from another
            // thread.
            factory.threadPriorities.put(Thread.currentThread(), threadID);
            Logger.debug("SDM:ThreadFactory", "Priority is (" + Process.getThreadPriority(threadID) + ") setting new priority...");
            Process.setThreadPriority(threadID, factory.priorityBoosted ? 1 : 3);
            Logger.debug("SDM:ThreadFactory", "Priority is now (" + Process.getThreadPriority(threadID) + ")");
        } catch (Exception e) {
            Logger.warn("SDM:ThreadFactory", "Failed to set priority to (" + (factory.priorityBoosted ? 1 : 3) + ")");
            e.printStackTrace();
        }
        runnable.run();
    }
}
