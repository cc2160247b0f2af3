/*
 * Collects the files of one finished streamer task into the list that a waiting
 * ReaderStreamer.search returns. It then decrements the streamer's pending count under
 * callbackLock and wakes the waiter when the count reaches zero. The files are added before the
 * decrement, so search sees them once it wakes.
 */
package eu.lorvebex.sdm.tools.hybrid;

import eu.lorvebex.sdm.tools.Logger;

import java.util.List;

/**
 * The callback for the runTask method.
 */
final class RunTaskCallback implements FilesCallback {
    final ReaderStreamer streamer;
    final List collected;

    RunTaskCallback(ReaderStreamer streamer, List collected) {
        this.streamer = streamer;
        this.collected = collected;
    }

    @Override
    public final void onFiles(List files) {
        collected.addAll(files);
        Logger.verbose("SDM:Hybrid:ReaderStreamer", "onStreamerTaskFinished()");
        synchronized (streamer.callbackLock) {
            streamer.pendingCallbacks--;
            Logger.verbose("SDM:Hybrid:ReaderStreamer", "Callbacks is now " + streamer.pendingCallbacks);
            if (streamer.pendingCallbacks == 0) {
                streamer.callbackLock.notifyAll();
                Logger.verbose("SDM:Hybrid:ReaderStreamer", "Notified runTask waiters");
            }
        }
    }
}
