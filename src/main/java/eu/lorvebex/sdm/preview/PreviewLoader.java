/*
 * Asynchronous loading core shared by the file, apk and app icon loaders. loadBitmap returns a
 * cached bitmap at once or calls enqueue. enqueue groups requests by tag and runs at most two
 * LoadTasks through a two-permit semaphore and a two-thread pool. Tags waiting for a slot go on a
 * stack, newest first. All bookkeeping maps, sets and the stack are changed only under lock, and
 * LoadTask clears them when it finishes.
 */
package eu.lorvebex.sdm.preview;

import android.content.Context;
import android.graphics.Bitmap;

import eu.lorvebex.sdm.tools.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public abstract class PreviewLoader {
    /**
     * Tag to the list of requests waiting for that tag's bitmap; every request in a list is
     * notified once the single task for the tag ends.
     */
    final Map requestsByKey;
    /**
     * Tags with a task submitted or running; a plain HashSet, so it is touched only under lock.
     */
    final Set activeKeys;
    /**
     * Tags that found no free slot; each tag appears at most once because enqueue removes it
     * before pushing.
     */
    final Stack queuedKeys;
    final Object lock;
    final Semaphore slots;
    final ExecutorService executor;
    final BitmapCache cache;
    final Context context;

    PreviewLoader(Context context, BitmapCache bitmapcache) {
        requestsByKey = new ConcurrentHashMap();
        activeKeys = new HashSet();
        queuedKeys = new Stack();
        lock = new Object();
        // Two permits match the two pool threads, so a submitted task never waits in the executor
        // queue behind another.
        Semaphore semaphore = new Semaphore(2, true);
        slots = semaphore;
        ExecutorService executorservice = Executors.newFixedThreadPool(2);
        executor = executorservice;
        // The application context is kept so loaders do not hold on to an Activity.
        this.context = context.getApplicationContext();
        cache = bitmapcache;
    }

    private void enqueue(PreviewRequest previewrequest) {
        List list;
        synchronized (lock) {
            if (!requestsByKey.containsKey(previewrequest.callerTag)) {
                ArrayList arraylist = new ArrayList();
                arraylist.add(previewrequest);
                requestsByKey.put(previewrequest.callerTag, arraylist);
            } else {
                list = (List) requestsByKey.get(previewrequest.callerTag);
                // getUuid never returns null, since it creates an id on first use. The comparison
                // uses ==, and each request keeps its own cached id string, so only the very same
                // request object is treated as a duplicate.
                if (previewrequest.getUuid()!=null) {
                    boolean found = false;

                    for (Object preview_req : list) {
                        PreviewRequest comp = (PreviewRequest) preview_req;
                        if (comp.getUuid() == previewrequest.getUuid()) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        list.add(previewrequest);
                        Logger.verbose("SDM:Preview:ALoader", "Req:No callertag match, adding:" + previewrequest.callerTag);
                    } else {
                        Logger.verbose("SDM:Preview:ALoader", "Req:Callertag match NOT adding:" + previewrequest.callerTag);
                    }
                } else {
                    list.add(previewrequest);
                    Logger.verbose("SDM:Preview:ALoader", "Req:Callertag is null, adding :" + previewrequest.callerTag);
                }
            }

            // Start a task right away if the pool has a free slot, otherwise queue the key
            if (!activeKeys.contains(previewrequest.callerTag)) {
                if (slots.tryAcquire()) {
                    Logger.verbose("SDM:Preview:ALoader", "Pool has space launching task :" + previewrequest.callerTag);
                    activeKeys.add(previewrequest.callerTag);
                    executor.execute(new LoadTask(this, previewrequest));
                } else {
                    // Removing before pushing moves a re-requested tag to the top, so it is the
                    // next one taken.
                    queuedKeys.remove(previewrequest.callerTag);
                    queuedKeys.push(previewrequest.callerTag);
                }
            }
            return;
        }
    }

    public final Bitmap loadBitmap(PreviewRequest previewrequest) {
        // Only memory is checked here; a disk hit is found later by the task when the request
        // allows the disk cache.
        Bitmap bitmap = cache.getBitmap(previewrequest.callerTag, false);
        if (bitmap == null) {
            Logger.verbose("SDM:Preview:ALoader", "Preview not in LRU new request:" + previewrequest.callerTag);
            enqueue(previewrequest);
        } else
            Logger.verbose("SDM:Preview:ALoader", "LRU had preview, direct supply:" + previewrequest.callerTag);
        // A null return means a load is running or queued and the listener will be called; a
        // non-null bitmap means no listener call happens for this request.
        return bitmap;
    }

    protected abstract Bitmap decodeBitmap(PreviewRequest previewrequest, int i);

    /**
     * True while any tag is queued or has waiting requests; a tag's list stays in the map until
     * its task ends, so running work also counts.
     */
    public final boolean hasPendingWork() {
        boolean flag = false;
        synchronized (lock) {
            if (!queuedKeys.isEmpty() || !requestsByKey.isEmpty())
                flag = true;
        }
        return flag;
    }

    /**
     * Clears queued tags and waiting requests. Running tasks still finish and cache their bitmaps,
     * but they find no request list, so no listener is called, and they release their slots
     * because the queue is empty.
     */
    public final synchronized void stopLoading() {
        Logger.debug("SDM:Preview:ALoader", "Stopping loading...");
        synchronized (lock) {
            queuedKeys.clear();
            requestsByKey.clear();
        }
        return;
    }
}
