package eu.lorvebex.sdm.tools.shell.staticshell;

import android.os.Looper;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.shell.ShellException;

import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Build a Static Shell task
 * <p/>
 * This class is wrapped by a thread
 * That means that this will block the current thread when executed
 * <p/>
 * Usage example
 * <code>StaticShell staticShell = new StaticShellBuilder().addCommand("echo 'Hello World!'").build();
 * staticShell.execute();</code>
 *
 */
public final class StaticShell {
    public final StaticExecutor executor;
    private final long timeout;

    /**
     * The timeout is read once here, so changing the config after construction has no effect on
     * it.
     */
    public StaticShell(ShellConfig config) {
        executor = new StaticExecutor(config);
        this.timeout = config.timeout;
    }

    /**
     * This will execute the builtin StaticExecutor
     * <p/>
     * This will block the calling thread!
     * <p/>
     * The executor can be customized and used externally in order to skip the default execution {@code StaticShell.execute}
     */
    @SneakyThrows
    public final void execute() throws IOException {
        // The main-thread guard only runs in debug mode; in other builds a call from the main
        // thread blocks it without any error.
        if (SDMContext.isDebugMode()) {
            if (Looper.myLooper() != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Logger.error("SDM:Shell:Static", "Application attempted to execute a blocking StaticShell from the MainThread");
                    throw new ShellException("Application attempted to execute a blocking StaticShell from the MainThread");
                }
            }
        }

        try {
            executor.start();
            // A timeout of zero means wait with no limit until the executor thread ends.
            if (this.timeout == 0) {
                executor.join();
            } else {
                Logger.info("SDM:Shell:Static", "timeout is " + this.timeout);
                // The timeout is in milliseconds. After the wait, destroy only acts if the shell
                // is still running, so a shell that finished in time is left alone.
                executor.join(this.timeout);
                executor.destroy();
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up can still see the interruption.
            executor.destroy();
            executor.interrupt();
            Thread.currentThread().interrupt();
        } finally {
            // This runs on every path, including after an interruption. Exit code 127 is what the
            // executor sets on an IOException, and it is rethrown here as an IOException.
            if (executor.exitCode == 127) {
                throw new IOException();
            }
        }
    }

    /**
     * Get whether the current process is running
     *
     * @return boolean
     */
    public final boolean isRunning() {
        return this.executor != null && this.executor.running;
    }
}
