/*
 * Supplies the sqlite3-specific pieces that the BinaryInstaller base class asks for: the binary
 * name, the bundled asset and its expected checksum for a CPU architecture, a system copy to reuse
 * if it responds, a run test and a version lookup. Asset and checksum choice both branch first on
 * architecture (MIPS, X86, else ARM) and then on ArtChecker.isArt(), picking the PIE build when it
 * returns true. The two methods stay paired only while those branches match. Every probe runs the
 * binary with --version and then -version through a StaticShell, and judges it by the captured
 * output or the exit code.
 */
package eu.lorvebex.sdm.tools.binary;

import android.content.Context;

import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.root.RootInfo;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SqliteInstaller extends BinaryInstaller {
    /**
     * Expected checksums, one per asset name returned by getAssetName. They are upper-cased once
     * at class load, so every value getChecksum returns is upper-case. Each asset name and its
     * hash must change together.
     */
    private static final String ARMEABI_PIE_HASH = "215073b59cf0f4f5714b7cac7ef2b091".toUpperCase(Locale.US);
    private static final String ARMEABI_HASH = "703ac2998f0fc5fe04697feea10e4e9f".toUpperCase(Locale.US);
    private static final String X86_PIE_HASH = "1de54c62e507841043371db17b0be328".toUpperCase(Locale.US);
    private static final String X86_HASH = "861a1ce3abc07e6c3a6bbbdd4b125036".toUpperCase(Locale.US);
    private static final String MIPS_PIE_HASH = "94c173f237cb337d6db64208f807df38".toUpperCase(Locale.US);
    private static final String MIPS_HASH = "3adf85b214c3444651d46ffbe9d76227".toUpperCase(Locale.US);

    public SqliteInstaller(final Context context, final RootInfo rootInfo) {
        super(context, rootInfo);
    }

    @Override
    protected String getBinaryName() {
        return "sqlite3";
    }

    @Override
    protected String getAssetName(final Architecture arch) {
        // Any architecture other than MIPS and X86 falls through to the ARM asset; e.g. X86 when
        // isArt() is true gives sqlite3_x86_pie.
        if (arch == Architecture.MIPS) {
            return ArtChecker.isArt() ? "sqlite3_mips_pie" : "sqlite3_mips";
        } else if (arch == Architecture.X86) {
            return ArtChecker.isArt() ? "sqlite3_x86_pie" : "sqlite3_x86";
        }
        return ArtChecker.isArt() ? "sqlite3_armeabi_pie" : "sqlite3_armeabi";
    }

    @Override
    protected String getChecksum(final Architecture arch) {
        // Must mirror getAssetName branch for branch; e.g. MIPS when isArt() is false yields
        // MIPS_HASH, which belongs to the sqlite3_mips asset.
        if (arch == Architecture.MIPS) {
            return ArtChecker.isArt() ? MIPS_PIE_HASH : MIPS_HASH;
        } else if (arch == Architecture.X86) {
            return ArtChecker.isArt() ? X86_PIE_HASH : X86_HASH;
        }
        return ArtChecker.isArt() ? ARMEABI_PIE_HASH : ARMEABI_HASH;
    }

    @Override
    protected String findCompatibleBinary() {
        // Only this one fixed system location is probed; when it gives no output the method
        // returns null.
        String testPath = "/system/xbin/sqlite3";
        Logger.info("SDM:SqliteInstaller", "Testing sqlite compatibility of '" + testPath + "'");
        StaticShellBuilder shellBuilder = new StaticShellBuilder();
        shellBuilder.setRoot(false);
        // Both flag spellings are sent so that either form of the version option can produce
        // output; lines from both commands land in the same list.
        shellBuilder.addCommand(testPath + " --version");
        shellBuilder.addCommand(testPath + " -version");

        final List<String> outputLines = new ArrayList<String>();
        shellBuilder.setOutputLines(outputLines);
        // Error output is only logged as warnings through the listener and does not count toward
        // the compatibility check below.
        shellBuilder.setErrorListener(new SqliteOutputListener(SqliteInstaller.this));

        StaticShell shell = shellBuilder.build();
        // An IOException is only printed; whatever outputLines holds afterwards still decides the
        // result.
        try {
            shell.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any standard output line at all counts as compatible; its content is not inspected.
        if (!outputLines.isEmpty()) {
            Logger.info("SDM:SqliteInstaller", "'" + testPath + "' is a compatible sqlite binary");
            return testPath;
        } else {
            Logger.warn("SDM:SqliteInstaller", "'" + testPath + "' is NOT a compatible sqlite binary");
            return null;
        }
    }

    @Override
    public boolean testBinary(final String binaryPath, final InstallType type, final boolean testWithRoot) {
        Logger.info("SDM:SqliteInstaller", "Testing " + binaryPath + " [Type:" + type.name() + "] testWithRoot:" + testWithRoot);

        ArrayList<String> debugLines = new ArrayList<String>();

        StaticShellBuilder shellBuilder = new StaticShellBuilder();
        shellBuilder.setRoot(testWithRoot);
        shellBuilder.setOutputLines(debugLines);
        // Standard and error output share one list, but the result below depends on the exit code
        // alone.
        shellBuilder.setErrorLines(debugLines);
        shellBuilder.addCommand(binaryPath + " --version");
        shellBuilder.addCommand(binaryPath + " -version");
        StaticShell shell = shellBuilder.build();
        try {
            shell.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Read even when execute threw an IOException.
        final int exitCode = shell.executor.exitCode;

        // Zero is the only exit code that returns true; any other code returns false.
        boolean ok = exitCode == 0;
        if (ok) {
            Logger.info("SDM:SqliteInstaller", "'" + binaryPath + "' works with root");
            return true;
        }

        Logger.warn("SDM:SqliteInstaller", "'" + binaryPath + "' doesn't work with root");
        return false;
    }

    @Override
    protected String getVersion(final String binaryPath) {
        String versionName = null;
        Logger.info("SDM:SqliteInstaller", "Loading sqlite version of '" + binaryPath + "'");
        // A null path skips the shell entirely, and the method returns null.
        if (binaryPath != null) {
            StaticShellBuilder shellBuilder = new StaticShellBuilder();
            shellBuilder.setRoot(false);
            shellBuilder.addCommand(binaryPath + " --version");
            shellBuilder.addCommand(binaryPath + " -version");

            final List<String> outputLines = new ArrayList<String>();
            shellBuilder.setOutputLines(outputLines);

            StaticShell shell = shellBuilder.build();
            try {
                shell.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!outputLines.isEmpty()) {
                // The first standard output line is taken as the version text, so output from the
                // --version command, if any, comes before output from -version.
                versionName = outputLines.get(0);
                Logger.info("SDM:SqliteInstaller", "Version loaded successfully");
            } else {
                Logger.warn("SDM:SqliteInstaller", "Could not load version");
            }
        }
        return versionName;
    }
}
