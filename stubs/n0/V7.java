// Stand-in for ML Kit's logger factory (obfuscated n0.V7): one logger per library name.
package n0;

import java.util.HashMap;

public final class V7 {
    private static final HashMap<String, T7> loggers = new HashMap<>();

    public static synchronized T7 a(String libraryName) {
        T7 logger = loggers.get(libraryName);
        if (logger == null) {
            logger = new T7();
            loggers.put(libraryName, logger);
        }
        return logger;
    }
}
