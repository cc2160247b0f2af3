package eu.lorvebex.sdm.tools.shell.root;

import java.util.List;

/**
 * Called once per command with the exit code of its last line (Shell.SHELL_DIED when the shell
 * is gone) and its output lines.
 */
public interface OperationCallback {
    /**
     * Runs on the shell's worker thread. Blocking here holds back every later command.
     */
    void onResult(int exitCode, List<String> output);
}
