package cobblemon.snap.storage;

import java.nio.file.Path;
import java.util.UUID;

/**
 * A place player snapdex data is read from and written to. Implementations are called from both
 * the server thread and the storage writer thread, so they must be thread-safe.
 */
public interface PlayerDataPersistence {

    /**
     * Short name used in logs and the storage status command: "file" or "mysql".
     */
    String getBackendName();

    /**
     * Any argument may be null before a world is loaded.
     */
    void updateWorldContext(UUID worldUuid, String worldName, Path worldPath);

    /**
     * A FOUND result's revision is what the following savePlayerData call should pass as
     * expectedRevision.
     */
    PlayerDataLoadResult loadPlayerData(UUID playerUuid);

    /**
     * Stores the serialized PlayerSnapData. expectedRevision is the last revision read or written,
     * or -1 when the caller believes nothing is stored yet.
     */
    PlayerDataSaveResult savePlayerData(UUID playerUuid, String json, long expectedRevision);

    /**
     * Writes out anything the backend still buffers.
     */
    void flush();

    /**
     * Callers that need buffered writes kept call flush before this; only flush's contract says it
     * writes them out.
     */
    void close();
}
