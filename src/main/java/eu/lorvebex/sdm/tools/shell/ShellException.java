/*
 * Checked exception that carries only a message and adds no fields.
 */
package eu.lorvebex.sdm.tools.shell;

public class ShellException extends Exception {

    public ShellException(String message) {
        super(message);
    }
}
