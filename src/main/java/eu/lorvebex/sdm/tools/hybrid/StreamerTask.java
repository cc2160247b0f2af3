/*
 * Holds one streamer request: the files to search, the find depth and the callback; link following
 * is always off.
 */
package eu.lorvebex.sdm.tools.hybrid;

import java.io.File;
import java.util.List;

/**
 * The data for a streamer task.
 */
final class StreamerTask {
    final List<File> files;
    final int depth;
    final boolean follow;
    final FilesCallback callback;

    public StreamerTask(List<File> files, int depth, FilesCallback callback) {
        this.files = files;
        this.depth = depth;
        this.follow = false;
        this.callback = callback;
    }
}
