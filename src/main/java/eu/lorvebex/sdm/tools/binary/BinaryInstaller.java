/*
 * Makes a bundled helper binary runnable and reports how it ended up being reached. The
 * constructor picks the asset name and expected checksum for the detected CPU family. setup()
 * first refreshes a private copy in the app's files directory, then tries candidates in a fixed
 * order. With root the order is: private copy, a compatible binary already on the device, a copy
 * injected under /tmp_sdm, then a copy injected into /system/xbin. Without root only the first two
 * are tried. Subclasses supply the name, checksums, assets and the version and usability tests;
 * setup() calls them and drives all shell work through StaticShellBuilder.
 */
package eu.lorvebex.sdm.tools.binary;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import eu.lorvebex.sdm.tools.Checksums;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.root.RootInfo;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BinaryInstaller {

    /**
     * Package-visible so subclasses can reach app paths, for example the files directory used by
     * the non-root test.
     */
    final Context context;
    /**
     * Expected MD5 for the detected architecture. It is compared against the private copy and both
     * injected copies to decide whether they must be rewritten.
     */
    private final String checksum;
    /**
     * Asset file opened from the APK when the private copy is missing or stale.
     */
    private final String assetName;
    private final RootInfo rootAccess;

    // Paths
    private final File internalBinary;
    /**
     * Injected system copies live here under getBinaryName() + ".sdm", so they take a different
     * path from a plain /system/xbin/<name>.
     */
    private final String systemBinDir = "/system/xbin/";
    /**
     * Parent directory for the copy injected into the root filesystem. It is created on injection
     * and removed again with rmdir.
     */
    private final String rootFsDir = "/tmp_sdm/";


    /**
     * The abstract getters are called from this constructor before subclass fields are
     * initialised, so subclasses must answer them from constants or static fields.
     * detectArchitecture() runs twice here, once for the checksum and once for the asset name.
     */
    BinaryInstaller(Context context, RootInfo rootAccess) {
        this.context = context;
        this.rootAccess = rootAccess;
        this.internalBinary = new File(context.getFilesDir(), getBinaryName());
        this.checksum = getChecksum(detectArchitecture());
        this.assetName = getAssetName(detectArchitecture());

        Logger.info("SDM:BinaryInstaller", "Asset name is " + this.assetName);
    }

    /**
     * Runs chmod through a non-elevated StaticShell. Success needs both a zero exit code and
     * File.canExecute() on the path afterwards; an IOException from execute() is only printed and
     * the exit code is checked anyway.
     */
    private static boolean setBinaryPermissions(String path, String permissions) {
        boolean success = true;
        Logger.info("SDM:BinaryInstaller", "Setting binary permissions (" + path + ") to [" + permissions + "]");
        StaticShellBuilder sb = new StaticShellBuilder();
        sb.addCommand("chmod " + permissions + " " + path);
        StaticShell shell = sb.build();
        try {
            shell.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A zero exit code alone is not trusted. The file must also report executable, otherwise
        // false is returned and an error is logged.
        if (shell.executor.exitCode != 0 || !new File(path).canExecute()) {
            Logger.error("SDM:BinaryInstaller", "Error when trying to set rights for binary.");
            success = false;
        } else {
            Logger.info("SDM:BinaryInstaller", "Rights for binary successfully set.");
        }
        return success;
    }

    /**
     * Maps Build.CPU_ABI to an Architecture by substring. For example, "mips64" gives MIPS,
     * "x86_64" gives X86, and "arm64-v8a" or any unrecognised ABI falls through to ARM.
     */
    public static Architecture detectArchitecture() {
        Architecture architecture;
        Logger.info("SDM:BinaryInstaller", "Build.CPU_ABI:" + Build.CPU_ABI);
        // Lower-cases with Locale.US so the substring tests do not depend on the device's language
        // rules.
        String abistd = Build.CPU_ABI.toLowerCase(Locale.US);
        if (abistd.contains("mips")) {
            architecture = Architecture.MIPS;
        } else if (abistd.contains("x86")) {
            architecture = Architecture.X86;
        } else {
            architecture = Architecture.ARM;
        }
        Logger.info("SDM:BinaryInstaller", "Architecture is " + abistd + "|" + architecture);
        return architecture;
    }

    /**
     * Must return the MD5 that a correct copy of this architecture's asset has. It is compared
     * with String.equals against Checksums.md5File output.
     */
    protected abstract String getChecksum(Architecture architecture);

    /**
     * Called with null when an injection or lookup failed, so it must tolerate null. A null return
     * counts as "not working" in every setup() stage.
     */
    protected abstract String getVersion(String binary);

    /**
     * Gets the candidate path, the stage it belongs to, and whether the check should run with
     * root. It returns true only if the binary is usable that way.
     */
    protected abstract boolean testBinary(String binary, InstallType type, boolean withRoot);

    /**
     * Returns the path or command of an already-present binary that passes the subclass's checks,
     * or null if none qualifies.
     */
    protected abstract String findCompatibleBinary();

    protected abstract String getAssetName(Architecture architecture);

    protected abstract String getBinaryName();

    /**
     * Creates or checks if internal binary is up-to-date. We need it regardless.
     *
     * @return path of final internal file
     */
    private String prepareInternalBinary() {
        // needsCopy becomes true when the file is missing or its checksum differs. Permissions are
        // then checked whether or not a copy was made.
        boolean needsCopy = false;
        Logger.info("SDM:BinaryInstaller", "Checking current " + this.getBinaryName() + " availability...");
        if (!internalBinary.exists()) {
            Logger.info("SDM:BinaryInstaller", "Internal " + this.getBinaryName() + " doesn't exist yet");
            needsCopy = true;
        } else {
            Logger.info("SDM:BinaryInstaller", "Internal " + this.getBinaryName() + " exists, checking integrity...");
            String currentChecksum;
            try {
                // If hashing fails, the empty string cannot match the expected checksum, so the
                // file is rewritten.
                currentChecksum = Checksums.md5File(internalBinary);
            } catch (Exception e) {
                currentChecksum = "";
                e.printStackTrace();
            }
            if (!this.checksum.equals(currentChecksum)) {
                Logger.info("SDM:BinaryInstaller", "Current " + this.getBinaryName() + " checksum:" + currentChecksum);
                Logger.info("SDM:BinaryInstaller", "Required " + this.getBinaryName() + " checksum:" + this.checksum);
                Logger.info("SDM:BinaryInstaller", "Will update " + this.getBinaryName() + "!");
                needsCopy = true;
            } else {
                Logger.info("SDM:BinaryInstaller", "Valid internal " + this.getBinaryName() + " found, no action required.");
            }
        }
        if (needsCopy) {
            Logger.info("SDM:BinaryInstaller", "Copying new binary...");
            AssetManager assetManager = context.getAssets();
            InputStream binary;
            try {
                binary = assetManager.open(assetName);
                // openFileOutput writes into getFilesDir() under the same name, which is exactly
                // internalBinary. MODE_PRIVATE replaces any existing contents.
                FileOutputStream fos = context.openFileOutput(this.getBinaryName(), Context.MODE_PRIVATE);

                byte[] buffer = new byte[1024];
                int read;
                // Streams the asset in 1 KB chunks until read() returns zero or -1. A failure
                // anywhere is logged and the stale or partial file is left in place.
                while ((read = binary.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                }
                fos.close();
                Logger.info("SDM:BinaryInstaller", "binary has been successfully created.");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SDM:BinaryInstaller", this.getBinaryName() + " creation failed.");
            }
        }

        // Files written by openFileOutput need an execute bit before a shell can run them. chmod
        // 755 makes the file readable and executable for everyone and writable by the owner.
        if (!internalBinary.canExecute() || !internalBinary.canRead()) {
            Logger.info("SDM:BinaryInstaller", this.getBinaryName() + " has wrong permissions, correcting...");
            setBinaryPermissions(internalBinary.getAbsolutePath(), "755");
        }
        // The path is returned even if copying or chmod failed; later testBinary/getVersion calls
        // decide whether it actually works.
        return internalBinary.getAbsolutePath();
    }


    /**
     * Places a copy of the private binary at /tmp_sdm/<name> using root. It returns that path when
     * the existing copy already matches the checksum or the root shell exits with 0, and returns
     * null otherwise.
     */
    private String injectIntoRootFs() {
        File injectedBinary = new File(rootFsDir, this.getBinaryName());
        boolean needsCopy = true;

        try {
            // If the file does not exist or cannot be hashed, the exception is swallowed and
            // needsCopy stays true.
            if (this.checksum.equals(Checksums.md5File(injectedBinary))) {
                needsCopy = false;
                Logger.info("SDM:BinaryInstaller", "Valid RootFS Injected binary already exists at " + injectedBinary.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (needsCopy) {
            Logger.info("SDM:BinaryInstaller", "RootFS Injected binary does not exist or has no valid checksum at:" + injectedBinary.getAbsolutePath());
            // Output and error lines share one list, so on a non-zero exit both are dumped in
            // arrival order.
            List<String> results = new ArrayList<>();
            StaticShellBuilder sb = new StaticShellBuilder();
            sb.setRoot(true);
            sb.setOutputLines(results);
            sb.setErrorLines(results);

            Logger.info("SDM:BinaryInstaller", "Injecting binary into RootFS...");
            // The root filesystem is remounted read-write just for the mkdir, dd and chmod steps,
            // then put back to read-only. The directory is chmodded too so the binary inside can
            // be reached.
            sb.addCommand("mount -o rw,remount / /");
            sb.addCommand("mkdir " + injectedBinary.getParent());
            sb.addCommand("chmod 755 " + injectedBinary.getParent());
            sb.addCommand("dd if=" + this.internalBinary.getAbsolutePath() + " of=" + injectedBinary.getAbsolutePath());
            sb.addCommand("chmod 755 " + injectedBinary.getAbsolutePath());
            sb.addCommand("mount -o ro,remount / /");
            StaticShell shell = sb.build();
            try {
                shell.execute();
                if (shell.executor.exitCode != 0) {
                    Logger.info("SDM:BinaryInstaller", "Whoops, Exitcode was:" + shell.executor.exitCode);
                    for (String out : results) {
                        Logger.debug("SDM:BinaryInstaller", out);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Checked again outside the try so that an IOException from execute() also ends in
            // null, unless the executor already held a zero exit code.
            if (shell.executor.exitCode != 0) {
                Logger.error("SDM:BinaryInstaller", "RootFS Injection failed.");
                return null;
            } else {
                Logger.info("SDM:BinaryInstaller", "RootFS Injection successfull.");
            }
        }
        return injectedBinary.getAbsolutePath();
    }

    /**
     * Root cleanup of the /tmp_sdm copy when another stage won. It does nothing if the file is
     * absent. A failing rm or rmdir is only logged.
     */
    private void removeRootFsBinary() {
        File injectedBinary = new File(rootFsDir, this.getBinaryName());

        if (injectedBinary.exists()) {
            StaticShellBuilder sb = new StaticShellBuilder();
            sb.setRoot(true);
            Logger.info("SDM:BinaryInstaller", "Removing rootfs injected binary:" + injectedBinary.getAbsolutePath());
            // The builder is new, so clearing it has no visible effect; the four commands below
            // are the whole script.
            sb.clearCommands();
            sb.addCommand("mount -o rw,remount / /");
            sb.addCommand("rm " + injectedBinary.getAbsolutePath());
            sb.addCommand("rmdir " + injectedBinary.getParent());
            sb.addCommand("mount -o ro,remount / /");
            StaticShell shell = sb.build();
            try {
                shell.execute();
                if (shell.executor.exitCode == 0) {
                    Logger.info("SDM:BinaryInstaller", "Rootfs injected binary successfully removed.");
                } else {
                    Logger.error("SDM:BinaryInstaller", "Error while trying to remove rootfs injected binary!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same flow as injectIntoRootFs but targets /system/xbin/<name>.sdm and remounts /system
     * instead of /. It returns the path on a checksum match or a zero exit code, otherwise null.
     */
    private String injectIntoSystem() {
        File injectedBinary = new File(systemBinDir, this.getBinaryName() + ".sdm");
        boolean needsCopy = true;

        try {
            if (this.checksum.equals(Checksums.md5File(injectedBinary))) {
                needsCopy = false;
                Logger.info("SDM:BinaryInstaller", "Valid binary already exists at " + injectedBinary.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (needsCopy) {
            Logger.info("SDM:BinaryInstaller", "Binary does not exist or has no valid checksum at:" + injectedBinary.getAbsolutePath());
            List<String> results = new ArrayList<>();
            StaticShellBuilder sb = new StaticShellBuilder();
            sb.setRoot(true);
            sb.setOutputLines(results);
            sb.setErrorLines(results);
            Logger.info("SDM:BinaryInstaller", "Injecting binary...");
            // /system is made writable only for mkdir, dd and chmod, then remounted read-only.
            sb.addCommand("mount -o rw,remount /system /system");
            sb.addCommand("mkdir /system/xbin");
            sb.addCommand("dd if=" + this.internalBinary.getAbsolutePath() + " of=" + injectedBinary.getAbsolutePath());
            sb.addCommand("chmod 755 " + injectedBinary.getAbsolutePath());
            sb.addCommand("mount -o ro,remount /system /system");
            StaticShell shell = sb.build();
            try {
                shell.execute();
                if (shell.executor.exitCode != 0) {
                    Logger.info("SDM:BinaryInstaller", "Whoops, Exitcode was:" + shell.executor.exitCode);
                    for (String out : results) {
                        Logger.debug("SDM:BinaryInstaller", out);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (shell.executor.exitCode != 0) {
                Logger.error("SDM:BinaryInstaller", "Injection failed.");
                return null;
            } else {
                Logger.info("SDM:BinaryInstaller", "Injection successfull.");
                return injectedBinary.getAbsolutePath();
            }
        }
        return injectedBinary.getAbsolutePath();
    }

    /**
     * Removes only the .sdm copy from /system/xbin when it exists, wrapped in a rw/ro remount of
     * /system.
     */
    private void removeSystemBinary() {
        File injectedBinary = new File(systemBinDir, this.getBinaryName() + ".sdm");


        if (injectedBinary.exists()) {
            StaticShellBuilder sb = new StaticShellBuilder();
            sb.setRoot(true);
            Logger.info("SDM:BinaryInstaller", "Removing system injected binary:" + injectedBinary.getAbsolutePath());
            sb.clearCommands();
            sb.addCommand("mount -o rw,remount /system /system");
            sb.addCommand("rm " + injectedBinary.getAbsolutePath());
            sb.addCommand("mount -o ro,remount /system /system");
            StaticShell shell = sb.build();
            try {
                shell.execute();
                if (shell.executor.exitCode == 0) {
                    Logger.info("SDM:BinaryInstaller", "System injected  binary successfully removed.");
                } else {
                    Logger.error("SDM:BinaryInstaller", "Error while trying to remove system injected binary!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always refreshes the private copy first, then walks the stages for the current root state;
     * each stage runs only while type is still UNAVAILABLE. A stage wins only if getVersion
     * returns non-null and testBinary returns true. The winning stage removes any injected copies
     * it does not use.
     */
    public final InstallResult setup() {
        Logger.info("SDM:BinaryInstaller", "Setting up:" + getBinaryName());
        String internalPath = this.prepareInternalBinary();
        String binary = internalPath;
        boolean works;
        String version = null;
        InstallType type = InstallType.UNAVAILABLE;

        // With root every stage tests with root, and up to two injection fallbacks are available.
        if (rootAccess.isRooted()) {

            if (type == InstallType.UNAVAILABLE) {
                // Both the test and the version query run here even if the test already failed;
                // either failing leaves version null and type UNAVAILABLE.
                works = testBinary(binary, InstallType.INTERNAL, true);
                version = getVersion(binary);
                if (!works || version == null) {
                    version = null;
                    Logger.warn("SDM:BinaryInstaller", "STAGE0 failed. Internal binary doesn't work with root");
                } else {
                    Logger.info("SDM:BinaryInstaller", "Internal binary works with root, business as usual :)");
                    type = InstallType.INTERNAL;
                    // The private copy wins, so both injected copies are cleaned up.
                    removeSystemBinary();
                    removeRootFsBinary();
                }
            }

            if (type == InstallType.UNAVAILABLE) {
                // May return null. getVersion(null) returns null in the Busybox subclass, so the
                // null check on binary then fails this stage.
                binary = findCompatibleBinary();
                String sysBinaryV = getVersion(binary);
                if (binary != null && sysBinaryV != null && testBinary(binary, InstallType.SYSTEM, true)) {
                    Logger.info("SDM:BinaryInstaller", "System binary is compatible and works with root, will use it");
                    type = InstallType.SYSTEM;
                    version = sysBinaryV;
                    removeSystemBinary();
                    removeRootFsBinary();
                } else {
                    Logger.warn("SDM:BinaryInstaller", "System binary is not usuable either");
                    // binary is reset to the private path after each failed stage, so a failed
                    // stage never leaves null or a rejected path behind.
                    binary = internalPath;
                }
            }

            if (type == InstallType.UNAVAILABLE) {
                // Only reached when neither the private copy nor an existing binary works. A null
                // return from the injection fails this stage.
                binary = injectIntoRootFs();
                String safBinaryV = getVersion(binary);
                if (binary != null && safBinaryV != null && testBinary(binary, InstallType.INJECTED_ROOTFS, true)) {
                    Logger.info("SDM:BinaryInstaller", "The binary injected into RootFS works! I can live with that...");
                    type = InstallType.INJECTED_ROOTFS;
                    version = safBinaryV;
                    // The /tmp_sdm copy itself is kept, and only the /system copy is removed.
                    removeSystemBinary();
                } else {
                    Logger.warn("SDM:BinaryInstaller", "Injecting the binary into the RootFS didn't work out.");
                    binary = internalPath;
                }
            }


            if (type == InstallType.UNAVAILABLE) {
                // Last resort with root. On success the /tmp_sdm copy is removed and the
                // /system/xbin copy stays.
                binary = injectIntoSystem();
                String safBinaryV = getVersion(binary);
                if (binary != null && safBinaryV != null && testBinary(binary, InstallType.INJECTED_SYSTEM, true)) {
                    Logger.info("SDM:BinaryInstaller", "The binary injected into system works, well it's better than nothing...!");
                    type = InstallType.INJECTED_SYSTEM;
                    version = safBinaryV;
                    removeRootFsBinary();
                } else {
                    Logger.error("SDM:BinaryInstaller", "I'm running out of workarounds here :(, what's going on?");
                    binary = internalPath;
                }
            }


        } else {
            // Stripping down for non-root devices

            if (type == InstallType.UNAVAILABLE) {
                // Without root only the private copy and an existing compatible binary are tried,
                // and nothing is injected or removed.
                works = testBinary(binary, InstallType.INTERNAL, false);
                version = getVersion(binary);
                if (!works || version == null) {
                    version = null;
                    Logger.warn("SDM:BinaryInstaller", "STAGE0 failed. Internal binary doesn't work, even without root, ?!?");
                } else {
                    Logger.info("SDM:BinaryInstaller", "Internal binary works without root, just what we expected :)");
                    type = InstallType.INTERNAL;
                }
            }

            if (type == InstallType.UNAVAILABLE) {
                binary = findCompatibleBinary();
                String sysBinaryV = getVersion(binary);
                if (binary != null && sysBinaryV != null && testBinary(binary, InstallType.SYSTEM, false)) {
                    Logger.info("SDM:BinaryInstaller", "System binary is compatible and works without root, oh well...");
                    type = InstallType.SYSTEM;
                    version = sysBinaryV;
                } else {
                    Logger.warn("SDM:BinaryInstaller", "System binary is not usuable without root");
                    binary = internalPath;
                }
            }
        }

        final InstallResult result;
        // When every stage failed, path and version are reported as null rather than the private
        // path; the architecture is always filled in.
        if (type == InstallType.UNAVAILABLE) {
            Logger.error("SDM:BinaryInstaller", "Looks like we are out of luck, can't setup " + getBinaryName() + ", this means SD Maid won't run correctly :( !");
            result = new InstallResult(type, null, null, detectArchitecture());
        } else {
            result = new InstallResult(type, binary, version, detectArchitecture());
        }
        return result;
    }

}
