/*
 * LineListener that writes each shell stderr line to the warning log under the busybox installer
 * tag.
 */
package eu.lorvebex.sdm.tools.binary;

import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.shell.LineListener;

final class ErrorOutputListener implements LineListener {
    final BusyboxInstaller owner;

    ErrorOutputListener(BusyboxInstaller owner) {
        this.owner = owner;
    }

    @Override
    public final void onLine(String output) {
        Logger.warn("SDM:BusyboxInstaller", output);
    }
}
