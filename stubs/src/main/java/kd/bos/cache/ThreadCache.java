// Stand-in for the host platform: a cache private to the current thread.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> MAP = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, Object value) { MAP.get().put(key, value); }
    public static Object get(String key) { return MAP.get().get(key); }
}
