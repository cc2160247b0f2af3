package eu.lorvebex.sdm.tools.shell.root;

import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.RootProcessKiller;
import eu.lorvebex.sdm.tools.shell.ShellOptions;
import eu.lorvebex.sdm.tools.shell.StreamReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One long-lived sh (or su) process. Commands are queued and run one after the other on a
 * background thread: their lines are written to the shell's stdin followed by an echo of an end
 * marker with the exit code, and the output lines up to that marker go to the command's callback.
 */
public final class Shell {
    /**
     * Exit code reported when the shell process is gone or could not be written to.
     */
    public static final int SHELL_DIED = -2;
    private static final String TAG = "SDM:Shell";
    private final ShellOptions options;
    private final Map<String, String> binaries;
    private final boolean debug;
    /**
     * A random marker per shell keeps ordinary output from being taken as the end of a command.
     */
    private final String marker = "SDM_END_" + UUID.randomUUID().toString().replace("-", "");
    private final LinkedList<Command> queue = new LinkedList<Command>();
    private Process process;
    private Writer stdin;
    private BufferedReader stdout;
    /**
     * opened and busy are guarded by this object's monitor. running is volatile because the worker
     * and callers both read it.
     */
    private boolean opened = false;
    private boolean busy = false;
    private volatile boolean running = false;

    Shell(RootShellBuilder builder) {
        this.options = builder.config;
        this.binaries = builder.binaries;
        this.debug = builder.debug;
    }

    /**
     * Starts the process; throws when sh or su can't be run.
     */
    public final void open() throws IOException {
        // The process starts before opened is set. If exec fails, the shell stays unopened and
        // addCommand answers SHELL_DIED.
        startProcess();
        synchronized (this) {
            opened = true;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runQueue();
            }
        }, TAG);
        // Daemon, so a worker idling for commands doesn't keep the VM alive.
        worker.setDaemon(true);
        worker.start();
    }

    private void startProcess() throws IOException {
        process = Runtime.getRuntime().exec(options.root ? "su" : "sh");
        stdin = new OutputStreamWriter(process.getOutputStream());
        stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // stderr is drained on its own thread so a full pipe can't stall the shell. It never
        // becomes part of a command's output.
        new StreamReader(process.getErrorStream(), "Error", null, options.errorListener).start();
        for (Map.Entry<String, String> entry : options.environment.entrySet()) {
            // Values are written as given. A value with spaces or shell characters must already be
            // quoted.
            stdin.write(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        for (Map.Entry<String, String> entry : binaries.entrySet()) {
            // Each binary becomes a function that passes all arguments on, e.g. busybox() {
            // /x/busybox "$@"; }.
            stdin.write(entry.getKey() + "() { " + entry.getValue() + " \"$@\"; }\n");
        }
        stdin.flush();
        // Set only after setup was written. An IOException earlier leaves it false.
        running = true;
    }

    public final void addCommand(String[] lines, int id, OperationCallback callback) {
        addCommand(new Command(lines, id, callback));
    }

    /**
     * On a shell that is not open the callback gets SHELL_DIED at once.
     */
    public final void addCommand(Command command) {
        synchronized (this) {
            if (opened) {
                queue.add(command);
                notifyAll();
                return;
            }
        }
        // Called outside the lock, on the caller's thread.
        command.callback.onResult(SHELL_DIED, new ArrayList<String>());
    }

    private synchronized Command nextCommand() {
        // Clearing busy here wakes waitForIdle once the previous callback has returned.
        busy = false;
        notifyAll();
        while (opened && queue.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        // The queue can be empty here only after close or kill.
        if (queue.isEmpty()) return null;
        busy = true;
        return queue.removeFirst();
    }

    private void runQueue() {
        Command command;
        while ((command = nextCommand()) != null) {
            List<String> output = new ArrayList<String>();
            int exitCode = SHELL_DIED;
            try {
                // A persistent shell whose process died is restarted before this command.
                // Otherwise the writes fail and the command gets SHELL_DIED.
                if (!running && options.persistent) startProcess();
                for (String line : command.lines) {
                    if (debug) Logger.verbose(TAG, "<- " + line);
                    stdin.write(line + "\n");
                }
                // $? is the status of the command's last line, since this echo runs right after
                // it.
                stdin.write("echo " + marker + " $?\n");
                stdin.flush();
                String line;
                // The stream ending before the marker means the process exited, so exitCode stays
                // SHELL_DIED.
                while ((line = stdout.readLine()) != null) {
                    int at = line.indexOf(marker);
                    if (at == -1) {
                        if (debug) Logger.verbose(TAG, "-> " + line);
                        output.add(line);
                        continue;
                    }
                    // Output without a final newline ends on the marker's line.
                    if (at > 0) output.add(line.substring(0, at));
                    // The rest of the marker line is the exit code: "SDM_END_<hex> 1" gives 1.
                    exitCode = Integer.parseInt(line.substring(at + marker.length()).trim());
                    break;
                }
            } catch (IOException e) {
                Logger.warn(TAG, "Shell died: " + e.getMessage());
            }
            // After a failure, a persistent shell starts a new process for its next command.
            if (exitCode == SHELL_DIED) running = false;
            if (debug) Logger.verbose(TAG, "Command " + command.id + " exit code: " + exitCode);
            command.callback.onResult(exitCode, output);
        }
    }

    /**
     * Blocks until every queued command has run and its callback has returned.
     */
    public final synchronized void waitForIdle() {
        // Returns at once on a shell that was never opened or is closed.
        while (opened && (busy || !queue.isEmpty())) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * Runs what is queued, then ends the shell with exit.
     */
    public final void close() {
        // Queued commands finish before exit is sent.
        waitForIdle();
        synchronized (this) {
            if (!opened) return;
            opened = false;
            notifyAll();
        }
        try {
            // exit lets sh or su end on its own. waitFor blocks until it does.
            stdin.write("exit\n");
            stdin.close();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            Logger.warn(TAG, "close: " + e);
        }
        running = false;
    }

    /**
     * Drops the queue and kills the process; a command that is running gets SHELL_DIED.
     */
    public final void kill() {
        // Does not wait for the running command. Its read fails once the process dies, and it gets
        // SHELL_DIED.
        synchronized (this) {
            if (!opened) return;
            opened = false;
            queue.clear();
            notifyAll();
        }
        // A root process can't be signalled by the app itself.
        if (options.root) new RootProcessKiller().killProcess(process);
        process.destroy();
        running = false;
    }
}
