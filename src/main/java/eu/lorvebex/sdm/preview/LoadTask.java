/*
 * One background job of a PreviewLoader, run on its executor. It builds or fetches one bitmap for
 * a tag and caches it. Under the loader's lock it frees the tag and passes its pool slot to the
 * next queued tag or returns the slot. It then notifies every request collected under the tag.
 * Each run holds exactly one of the loader's two semaphore permits, either acquired in enqueue or
 * inherited from the task that chained it.
 */
package eu.lorvebex.sdm.preview;

import android.graphics.Bitmap;

import eu.lorvebex.sdm.tools.Logger;

import java.util.List;

final class LoadTask implements Runnable {
    final PreviewLoader loader;
    private final PreviewRequest request;

    public LoadTask(PreviewLoader loader, PreviewRequest previewrequest) {
        this.loader = loader;
        request = previewrequest;
    }

    @Override
    public final void run() {
        // The lowest priority, so preview work yields to the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        Bitmap bitmap = null;
        if (request.useDiskCache) {
            Logger.verbose("SDM:Preview:ALoader", "Checking disk cache           :" + request.callerTag);
            // The disk lookup also promotes a hit into the memory LRU, so later loadBitmap calls
            // find it without a task.
            bitmap = loader.cache.getBitmap(request.callerTag, true);
            if (bitmap != null) {
                Logger.verbose("SDM:Preview:ALoader", "Got preview from disk cache   :" + request.callerTag);
            }
        }
        if (bitmap == null) {
            Logger.verbose("SDM:Preview:ALoader", "Building preview bitmap ...   :" + request.callerTag);
            // The loader decodes at the size of the request that started the task, even if other
            // requests joined the same tag later.
            bitmap = loader.decodeBitmap(request, request.size);
            Logger.verbose("SDM:Preview:ALoader", "... preview bitmap build.     :" + request.callerTag);
            if (bitmap != null) {
                // A null result is not cached, so the next loadBitmap for this tag starts a new
                // task.
                loader.cache.putBitmap(request.callerTag, bitmap, request.useDiskCache);
                Logger.verbose("SDM:Preview:ALoader", "New preview != NULL -> caching:" + request.callerTag);
            }
        }

        List requests;
        // Hand the pool slot over to the next queued key, or release it
        synchronized (loader.lock) {
            loader.activeKeys.remove(request.callerTag);
            // Removing the request list here means a request added after this point starts a new
            // task instead of joining one that is already finishing; null if stopLoading cleared
            // the map meanwhile.
            requests = (List) loader.requestsByKey.remove(request.callerTag);
            if (loader.queuedKeys.isEmpty()) {
                loader.slots.release();
            } else {
                // The stack pops the most recently queued tag first, so the newest visible items
                // load before older ones.
                String callerTag = (String) loader.queuedKeys.pop();
                Logger.verbose("SDM:Preview:ALoader", "Chaining new task from queue  :" + request.callerTag);
                PreviewRequest nextRequest = (PreviewRequest) ((List) loader.requestsByKey.get(callerTag)).get(0);
                loader.activeKeys.add(callerTag);
                // The chained task keeps the permit this one held, which is why no release happens
                // on this path.
                loader.executor.execute(new LoadTask(loader, nextRequest));
            }
        }

        if (requests != null) {
            // Listeners run on this worker thread, outside the lock, and receive null when no
            // bitmap could be built.
            for (Object listreq : requests) {
                PreviewRequest preview_req = (PreviewRequest) listreq;
                if (preview_req.listener != null)
                    preview_req.listener.onBitmapLoaded(bitmap);
            }
        }
    }
}
