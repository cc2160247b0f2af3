/*
 * Runs the command through su in the given SELinux context, with standard input taken from
 * /dev/null.
 */
package eu.lorvebex.sdm.tools.root;

final class SuCommandWrapper implements CommandWrapper {
    @Override
    public final String wrap(String seLinuxContext, String command) {
        return "su --context " + seLinuxContext + " -c '" + command + "' < /dev/null";
    }
}
