package cobblemon.snap.storage;

/**
 * Where player snapdex data is persisted.
 */
public enum StorageBackendType {
    /**
     * The constant names are the accepted config values, matched ignoring case.
     */
    FILE,
    MYSQL
}
