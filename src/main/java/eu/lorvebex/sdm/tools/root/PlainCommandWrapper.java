/*
 * Returns the command unchanged and ignores the SELinux context argument.
 */
package eu.lorvebex.sdm.tools.root;

final class PlainCommandWrapper implements CommandWrapper {
    @Override
    public final String wrap(String seLinuxContext, String command) {
        return command;
    }
}
