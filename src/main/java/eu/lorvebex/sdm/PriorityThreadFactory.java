/*
 * Thread factory whose threads run at one of two priorities, 1 when boosted and 3 otherwise, and
 * can be switched together while they run. Each thread records its ID in threadPriorities once it
 * starts, and setBoosted walks that map to apply the new value.
 */
package eu.lorvebex.sdm;

import android.os.Process;

import eu.lorvebex.sdm.tools.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {
    boolean priorityBoosted = false;
    /**
     * Keyed by thread, valued by the ID from Process.myTid; PriorityRunnable fills it as each
     * thread starts.
     */
    final Map<Thread, Integer> threadPriorities = Collections.synchronizedMap(new HashMap<>());

    public final void setBoosted(boolean priorityBoost) {
        // Only an actual change walks the threads; a repeated call with the same value does
        // nothing.
        if (priorityBoosted != priorityBoost) {
            priorityBoosted = priorityBoost;
            // Iterating a synchronizedMap requires holding its lock; otherwise puts from newly
            // started threads could throw ConcurrentModificationException.
            synchronized (threadPriorities) {
                for (Map.Entry<Thread, Integer> threadEntry : threadPriorities.entrySet()) {
                    try {
                        Logger.debug("SDM:ThreadFactory", "Changing priority for thread:" + threadEntry.getKey().getName());
                        Logger.debug("SDM:ThreadFactory", "Priority is (" + Process.getThreadPriority(threadEntry.getValue()) + ") setting new priority...");
                        Process.setThreadPriority(threadEntry.getValue(), priorityBoost ? 1 : 3);
                        Logger.debug("SDM:ThreadFactory", "Priority is now (" + Process.getThreadPriority(threadEntry.getValue()) + ")");
                    } catch (Exception e) {
                        Logger.warn("SDM:ThreadFactory", "Failed to set priority to (" + (priorityBoost ? 1 : 3) + ")");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread returnThread = new Thread(new PriorityRunnable(this, r));
        returnThread.setName("SDM:Thread:" + threadPriorities.size());
        return returnThread;
    }
}
