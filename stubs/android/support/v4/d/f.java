// Stand-in for the support-v4 LruCache under its ProGuard name, over android.util.LruCache.
package android.support.v4.d;

import android.util.LruCache;

public class f extends LruCache<Object, Object> {
    public f(int maxSize) {
        super(maxSize);
    }

    /** get */
    public final Object a(Object key) {
        return get(key);
    }

    /** put */
    public final Object a(Object key, Object value) {
        return put(key, value);
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return b(value);
    }

    /** sizeOf, without the key */
    protected int b(Object value) {
        return 1;
    }
}
