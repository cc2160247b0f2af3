/*
 * Reboots the device through a shell, using root when the context reports it. It first runs a
 * plain reboot. If that shell ends with exit code 127, the same builder is cleared and reused to
 * run busybox reboot -f with the BUSYBOX variable set.
 */
package eu.lorvebex.sdm.appcontrol;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.IOException;

final class RebootRunnable implements Runnable {
    final RebootClick click;

    RebootRunnable(RebootClick click) {
        this.click = click;
    }

    @Override
    public final void run() {
        SDMContext context = this.click.task.fragment.sdmContext;
        StaticShellBuilder builder = new StaticShellBuilder();
        builder.setRoot(context.isRooted());
        builder.addCommand("reboot");
        StaticShell shell = builder.build();
        try {
            shell.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Exit code 127: command not found, retry through busybox
        if (shell.executor.exitCode == 127) {
            // Removing the first command makes the rebuilt shell run only the busybox reboot.
            builder.clearCommands();
            builder.addEnvironment("BUSYBOX", context.getBusyboxPath());
            builder.addCommand("$BUSYBOX reboot -f");
            shell = builder.build();
            try {
                shell.execute();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
