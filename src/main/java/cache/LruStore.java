/*
 * An untyped LruCache; with default sizing, maxSize counts entries.
 */
package cache;

import android.util.LruCache;

public final class LruStore extends LruCache<Object, Object> {
    public LruStore(int maxSize) {
        super(maxSize);
    }
}
