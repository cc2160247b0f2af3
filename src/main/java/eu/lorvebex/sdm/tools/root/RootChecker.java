/*
 * Probes the device for root access, the SELinux mode and the kind of su binary, and packs the
 * results into a RootInfo. checkRoot runs id through a root shell and reads the exit code. Exit 0
 * with a uid=0 line means rooted, 1 means denied, and 127 starts a second attempt that writes a
 * test file under /cache. checkRoot then calls checkSelinux and checkSuBinary, and picks the
 * su-based command wrapper only when the binary reports SuperSU. Each probe runs its commands
 * through StaticShell with its own timeout.
 */
package eu.lorvebex.sdm.tools.root;

import android.os.Build;

import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RootChecker {
    private static final Pattern idLinePattern;
    private static final Pattern superSuPattern;

    static {
        // Matches a whole line of digits and dots followed by :SUPERSU, for example 2.46:SUPERSU;
        // group 1 is the numeric part and group 2 is SUPERSU.
        superSuPattern = Pattern.compile("^([0-9\\.]*):(SUPERSU)$");
        // Matches a whole line of one or two digits, one whitespace character and a run of
        // non-space characters, for example 16 abc.
        idLinePattern = Pattern.compile("^([0-9]{1,2})\\s([\\S]+)$");
    }

    public static RootInfo checkRoot() {
        Logger.info("SDM:RootCheck", "Starting root check...");
        RootState state = null;
        List<String> list = new ArrayList<String>();
        // The echo marker before id shows whether the root shell ran at all; the output lines are
        // collected into list and scanned after execute.
        StaticShellBuilder builder = new StaticShellBuilder().setRoot(true).setKillAsRoot(true).setOutputLines(list).addCommand("echo -SDMEOF-").addCommand("id").setTimeout(20000L);
        StaticShell shell = builder.build();
        try {
            shell.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (shell.executor.exitCode == 0) {
            boolean seenEcho = false;
            for (String line : list)
                if (line.contains("uid=0")) {
                    Logger.info("SDM:RootCheck", "Root try successfull, we got ROOT :D!");
                    state = RootState.ROOTED;
                } else if (line.contains("-SDMEOF-")) seenEcho = true;
            // Only logs; state stays null here and becomes UNAVAILABLE further down.
            if (seenEcho && state != RootState.ROOTED) Logger.info("SDM:RootCheck", "Seen echo, but no root :[ ?");
        } else if (shell.executor.exitCode == 127) {
            // su could not be run, try writing to /cache with the same builder
            Logger.info("SDM:RootCheck", "IOException, System has no su binary?");
            // The builder keeps its root, kill and output-list settings, so the retry writes into
            // the same cleared list.
            list.clear();
            builder.clearCommands();
            builder.addCommand("echo -SDMEOF-");
            builder.addCommand("echo test > /cache/rootvalidator.tmp");
            builder.setTimeout(20000L);
            shell = builder.build();
            try {
                shell.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The retry counts as rooted on exit code 0 alone, without looking at the output.
            if (shell.executor.exitCode == 0) state = RootState.ROOTED;
            else {
                for (String line : list) if (line.contains("-SDMEOF-")) Logger.info("SDM:RootCheck", "Root test ran but with issues, :(");
            }
        } else if (shell.executor.exitCode == 1) {
            Logger.info("SDM:RootCheck", "Couldnt't get ROOT, did you press deny?");
            state = RootState.DENIED;
        }
        // Every path that set no state ends as UNAVAILABLE: a failed retry, other exit codes, or
        // exit 0 without a uid=0 line.
        if (state == null) state = RootState.UNAVAILABLE;
        SelinuxState selinux = RootChecker.checkSelinux();
        SuBinaryInfo suinfo = RootChecker.checkSuBinary();
        CommandWrapper wrapper;
        // Only a SuperSU binary gets the su --context wrapper; SUPERUSER and UNKNOWN keep the
        // command as it is.
        if (suinfo.type == SuBinaryType.SUPERSU) wrapper = new SuCommandWrapper();
        else wrapper = new PlainCommandWrapper();
        return new RootInfo(state, suinfo, selinux, wrapper);
    }

    private static synchronized SelinuxState checkSelinux() {
        SelinuxState state = null;
        // Below API 17 no probe runs, and the state falls through to DISABLED further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (new File("/sys/fs/selinux/enforce").exists()) {
                try {
                    FileInputStream in = new FileInputStream("/sys/fs/selinux/enforce");
                    try {
                        // Only the first byte is read. '1' means enforcing; any other byte leaves
                        // state null, so getenforce is tried next.
                        if (in.read() == '1') state = SelinuxState.ENFORCING;
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
            if (state == null) {
                List<String> linelist = new ArrayList<String>();
                // Runs getenforce without root and with a 3 second timeout; the first output line
                // naming a mode decides the state.
                StaticShellBuilder builder = new StaticShellBuilder().setRoot(false).setKillAsRoot(true).setOutputLines(linelist).addCommand("getenforce").setTimeout(3000L);
                StaticShell shell = builder.build();
                try {
                    shell.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (shell.executor.exitCode == 0)
                for (String line : linelist) {
                    if (line.contains("Disabled")) {
                        state = SelinuxState.DISABLED;
                        break;
                    }
                    if (line.contains("Permissive")) {
                        state = SelinuxState.PERMISSIVE;
                        break;
                    }
                    if (line.contains("Enforcing")) {
                        state = SelinuxState.ENFORCING;
                        break;
                    }
                }
            }
            // When neither source gave an answer, API 19 and above assume ENFORCING and older
            // versions assume PERMISSIVE.
            if (state == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) state = SelinuxState.ENFORCING;
                else state = SelinuxState.PERMISSIVE;
            }
        } else state = null;
        if (state == null) state = SelinuxState.DISABLED;
        Logger.info("SDM:RootCheck", "SELinuxState:" + state.name());
        return state;
    }

    private static SuBinaryInfo checkSuBinary() {
        SuBinaryType type = SuBinaryType.UNKNOWN;
        String path = null;
        String version = null;
        List<String> list = new ArrayList<String>();
        // Runs su --version without root and scans its output lines after execute.
        StaticShellBuilder builder = new StaticShellBuilder().setRoot(false).setKillAsRoot(true).setOutputLines(list).addCommand("su --version").setTimeout(5000L);
        StaticShell shell = builder.build();
        try {
            shell.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (shell.executor.exitCode == 0)
        for (String line : list) {
            Matcher superSuMatcher = RootChecker.superSuPattern.matcher(line);
            // The SuperSU form is tried first on each line, and the first line matching either
            // pattern ends the scan.
            if (superSuMatcher.matches()) {
                type = SuBinaryType.SUPERSU;
                // Group 1 goes into path and group 2 into version, so for 2.46:SUPERSU path is
                // 2.46 and version is SUPERSU.
                path = superSuMatcher.group(1);
                version = superSuMatcher.group(2);
                break;
            }
            Matcher idLineMatcher = RootChecker.idLinePattern.matcher(line);
            if (idLineMatcher.matches()) {
                type = SuBinaryType.SUPERUSER;
                path = idLineMatcher.group(1);
                version = idLineMatcher.group(2);
                break;
            }
        }
        // If the command fails or no line matches, type stays UNKNOWN and path and version stay
        // null.
        Logger.info("SDM:RootCheck", "Su binary type:" + type.name());
        return new SuBinaryInfo(type, path, version);
    }
}
