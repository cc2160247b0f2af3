package eu.lorvebex.sdm.tools.shell;

/**
 * Receives a shell's output one line at a time.
 */
public interface LineListener {
    /**
     * Called on the reading thread with each line, without its line terminator.
     */
    void onLine(String line);
}
