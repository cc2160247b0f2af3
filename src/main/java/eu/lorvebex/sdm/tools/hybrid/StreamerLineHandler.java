/*
 * Parses the output lines of one streamer task into HybridFiles and passes them to the task's
 * callback in a single call. Lines matching neither pattern are skipped. The callback runs even
 * when no line parsed, so the waiting search is still released.
 */
package eu.lorvebex.sdm.tools.hybrid;

import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.shell.root.OperationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The line listener for the streamer
 */
final class StreamerLineHandler implements OperationCallback {
    final ReaderStreamer streamer;
    final StreamerTask task;

    StreamerLineHandler(ReaderStreamer streamer, StreamerTask task) {
        this.streamer = streamer;
        this.task = task;
    }

    @Override
    public final void onResult(int id, List<String> lines) {
        List<HybridFile> files = new ArrayList<HybridFile>();
        for (String line : lines) {
            Logger.verbose("SDM:Hybrid:ReaderStreamer", line);
            HybridFile file = HybridSearcher.parseFile(line);
            if (file == null) {
                file = HybridSearcher.parseFileExtended(line);
            }
            if (file != null) {
                files.add(file);
            }
        }
        task.callback.onFiles(files);
    }
}
