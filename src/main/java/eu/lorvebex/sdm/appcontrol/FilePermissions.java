/*
 * Saves a file's mode by listing it with "ls -laL", loosens the mode to 774 so the file can be
 * read, and later writes the saved mode back in symbolic form. loadPermissions runs its shell
 * commands at most once per instance. It stores the mode string from the first output line that
 * matches the ls pattern. restorePermissions depends on that string and does nothing if none was
 * captured. Both methods run as root when the context reports root, and both only print
 * IOExceptions.
 */
package eu.lorvebex.sdm.appcontrol;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FilePermissions {
    // Captures the mode column (e.g. "-rw-rw----") of an "ls -l" line
    private static final Pattern lsPattern = Pattern.compile("^([\\w-]+)\\s+(?:[0-9]+)\\s+(?:[0-9]+)\\s+(?:[0-9]+)\\s+(?:[0-9]+)\\s+(?:[\\w]+)\\s+(?:\\d\\d?)\\s+(?:\\d\\d:?\\d\\d)\\s+(?:[\\w\\W]+)$");
    private File file;
    private SDMContext context;
    /**
     * Set once the commands have run, even if no mode was captured, so a later call does not list
     * or chmod the file again.
     */
    private boolean loaded = false;
    private String permissions;

    public FilePermissions(SDMContext context, File file) {
        this.context = context;
        this.file = file;
    }

    // Remembers the current mode of the file, then makes it readable
    protected final void loadPermissions() {
        if (!this.loaded) {
            StaticShellBuilder staticShellBuilder = new StaticShellBuilder();
            staticShellBuilder.setRoot(this.context.isRooted());
            List arrayList = new ArrayList();
            staticShellBuilder.setOutputLines(arrayList);
            staticShellBuilder.addEnvironment("BUSYBOX", this.context.getBusyboxPath());
            // ls runs before chmod in the same shell, so the recorded mode is the one from before
            // 774 was applied.
            staticShellBuilder.addCommand("$BUSYBOX ls -laL " + ShellUtils.escape(this.file.getAbsolutePath()));
            staticShellBuilder.addCommand("$BUSYBOX chmod 774 " + ShellUtils.escape(this.file.getAbsolutePath()));
            StaticShell build = staticShellBuilder.build();
            try {
                build.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.loaded = true;
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Matcher matcher = lsPattern.matcher((String) it.next());
                if (matcher.matches()) {
                    // The first matching line wins; the remaining output is ignored.
                    this.permissions = matcher.group(1);
                    return;
                }
            }
        }
    }

    // Applies the remembered mode again as symbolic u=,g=,o= clauses
    protected final void restorePermissions() {
        // Null when loadPermissions was never called or no output line matched.
        if (this.permissions != null) {
            // Assumes a ten-character mode string. Example: "-rw-rw----" gives "u=rw,", "g=rw,"
            // and "o=", so other permissions are cleared.
            String str = "u=" + this.permissions.substring(1, 4).replace("-", "") + ",";
            String str2 = "g=" + this.permissions.substring(4, 7).replace("-", "") + ",";
            String str3 = "o=" + this.permissions.substring(7, 10).replace("-", "");
            StaticShellBuilder staticShellBuilder = new StaticShellBuilder();
            staticShellBuilder.setRoot(this.context.isRooted());
            staticShellBuilder.addEnvironment("BUSYBOX", this.context.getBusyboxPath());
            staticShellBuilder.addCommand("$BUSYBOX chmod " + (str + str2 + str3) + " " + ShellUtils.escape(this.file.getAbsolutePath()));
            StaticShell build = staticShellBuilder.build();
            try {
                build.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
