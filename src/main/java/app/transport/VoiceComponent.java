package app.transport;

import java.io.Closeable;

import di.ContextHolder;
import providers.ValueProvider;
import storage.ClosableStore;

public final class VoiceComponent implements Closeable {
    public ValueProvider executorProvider;
    public ContextHolder contextHolder;
    public ValueProvider storageProvider;
    public ValueProvider storeProvider;
    public ValueProvider runtimeProvider;

    /**
     * Closes only the store behind storeProvider. It must be a ClosableStore, or the cast throws.
     */
    @Override
    public final void close() {
        ((ClosableStore) this.storeProvider.get()).close();
    }
}
