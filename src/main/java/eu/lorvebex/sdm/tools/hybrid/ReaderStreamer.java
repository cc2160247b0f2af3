/*
 * Runs find-and-stat commands through one shell that stays open across calls and blocks the caller
 * until the parsed results arrive. search counts a pending callback. enqueueTask turns the files
 * into commands and hands them to the shell, opening it lazily, together with a
 * StreamerLineHandler. That handler parses the output and passes it to a RunTaskCallback, which
 * fills the result list, decrements the count and wakes the waiting search. cancelAll and
 * closeShell do not lock the instance, so they can run while a search waits.
 */
package eu.lorvebex.sdm.tools.hybrid;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.shell.root.RootShellBuilder;
import eu.lorvebex.sdm.tools.shell.root.Shell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * It reads, it streams.
 */
public final class ReaderStreamer {
    private final RootShellBuilder shellBuilder;
    /**
     * Each task is added and then polled within the same synchronized call to enqueueTask.
     */
    private final ConcurrentLinkedQueue pendingTasks = new ConcurrentLinkedQueue<>();
    public volatile Boolean shellOpen = false;
    final Object callbackLock = new Object();
    /**
     * The number of dispatched tasks whose callback has not yet fired; it is guarded by
     * callbackLock, and search waits until it drops to zero.
     */
    volatile int pendingCallbacks = 0;
    private SDMContext app;
    private Shell shell;
    private final Object shellLock = new Object();
    /**
     * Set by cancelAll so that a repeated cancel does nothing; reset when enqueueTask reopens the
     * shell.
     */
    private volatile boolean closing = false;

    public ReaderStreamer(SDMContext app, boolean asRoot) {
        this.app = app;
        this.shellBuilder = new RootShellBuilder();
        this.shellBuilder.setRoot(asRoot);
        this.shellBuilder.setDebug(SDMContext.isDebugMode());
        this.shellBuilder.addEnvironment("BUSYBOX", this.app.getBusyboxPath());
    }

    private synchronized void enqueueTask(List<File> files, int depth, final FilesCallback callback) throws IOException {
        pendingTasks.add(new StreamerTask(files, depth, callback));
        boolean openShell = false;

        // Polls the task just added. Its commands use no exclusions, the task's depth, and a
        // follow flag that is always false.
        StreamerTask task = (StreamerTask) pendingTasks.poll();
        if (SDMContext.isDebugMode())
            for (File file : task.files)
                Logger.verbose("SDM:Hybrid:ReaderStreamer", file.getAbsolutePath());

        List<String> commands = new ArrayList<String>();
        for (File file : task.files) {
            commands.add(HybridSearcher.buildFindCommand(file, null, task.depth, task.follow));
        }
        StreamerLineHandler handler = new StreamerLineHandler(this, task);
        // Opening, closing and adding commands all hold shellLock, so a shell is built and opened
        // here only when none is open.
        synchronized (shellLock) {
            if (!shellOpen) {
                shellOpen = true;
                closing = false;
                openShell = true;
            }
            if (openShell) {
                Logger.verbose("SDM:Hybrid:ReaderStreamer", "Opening shell");
                if (shell == null) {
                    shell = shellBuilder.build();
                    shell.open();
                }
            }
            // All of the task's commands go in one call with id 0, and the handler's onResult
            // receives their output lines.
            shell.addCommand(commands.toArray(new String[commands.size()]), 0, handler);
        }
    }

    public final synchronized List<HybridFile> searchFile(File target, int depth) throws IOException, InterruptedException {
        List<File> files = new ArrayList<File>();
        files.add(target);
        return search(files, depth);
    }

    /**
     * The result list is shared with the callback and filled by it. It is returned once every
     * pending callback has fired or cancelAll has reset the count, so a cancelled search can
     * return an incomplete or empty list.
     */
    public final synchronized List<HybridFile> search(List<File> files, int depth) throws IOException, InterruptedException {
        final ArrayList results = new ArrayList();

        RunTaskCallback callback = new RunTaskCallback(this, results);
        synchronized (callbackLock) {
            // Counted before dispatch, so a callback that fires early cannot be missed by the wait
            // below.
            pendingCallbacks++;
        }
        try {
            enqueueTask(files, depth, callback);
        } catch (IOException e) {
            // The count is undone when dispatch fails; otherwise a later wait would never end.
            synchronized (callbackLock) {
                pendingCallbacks--;
            }
            throw e;
        }

        synchronized (callbackLock) {
            // The loop re-checks the count after each wake, since notifyAll comes either from the
            // callback or from cancelAll.
            while (pendingCallbacks > 0) {
                Logger.verbose("SDM:Hybrid:ReaderStreamer", "Waiting for callbacks to finish");
                try {
                    callbackLock.wait();
                } catch (InterruptedException e) {
                    // The interruption is passed on to the caller unchecked
                    throw sneakyThrow(e);
                }
            }
            Logger.verbose("SDM:Hybrid:ReaderStreamer", "callbacks finished");
        }

        return results;
    }

    /**
     * Does nothing when no shell is open; setting shell to null makes the next enqueueTask build a
     * fresh one.
     */
    public final void closeShell() {
        synchronized (shellLock) {
            if (shellOpen) {
                shellOpen = false;
            } else {
                return;
            }
            shell.close();
            shell = null;
        }
    }

    public final void cancelAll() {
        Shell openedShell;
        synchronized (shellLock) {
            // Only the first cancel on an open shell goes on. The shell reference is taken under
            // the lock and killed outside it.
            if (shellOpen && !closing) {
                closing = true;
                openedShell = shell;
            } else {
                return;
            }
        }
        // Clear pending tasks and stop the shell. Notify the callback thread and clear callbacks.
        pendingTasks.clear();
        openedShell.kill();
        closeShell();
        synchronized (callbackLock) {
            // Zeroing the count and notifying releases a search blocked in its wait, even though
            // its callback will not arrive.
            pendingCallbacks = 0;
            callbackLock.notifyAll();
        }
    }

    /**
     * Throws any throwable without declaring it: the unchecked cast to T is erased, and the
     * RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
