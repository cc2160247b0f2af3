package eu.lorvebex.sdm.tools.shell;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.filesystem.FileSystem;

import java.util.List;

public final class ShellUtils {

    /**
     * Quotes a string as one shell word: 'it'\''s' for it's.
     */
    public static String escape(String text) {
        return "'" + text.replace("'", "'\\''") + "'";
    }

    /**
     * The file system with the deepest mount point that holds the path, or null.
     */
    public static FileSystem findFileSystem(SDMContext sdmContext, String path) {
        FileSystem found = null;
        for (Object item : sdmContext.loadFilesystemManager(false).filesystems) {
            FileSystem fileSystem = (FileSystem) item;
            String mountpoint = fileSystem.mountpoint.getAbsolutePath();
            // Matching on a "/" boundary keeps /data from holding /datab. A mountpoint that
            // already ends in "/", such as the root, is used as is.
            boolean holds = path.equals(mountpoint) || path.startsWith(mountpoint.endsWith("/") ? mountpoint : mountpoint + "/");
            // The longest mountpoint wins. On a tie, the first file system listed is kept.
            if (holds && (found == null || mountpoint.length() > found.mountpoint.getAbsolutePath().length())) found = fileSystem;
        }
        return found;
    }

    /**
     * Wraps the commands in a read-write remount of the file system before them and a read-only
     * remount after them.
     */
    public static void addRemountCommands(List<String> commands, FileSystem fileSystem) {
        String mountpoint = escape(fileSystem.mountpoint.getAbsolutePath());
        // This changes the given list in place. The rw remount goes first and the ro remount last,
        // and $BUSYBOX must be set in the shell.
        commands.add(0, "$BUSYBOX mount -o remount,rw " + mountpoint);
        commands.add("$BUSYBOX mount -o remount,ro " + mountpoint);
    }
}
