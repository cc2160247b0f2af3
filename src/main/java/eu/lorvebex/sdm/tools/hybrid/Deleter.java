/*
 * Deletes files through a root-capable busybox shell and reports how many bytes were freed.
 * delete() wraps one file in a list and calls runDelete. runDelete registers one pending callback,
 * hands the job to submitJob, then blocks on callbackLock until the counter drops to zero.
 * submitJob opens the shell lazily and turns each file into a size command followed by a removal
 * command, queued with a SizeCallback; that callback parses the total and passes it to a
 * ResultCallback, which fills the DeleteResult and lowers the counter. stop() and terminate() lock
 * shellLock rather than the instance monitor, so they can run while a delete is waiting.
 */
package eu.lorvebex.sdm.tools.hybrid;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.root.RootShellBuilder;
import eu.lorvebex.sdm.tools.shell.root.Shell;
import eu.lorvebex.sdm.tools.filesystem.FileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public final class Deleter {

    /**
     * Matches the line printed by the awk part of buildSizeCommand: the total padded to 16
     * characters, then SDMTotal; group 1 holds the digits, so "            4096 SDMTotal" yields
     * 4096.
     */
    public static final Pattern SIZE_OUTPUT_PATTERN = Pattern.compile("^\\s*([0-9]+)\\s+(?:SDMTotal)$");
    /**
     * Jobs waiting for submitJob to take them; terminate() empties it.
     */
    private final ConcurrentLinkedQueue pendingJobs;
    final Object callbackLock;
    /**
     * Number of delete results still awaited; it is changed under callbackLock, and runDelete
     * waits until it is zero.
     */
    volatile int pendingCallbacks;
    private final Object shellLock;
    /**
     * True while a shell accepts commands; set by submitJob and cleared by stop() and terminate(),
     * always under shellLock.
     */
    public volatile boolean open;
    private final RootShellBuilder shellFactory;
    private Shell shell;
    /**
     * Set by terminate() so that runDelete does not build a replacement shell after a kill.
     */
    private volatile boolean terminated;
    /**
     * When false, echo commands replace rm and rmdir, so nothing is removed.
     */
    private boolean realDelete;
    public boolean remountReadOnly;
    private boolean restartOnFailure;
    private boolean verbose;
    private SDMContext environment;

    public Deleter(SDMContext environment, boolean superuser) {
        open = false;
        realDelete = true;
        remountReadOnly = false;
        pendingJobs = new ConcurrentLinkedQueue();
        callbackLock = new Object();
        pendingCallbacks = 0;
        shellLock = new Object();
        terminated = false;
        restartOnFailure = false;
        verbose = false;
        this.environment = environment;
        shellFactory = new RootShellBuilder();
        shellFactory.setRoot(superuser);
        // The command strings call busybox as $BUSYBOX, so its path is supplied to the shell
        // environment through the factory.
        shellFactory.addEnvironment("BUSYBOX", environment.getBusyboxPath());
    }

    /**
     * SneakyThrows lets the IOException from submitJob and the InterruptedException from wait()
     * escape without a throws clause.
     */
    @SneakyThrows
    private synchronized DeleteResult runDelete(List files, boolean recursive)
    {
        DeleteResult result = new DeleteResult();
        ResultCallback callback = new ResultCallback(this, result);
        // The counter is raised before submitting so that the wait loop below sees this job as
        // pending even if its callback fires quickly.
        synchronized (callbackLock) {
            pendingCallbacks = (1 + pendingCallbacks);
        }
        try {
            submitJob(files, recursive, callback);
        } catch (IOException e) {
            // After a failed submit no callback will arrive, so the count is taken back before
            // rethrowing.
            synchronized (callbackLock) {
                pendingCallbacks--;
            }
            throw e;
        }
        synchronized (callbackLock) {
            // The loop also covers spurious wakeups; ResultCallback, the closed-shell branch of
            // submitJob and terminate() are what lower the count.
            while (pendingCallbacks > 0)
            {
                Logger.verbose("SDM:Hybrid:DeleterStreamer", "Waiting for callbacks to finish");
                callbackLock.wait();
            }
            Logger.verbose("SDM:Hybrid:DeleterStreamer", "callbacks finished");
        }

        // A new shell is built only when restartOnFailure is set, terminate() was not called and
        // the exit code is -1 or -2; the failed result is still returned.
        if ((!this.restartOnFailure) || (this.terminated) || ((result.exitCode != -2) && (result.exitCode != -1))) {
            return result;
        }
        // The shell died or timed out, replace it with a fresh one
        Logger.warn("SDM:Hybrid:DeleterStreamer", "Shell DIED/TIMEOUT getting new one! Exitcode:" + result.exitCode);
        this.shell.kill();
        this.shell = shellFactory.build();
        this.shell.open();
        return result;
    }

    /**
     * ls lists the path recursively with numeric ids and hidden entries, and awk adds up column 5,
     * the byte size, over every line, so a directory counts all entries below it.
     */
    public static String buildSizeCommand(String path) {
        return "$BUSYBOX ls -lnRA " + ShellUtils.escape(path) + " | $BUSYBOX awk '{total += $5} END {printf \"%16.0f SDMTotal\\n\", total}'";
    }

    private synchronized void submitJob(List files, boolean recursive, DeleteCallback callback) throws IOException
    {
        pendingJobs.add(new DeleteJob(files, recursive, callback));
        synchronized (shellLock) {
            // The shell is created on the first job after construction, or after stop() or
            // terminate() set it to null.
            if (!this.open) {
                Logger.verbose("SDM:Hybrid:DeleterStreamer", "Opening shell");
                this.open = true;
                this.terminated = false;
                if (this.shell == null) {
                    this.shell = shellFactory.build();
                    this.shell.open();
                }
            }
        }
        // This method is synchronized and is the only one that adds or takes jobs, so the poll
        // returns the job just added; it is null only if terminate() emptied the queue, and
        // terminate() also resets the counter that runDelete waits on.
        DeleteJob job = (DeleteJob) pendingJobs.poll();
        if (job == null)
            return;
        for (Iterator fileIt = job.files.iterator(); fileIt.hasNext(); ) {
            HybridFile file = (HybridFile) fileIt.next();
            Logger.info("SDM:Hybrid:DeleterStreamer", "Deleting:" + file.file.getAbsolutePath());
        }
        ArrayList commands = new ArrayList();
        HashSet fileSystems = new HashSet();
        Iterator jobIt = job.files.iterator();
        while (jobIt.hasNext()) {
            HybridFile file = (HybridFile) jobIt.next();
            // The size command precedes the removal because the total must be measured while the
            // files still exist.
            commands.add(buildSizeCommand(file.file.getAbsolutePath()));
            // A directory is removed with rm -r only when recursive is true; otherwise rmdir is
            // used, which fails on a non-empty directory.
            if (file.isDirectory()) {
                if (this.realDelete) {
                    if (job.recursive) {
                        commands.add("$BUSYBOX rm -r " + ShellUtils.escape(file.file.getAbsolutePath()));
                    }
                    else
                        commands.add("$BUSYBOX rmdir " + ShellUtils.escape(file.file.getAbsolutePath()));
                }
                else
                    commands.add("$BUSYBOX echo -r " + ShellUtils.escape(file.file.getAbsolutePath()));
            }
            else if (this.realDelete)
                commands.add("$BUSYBOX rm " + ShellUtils.escape(file.file.getAbsolutePath()));
            else {
                commands.add("$BUSYBOX echo " + ShellUtils.escape(file.file.getAbsolutePath()));
            }
            if (!this.remountReadOnly)
                continue;
            // File systems go into a set so that ones comparing equal are handled once.
            FileSystem fs = ShellUtils.findFileSystem(this.environment, file.file.getAbsolutePath());
            if (fs != null)
                fileSystems.add(fs);
        }
        if (this.remountReadOnly) {
            Iterator fsIt = fileSystems.iterator();
            while (fsIt.hasNext()) {
                FileSystem fs = (FileSystem) fsIt.next();
                // Remount commands are added only where the mount options text contains "ro".
                if (fs.options.contains("ro")) {
                    ShellUtils.addRemountCommands(commands, fs);
                }
            }
        }
        SizeCallback sizeCallback = new SizeCallback(this, job);
        // All commands go to the shell as one batch, and SizeCallback receives its exit code and
        // output lines.
        String[] commandArray = (String[]) commands.toArray(new String[commands.size()]);
        synchronized (this.shellLock) {
            // If stop() or terminate() closed the shell in between, nothing runs and the pending
            // callback is released here.
            if (this.open)
                this.shell.addCommand(commandArray, 0, sizeCallback);
            else {
                synchronized (this.callbackLock) {
                    if (this.pendingCallbacks > 0)
                        this.pendingCallbacks = (this.pendingCallbacks - 1);
                    this.callbackLock.notifyAll();
                }
            }
        }
    }

    /**
     * Synchronized, so one caller at a time runs a delete on this instance; the result keeps exit
     * code 99 and freedBytes -1 if no callback sets them, as after terminate().
     */
    public final synchronized DeleteResult delete(HybridFile file, boolean recursive) throws IOException, InterruptedException
    {
        ArrayList files = new ArrayList();
        files.add(file);
        return runDelete(files, recursive);
    }

    /**
     * Closes the shell without touching the callback count or the queue; the next submitJob opens
     * a new shell.
     */
    public final void stop() {
        synchronized (this.shellLock) {
            if (this.open) {
                this.open = false;
                this.shell.close();
                this.shell = null;
            }
        }
    }

    public final void setVerbose(boolean verbose) {
        this.verbose = verbose;
        this.shellFactory.setDebug(verbose);
    }

    /**
     * Kills the shell, drops queued jobs and forces the count to zero so that a runDelete blocked
     * in wait() returns, and the terminated flag blocks the restart in runDelete; it does nothing
     * if no shell is open or it was already terminated.
     */
    public final void terminate() {
        synchronized (this.shellLock) {
            if (!this.open)
                return;
            if (this.terminated) {
                return;
            }
            this.terminated = true;
            this.open = false;
            this.pendingJobs.clear();
            this.shell.kill();
            this.shell = null;
        }
        synchronized (this.callbackLock) {
            this.pendingCallbacks = 0;
            this.callbackLock.notifyAll();
        }
    }
}
