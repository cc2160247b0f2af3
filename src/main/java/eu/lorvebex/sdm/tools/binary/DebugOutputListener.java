/*
 * LineListener that writes each shell stdout line to the debug log under the busybox installer
 * tag.
 */
package eu.lorvebex.sdm.tools.binary;

import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.shell.LineListener;

final class DebugOutputListener implements LineListener {
    final BusyboxInstaller owner;

    DebugOutputListener(BusyboxInstaller owner) {
        this.owner = owner;
    }

    @Override
    public final void onLine(String output) {
        Logger.debug("SDM:BusyboxInstaller", output);
    }
}
