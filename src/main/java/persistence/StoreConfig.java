package persistence;

public final class StoreConfig {
    // The store takes no new events once the database file reaches this size.
    public long maxStorageBytes;
    // Payloads longer than this are stored in chunks of this size.
    public int maxBlobBytes;

    public StoreConfig(long maxStorageBytes, int maxBlobBytes) {
        this.maxStorageBytes = maxStorageBytes;
        this.maxBlobBytes = maxBlobBytes;
    }
}
