/*
 * Backs the file explorer. build lists currentDir through doCd, falling back first to the latest
 * history folder and then to "/", and then fills usedSpace and totalSpace. Listings are cached per
 * absolute path in history, and each is reused until an age limit tied to its place in the cache
 * runs out. Delete, rename, chmod, paste, size and touch-style operations run busybox commands
 * through static or persistent shells. The worker uses root only when the device is rooted and a
 * plain permission check fails, except chmod and size, which use root whenever it is available.
 * The shell, lister and deleter in use are kept in fields so that onCancel can stop them.
 */
package eu.lorvebex.sdm.explorer;

import android.os.Environment;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.LruCache;
import eu.lorvebex.sdm.tools.MediaStoreDeleter;
import eu.lorvebex.sdm.tools.OperationStats;
import eu.lorvebex.sdm.tools.filter.WebViewCacheFilter;
import eu.lorvebex.sdm.tools.filesystem.FileSystem;
import eu.lorvebex.sdm.tools.filesystem.Redirector;
import eu.lorvebex.sdm.tools.hybrid.Deleter;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileComparators;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerForensics;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerInfo;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.root.RootShellBuilder;
import eu.lorvebex.sdm.tools.shell.root.Shell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExplorerWorker extends AbstractListWorker {
    /**
     * Matches a df -P data line: group 2 is total blocks and group 3 is used blocks; the
     * available, percent and mount columns must be present but are not captured.
     */
    private static final Pattern DF_OUTPUT_PATTERN = Pattern.compile("^([\\:/a-zA-Z0-9_.-]+)+\\W+([0-9]+)\\s+([0-9]+)\\s+(?:[0-9]+)\\s+(?:[0-9]+%)\\s+(?:[/a-zA-Z0-9_\\+.-]+)+$");
    ExplorerClipboard clipboard = new ExplorerClipboard();
    File currentDir;
    FileSystem currentFileSystem;
    long totalSpace;
    /**
     * Maps absolute directory paths to FolderContents listings.
     */
    private final LruCache history;
    private Deleter operator;
    private HybridSearcher lister;
    private Shell shell;
    private StaticShell sizeShell;
    /**
     * Bytes, or -1 while unknown after updateSpace.
     */
    long usedSpace;

    public ExplorerWorker(SDMContext sdmContext) {
        super(sdmContext);
        this.usedSpace = 0L;
        this.totalSpace = 0L;
        // External storage is the default start, and a saved path replaces it only when it is
        // non-empty and remembering is enabled (enabled by default). The saved path is not checked
        // here; if listing it fails, build falls back.
        this.currentDir = Environment.getExternalStorageDirectory();
        this.history = new LruCache();
        super.setNotificationId(2, R.string.navigation_label_explorer);
        String savedPath = this.preferences.getString("explorer.savedPath", "");
        if (savedPath.length() > 0 && this.preferences.getBoolean("explorer.rememberPath", true)) {
            this.currentDir = new File(savedPath);
        }
    }

    private boolean doCd(File directory) {
        WebViewCacheFilter webfilter = null;
        Logger.debug("SDM:Explorer:Worker", "doCd(" + directory.getAbsolutePath() + ")");
        long startTime = System.currentTimeMillis();
        // Listing results are appended to results and never cleared here, so callers reset the
        // data first, as refresh does.
        setProgressText(R.string.reading_dir);
        setProgressDetail(directory.getAbsolutePath());
        this.setProgressState(1);
        // Opening the folder that is already the most recent entry counts as a refresh: the whole
        // history is dropped, so removeEntry below returns null and the folder is listed again.
        if (this.history.getMostRecent() != null && ((FolderContents) this.history.getMostRecent()).directory.equals(directory)) {
            Logger.debug("SDM:Explorer:Worker", "This is a refresh. Clearing history!");
            this.history.clear();
        }
        LruCache contents = this.history;
        String absolutePath = directory.getAbsolutePath();
        // index is -1 when the path is not cached. Example: with 5 keys, index 4 gives 10000 ms,
        // index 0 gives 10000 + 4*3000 = 22000 ms, and -1 gives 25000 ms.
        int index = contents.keys.indexOf(absolutePath);
        // How long a cached listing stays valid depends on its position in the history keys
        long lifetime = (long) (10000 + ((contents.keys.size() - index - 1) * 3000));
        // The entry is removed now and put back at the end of either branch, so a path never holds
        // two entries.
        FolderContents oldContents = (FolderContents) this.history.removeEntry(directory.getAbsolutePath());
        isDeployed();
        // The age is the current time minus oldContents.size, compared against lifetime in
        // milliseconds.
        if (oldContents == null || System.currentTimeMillis() - oldContents.size >= lifetime) {
            Logger.debug("SDM:Explorer:Worker", "Historycache: unavailable/invalid");
            // Root is used only on a rooted device and only when the folder cannot be read
            // normally.
            boolean useRoot = sdmContext.isRooted();
            if (directory.canRead()) {
                useRoot = false;
            }
            List<HybridFile> hybridFiles = new ArrayList<HybridFile>();
            try {
                // The lister is kept in a field only while it runs, so onCancel can cancel it.
                // finally clears it even when listChildren throws, and the method then returns
                // false.
                this.lister = new HybridSearcher(this.sdmContext);
                this.lister.addPath(directory.getAbsolutePath());
                hybridFiles.addAll(this.lister.listChildren(useRoot));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                this.lister = null;
            }
            if (canceled) {
                return false;
            }
            setProgressText(R.string.progress_sorting);
            // "Windows" is the default. "Linux" and any unknown value keep the listing order.
            String sortMode = this.preferences.getString("explorer.sortmode", "Windows");
            if (sortMode.equals("Linux")) {
                // "Linux" keeps the order of the listing
            } else if (sortMode.equals("Windows")) {
                HybridFileComparators.sortFiles(hybridFiles);
            } else if (sortMode.equals("Alphabetical")) {
                Collections.sort(hybridFiles, HybridFileComparators.nameComparator);
            }
            OwnerForensics forensics;
            if (this.preferences.getBoolean("explorer.researchOwners", true)) {
                setProgressText(R.string.progress_comparing);
                forensics = new OwnerForensics(this.sdmContext);
                // The web view cache filter is created only together with forensics, so the
                // forensics null check below also guards the webfilter use.
                webfilter = new WebViewCacheFilter(this.sdmContext);
            } else {
                forensics = null;
            }
            setProgressCount(0, hybridFiles.size());
            for (HybridFile hybridFile : hybridFiles) {
                setProgressDetail(hybridFile.file.getName());
                if (canceled) {
                    break;
                }
                ExplorerObject explorerObject = new ExplorerObject(hybridFile);
                if (forensics != null) {
                    OwnerInfo info = forensics.research(hybridFile.getFile());
                    info.hasOwner(this.sdmContext.context);
                    explorerObject.ownerInfo = info;
                    long startNS = System.nanoTime();
                    explorerObject.skip = webfilter.shouldSkip(info);
                    Logger.verbose("SDM:Explorer:Worker", "NS cacheTime:" + (System.nanoTime() - startNS));
                }
                this.results.add(explorerObject);
                this.incrementProgress();
            }
            // A cancel during the loop discards the partly filled results, so no incomplete
            // listing is shown or cached.
            if (canceled) {
                this.results.clear();
                return false;
            }
            // The cache entry gets the current time and the same results list the view shows.
            FolderContents newContents = new FolderContents(System.currentTimeMillis(), directory, this.results);
            this.history.put(directory.getAbsolutePath(), newContents);
        } else {
            Logger.debug("SDM:Explorer:Worker", "Historycache: valid");
            // A still-valid listing is copied into results and put back into history under its
            // directory path.
            this.results.addAll(oldContents.files);
            this.history.put(oldContents.directory.getAbsolutePath(), oldContents);
        }
        Logger.verbose("SDM:Explorer:Worker", "Finished in " + (System.currentTimeMillis() - startTime));
        return true;
    }

    /**
     * Sets usedSpace and totalSpace from df output, with -1 meaning unknown. If df gives nothing
     * usable, the values fall back to the filesystem entry.
     */
    private void updateSpace(String directory) {
        // Both values start at -1, so a df run that fails or matches no line leaves them marked
        // unknown for the fallback below.
        this.usedSpace = -1L;
        this.totalSpace = -1L;
        if (directory != null) {
            List<String> outputLines = new ArrayList<String>();
            StaticShellBuilder builder = new StaticShellBuilder();
            // Root is used only when the device is rooted and the directory is unreadable without
            // it.
            builder.setRoot(sdmContext.isRooted() && !new File(directory).canRead());
            builder.setOutputLines(outputLines);
            builder.addEnvironment("BUSYBOX", this.sdmContext.getBusyboxPath());
            builder.addCommand("$BUSYBOX df -P " + ShellUtils.escape(directory));
            StaticShell shell = builder.build();
            try {
                shell.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (String line : outputLines) {
                Matcher matcher = DF_OUTPUT_PATTERN.matcher(line);
                // The header line fails to match because its second column is not all digits. If
                // several lines match, the last one wins. Example: "/dev/block/x 1000 400 600 40%
                // /mnt/sdcard" gives totalSpace 1024000 and usedSpace 409600.
                if (matcher.matches()) {
                    totalSpace = Long.parseLong(matcher.group(2)) * 1024L;
                    usedSpace = Long.parseLong(matcher.group(3)) * 1024L;
                }
            }
        }
        // currentFileSystem is refreshed on every call, including a null directory, and
        // deleteObjects later uses it to decide on the MediaStore fallback.
        currentFileSystem = ShellUtils.findFileSystem(sdmContext, directory);
        if (currentFileSystem != null && (usedSpace == -1L || totalSpace == -1L)) {
            usedSpace = currentFileSystem.used;
            totalSpace = currentFileSystem.size;
        }
    }

    /**
     * In the returned stats, endTime holds the number of objects requested and startTime counts
     * the objects actually deleted.
     */
    final OperationStats deleteObjects(List<ExplorerObject> objects) {
        OperationStats stats = new OperationStats();
        boolean requestRoot = false;
        boolean remountRO = false;
        this.setProgressCount(0, objects.size());
        stats.endTime = objects.size();
        requestRoot = sdmContext.isRooted();
        // One object that is unreadable, has no parent or sits in an unwritable parent is enough
        // for the whole batch to run under root, if the device is rooted.
        for (ExplorerObject oob : objects) {
            if (!oob.isReadable() || oob.file.getParentFile() == null || !oob.file.getParentFile().canWrite()) {
                remountRO = true;
                break;
            }
        }
        if (!remountRO) {
            requestRoot = false;
        }
        try {
            this.operator = new Deleter(sdmContext, requestRoot);
            if (requestRoot) {
                this.operator.remountReadOnly = true;
            }
            long trashSum = 0;
            for (ExplorerObject exo : objects) {
                if (this.canceled) {
                    break;
                }
                this.setProgressDetail(exo.file.getName());
                // A freedBytes of -1 means the delete failed; the MediaStore fallback is then
                // tried only when currentFileSystem allows it.
                long trash = this.operator.delete(exo, true).freedBytes;
                if (trash == -1L && MediaStoreDeleter.isHackyDeletable(currentFileSystem)) {
                    MediaStoreDeleter mediaStoreDeleter = new MediaStoreDeleter(sdmContext.context.getContentResolver());
                    trash = mediaStoreDeleter.deleteRecursive(exo.getFile(), true);
                }
                if (trash != -1L) {
                    trashSum += trash;
                    stats.startTime++;
                    // A deleted object also leaves the cached listing of its parent folder, so a
                    // later cache hit does not show it again.
                    this.results.remove(exo);
                    LruCache contents = this.history;
                    String parent = exo.getFile().getParent();
                    FolderContents folderContents = (FolderContents) contents.cache.get(parent);
                    if (folderContents != null) {
                        folderContents.files.remove(exo);
                    }
                }
                this.incrementProgress();
            }
            // Bytes are recorded only when the loop finishes. An IOException or
            // InterruptedException skips the recording but still returns the stats counted so far.
            this.setProgressDetail((String) null);
            sdmContext.getStatistics().recordCleaned(trashSum);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } finally {
            // The deleter is always stopped and cleared, so onCancel never sees a finished one.
            if (this.operator != null) {
                this.operator.stop();
                this.operator = null;
            }
        }
        return stats;
    }

    public final void setClipboard(List<ExplorerObject> objects, boolean cutMode) {
        // The clipboard is emptied first, so each call replaces its contents instead of adding to
        // them.
        clipboard.reset(cutMode);
        for (ExplorerObject object : objects) {
            clipboard.add(object.getFile());
        }
    }

    final boolean renameObject(ExplorerObject object, String filename) {
        int exitcode;
        try {
            boolean useRoot = sdmContext.isRooted();
            // Root is skipped only when the object is readable and its parent both exists and is
            // writable and searchable.
            if (object.isReadable() && object.file.getParentFile() != null && object.file.getParentFile().canExecute() && object.file.getParentFile().canWrite()) {
                useRoot = false;
            }
            StaticShellBuilder builder = new StaticShellBuilder();
            builder.setRoot(useRoot);
            builder.addEnvironment("BUSYBOX", sdmContext.getBusyboxPath());
            builder.addCommand("cd " + ShellUtils.escape(object.file.getParent()));
            // The shell first changes into the parent, so both names are relative. If the new name
            // already exists, the script exits with 1 and nothing is moved; mv -n also refuses to
            // overwrite.
            builder.addCommand("$BUSYBOX test -e " + ShellUtils.escape(filename) + " && exit 1 || $BUSYBOX mv -n " + ShellUtils.escape(object.file.getName()) + " " + ShellUtils.escape(filename));
            FileSystem fileSystem = ShellUtils.findFileSystem(sdmContext, object.file.getAbsolutePath());
            if (fileSystem != null && fileSystem.options.contains("ro")) {
                ShellUtils.addRemountCommands(builder.config.commands, fileSystem);
            }
            StaticShell renameShell = builder.build();
            renameShell.execute();
            exitcode = renameShell.executor.exitCode;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("SDM:Explorer:Worker", "Error in rename function " + e.toString());
            // Any exception counts as a failure, the same as exit code 1.
            exitcode = 1;
        }
        if (exitcode == 0) {
            // On success the current folder is listed again, so the new name shows up.
            refresh();
            Logger.debug("SDM:Explorer:Worker", "Rename successfull");
            return true;
        }
        Logger.debug("SDM:Explorer:Worker", "Rename failed");
        return false;
    }

    /**
     * accessInfo must hold at least 10 characters in ls style; index 0 is skipped and indices 1 to
     * 9 give owner, group and world. Example: "-rw-r--r--" gives the mask
     * "u+r+w-x,g+r-w-x,o+r-w-x". A shorter string throws StringIndexOutOfBoundsException.
     */
    final OperationStats chmodObjects(List<ExplorerObject> objects, String accessInfo, boolean recursive) {
        OperationStats stats = new OperationStats();
        StringBuilder mask = new StringBuilder();
        char[] owner = accessInfo.substring(1, 4).toCharArray();
        StringBuilder ownerMask = new StringBuilder();
        ownerMask.append('u');
        if (owner[0] == 'r') {
            ownerMask.append("+r");
        } else {
            ownerMask.append("-r");
        }
        if (owner[1] == 'w') {
            ownerMask.append("+w");
        } else {
            ownerMask.append("-w");
        }
        if (owner[2] == 'x') {
            ownerMask.append("+x");
        } else {
            ownerMask.append("-x");
        }
        mask.append(ownerMask.toString() + ",");
        char[] group = accessInfo.substring(4, 7).toCharArray();
        StringBuilder groupMask = new StringBuilder();
        groupMask.append('g');
        if (group[0] == 'r') {
            groupMask.append("+r");
        } else {
            groupMask.append("-r");
        }
        if (group[1] == 'w') {
            groupMask.append("+w");
        } else {
            groupMask.append("-w");
        }
        if (group[2] == 'x') {
            groupMask.append("+x");
        } else {
            groupMask.append("-x");
        }
        mask.append(groupMask.toString() + ",");
        char[] world = accessInfo.substring(7, 10).toCharArray();
        StringBuilder worldMask = new StringBuilder();
        worldMask.append('o');
        if (world[0] == 'r') {
            worldMask.append("+r");
        } else {
            worldMask.append("-r");
        }
        if (world[1] == 'w') {
            worldMask.append("+w");
        } else {
            worldMask.append("-w");
        }
        if (world[2] == 'x') {
            worldMask.append("+x");
        } else {
            worldMask.append("-x");
        }
        mask.append(worldMask.toString());
        RootShellBuilder shellBuilder = new RootShellBuilder();
        // Unlike the other operations, chmod uses root whenever the device is rooted, without
        // checking permissions first.
        shellBuilder.setRoot(sdmContext.isRooted());
        shellBuilder.addEnvironment("BUSYBOX", sdmContext.getBusyboxPath());
        shellBuilder.setPersistent(true);
        // One persistent shell serves all objects. It is kept in the field so onCancel can kill
        // it, and finally closes and clears it.
        this.shell = shellBuilder.build();
        this.setProgressCount(0, objects.size());
        stats.endTime = objects.size();
        try {
            shell.open();
            for (ExplorerObject eo : objects) {
                if (canceled) {
                    break;
                }
                setProgressTitle(sdmContext.context.getString(R.string.changing_permission, eo.file.getName()));
                List<String> command = new ArrayList<String>();
                command.add("$BUSYBOX chmod " + (recursive ? "-R" : "") + " " + mask.toString() + " " + ShellUtils.escape(eo.file.getAbsolutePath()));
                FileSystem fileSystem = ShellUtils.findFileSystem(sdmContext, eo.file.getAbsolutePath());
                if (fileSystem != null && fileSystem.options.contains("ro")) {
                    ShellUtils.addRemountCommands(command, fileSystem);
                }
                shell.addCommand(command.toArray(new String[command.size()]), 0, new ScanResultCallback2(this, stats));
                // Waiting for idle after each command runs the objects one at a time, so the
                // progress title matches the command in flight.
                shell.waitForIdle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (this.shell != null) {
                this.shell.close();
                this.shell = null;
            }
        }
        return stats;
    }

    final OperationStats pasteFiles(List<File> paths, File target, boolean isMove) {
        OperationStats pasteStats = new OperationStats();
        pasteStats.endTime = paths.size();
        setProgressState(1);
        setProgressCount(0, paths.size());
        boolean requestRoot = false;
        boolean remountRO = false;
        requestRoot = sdmContext.isRooted();
        for (File path : paths) {
            if (!path.canRead()) {
                remountRO = true;
                break;
            }
        }
        // Root is needed, on a rooted device, when any source is unreadable or the target is not
        // writable or searchable.
        if (!remountRO && !target.canWrite()) {
            remountRO = true;
        }
        if (!remountRO && !target.canExecute()) {
            remountRO = true;
        }
        if (!remountRO) {
            requestRoot = false;
        }
        RootShellBuilder shellBuilder = new RootShellBuilder();
        shellBuilder.setRoot(requestRoot);
        shellBuilder.addEnvironment("BUSYBOX", sdmContext.getBusyboxPath());
        shellBuilder.setPersistent(true);
        this.shell = shellBuilder.build();
        try {
            this.shell.open();
            String targetPath = target.getAbsolutePath();
            Redirector redirector;
            Redirector shellRedirector = null;
            if (requestRoot) {
                redirector = sdmContext.getFilesystemManager().rdr;
                shellRedirector = redirector;
                // Under root, the target and each source path go through the filesystem manager's
                // redirector, when one exists, before they are used in commands.
                if (redirector != null) {
                    targetPath = redirector.redirectPath(targetPath);
                }
            }
            String escapedTargetPath = ShellUtils.escape(targetPath);
            FileSystem targetFileSystem = ShellUtils.findFileSystem(sdmContext, targetPath);
            // The target's read-only state is checked once; the source filesystem is checked again
            // for every file.
            remountRO = targetFileSystem != null && targetFileSystem.options.contains("ro");
            for (File sourceFile : paths) {
                if (canceled) {
                    break;
                }
                List<String> commandList = new ArrayList<String>();
                String sourcePath = sourceFile.getAbsolutePath();
                if (shellRedirector != null) {
                    sourcePath = shellRedirector.redirectPath(sourcePath);
                }
                if (isMove) {
                    // The trailing slash places each source inside the target folder under its own
                    // name; cp -R copies folders with their contents.
                    commandList.add("$BUSYBOX mv " + ShellUtils.escape(sourcePath) + " " + escapedTargetPath + "/");
                } else {
                    commandList.add("$BUSYBOX cp -R " + ShellUtils.escape(sourcePath) + " " + escapedTargetPath + "/");
                }
                FileSystem sourceFileSystem = ShellUtils.findFileSystem(sdmContext, sourcePath);
                if (sourceFileSystem != null && sourceFileSystem.options.contains("ro")) {
                    ShellUtils.addRemountCommands(commandList, sourceFileSystem);
                }
                if (remountRO) {
                    ShellUtils.addRemountCommands(commandList, targetFileSystem);
                }
                setProgressDetail(sourceFile.getAbsolutePath());
                shell.addCommand(commandList.toArray(new String[commandList.size()]), 0, new ScanResultCallback(this, pasteStats));
                shell.waitForIdle();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            this.shell.close();
            this.shell = null;
        }
        this.setProgressDetail((String) null);
        return pasteStats;
    }

    final long computeSize(List<ExplorerObject> objects) {
        // The result stays -1 when the run is canceled or no output line matches; otherwise it is
        // the sum of the matched sizes.
        long sizeSum = -1L;
        List<String> outputLines = new ArrayList<String>();
        StaticShellBuilder builder = new StaticShellBuilder();
        builder.setRoot(this.sdmContext.isRooted());
        builder.addEnvironment("BUSYBOX", this.sdmContext.getBusyboxPath());
        builder.setOutputLines(outputLines);
        for (ExplorerObject explorerObject : objects) {
            // All objects share one shell run with one size command each, so the output lines for
            // every object are summed together.
            builder.addCommand(Deleter.buildSizeCommand(explorerObject.file.getAbsolutePath()));
        }
        this.sizeShell = builder.build();
        try {
            this.sizeShell.execute();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The shell is kept in a field only while it runs, so onCancel can destroy it.
            this.sizeShell = null;
        }
        if (!this.canceled) {
            sizeSum = -1L;
            for (String line : outputLines) {
                Matcher matcher = Deleter.SIZE_OUTPUT_PATTERN.matcher(line);
                if (matcher.matches()) {
                    if (sizeSum == -1L) {
                        sizeSum = 0L;
                    }
                    try {
                        sizeSum += Long.parseLong(matcher.group(1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.warn("SDM:Explorer:Worker", "Failed to parse size:" + line);
                    }
                }
            }
        }
        return sizeSum;
    }

    @Override
    protected final void build() {
        this.setProgressText(R.string.working);
        this.setProgressState(1);
        if (!this.cancelIfRequested()) {
            boolean lastResult = this.doCd(this.currentDir);
            // Fallback order: currentDir, then the folder of the most recent history entry, then
            // the root folder. Each step runs only when the previous one failed and no cancel was
            // requested.
            if (!this.cancelIfRequested() && !lastResult && !this.history.isEmpty()) {
                this.currentDir = ((FolderContents) this.history.getMostRecent()).directory;
                lastResult = this.doCd(this.currentDir);
            }
            if (!this.cancelIfRequested() && !lastResult) {
                this.currentDir = new File("/");
                lastResult = this.doCd(this.currentDir);
            }
            // Space and title are updated only after a successful listing.
            if (this.cancelIfRequested() || !lastResult) {
                this.setProgressText(R.string.unknown);
                return;
            }
            this.updateSpace(this.currentDir.getAbsolutePath());
            this.setProgressTitle(this.currentDir.getAbsolutePath());
        }
    }

    @Override
    public final void onCancel() {
        // Each resource is stopped only while it is set and running, because the operations clear
        // their fields when they finish.
        if (this.lister != null && this.lister.running) {
            this.lister.cancel();
        }
        if (this.sizeShell != null && this.sizeShell.isRunning()) {
            this.sizeShell.executor.destroy();
        }
        if (this.shell != null && this.shell.isRunning()) {
            this.shell.kill();
        }
        if (this.operator != null && this.operator.open) {
            this.operator.terminate();
        }
        super.onCancel();
    }

    final void refresh() {
        Logger.debug("SDM:Explorer:Worker", "refresh()");
        // resetData comes before doCd because doCd appends to results. When currentDir is the most
        // recent history entry, doCd also drops the cache and lists it again.
        resetData();
        this.doCd(this.currentDir);
        this.setProgressTitle(this.currentDir.getAbsolutePath());
    }
}
