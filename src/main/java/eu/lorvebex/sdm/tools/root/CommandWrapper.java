/*
 * Lets callers adapt a command string to a given SELinux context.
 */
package eu.lorvebex.sdm.tools.root;

public interface CommandWrapper {
    String wrap(String seLinuxContext, String command);
}
