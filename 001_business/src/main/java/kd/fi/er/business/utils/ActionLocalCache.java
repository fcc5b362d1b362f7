package kd.fi.er.business.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Values computed once per action: each thread runs one action at a time and holds its own cache,
 * keyed by namespace and key. A loaded null is kept too. The host ends the action with {@link #clear()}.
 */
public class ActionLocalCache {
    private static final ThreadLocal<ActionLocalCache> CURRENT = ThreadLocal.withInitial(ActionLocalCache::new);

    private final Map<String, Map<Object, Object>> values = new HashMap<>();

    /** The cache of the action running on this thread. */
    public static ActionLocalCache get() {
        return CURRENT.get();
    }

    /** Ends the current action: the next {@link #get()} on this thread starts an empty cache. */
    public static void clear() {
        CURRENT.remove();
    }

    /** The cached value of (namespace, key); on a miss the loader computes it and it is kept. */
    public Object get(String namespace, Object key, Supplier<?> loader) {
        Map<Object, Object> space = values.computeIfAbsent(namespace, k -> new HashMap<>());
        if (!space.containsKey(key)) {
            space.put(key, loader.get());
        }
        return space.get(key);
    }
}
