/*
 * Scan-completion callback that only logs the scanned path and the URI it was given. The enforcer
 * it holds is not read here.
 */
package eu.lorvebex.sdm.explorer;

import android.media.MediaScannerConnection;
import android.net.Uri;

import eu.lorvebex.sdm.tools.Logger;

final class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    final MediaScanEnforcer enforcer;

    MediaScanCompletedListener(MediaScanEnforcer enforcer) {

        this.enforcer = enforcer;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Logger.verbose("SDM:MediaScanEnforcer", "Scanned:" + path + " to " + uri);
    }
}
