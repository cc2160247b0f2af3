package eu.lorvebex.sdm.tools.shell.root;

import eu.lorvebex.sdm.tools.shell.ShellOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an interactive Shell.
 */
public final class RootShellBuilder {
    public final ShellOptions config = new ShellOptions();
    /**
     * Insertion order is kept, so functions are defined in the order they were added. A repeated
     * name replaces the earlier path.
     */
    final Map<String, String> binaries = new LinkedHashMap<String, String>();
    boolean debug = false;

    /**
     * Run through su instead of sh.
     */
    public final RootShellBuilder setRoot(boolean root) {
        this.config.root = root;
        return this;
    }

    public final RootShellBuilder setPersistent(boolean persistent) {
        this.config.persistent = persistent;
        return this;
    }

    /**
     * Logs every command and output line.
     */
    public final RootShellBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * A shell variable, e.g. BUSYBOX for $BUSYBOX.
     */
    public final RootShellBuilder addEnvironment(String key, String value) {
        this.config.environment.put(key, value);
        return this;
    }

    /**
     * Makes the binary at path callable as the command name.
     */
    public final RootShellBuilder addBinary(String name, String path) {
        this.binaries.put(name, path);
        return this;
    }

    public final Shell build() {
        // The shell keeps this builder's options and binary map, so later changes still affect
        // each process start.
        return new Shell(this);
    }
}
