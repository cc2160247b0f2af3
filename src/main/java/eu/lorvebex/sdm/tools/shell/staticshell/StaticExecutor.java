/*
 * Runs a fixed batch of shell commands on its own thread. After an optional delay, run starts sh
 * or su, attaches StreamReader threads to stderr and stdout, writes environment assignments, each
 * command and then exit, and waits for the exit code. The constructor copies all settings from a
 * ShellConfig. destroy may be called from another thread, but it acts only while a process exists
 * and running is true. It uses RootProcessKiller for root shells and Process.destroy otherwise.
 */
package eu.lorvebex.sdm.tools.shell.staticshell;

import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.RootProcessKiller;
import eu.lorvebex.sdm.tools.shell.LineListener;
import eu.lorvebex.sdm.tools.shell.StreamReader;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

/**
 * Thread that starts a sh or su process, writes the environment variables and commands to it
 * and waits for its exit code.
 */
public final class StaticExecutor extends Thread {
    /**
     * volatile so that destroy and StaticShell.isRunning, on other threads, see the changes run
     * makes.
     */
    volatile boolean running = false;
    /**
     * Stays 99 unless run records the process result, 130 for an interruption or 127 for an
     * IOException.
     */
    public int exitCode = 99;
    private OutputStreamWriter stdin;
    private Process process;
    private final List commands; //command
    private final boolean killAsRoot; //killing as root
    private final boolean root; //executing as root
    private final Map environment; // map of environment variables
    private final long delay; // delay in milliseconds before the shell starts
    private final List errorLines; // error collecting list
    private final List outputLines; // output collecting list
    private final LineListener outputListener; // output listener
    private final LineListener errorListener; // error listener

    public StaticExecutor(ShellConfig config) {
        this.commands = config.commands;
        this.killAsRoot = config.killAsRoot;
        this.root = config.root;
        this.delay = config.delay;
        this.outputLines = config.outputLines;
        this.errorLines = config.errorLines;
        this.outputListener = config.outputListener;
        this.errorListener = config.errorListener;
        this.environment = config.environment;
    }

    /**
     * Method destroys this executor which effectively stops the internal Thread
     */
    public final void destroy() {
        Logger.verbose("SDM:Shell:StaticExecutor", "Destroying Executor");

        if (this.process != null) {
            if (this.running) {
                if (this.root) {
                    RootProcessKiller killer = new RootProcessKiller(this.root);
                    killer.verbose = this.killAsRoot;
                    killer.killProcess(this.process);
                } else {
                    this.process.destroy();
                }
            }
        }
    }

    @Override
    public final void run() {
        this.running = true;
        Logger.verbose("SDM:Shell:StaticExecutor", "SHELLDELAY:" + this.delay);
        if (this.root) {
            Logger.verbose("SDM:Shell:StaticExecutor", "trying to execute as root");
        }
        StreamReader errorStream;
        StreamReader outputStream;

        try {
            if (this.delay > 0) {
                // An interrupt during this sleep lands in the InterruptedException branch with
                // process still null, so finally has nothing to destroy.
                sleep(this.delay);
            }

            String command = this.root ? "su" : "sh";
            this.process = Runtime.getRuntime().exec(command);
            this.stdin = new OutputStreamWriter(this.process.getOutputStream());
            errorStream = new StreamReader(this.process.getErrorStream(), "Error", this.errorLines, this.errorListener);
            errorStream.start();

            outputStream = new StreamReader(this.process.getInputStream(), "Output", this.outputLines, this.outputListener);
            outputStream.start();

            // Each entry goes to the shell as a KEY=value line before any command runs, so every
            // later command sees it. Keys and values are cast to String.
            for (Object aEnvironment : this.environment.entrySet()) {
                Map.Entry entry = (Map.Entry) aEnvironment;
                this.stdin.write((String) entry.getKey() + "=" + (String) entry.getValue() + "\n");
            }

            for (Object commandLine : this.commands) {
                String s = (String) commandLine;
                this.stdin.write(s + "\n");
                // Flushing after every line hands each command to the shell at once instead of
                // leaving it in the writer's buffer.
                this.stdin.flush();
                Logger.verbose("SDM:Shell:StaticExecutor", s);
            }

            // exit ends the shell after the last command so that waitFor returns. stdin is then
            // nulled so that finally does not close it again.
            this.stdin.write("exit\n");
            this.stdin.flush();
            this.stdin.close();
            this.stdin = null;

            this.exitCode = this.process.waitFor();
            // The readers are joined after waitFor so that all remaining output reaches the line
            // lists and listeners before run returns.
            errorStream.join();
            outputStream.join();

            Logger.verbose("SDM:Shell:StaticExecutor", "Exitcode: " + exitCode);
        } catch (InterruptedException e) {
            Logger.warn("SDM:Shell:StaticExecutor", "Interrupted!");
            this.exitCode = 130;
        } catch (IOException e) {
            Logger.warn("SDM:Shell:StaticExecutor", "IOException, IOException, pipe broke?");
            // StaticShell.execute turns this code into an IOException for its caller.
            this.exitCode = 127;
        } finally {
            // On every path, stdin is flushed and closed if a failure left it open, the process is
            // destroyed and running is cleared.
            if (this.process != null) {
                if (this.stdin != null) {
                    try {
                        this.stdin.flush();
                        this.stdin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                this.process.destroy();
            }
            this.running = false;
        }
    }
}
