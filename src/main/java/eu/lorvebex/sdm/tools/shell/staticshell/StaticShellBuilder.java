package eu.lorvebex.sdm.tools.shell.staticshell;

import eu.lorvebex.sdm.tools.shell.LineListener;

import java.util.List;

public final class StaticShellBuilder {
    /**
     * The same config object goes to build, and list references like commands are shared with the
     * built shell rather than copied.
     */
    public ShellConfig config = new ShellConfig();

    /**
     * This will add an command to the {@code StaticShell}
     *
     * @return {@code StaticShellBuilder}
     */
    public final StaticShellBuilder addCommand(String command) {
        // Commands run in the order they are added, one per line.
        this.config.commands.add(command);
        return this;
    }

    /**
     * Clears all commands registered
     *
     * @return {@code StaticShellBuilder}
     */
    public final StaticShellBuilder clearCommands() {
        this.config.commands.clear();
        return this;
    }

    /**
     * This will add a LineListener to the {@code StaticShell}
     * <p/>
     * The {@code LineListener} will be notified about all shell output
     * <p/>
     * It's execution method will be run on an independent Thread
     *
     * @return {@code StaticShellBuilder}
     */
    public final StaticShellBuilder setOutputListener(LineListener listener) {
        this.config.outputListener = listener;
        return this;
    }

    /**
     * This will add a LineListener to the {@code StaticShell}
     * <p/>
     * The {@code LineListener} will be notified about all shell error output
     * <p/>
     * It's execution method will be run on an independent Thread
     *
     * @return {@code StaticShellBuilder}
     */
    public final StaticShellBuilder setErrorListener(LineListener listener) {
        this.config.errorListener = listener;
        return this;
    }

    /**
     * This will add an environment variable to the {@code StaticShell}
     *
     * @return {@code StaticShellBuilder}
     */
    public final StaticShellBuilder addEnvironment(String key, String value) {
        // Putting a key that is already present replaces its earlier value.
        this.config.environment.put(key, value);
        return this;
    }

    /**
     * If set, the executing shell will be killed while running as the root user
     *
     * @return {@code StaticShellBuilder}
     */
    public final StaticShellBuilder setKillAsRoot(boolean killAsRoot) {
        this.config.killAsRoot = killAsRoot;
        return this;
    }

    /**
     * If set, the shell will try to execute as root
     *
     * @return {@code StaticShellBuilder}
     */
    public final StaticShellBuilder setRoot(boolean root) {
        this.config.root = root;
        return this;
    }

    /**
     * Set a timeout for the shell after which the shell dies
     * <p/>
     * In order to have 'no timeout', set this to zero.
     *
     * @return {@code StaticShellBuilder}
     */
    public final StaticShellBuilder setTimeout(long timeout) {
        // The timeout is in milliseconds, passed to Thread.join.
        this.config.timeout = timeout;
        return this;
    }

    /**
     * To what list of lines should the shell write it's error output?
     *
     * @return {@code StaticShellBuilder}
     */
    public final StaticShellBuilder setErrorLines(List errorLines) {
        this.config.errorLines = errorLines;
        return this;
    }

    /**
     * To what list of lines should the shell write it's output?
     *
     * @return {@code StaticShellBuilder}
     */
    public final StaticShellBuilder setOutputLines(List outputLines) {
        this.config.outputLines = outputLines;
        return this;
    }

    /**
     * This builds the {@code StaticShell}
     * <p/>
     * The {@code StaticShell} can be executed using {@code execute()}
     *
     * @return {@code StaticShell}
     */
    public final StaticShell build() {
        // Every call makes a new shell and executor thread, but they all share this builder's
        // config.
        return new StaticShell(this.config);
    }
}
