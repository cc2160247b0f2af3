// Stand-in for the support-v4 LruCache over android.util.LruCache.
package android.support.v4.util;

public class LruCache extends android.util.LruCache<Object, Object> {
    public LruCache(int maxSize) {
        super(maxSize);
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
