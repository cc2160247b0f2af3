/*
 * Base request passed through the preview loaders. It carries the cache tag, the target pixel
 * size, the listener to call and whether the disk cache is used. Its id is created on first use
 * and kept.
 */
package eu.lorvebex.sdm.preview;

import java.util.UUID;

public class PreviewRequest {
    private String uuid;
    final String callerTag;
    int size;
    PreviewListener listener;
    final boolean useDiskCache;

    public PreviewRequest(String callerTag) {
        // 64 px is the default size; PreviewManager's factory methods replace it with 42dp in
        // pixels.
        size = 64;
        useDiskCache = false;
        this.callerTag = callerTag;
    }

    public final String getUuid() {
        // Creating the id once and keeping it means repeated calls return the same String object,
        // which enqueue compares by reference.
        if(uuid==null)
            uuid = UUID.randomUUID().toString();
        return uuid;
    }
}
