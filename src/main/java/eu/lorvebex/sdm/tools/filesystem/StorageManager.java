/*
 * Builds a list of mounted filesystems by running busybox and shell commands without root. It
 * parses `mount` output into FileSystem entries, adds sizes from `df -P`, and adds labels from
 * by-name block links. It then drops duplicate mounts and sorts mounts into primary, secondary or
 * USB storage using fixed path lists plus shell variables. The constructor does all of this once,
 * and the getters build their path lists later from `filesystems`. When the emulated-storage
 * variables are set, it also creates a Redirector.
 */
package eu.lorvebex.sdm.tools.filesystem;

import android.os.Environment;

import eu.lorvebex.sdm.tools.Comparators;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StorageManager {

    /**
     * Filled once by detectFilesystems from the constructor; its contents are the source for every
     * path getter below.
     */
    public final ArrayList<FileSystem> filesystems;
    /**
     * Stays null unless both EMULATED_STORAGE_SOURCE and EMULATED_STORAGE_TARGET echo non-empty
     * values during detection.
     */
    public Redirector rdr;
    private final String busyboxPath;
    /**
     * These three caches start null and are built on the first getter call. After that they are
     * returned as they are and are never rebuilt, even if `filesystems` changes.
     */
    private List privatePaths;
    private List publicPaths;
    private List sortedPublicPaths;
    /**
     * Group 2 holds the total block count, group 3 the used count and group 4 the mountpoint. The
     * available count and the percentage are matched but not captured.
     */
    private static final Pattern dfPattern = Pattern.compile("^([\\W\\w]+)\\W+([0-9]+)\\s+([0-9]+)\\s+(?:[0-9]+)\\s+(?:[0-9]+%)\\s+([\\W\\w]+)$");
    //filesystem name       /dev/sda5 ---- blocks  1631883264               1  1631883262 ---      1% mountpoint/mount path   /data
    private static final Pattern deviceNamePattern = Pattern.compile("^(?:')([\\W\\w]+)(?:'\\s->\\s')([\\W\\w]+)(?:')$");
    /**
     * Splits "dev on mountpoint type fstype (opts)". For example, "/dev/block/dm-0 on /data type
     * ext4 (rw,nosuid)" gives "/dev/block/dm-0", "/data", "ext4" and "rw,nosuid". The groups are
     * greedy, so a line holding " on " twice splits at the last one.
     */
    private static final Pattern mountPattern = Pattern.compile("^([\\W\\w]+)(?:\\son\\s)([\\W\\w]+)(?:\\stype\\s)([\\W\\w]+)(?:\\s)(?:[(])([\\W\\w]+)(?:[)])(?:\\s?)$");

    /**
     * Detection runs inside the constructor, so building a StorageManager runs several shell
     * commands and blocks until they finish.
     */
    public StorageManager(String busyboxPath) {
        this.filesystems = new ArrayList();
        this.privatePaths = null;
        this.publicPaths = null;
        this.sortedPublicPaths = null;
        this.busyboxPath = busyboxPath;
        this.detectFilesystems();
    }

    /**
     * Runs after classification, so the data-directory mount becomes PRIVATE even if an earlier
     * pass had made it PUBLIC.
     */
    private static void markPrivateFilesystems(ArrayList found) {
        Iterator iterator = found.iterator();
        while(iterator.hasNext()) {
            FileSystem fileSystem = (FileSystem)iterator.next();
            if(fileSystem.mountpoint.getAbsolutePath().equals(Environment.getDataDirectory().getAbsolutePath())) {
                fileSystem.securityType = SecurityType.PRIVATE;
            }
        }
    }

    /**
     * Adds one FileSystem for each `mount` line that matches mountPattern. Lines that do not match
     * are skipped without notice.
     */
    private void loadFilesystems(List found) {
        Logger.debug("SDM:StorageManager", "loadFilesystems");
        ArrayList output = new ArrayList();
        StaticShellBuilder builder = new StaticShellBuilder();
        builder.setRoot(false);
        builder.setOutputLines(output);
        // The busybox binary is passed in through an environment variable, so the command string
        // itself stays fixed.
        builder.addEnvironment("BUSYBOX", busyboxPath);
        builder.addCommand("$BUSYBOX mount");
        StaticShell shell = builder.build();
        try {
            shell.execute();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        // If the command fails, `found` stays empty, and every later step then has nothing to work
        // on.
        if(shell.executor.exitCode != 0) {
            return;
        }

        Iterator lines = output.iterator();
        while(lines.hasNext()) {
            Object line = lines.next();
            Matcher matcher = mountPattern.matcher(((String)line));
            if(!matcher.matches()) {
                continue;
            }

            FileSystem fileSystem = new FileSystem();
            fileSystem.blockDevice = matcher.group(1);
            fileSystem.mountpoint = new File(matcher.group(2));
            String typeName = matcher.group(3);
            // Any type name not in the chain below stays UNKNOWN; the comparison is exact and
            // case-sensitive.
            FileSystemType type = FileSystemType.UNKNOWN;
            if(typeName.equals("ext4")) {
                type = FileSystemType.EXT4;
            }
            else if(typeName.equals("ext3")) {
                type = FileSystemType.EXT3;
            }
            else if(typeName.equals("ext2")) {
                type = FileSystemType.EXT2;
            }
            else if(typeName.equals("fat32")) {
                type = FileSystemType.FAT32;
            }
            else if(typeName.equals("fat16")) {
                type = FileSystemType.FAT16;
            }
            else if(typeName.equals("tmpfs")) {
                type = FileSystemType.TMPFS;
            }
            else if(typeName.equals("fuse")) {
                type = FileSystemType.FUSE;
            }
            else if(typeName.equals("rootfs")) {
                type = FileSystemType.ROOTFS;
            }
            else if(typeName.equals("proc")) {
                type = FileSystemType.PROC;
            }
            else if(typeName.equals("sysfs")) {
                type = FileSystemType.SYSFS;
            }
            else if(typeName.equals("cgroup")) {
                type = FileSystemType.CGROUP;
            }
            else if(typeName.equals("rootfs")) {
                type = FileSystemType.ROOTFS;
            }
            else if(typeName.equals("yaffs2")) {
                type = FileSystemType.YAFFS2;
            }
            else if(typeName.equals("vfat")) {
                type = FileSystemType.VFAT;
            }
            else if(typeName.equals("hwvefs")) {
                type = FileSystemType.HWVEFS;
            }
            else if(typeName.equals("rfs")) {
                type = FileSystemType.RFS;
            }
            else if(typeName.equals("debugfs")) {
                type = FileSystemType.DEBUGFS;
            }
            else if(typeName.equals("j4fs")) {
                type = FileSystemType.J4FS;
            }
            else if(typeName.equals("devpts")) {
                type = FileSystemType.DEVPTS;
            }
            else if(typeName.equals("sdcardfs")) {
                type = FileSystemType.SDCARDFS;
            }

            fileSystem.fileSystemType = type;
            // For example, "rw,nosuid" becomes the two options "rw" and "nosuid".
            fileSystem.addOptions(matcher.group(4).split(","));
            found.add(fileSystem);
        }
    }

    /**
     * Scans the output of `export -p` for known storage variables. It adds their values to
     * secondaryPaths or usbPaths, which are the same lists detectFilesystems later passes to
     * classifyFilesystems.
     */
    private static void collectShellStorageVariables(List secondaryPaths, List usbPaths) {
        Logger.debug("SDM:StorageManager", "lookIntoShell");
        StaticShellBuilder builder = new StaticShellBuilder();
        List output = new ArrayList();
        builder.setRoot(false);
        builder.setOutputLines(output);
        builder.addCommand("export -p");
        StaticShell shell = builder.build();
        try {
            shell.execute();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        if(shell.executor.exitCode != 0) {
            return;
        }

        Iterator lines = output.iterator();
        while(lines.hasNext()) {
            String line = (String)lines.next();
            if(line.contains("export EXTERNAL_STORAGE2=")) {
                // Only a value with no '=' inside gives exactly two parts; any other line is
                // skipped, and the raw value is used as-is.
                String[] parts = line.split("=");
                if(parts.length == 2) {
                    Logger.info("SDM:StorageManager", "Detected Samsung type EXTERNAL_STORAGE2 variable:" + parts[1]);
                    secondaryPaths.add(new File(parts[1]));
                }

                continue;
            }

            if(line.contains("export EXTERNAL_ALT_STORAGE=")) {
                Logger.debug("SDM:StorageManager", line);
                String[] parts = line.split("=");
                if(parts.length == 2) {
                    Logger.info("SDM:StorageManager", "Detected Motorola type EXTERNAL_ALT_STORAGE variable:" + parts[1]);
                    secondaryPaths.add(new File(parts[1]));
                }

                continue;
            }

            if(line.contains("export SECOND_VOLUME_STORAGE=")) {
                Logger.debug("SDM:StorageManager", line);
                String[] parts = line.split("=");
                if(parts.length == 2) {
                    Logger.info("SDM:StorageManager", "Detected Acer type SECOND_VOLUME_STORAGE variable:" + parts[1]);
                    secondaryPaths.add(new File(parts[1]));
                }

                continue;
            }

            if(line.contains("export SECONDARY_STORAGE=")) {
                Logger.debug("SDM:StorageManager", line);
                String[] parts = line.split("=");
                if(parts.length == 2) {
                    Logger.info("SDM:StorageManager", "Detected Acer type SECONDARY_STORAGE variable:" + parts[1]);
                    secondaryPaths.add(new File(parts[1]));
                }

                continue;
            }

            if(line.contains("export USBHOST_STORAGE=")) {
                Logger.debug("SDM:StorageManager", line);
                String[] parts = line.split("=");
                if(parts.length == 2) {
                    Logger.info("SDM:StorageManager", "Detected Samsung type USBHOST_STORAGE variable:" + parts[1]);
                    usbPaths.add(new File(parts[1]));
                }

                continue;
            }

            if(line.contains("export THIRD_VOLUME_STORAGE=")) {
                Logger.debug("SDM:StorageManager", line);
                String[] parts = line.split("=");
                if(parts.length != 2) {
                    continue;
                }

                Logger.info("SDM:StorageManager", "Detected Acer type THIRD_VOLUME_STORAGE variable:" + parts[1]);
                usbPaths.add(new File(parts[1]));
            }
        }
    }

    /**
     * Assigns locations in a fixed priority: primary, then secondary, then USB. Each pass touches
     * only mounts still UNKNOWN, so an earlier match wins. The last pass marks mounts nested
     * inside public primary or secondary mounts as covered.
     */
    private static void classifyFilesystems(List found, List primaryCandidates, List secondaryPaths, List usbPaths) {
        Iterator primaryIterator = found.iterator();
        while(primaryIterator.hasNext()) {
            FileSystem fileSystem = (FileSystem)primaryIterator.next();
            if(fileSystem.location == MountLocation.UNKNOWN && Environment.getExternalStorageDirectory().getAbsolutePath().equals(fileSystem.mountpoint.getAbsolutePath())) {
                fileSystem.location = MountLocation.PRIMARY;
                fileSystem.securityType = SecurityType.PUBLIC;
            }
        }

        // File.contains compares path strings, so a symlinked or differently spelled path to the
        // same directory does not match.
        Iterator secondaryIterator = found.iterator();
        while(secondaryIterator.hasNext()) {
            FileSystem fileSystem = (FileSystem)secondaryIterator.next();
            if(fileSystem.location != MountLocation.UNKNOWN || !secondaryPaths.contains(fileSystem.mountpoint)) {
                continue;
            }

            fileSystem.location = MountLocation.SECONDARY;
            fileSystem.securityType = SecurityType.PUBLIC;
        }

        Iterator usbIterator = found.iterator();
        while(usbIterator.hasNext()) {
            FileSystem fileSystem = (FileSystem)usbIterator.next();
            if(fileSystem.location != MountLocation.UNKNOWN || !usbPaths.contains(fileSystem.mountpoint)) {
                continue;
            }

            fileSystem.location = MountLocation.USB;
            fileSystem.securityType = SecurityType.PUBLIC;
        }
        // When the primary mount is itself at a known secondary path, the usual primary candidates
        // (e.g. /mnt/sdcard) that are still UNKNOWN are treated as secondary instead.
        boolean primaryIsSecondaryPath = false;
        Iterator checkIterator = found.iterator();
        MountLocation primaryLocation = MountLocation.PRIMARY;
        while(checkIterator.hasNext()) {
            FileSystem fileSystem = (FileSystem)checkIterator.next();
            if(fileSystem.location != primaryLocation || !secondaryPaths.contains(fileSystem.mountpoint)) {
                continue;
            }

            primaryIsSecondaryPath = true;
        }

        if(primaryIsSecondaryPath) {
            Iterator candidateIterator = found.iterator();
            while(candidateIterator.hasNext()) {
                FileSystem fileSystem = (FileSystem)candidateIterator.next();
                if(fileSystem.location != MountLocation.UNKNOWN || !primaryCandidates.contains(fileSystem.mountpoint)) {
                    continue;
                }

                fileSystem.location = MountLocation.SECONDARY;
                fileSystem.securityType = SecurityType.PUBLIC;
            }
        }

        // Every ordered pair is checked. Inner is covered when its mountpoint equals or lies under
        // outer's and outer is a public primary or secondary mount. For example,
        // /storage/emulated/0/external_sd under /storage/emulated/0 becomes covered.
        Iterator outerIterator = found.iterator();
        while(outerIterator.hasNext()) {
            FileSystem outer = (FileSystem)outerIterator.next();
            Iterator innerIterator = found.iterator();
            while(innerIterator.hasNext()) {
                Object inner = innerIterator.next();
                if(outer.equals(inner) || !isWithin(((FileSystem)inner).mountpoint, outer.mountpoint) || outer.location != MountLocation.PRIMARY && outer.location != MountLocation.SECONDARY || outer.securityType != SecurityType.PUBLIC) {
                    continue;
                }

                ((FileSystem)inner).covered = true;
            }
        }
    }

    // Checks whether file lies inside parent, comparing canonical paths
    private static boolean isWithin(File file, File parent) {
        // `result` starts true, so if getCanonicalFile throws, the method returns true. A parent
        // that is missing or is not a directory returns false.
        boolean result = true;
        try {
            File canonicalParent = parent.getCanonicalFile();
            if(canonicalParent.exists() && canonicalParent.isDirectory()) {
                // Walks up from the file itself, so equal paths count as within. For example,
                // /a/b/c checks /a/b/c, then /a/b, then /a, then /.
                for(File current = file.getCanonicalFile(); current != null; current = current.getParentFile()) {
                    if(current.equals(canonicalParent)) {
                        return result;
                    }
                }
                return false;
            }
            result = false;
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies df sizes onto matching filesystems. The exit code is not checked, so any output lines
     * that were produced are still parsed.
     */
    private void fillInSizes(List found) {
        Logger.debug("SDM:StorageManager", "fillInSizes");
        ArrayList output = new ArrayList();
        StaticShellBuilder builder = new StaticShellBuilder();
        builder.setRoot(false);
        builder.setOutputLines(output);
        builder.addEnvironment("BUSYBOX", busyboxPath);
        builder.addCommand("$BUSYBOX df -P");
        StaticShell shell = builder.build();
        try {
            shell.execute();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        Iterator lines = output.iterator();
        while(true) {
            if(!lines.hasNext()) {
                return;
            }
            Object line = lines.next();
            Matcher matcher = dfPattern.matcher(((String)line));
            if(!matcher.matches()) {
                continue;
            }

            // Both counts are multiplied by 1024. For example, 2048 total and 512 used give size
            // 2097152 and used 524288.
            Iterator fileSystems = found.iterator();
            while(fileSystems.hasNext()) {
                Object fileSystem = fileSystems.next();
                // Every filesystem with this mountpoint gets the sizes, so removeDuplicates can
                // tell a duplicate mount by them.
                if(((FileSystem)fileSystem).mountpoint.getAbsolutePath().equals(new File(matcher.group(4)).getAbsolutePath())) {
                    ((FileSystem)fileSystem).size = Long.parseLong(matcher.group(2)) * 1024;
                    ((FileSystem)fileSystem).used = Long.parseLong(matcher.group(3)) * 1024;
                }
            }
        }
    }

    /**
     * Uses `stat -c %N` on by-name links, which prints "'link' -> 'target'", and deviceNamePattern
     * captures both quoted parts. A filesystem whose blockDevice equals the link path takes the
     * link's name as its label and the target's name as its new blockDevice.
     */
    private void fillInDeviceNames(List found) {
        Logger.debug("SDM:StorageManager", "fillInDeviceNames");
        ArrayList output = new ArrayList();
        StaticShellBuilder builder = new StaticShellBuilder();
        builder.setRoot(false);
        builder.setOutputLines(output);
        builder.addEnvironment("BUSYBOX", busyboxPath);
        builder.addCommand("$BUSYBOX find /dev/block/platform/ -ipath \"*by-name/*\" -exec stat -c %N {} \\;");
        StaticShell shell = builder.build();
        try {
            shell.execute();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        if(shell.executor.exitCode != 0) {
            return;
        }

        Iterator lines = output.iterator();
        while(lines.hasNext()) {
            Object line = lines.next();
            Matcher matcher = deviceNamePattern.matcher(((String)line));
            if(!matcher.matches()) {
                continue;
            }

            // For example, "'/dev/block/platform/x/by-name/system' -> '/dev/block/mmcblk0p9'"
            // gives label "system" and blockDevice "mmcblk0p9", which is no longer a full path.
            String linkPath = matcher.group(1);
            String targetName = new File(matcher.group(2)).getName();
            Iterator fileSystems = found.iterator();
            while(fileSystems.hasNext()) {
                Object fileSystem = fileSystems.next();
                if(!((FileSystem)fileSystem).blockDevice.equals(linkPath)) {
                    continue;
                }

                ((FileSystem)fileSystem).label = new File(linkPath).getName();
                ((FileSystem)fileSystem).blockDevice = targetName;
            }
        }
    }

    /**
     * Order matters. Sizes must be filled before removeDuplicates compares them, and device names
     * need the raw block paths from `mount`. Classification comes before the private marking so
     * that the data directory ends up PRIVATE.
     */
    private void detectFilesystems() {
        Logger.info("SDM:StorageManager", "Detecting filesystems...");
        ArrayList found = new ArrayList();
        this.loadFilesystems(((List)found));
        this.fillInSizes(((List)found));
        this.fillInDeviceNames(((List)found));
        // Fixed lists of well-known mountpoints. A mount at any of these paths is classified by
        // the matching list when classifyFilesystems runs.
        ArrayList primaryCandidates = new ArrayList();
        primaryCandidates.add(new File("/storage/emulated/0"));
        primaryCandidates.add(new File("/mnt/sdcard"));
        ArrayList secondaryPaths = new ArrayList();
        secondaryPaths.add(new File("/mnt/sdcard-ext"));
        secondaryPaths.add(new File("/mnt/emmc"));
        secondaryPaths.add(new File("/mnt/extSdCard"));
        secondaryPaths.add(new File("/emmc"));
        secondaryPaths.add(new File("/mnt/sdcard2"));
        secondaryPaths.add(new File("/mnt/external"));
        secondaryPaths.add(new File("/mnt/external1"));
        secondaryPaths.add(new File("/Removable/MicroSD"));
        secondaryPaths.add(new File("/mnt/external_sd"));
        secondaryPaths.add(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/_ExternalSD"));
        secondaryPaths.add(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sd"));
        secondaryPaths.add(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdcard2"));
        secondaryPaths.add(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/external_sd"));
        secondaryPaths.add(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ext_sd"));
        secondaryPaths.add(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/removable_sdcard"));
        secondaryPaths.add(new File("/storage/sdcard1"));
        secondaryPaths.add(new File("/storage/extSdCard"));
        secondaryPaths.add(new File("/mnt/ext_card"));
        secondaryPaths.add(new File("/storage/removable/sdcard1"));
        secondaryPaths.add(new File("/storage/removable/sdcard2"));
        secondaryPaths.add(new File("/storage/external_SD"));
        ArrayList usbPaths = new ArrayList();
        usbPaths.add(new File("/mnt/usb_storage"));
        usbPaths.add(new File("/storage/removable/usbdisk"));
        usbPaths.add(new File("/mnt/sdcard/usbStorage"));
        StaticShellBuilder builder;
        // Appends any paths found in shell variables to the two lists built above.
        collectShellStorageVariables(secondaryPaths, usbPaths);
        builder = new StaticShellBuilder();
        List output = new ArrayList();
        builder.setRoot(false);
        builder.setOutputLines(output);
        // Each echo produces one output line: the source first, then the target. An unset variable
        // echoes an empty line and leaves no redirector.
        builder.addCommand("echo $EMULATED_STORAGE_SOURCE");
        builder.addCommand("echo $EMULATED_STORAGE_TARGET");
        StaticShell shell = builder.build();
        try {
            shell.execute();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        if(shell.executor.exitCode == 0){
            if(output.size() > 1 && !((String)output.get(0)).isEmpty() && !((String)output.get(1)).isEmpty()) {
                // The source goes in as rdrTo and the target as rdrFrom, so paths under the
                // emulated target get rewritten to the source when that file exists.
                this.rdr = new Redirector((String)output.get(0), (String)output.get(1));
                Logger.debug("SDM:StorageManager", "RDR object created (" + (String)output.get(0) + "|" + (String)output.get(1) + ")");
            }
            else {
                Logger.debug("SDM:StorageManager", "RDR unavailable or not necessary");
            }
        }

        // Duplicates are removed before classification, or a mount listed twice would cover
        // itself and drop out of the public paths.
        removeDuplicates(((List)found));
        classifyFilesystems(((List)found), ((List)primaryCandidates), ((List)secondaryPaths), ((List)usbPaths));
        // Filesystems that match no pass keep whatever location and security type they already
        // had.
        markPrivateFilesystems(found);
        // Clears and refills the public final list in place, so existing references to it see the
        // new contents.
        this.filesystems.clear();
        this.filesystems.addAll(found);
        Iterator iterator = this.filesystems.iterator();
        while(iterator.hasNext()) {
            Logger.info("SDM:StorageManager", ((FileSystem)iterator.next()).toString());
        }

        Logger.info("SDM:StorageManager", "Found " + this.filesystems.size() + " filesystems");
    }

    /**
     * For each pair with i ≤ j, entry j is flagged when it is a different object by equals but has
     * the same absolute mountpoint, size and used. The first occurrence is kept. For example,
     * three entries on /storage/emulated with equal sizes lose the second and third.
     */
    private static void removeDuplicates(List found) {
        ArrayList duplicates = new ArrayList();
        int i;
        for(i = 0; i < found.size(); ++i) {
            int j;
            for(j = i; j < found.size(); ++j) {
                if(((FileSystem)found.get(j)).equals(found.get(i)) || !((FileSystem)found.get(j)).mountpoint.getAbsolutePath().equals(((FileSystem)found.get(i)).mountpoint.getAbsolutePath()) || ((FileSystem)found.get(j)).size != ((FileSystem)found.get(i)).size || ((FileSystem)found.get(j)).used != ((FileSystem)found.get(i)).used || duplicates.contains(found.get(j))) {
                    continue;
                }

                Logger.info("SDM:StorageManager", "Didnt pass duplicate check;" + ((FileSystem)found.get(j)).mountpoint.getAbsolutePath());
                duplicates.add(found.get(j));
            }
        }

        // Removal happens only after the scan, so the indices used in the nested loops stay valid.
        Iterator iterator = duplicates.iterator();
        while(iterator.hasNext()) {
            FileSystem duplicate = (FileSystem)iterator.next();
            found.remove(duplicate);
            Logger.warn("SDM:StorageManager", "Removing duplicate filesystem: " + duplicate.toString());
        }
    }

    /**
     * Returns the cached list itself, so a caller that changes it also changes what later calls
     * return.
     */
    public final List getPrivatePaths() {
        if(this.privatePaths == null) {
            this.privatePaths = new ArrayList();
            Iterator iterator = this.filesystems.iterator();
            while(true) {
                if(!iterator.hasNext()) {
                    return this.privatePaths;
                }

                FileSystem fileSystem = (FileSystem)iterator.next();
                if(fileSystem.securityType != SecurityType.PRIVATE) {
                    continue;
                }

                this.privatePaths.add(fileSystem.mountpoint);
            }
        }

        return this.privatePaths;
    }

    /**
     * Leaves out covered mounts, so a mount nested in a public primary or secondary mount is not
     * listed twice.
     */
    public final List getPublicPaths() {
        if(this.publicPaths == null) {
            this.publicPaths = new ArrayList();
            Iterator iterator = this.filesystems.iterator();
            while(true) {
                if(!iterator.hasNext()) {
                    return this.publicPaths;
                }

                FileSystem fileSystem = (FileSystem)iterator.next();
                if(fileSystem.securityType != SecurityType.PUBLIC || fileSystem.covered) {
                    continue;
                }

                this.publicPaths.add(fileSystem.mountpoint);
            }
        }

        return this.publicPaths;
    }

    /**
     * Unlike getPublicPaths, this keeps covered mounts, then orders all of them with
     * Comparators.pathLengthOrder.
     */
    public final List getSortedPublicPaths() {
        if(this.sortedPublicPaths == null) {
            this.sortedPublicPaths = new ArrayList();
            Iterator iterator = this.filesystems.iterator();
            while(true) {
                if(!iterator.hasNext()) {
                    break;
                }

                FileSystem fileSystem = (FileSystem)iterator.next();
                if(fileSystem.securityType != SecurityType.PUBLIC) {
                    continue;
                }

                this.sortedPublicPaths.add(fileSystem.mountpoint);
            }

            Collections.sort(this.sortedPublicPaths, Comparators.pathLengthOrder);
        }

        return this.sortedPublicPaths;
    }
}
