// Stand-in for ML Kit's MlKitContext component registry (obfuscated E0.h_2).
package E0;

import java.util.HashMap;

/**
 * Keeps one shared registry holding only the text-recognition component; other types throw.
 */
public final class h_2 {
    private static final h_2 instance = new h_2();
    private final HashMap<Class<?>, Object> components = new HashMap<>();

    private h_2() {
        components.put(K0.g_2.class, new K0.g_2());
    }

    public static h_2 c() {
        return instance;
    }

    public Object a(Class<?> type) {
        Object component = components.get(type);
        if (component == null) throw new IllegalArgumentException("No ML Kit component for " + type.getName());
        return component;
    }
}
