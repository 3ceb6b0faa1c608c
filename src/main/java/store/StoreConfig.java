package store;

public final class StoreConfig {
    // Events older than this are dropped as MESSAGE_TOO_OLD.
    public final long maxAgeMillis;

    public StoreConfig(long maxAgeMillis) { this.maxAgeMillis = maxAgeMillis; }
}
