package providers;

import inject.Factory;

/**
 * Calls its factory once, on first get, and returns that one instance ever after.
 */
public final class CachedProvider implements ValueProvider {
    private Factory factory;
    private Object instance;

    private CachedProvider(Factory factory) {
        this.factory = factory;
    }

    public static ValueProvider wrap(Factory factory) {
        return new CachedProvider(factory);
    }

    @Override
    public synchronized Object get() {
        if (this.factory != null) {
            this.instance = this.factory.create();
            this.factory = null;
        }
        return this.instance;
    }
}
