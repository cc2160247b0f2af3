package eu.lorvebex.sdm.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.root.OperationCallback;
import eu.lorvebex.sdm.tools.shell.root.RootShellBuilder;
import eu.lorvebex.sdm.tools.shell.root.Shell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The static and the persistent shell on this machine's sh (busybox applets on PATH, no su),
 * ShellUtils.escape and Checksums.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void staticShellReturnsOutputErrorsAndExitCode() throws Exception {
        List<String> out = new ArrayList<>();
        List<String> err = new ArrayList<>();
        List<String> heard = new ArrayList<>();
        // NAME is set in the environment the commands run in.
        StaticShell shell = new StaticShellBuilder().addEnvironment("NAME", "sdm")
                .addCommand("echo one $NAME").addCommand("echo two >&2").addCommand("echo three").addCommand("exit 3")
                .setOutputLines(out).setErrorLines(err).setOutputListener(heard::add).build();
        shell.execute();
        // The code of the final "exit 3".
        assertEquals(3, shell.executor.exitCode);
        assertEquals(Arrays.asList("one sdm", "three"), out);
        assertEquals(Arrays.asList("two"), err);
        // The listener hears the stdout lines only, in order; the stderr line never reaches it.
        assertEquals(out, heard);
        assertFalse(shell.isRunning());
    }

    @Test
    public void staticShellThatCannotStartThrows() {
        // No su here: the root shell can't be started, which the root check reads as exit code 127.
        StaticShell shell = new StaticShellBuilder().setRoot(true).addCommand("id").build();
        try {
            shell.execute();
            fail();
        } catch (IOException expected) {
            assertEquals(127, shell.executor.exitCode);
        }
    }

    @Test
    public void escapedWordsReachCommandsUnchanged() throws Exception {
        // A quote, double quotes, $, backticks, a backslash, ; and * would each be expanded or
        // split by sh if the name were not escaped.
        String name = "it's a \"$HOME\" `id` \\ file;*";
        File file = new File(temp.getRoot(), name);
        List<String> out = new ArrayList<>();
        StaticShell shell = new StaticShellBuilder().setOutputLines(out)
                .addCommand("echo x > " + ShellUtils.escape(file.getAbsolutePath()))
                .addCommand("printf '%s\\n' " + ShellUtils.escape(name)).build();
        shell.execute();
        assertEquals(Arrays.asList(name), out);
        assertTrue(file.isFile());
        // Exactly one entry: nothing in the name created a second file.
        assertEquals(1, temp.getRoot().list().length);
    }

    @Test
    public void persistentShellRunsCommandsInTurn() throws Exception {
        Shell shell = new RootShellBuilder().addEnvironment("GREETING", "hello").addBinary("shout", "echo").setPersistent(true).build();
        Results results = new Results();
        shell.open();
        // The exit code reported is that of the last command, "false", which gives 1. The cd is
        // still in effect for the next command's pwd, so the commands share one shell.
        shell.addCommand(new String[]{"cd " + ShellUtils.escape(temp.getRoot().getAbsolutePath()), "echo $GREETING; shout world", "false"}, 1, results);
        // Output without a trailing newline still arrives as a line.
        shell.addCommand(new String[]{"pwd", "printf no-newline"}, 2, results);
        // The shell dies in this command; being persistent, it starts anew for the next one.
        shell.addCommand(new String[]{"echo last words", "exit 4"}, 3, results);
        // The restarted shell keeps the builder's environment.
        shell.addCommand(new String[]{"echo $GREETING again"}, 4, results);
        shell.waitForIdle();
        assertEquals(Arrays.asList(
                "1 [hello, world]",
                "0 [" + temp.getRoot().getAbsolutePath() + ", no-newline]",
                Shell.SHELL_DIED + " [last words]",
                "0 [hello again]"), results.lines);
        assertTrue(shell.isRunning());
        shell.close();
        assertFalse(shell.isRunning());
        // After close, a command is answered at once with SHELL_DIED and no output.
        shell.addCommand(new String[]{"echo closed"}, 5, results);
        assertEquals(Shell.SHELL_DIED + " []", results.lines.get(4));
    }

    @Test
    public void shellThatDiesOrIsKilledReportsShellDied() throws Exception {
        Shell shell = new RootShellBuilder().build();
        Results results = new Results();
        shell.open();
        shell.addCommand(new String[]{"exit"}, 1, results);
        // Not persistent, so the shell is not started again and this command also gets SHELL_DIED.
        shell.addCommand(new String[]{"echo not persistent"}, 2, results);
        shell.waitForIdle();
        assertEquals(Arrays.asList(Shell.SHELL_DIED + " []", Shell.SHELL_DIED + " []"), results.lines);

        Shell killed = new RootShellBuilder().build();
        killed.open();
        // The sleep keeps a command running when the kill lands.
        killed.addCommand(new String[]{"sleep 1"}, 3, new Results());
        killed.kill();
        killed.waitForIdle();
        assertFalse(killed.isRunning());
        killed.addCommand(new String[]{"echo after kill"}, 4, results);
        assertEquals(Shell.SHELL_DIED + " []", results.lines.get(2));

        try {
            new RootShellBuilder().setRoot(true).build().open();
            fail();
        } catch (IOException expected) {
            // No su on this machine.
        }
    }

    @Test
    public void md5FileMatchesBusybox() throws Exception {
        File empty = temp.newFile("empty");
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", Checksums.md5File(empty));
        // Larger than the read buffer, so several reads go into one digest.
        File big = temp.newFile("big");
        byte[] bytes = new byte[20000];
        // Varied bytes, so a digest of only part of the file would differ.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        Files.write(big.toPath(), bytes);
        List<String> out = new ArrayList<>();
        new StaticShellBuilder().setOutputLines(out).addCommand("md5sum " + ShellUtils.escape(big.getAbsolutePath()) + " | cut -d' ' -f1").build().execute();
        // md5sum prints lowercase hex; md5File returns uppercase.
        assertEquals(out.get(0).toUpperCase(), Checksums.md5File(big));
        try {
            Checksums.md5File(new File(temp.getRoot(), "missing"));
            fail();
        } catch (FileNotFoundException expected) {
            // The installers take this as "copy again".
        }
    }

    /**
     * Records each result as "exitCode [output lines]".
     */
    static class Results implements OperationCallback {
        final List<String> lines = new ArrayList<>();

        @Override
        public void onResult(int exitCode, List<String> output) {
            lines.add(exitCode + " " + output);
        }
    }
}
