package eu.lorvebex.sdm.tools.shell.root;

/**
 * Lines run together in a Shell; the callback gets their output when the last one is done.
 */
public final class Command {
    /**
     * Each entry is written to the shell as its own line, in order.
     */
    final String[] lines;
    final int id;
    final OperationCallback callback;

    public Command(String[] lines, int id, OperationCallback callback) {
        this.lines = lines;
        this.id = id;
        this.callback = callback;
    }
}
