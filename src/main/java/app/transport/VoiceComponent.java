package app.transport;

import java.io.Closeable;

import di.ContextHolder;
import providers.ValueProvider;
import storage.ClosableStore;
import storage.Store;

public final class VoiceComponent implements Closeable {
    public ValueProvider appContextProvider;
    public ContextHolder contextHolder;
    public ValueProvider storageProvider;
    public ValueProvider prefsProvider;
    public ValueProvider eventStoreProvider;

    /**
     * Closes only the store behind prefsProvider. It must be a ClosableStore, or the cast throws.
     */
    @Override
    public final void close() {
        ((ClosableStore) ((Store) this.prefsProvider.get())).close();
    }
}
