/*
 * Plugs busybox into the BinaryInstaller flow, supplying per-architecture asset names and
 * checksums. The version is the first output line of running the binary with no arguments.
 * Usability is a find | xargs stat pipeline run through the candidate: on the data directory with
 * root, or on the app's files directory without root. An already-present "busybox" is accepted
 * only if its applet help texts contain a set of expected phrases.
 */
package eu.lorvebex.sdm.tools.binary;

import android.content.Context;
import android.os.Environment;

import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.root.RootInfo;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class BusyboxInstaller extends BinaryInstaller {
    /**
     * Upper-cased once with Locale.US; they are compared against Checksums.md5File output with
     * String.equals.
     */
    private static final String X86_CHECKSUM = "9f0e40211b72d85b1dfbb2a0beae9235".toUpperCase(Locale.US);
    private static final String ARM_CHECKSUM = "e39175ac9fcc558b15fc726924f90c7c".toUpperCase(Locale.US);
    private static final String MIPS_CHECKSUM = "07cbb78a79172f08358af1ca6a1f234c".toUpperCase(Locale.US);

    public BusyboxInstaller(Context context, RootInfo rootInfo) {
        super(context, rootInfo);
    }

    @Override
    protected String getChecksum(Architecture architecture) {
        // MIPS and X86 get their own checksum and every other value gets the ARM one, matching the
        // asset choice in getAssetName.
        return architecture == Architecture.MIPS ? MIPS_CHECKSUM : architecture == Architecture.X86 ? X86_CHECKSUM : ARM_CHECKSUM;
    }

    @Override
    protected String getVersion(String binary) {
        Logger.info("SDM:BusyboxInstaller", "Loading busybox version of '" + binary + "'");
        String version = null;
        if (binary != null) {
            try {
                StaticShellBuilder sb = new StaticShellBuilder();
                // The path runs as the entire command line with no arguments; only stdout is
                // collected.
                sb.addCommand(binary);
                List<String> result = new ArrayList<>();
                sb.setOutputLines(result);
                StaticShell shell = sb.build();
                shell.execute();
                Logger.debug("SDM:BusyboxInstaller", "BB Version, Exitcode:" + shell.executor.exitCode);
                if (result.size() > 0) {
                    version = result.get(0);
                } else {
                    Logger.error("SDM:BusyboxInstaller", "Busybox printed no output?");
                    version = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SDM:BusyboxInstaller", "Error while getting busybox version");
            }
            if (version != null) {
                // Keep only the first 22 characters of the version line
                if (version.length() > 21) {
                    version = (String) version.subSequence(0, 22);
                }

            } else {
                Logger.error("SDM:BusyboxInstaller", "BB Version was NULL?");
                version = null;
            }
            Logger.info("SDM:BusyboxInstaller", "BusyBox Version:" + version);
        }
        return version;
    }

    @Override
    public boolean testBinary(String binary, InstallType type, boolean testWithRoot) {
        Logger.info("SDM:BusyboxInstaller", "Testing " + binary + " [Type:" + type.name() + "] testWithRoot:" + testWithRoot);


        boolean success;

        if (testWithRoot) {
            success = worksWithRoot(binary);
        } else {
            success = worksWithoutRoot(binary);
        }

        if (success) {
            Logger.info("SDM:BusyboxInstaller", "Works (withRoot:" + testWithRoot + "):'" + binary + "'");
        } else {
            Logger.warn("SDM:BusyboxInstaller", "Doesn't work (withRoot:" + testWithRoot + "):'" + binary + "'");
        }
        return success;
    }

    /**
     * Passes when the root shell exits with 0. On another exit code it still passes if any output
     * or error line contains ":" followed by the data directory path, which suggests the stat
     * record was printed despite a bad exit status.
     */
    private static boolean worksWithRoot(String binary) {
        boolean success = true;
        List<String> results = new ArrayList<>();
        StaticShellBuilder sb = new StaticShellBuilder();
        sb.setRoot(true);
        sb.setOutputLines(results);
        sb.setErrorLines(results);
        // The path goes through the BUSYBOX environment variable, so the command refers to
        // $BUSYBOX instead of splicing the path in.
        sb.addEnvironment("BUSYBOX", binary);

        // -maxdepth 0 makes find emit just the directory itself, NUL-terminated. xargs -0 hands it
        // to stat, so find, xargs and stat are all exercised through the candidate.
        sb.addCommand("$BUSYBOX find " + ShellUtils.escape(Environment.getDataDirectory().getAbsolutePath()) + " -maxdepth 0  -print0 | $BUSYBOX xargs -0 $BUSYBOX stat -c \"%a:%F:%d:%i:%u:%g:%s:%Z:%N\"");
        StaticShell shell = sb.build();

        try {
            shell.execute();
            if (shell.executor.exitCode != 0) {
                Logger.info("SDM:BusyboxInstaller", "Whoops, Exitcode was:" + shell.executor.exitCode);
                for (String out : results) {
                    Logger.debug("SDM:BusyboxInstaller", out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (shell.executor.exitCode != 0) {
            success = false;
            for (String s : results) {
                // continue does not stop the loop, so later lines are still scanned. A line with
                // "No child processes" is only logged and does not change the result.
                if (s.contains(":" + Environment.getDataDirectory().getAbsolutePath())) {
                    Logger.warn("SDM:BusyboxInstaller", "Error on exitcode, but '" + binary + "' works with root");
                    success = true;
                    continue;
                } else if (s.contains("No child processes")) {
                    Logger.warn("SDM:BusyboxInstaller", "Kernel has ECHILD issue");
                }
            }
        }
        return success;
    }


    /**
     * Runs the same pipeline without root on the app's files directory, streaming lines to the
     * debug and warning listeners. It passes only on a zero exit code.
     */
    private boolean worksWithoutRoot(String binary) {
        boolean success = false;
        StaticShellBuilder sb = new StaticShellBuilder();
        sb.setRoot(false);
        sb.setOutputListener(new DebugOutputListener(this));
        sb.setErrorListener(new ErrorOutputListener(this));
        sb.addEnvironment("BUSYBOX", binary);

        sb.addCommand("$BUSYBOX find " + ShellUtils.escape(this.context.getFilesDir().getAbsolutePath()) + " -maxdepth 0  -print0 | $BUSYBOX xargs -0 $BUSYBOX stat -c \"%a:%F:%d:%i:%u:%g:%s:%Z:%N\"");
        StaticShell shell = sb.build();

        try {
            shell.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (shell.executor.exitCode == 0) {
            success = true;
        }
        return success;
    }

    @Override
    protected String findCompatibleBinary() {
        String binary = "busybox";
        Logger.info("SDM:BusyboxInstaller", "Testing busybox compatibility of '" + binary + "'");
        StaticShellBuilder sb = new StaticShellBuilder();
        sb.setRoot(false);
        // stat
        sb.addCommand(binary + " stat --help");
        // The bare call produces the general busybox output, scanned below like every other line.
        sb.addCommand(binary + " ");
        // Find
        sb.addCommand(binary + " find --help");
        //xargs
        sb.addCommand(binary + " xargs --help");
        // chmod
        sb.addCommand(binary + " chmod --help");
        // df
        sb.addCommand(binary + " df --help");
        // ls
        sb.addCommand(binary + " ls --help");
        // grep
        sb.addCommand(binary + " grep --help");
        // awk
        sb.addCommand(binary + " awk --help");

        List<String> result = new ArrayList<>();

        sb.setOutputLines(result);
        sb.setErrorLines(result);

        StaticShell shell = sb.build();
        try {
            shell.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean printf = false;
        boolean test = false;
        boolean stat = false;
        boolean xargs = false;
        boolean chmod = false;
        boolean df = false;
        boolean ls = false;
        boolean awk = false;
        // Because of the else-if chain, each line can set at most one flag, checked in this order.
        // A line matching two markers only sets the earlier one.
        for (String s : result) {
            if (s.contains("-c fmt") && s.contains("Use the specified format")) {
                printf = true;
            } else if (s.contains("test,")) {
                test = true;
            } else if (s.contains("-print0") && s.contains("Print file name, NUL terminated") && !stat) {
                stat = true;
            } else if (s.contains("-0") && s.contains("Input is separated by NUL characters") && !xargs) {
                xargs = true;
            } else if (s.contains("POSIX output format")) {
                chmod = true;
            } else if (s.contains("Long listing format")) {
                df = true;
            } else if (s.contains("-l") && s.contains("Show only names of files that match")) {
                ls = true;
            } else if (s.contains("Usage: awk")) {
                awk = true;
            }


        }

        boolean success = false;
        // All eight markers must have been seen somewhere in the combined output; missing any one
        // rejects the binary.
        if (printf && test && stat && xargs && chmod && df && ls && awk) {
            Logger.info("SDM:BusyboxInstaller", "'" + binary + "' is a compatible busybox binary");
            success = true;
        } else {
            Logger.warn("SDM:BusyboxInstaller", "'" + binary + "' is NOT a compatible busybox binary");
        }
        // Returns the plain command name, not an absolute path, so later tests run whatever the
        // shell resolves "busybox" to.
        return success ? binary : null;
    }

    @Override
    protected String getAssetName(Architecture architecture) {
        // The non-MIPS, non-X86 fallback is the ARM asset, consistent with detectArchitecture's
        // default.
        return architecture == Architecture.MIPS ? "busybox_mips" : architecture == Architecture.X86 ? "busybox_x86" : "busybox_armeabi";
    }

    @Override
    protected String getBinaryName() {
        return "busybox";
    }
}
