/*
 * Logs each line it receives from a shell as a warning under the SqliteInstaller tag, and keeps a
 * reference to the installer that created it.
 */
package eu.lorvebex.sdm.tools.binary;

import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.shell.LineListener;

final class SqliteOutputListener implements LineListener {
    final SqliteInstaller installer;

    SqliteOutputListener(SqliteInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void onLine(String line) {
        Logger.warn("SDM:SqliteInstaller", line);
    }
}
