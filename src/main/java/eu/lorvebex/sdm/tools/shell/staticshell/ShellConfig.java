/*
 * Adds the command list, a start delay of 100 ms and the line-collecting lists that StaticExecutor
 * copies to ShellOptions.
 */
package eu.lorvebex.sdm.tools.shell.staticshell;

import eu.lorvebex.sdm.tools.shell.ShellOptions;

import java.util.ArrayList;
import java.util.List;

public final class ShellConfig extends ShellOptions {
    public List commands = new ArrayList();
    long delay = 100;
    List errorLines;
    List outputLines;
}
