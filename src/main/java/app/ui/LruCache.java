/*
 * Caches Shader values under Long keys in a LinkedHashMap that evicts its eldest entry once the
 * size passes 400. Each lookup and removal override first checks key and value types, so a wrongly
 * typed argument yields false, null or the supplied default rather than a cast failure. Whether
 * eviction follows access order or insertion order depends on the flag given to the constructor.
 */
package app.ui;

import android.graphics.Shader;

import java.util.LinkedHashMap;
import java.util.Map;

/** Shader cache keyed by Long that drops its eldest entry beyond 400 entries. */
public final class LruCache extends LinkedHashMap {
    @Override
    public final boolean containsKey(Object obj) {
        if (obj instanceof Long) {
            return super.containsKey((Long) obj);
        }
        return false;
    }

    @Override
    public final Object get(Object obj) {
        if (obj instanceof Long) {
            return (Shader) super.get((Object) ((Long) obj));
        }
        return null;
    }

    @Override
    public final Object getOrDefault(Object obj, Object obj2) {
        if (obj instanceof Long) {
            return (Shader) super.getOrDefault((Object) ((Long) obj), (Shader) obj2);
        }
        return obj2;
    }

    @Override
    public final Object remove(Object obj) {
        if (obj instanceof Long) {
            return (Shader) super.remove((Object) ((Long) obj));
        }
        return null;
    }

    @Override
    public final boolean containsValue(Object obj) {
        if (obj instanceof Shader) {
            return super.containsValue((Shader) obj);
        }
        return false;
    }

    @Override
    public final boolean remove(Object obj, Object obj2) {
        if (obj instanceof Long) {
            if (obj2 instanceof Shader) {
                return super.remove((Long) obj, (Shader) obj2);
            }
            return false;
        }
        return false;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        // The check runs after each insertion, so the map settles at 400 entries.
        return super.size() > 400;
    }

    /**
     * Pass true as the third argument for least-recently-used eviction; false evicts in insertion
     * order.
     */
    public LruCache(int i, float f, boolean z) {
        super(i, f, z);
    }
}
