/*
 * Creates a directory with a busybox mkdir run through a static shell. Root is used only when the
 * parent directory can't be written or entered. Remount commands are added when the path's
 * filesystem options contain "ro", which is a substring test on the options string.
 */
package eu.lorvebex.sdm.explorer;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.filesystem.FileSystem;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.IOException;

public final class FolderCreator {
    private SDMContext settings;

    public FolderCreator(SDMContext settings) {
        this.settings = settings;
    }

    /**
     * Rejects empty names, names containing either slash, the name "." and any name containing
     * "..", so "a..b" fails too.
     */
    public static boolean isValidName(String name) {
        return (name.length() > 0) && !name.contains("/") && !name.contains("\\") && !name.equals(new String(".")) && !name.contains("..");
    }

    public final boolean createFolder(File folder) {
        boolean root = this.settings.isRooted();
        // Root is only used when the parent directory isn't accessible
        if ((folder.getParentFile() != null) && (folder.getParentFile().canWrite()) && (folder.getParentFile().canExecute())) {
            root = false;
        }
        StaticShellBuilder builder = new StaticShellBuilder();
        builder.setRoot(root);
        builder.addEnvironment("BUSYBOX", this.settings.getBusyboxPath());
        builder.addCommand("$BUSYBOX mkdir " + ShellUtils.escape(folder.getAbsolutePath()));

        final FileSystem fs = ShellUtils.findFileSystem(this.settings, folder.getAbsolutePath());
        if ((fs != null) && (fs.options.contains("ro"))) {
            ShellUtils.addRemountCommands(builder.config.commands, fs);
        }
        final StaticShell shell = builder.build();

        // An IOException is only printed; the result still comes from the executor's exit code,
        // where 0 means success.
        try {
            shell.execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return shell.executor.exitCode == 0;
    }
}
