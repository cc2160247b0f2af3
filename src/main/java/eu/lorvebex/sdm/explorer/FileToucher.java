/*
 * Creates an empty file, or updates the timestamp of an existing one, with busybox touch. It runs
 * as root only when needed, adds remount commands for a read-only filesystem, and reports success
 * from the shell's exit code.
 */
package eu.lorvebex.sdm.explorer;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.filesystem.FileSystem;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.IOException;

public final class FileToucher {
    private SDMContext app;

    public FileToucher(SDMContext sdmContext) {
        this.app = sdmContext;
    }

    public final boolean touch(File target) {
        // Root is skipped when the parent folder exists and is writable and searchable, which is
        // what creating an entry in it needs.
        boolean useRoot = app.isRooted();
        if (target.getParentFile() != null && target.getParentFile().canWrite()
                && target.getParentFile().canExecute()) {
            useRoot = false;
        }
        StaticShellBuilder builder = new StaticShellBuilder();
        builder.setRoot(useRoot);
        builder.addEnvironment("BUSYBOX", app.getBusyboxPath());
        builder.addCommand("$BUSYBOX touch " + ShellUtils.escape(target.getAbsolutePath()));
        FileSystem fileSystem = ShellUtils.findFileSystem(app, target.getAbsolutePath());
        // For a filesystem whose options contain "ro", remount commands are added to the command
        // list before the shell is built.
        if (fileSystem != null && fileSystem.options.contains("ro")) {
            ShellUtils.addRemountCommands(builder.config.commands, fileSystem);
        }
        StaticShell mkFileShell = builder.build();
        try {
            mkFileShell.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException is only logged, and the result is then read from the executor's exitCode;
        // only 0 counts as success.
        return mkFileShell.executor.exitCode == 0;
    }
}
