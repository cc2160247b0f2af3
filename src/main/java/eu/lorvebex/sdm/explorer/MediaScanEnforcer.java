/*
 * File visitor that asks the media scanner to index each readable regular file by broadcasting a
 * scan intent with the file's URI. Directories and unreadable files are skipped.
 */
package eu.lorvebex.sdm.explorer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import eu.lorvebex.sdm.tools.FileVisitor;
import eu.lorvebex.sdm.tools.Logger;

import java.io.File;

public final class MediaScanEnforcer implements FileVisitor {


    Context context;

    public MediaScanEnforcer(Context context) {
        this.context = context;
    }

    @Override
    public final void visit(File file) {
        if (file.isFile() && file.canRead()) {
            Logger.verbose("SDM:MediaScanEnforcer", "Forcing scan on " + file.getAbsolutePath());
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            context.sendBroadcast(scan);

        }
    }
}
