package eu.lorvebex.sdm.tools.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the static and the interactive shell.
 */
public class ShellOptions {
    /**
     * Run through su instead of sh.
     */
    public boolean root = false;
    public boolean killAsRoot = false;
    /**
     * Milliseconds; 0 means no limit.
     */
    public long timeout = 0;
    /**
     * Shell variables set before the first command.
     */
    public Map<String, String> environment = new HashMap<String, String>();
    public LineListener outputListener;
    /**
     * Gets stderr lines on their own reader thread. When null, stderr is still read and then
     * dropped.
     */
    public LineListener errorListener;
    /**
     * An interactive shell whose process died starts a new one for its next command.
     */
    public boolean persistent = false;
}
