/*
 * Keeps each player's snapdex data in memory, loads it lazily from a MySQL or file backend, and
 * writes changes back through one background writer thread. Every save carries the revision last
 * read or written for that player, so the backend can report a conflict instead of overwriting
 * someone else's newer record. Read errors, conflicts, failed imports and MySQL write errors put
 * the player on a block list, and from then on their saves are discarded until a reload or
 * recovery. Normal saves queue only the newest JSON snapshot per player. clearCache switches to
 * synchronous saves, stops the writer and resets everything, so the next access builds a fresh
 * backend.
 */
package cobblemon.snap.storage;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.PlayerSnapData;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Storage for player snapdex data
 * Saves are written by a single shared background writer thread
 */
public class SnapdexStorage {

    /**
     * Outcome of recoverPlayer: whether the player ended up with usable, writable data, plus a
     * message for whoever ran the recovery.
     */
    public record RecoveryResult(boolean success, String message) {}
    /**
     * Loaded data per player; entries are filled once through computeIfAbsent and stay until
     * clearCache or recoverPlayer removes them.
     */
    private final Map<UUID, PlayerSnapData> playerDataCache = new ConcurrentHashMap<>();
    /**
     * Revision each save passes to the backend as the expected value; -1 is used when no stored
     * record is known, which is also the value the file import sends for a first write.
     */
    private final Map<UUID, Long> playerRevisions = new ConcurrentHashMap<>();
    /**
     * Players whose writes are refused; blockPlayer and unblockPlayer keep this set and the reason
     * map in step.
     */
    private final Set<UUID> blockedSavePlayers = ConcurrentHashMap.newKeySet();
    private final Map<UUID, String> blockedSaveReasons = new ConcurrentHashMap<>();
    /**
     * Holds only the newest serialized snapshot per player; a new save replaces any older queued
     * one, so intermediate states are skipped.
     */
    private final Map<UUID, String> latestSavePayloads = new ConcurrentHashMap<>();
    /**
     * Players that already have a writer task submitted or running; a successful add is the claim
     * that keeps the number of tasks per player at one or fewer.
     */
    private final Set<UUID> saveWorkerActive = ConcurrentHashMap.newKeySet();
    private final SnapStorageConfig config;
    /**
     * Guards the double-checked backend initialization so only one thread builds the backends.
     */
    private final Object persistenceLock = new Object();
    /**
     * Replaced by clearCache after the old executor is shut down.
     */
    private volatile ExecutorService saveExecutor = createSaveExecutor();
    private volatile PlayerDataPersistence persistence;
    /**
     * Always created, even when MySQL is active, so it can serve read-only fallback data and file
     * imports.
     */
    private volatile FilePlayerDataPersistence fileFallbackPersistence;
    private volatile boolean mysqlActive = false;
    /**
     * While set, saves run on the caller's thread, workers stop at their next check and no new
     * workers are scheduled.
     */
    private volatile boolean shuttingDown = false;
    private Path worldPath;
    private UUID worldUuid;
    private String worldName;

    public SnapdexStorage() {
        // Config is read once here; a changed backend type takes effect only through a new
        // instance.
        this.config = SnapStorageConfig.loadOrCreate();
        CobblemonSnap.LOGGER.info("SNAP STORAGE: Config loaded (backend: {})", config.getBackendType().name().toLowerCase());
    }

    /**
     * Set current world context
     */
    public void setCurrentWorld(UUID worldUuid, String worldName, Path worldPath) {
        this.worldUuid = worldUuid;
        this.worldName = worldName;
        this.worldPath = worldPath;

        // Backends that already exist get the new context; if none exist yet,
        // initializePersistenceIfNeeded reads these fields when it builds them.
        PlayerDataPersistence active = persistence;
        if (active != null) {
            active.updateWorldContext(worldUuid, worldName, worldPath);
        }
        FilePlayerDataPersistence fallback = fileFallbackPersistence;
        if (fallback != null) {
            fallback.updateWorldContext(worldUuid, worldName, worldPath);
        }

        CobblemonSnap.LOGGER.info("SNAP: World set to {} ({})", worldName, worldUuid);
    }

    /**
     * Save and clear all cached data, then reset the storage backend
     */
    public void clearCache() {
        // Ensures a backend exists, since savePlayerDataSync silently skips every save while
        // persistence is null.
        initializePersistenceIfNeeded();
        // Set before the loop so running workers exit and any concurrent savePlayerData call saves
        // synchronously instead of queueing.
        shuttingDown = true;

        // Each cached player is written through the synchronous path, which first waits up to 5
        // seconds for that player's worker.
        for (Map.Entry<UUID, PlayerSnapData> entry : playerDataCache.entrySet()) {
            savePlayerDataSync(entry.getKey(), entry.getValue());
        }

        // Queued payloads are dropped because the synchronous saves above already wrote the
        // current cache state.
        latestSavePayloads.clear();
        saveWorkerActive.clear();
        shutdownSaveExecutor();

        PlayerDataPersistence active = persistence;
        if (active != null) {
            try {
                active.flush();
            } catch (Exception e) {
                CobblemonSnap.LOGGER.error("SNAP STORAGE: Failed to flush {} backend", active.getBackendName(), e);
            }
            try {
                active.close();
            } catch (Exception e) {
                CobblemonSnap.LOGGER.error("SNAP STORAGE: Failed to close {} backend", active.getBackendName(), e);
            }
        }

        // Full reset; the next access rebuilds the backend from config with the current world
        // context.
        playerDataCache.clear();
        playerRevisions.clear();
        blockedSavePlayers.clear();
        blockedSaveReasons.clear();
        persistence = null;
        fileFallbackPersistence = null;
        mysqlActive = false;
        // A fresh executor is installed before shuttingDown is cleared, so the first save
        // afterwards has a live thread to run on.
        saveExecutor = createSaveExecutor();
        shuttingDown = false;
        CobblemonSnap.LOGGER.info("SNAP: Cache cleared and data saved");
    }

    /**
     * Get or load a player's snapdex data.
     */
    public PlayerSnapData getPlayerSnapData(UUID playerUuid) {
        initializePersistenceIfNeeded();
        // computeIfAbsent runs the load only when the player is absent, and other updates to the
        // same key wait meanwhile, so two callers never load the same player twice.
        return playerDataCache.computeIfAbsent(playerUuid, this::loadPlayerData);
    }

    /**
     * Pre-load a player's snapdex data from persistence.
     */
    public void preloadPlayerData(UUID playerUuid) {
        initializePersistenceIfNeeded();

        // Fast path that skips the computeIfAbsent call and the debug log for players already
        // cached.
        if (playerDataCache.containsKey(playerUuid)) {
            return;
        }

        playerDataCache.computeIfAbsent(playerUuid, this::loadPlayerData);
        CobblemonSnap.LOGGER.debug("SNAP: Preloaded snapdex data for player {}", playerUuid);
    }

    /**
     * Tried in order: a found record (revision kept), a read error (player blocked, file data
     * read-only), an import from file when enabled, and finally empty data with revision -1.
     */
    private PlayerSnapData loadPlayerData(UUID playerUuid) {
        PlayerDataPersistence active = persistence;
        if (active != null) {
            PlayerDataLoadResult result = active.loadPlayerData(playerUuid);
            if (result.status() == PlayerDataLoadResult.Status.FOUND) {
                unblockPlayer(playerUuid);
                playerRevisions.put(playerUuid, result.revision());
                CobblemonSnap.LOGGER.debug("SNAP STORAGE: Loaded {} data for player {} (rev {})",
                        active.getBackendName(), playerUuid, result.revision());
                return result.data();
            }

            if (result.status() == PlayerDataLoadResult.Status.ERROR) {
                blockPlayer(playerUuid, "read_error");
                CobblemonSnap.LOGGER.error("SNAP STORAGE: Read error for player {} on {} backend. Writes are blocked for this player until restart/reload.",
                        playerUuid, active.getBackendName());
                // The player is blocked before this returns, so whatever data comes back is never
                // written over the backend record.
                return loadFallbackReadonly(playerUuid);
            }
        }

        // Reached on NOT_FOUND or when no backend exists; in the second case
        // importFromFileIntoMysql returns null straight away.
        if (mysqlActive && config.importFileDataOnMissing) {
            PlayerSnapData imported = importFromFileIntoMysql(playerUuid, active);
            if (imported != null) {
                return imported;
            }
        }

        unblockPlayer(playerUuid);
        playerRevisions.put(playerUuid, -1L);

        CobblemonSnap.LOGGER.debug("SNAP: Creating new snapdex data for player {}", playerUuid);
        return new PlayerSnapData(playerUuid);
    }

    /**
     * Save player data.
     * Normally queued for the storage writer thread; saved synchronously while shutting down.
     */
    public void savePlayerData(UUID playerUuid) {
        initializePersistenceIfNeeded();
        PlayerSnapData data = playerDataCache.get(playerUuid);

        if (data == null) {
            return;
        }

        // Only reached during clearCache, where the writer thread is being stopped.
        if (shuttingDown) {
            savePlayerDataSync(playerUuid, data);
            return;
        }

        // Serialized on the caller's thread, so the worker only ever handles immutable strings and
        // never touches the live PlayerSnapData.
        latestSavePayloads.put(playerUuid, data.toJson().toString());
        // Does nothing if a worker already holds this player; that worker rereads the latest
        // payload in its loop.
        scheduleSaveWorker(playerUuid);
    }

    /**
     * Record a new photo for a player
     */
    public void recordPhoto(UUID playerUuid, PhotoData photo) {
        PlayerSnapData data = getPlayerSnapData(playerUuid);
        // Must be checked before recordPhoto, because recording the photo makes the species count
        // as photographed.
        boolean isNewSpecies = !data.hasPhotographed(photo.species());

        data.recordPhoto(photo);
        savePlayerData(playerUuid);

        CobblemonSnap.LOGGER.info("SNAP: Recorded photo of {} for player {} (score: {}, new species: {})",
                photo.species(), playerUuid, photo.totalScore(), isNewSpecies);
    }

    /**
     * Mark a species as seen by a player.
     * Auto-saves when first seen.
     */
    public void markSpeciesSeen(UUID playerUuid, String species) {
        PlayerSnapData data = getPlayerSnapData(playerUuid);

        // Only a first sighting changes the data, so repeat sightings cause no write.
        if (!data.hasSeen(species)) {
            data.markSpeciesSeen(species);
            savePlayerData(playerUuid);
        }
    }

    /**
     * Check if this would be a new species photo
     */
    public boolean isNewSpeciesPhoto(UUID playerUuid, String species) {
        PlayerSnapData data = getPlayerSnapData(playerUuid);
        return !data.hasPhotographed(species);
    }

    /**
     * Check if this would be a new high score
     */
    public boolean isNewHighScore(UUID playerUuid, String species, int score) {
        PlayerSnapData data = getPlayerSnapData(playerUuid);
        PhotoData best = data.getBestPhoto(species);
        // A missing best photo means any score counts; otherwise the score must be strictly
        // higher, so a tie at 80 against a best of 80 returns false.
        return best == null || score > best.totalScore();
    }

    /**
     * Get current world UUID
     */
    public UUID getWorldUuid() {
        return worldUuid;
    }

    /**
     * Get current world name
     */
    public String getWorldName() {
        return worldName;
    }

    public String getConfiguredBackendName() {
        return config.getBackendType().name().toLowerCase();
    }

    /**
     * Triggers initialization, so the name shows the real backend, such as file after a failed
     * MySQL start.
     */
    public String getActiveBackendName() {
        initializePersistenceIfNeeded();
        PlayerDataPersistence active = persistence;
        return active == null ? "unknown" : active.getBackendName();
    }

    public int getCachedPlayerCount() {
        return playerDataCache.size();
    }

    public int getPendingSaveCount() {
        // Includes a payload currently being written, because the worker removes it only after a
        // successful save.
        return latestSavePayloads.size();
    }

    public int getActiveSaveWorkerCount() {
        return saveWorkerActive.size();
    }

    public int getBlockedPlayerCount() {
        return blockedSavePlayers.size();
    }

    /**
     * Immutable copy, so callers can iterate while workers keep changing the set.
     */
    public Set<UUID> getBlockedPlayersSnapshot() {
        return Set.copyOf(blockedSavePlayers);
    }

    public String getBlockedPlayerReason(UUID playerUuid) {
        // Returns "unknown" for players that are not blocked.
        return blockedSaveReasons.getOrDefault(playerUuid, "unknown");
    }

    public boolean isPlayerWriteBlocked(UUID playerUuid) {
        return blockedSavePlayers.contains(playerUuid);
    }

    /**
     * Polls every 25 ms until no payload is queued and no worker is active, then flushes the
     * backend; returns false on a flush error, or when the wait ends without the queue and workers
     * going idle.
     */
    public boolean flushPendingSaves(long timeoutMs) {
        initializePersistenceIfNeeded();

        // Floors the wait at 100 ms, so a timeout of 0 gives a deadline 100,000,000 ns away.
        long boundedTimeout = Math.max(100L, timeoutMs);
        long deadline = System.nanoTime() + (boundedTimeout * 1_000_000L);

        while (System.nanoTime() < deadline) {
            if (latestSavePayloads.isEmpty() && saveWorkerActive.isEmpty()) {
                PlayerDataPersistence active = persistence;
                if (active != null) {
                    try {
                        active.flush();
                    } catch (Exception e) {
                        CobblemonSnap.LOGGER.error("SNAP STORAGE: Failed to flush {} backend", active.getBackendName(), e);
                        return false;
                    }
                }
                return true;
            }
            try {
                Thread.sleep(25L);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag and falls through to the final idle check.
                Thread.currentThread().interrupt();
                break;
            }
        }

        // After a timeout this reports only whether things went idle; the backend flush is not
        // attempted on this path.
        return latestSavePayloads.isEmpty() && saveWorkerActive.isEmpty();
    }

    /**
     * Blocks the player first, so a running worker's next performSave discards its payload and its
     * finally block does not reschedule, then drops the cache entry and reloads from the backend.
     */
    public RecoveryResult recoverPlayer(UUID playerUuid) {
        if (playerUuid == null) {
            return new RecoveryResult(false, "Invalid player UUID.");
        }

        initializePersistenceIfNeeded();
        PlayerDataPersistence active = persistence;
        if (active == null) {
            return new RecoveryResult(false, "Storage backend is not initialized.");
        }

        blockPlayer(playerUuid, "admin_recovery_in_progress");
        latestSavePayloads.remove(playerUuid);

        // On timeout the player stays blocked under a timeout reason and the cached data is left
        // untouched.
        if (!waitForPlayerWorkerIdle(playerUuid, 2500L)) {
            blockPlayer(playerUuid, "admin_recovery_timeout");
            return new RecoveryResult(false, "Timed out waiting for active save worker to stop for player.");
        }

        playerDataCache.remove(playerUuid);
        playerRevisions.remove(playerUuid);

        PlayerDataLoadResult result = active.loadPlayerData(playerUuid);
        if (result.status() == PlayerDataLoadResult.Status.FOUND) {
            playerDataCache.put(playerUuid, result.data());
            playerRevisions.put(playerUuid, result.revision());
            unblockPlayer(playerUuid);
            return new RecoveryResult(true, "Recovered player data from " + active.getBackendName() + " (rev " + result.revision() + ").");
        }

        // A successful import has already stored the new revision and unblocked the player, so
        // only the data still has to be cached.
        if (result.status() == PlayerDataLoadResult.Status.NOT_FOUND && mysqlActive && config.importFileDataOnMissing) {
            PlayerSnapData imported = importFromFileIntoMysql(playerUuid, active);
            // importFromFileIntoMysql still returns the file data after a failed import, but it
            // blocks the player first, which is why the block check is needed here.
            if (imported != null && !isPlayerWriteBlocked(playerUuid)) {
                playerDataCache.put(playerUuid, imported);
                return new RecoveryResult(true, "No DB row existed. Imported file data and recovered player.");
            }
        }

        if (result.status() == PlayerDataLoadResult.Status.NOT_FOUND) {
            playerDataCache.put(playerUuid, new PlayerSnapData(playerUuid));
            playerRevisions.put(playerUuid, -1L);
            unblockPlayer(playerUuid);
            return new RecoveryResult(true, "No existing backend data found. Player cache reset to empty.");
        }

        // Covers ERROR and any other status; the stale cache entry is already gone, so the next
        // access loads again.
        blockPlayer(playerUuid, "admin_recovery_read_error");
        return new RecoveryResult(false, "Backend read failed during recovery. Player remains write-blocked.");
    }

    /**
     * Double-checked locking on the volatile field; after the first success the lock is never
     * taken again.
     */
    private void initializePersistenceIfNeeded() {
        if (persistence != null) {
            return;
        }

        synchronized (persistenceLock) {
            if (persistence != null) {
                return;
            }

            // The file backend is built and given world context first, whatever the config says,
            // because it doubles as the fallback.
            FilePlayerDataPersistence fileBackend = new FilePlayerDataPersistence();
            fileBackend.updateWorldContext(worldUuid, worldName, worldPath);
            fileFallbackPersistence = fileBackend;

            // If MySQL construction throws, the code drops through to the file backend below.
            if (config.getBackendType() == StorageBackendType.MYSQL) {
                try {
                    MySqlPlayerDataPersistence mysqlBackend = new MySqlPlayerDataPersistence(config.mysql);
                    mysqlBackend.updateWorldContext(worldUuid, worldName, worldPath);
                    persistence = mysqlBackend;
                    mysqlActive = true;
                    CobblemonSnap.LOGGER.info("SNAP STORAGE: Using MySQL backend (scope: {}, table: {})",
                            config.mysql.scope, config.mysql.table);
                    return;
                } catch (Exception e) {
                    CobblemonSnap.LOGGER.error("SNAP STORAGE: Failed to initialize MySQL backend. Falling back to file storage.", e);
                }
            }

            persistence = fileBackend;
            mysqlActive = false;
            CobblemonSnap.LOGGER.info("SNAP STORAGE: Using file backend");
        }
    }

    /**
     * A later reason overwrites an earlier one for the same player.
     */
    private void blockPlayer(UUID playerUuid, String reason) {
        blockedSavePlayers.add(playerUuid);
        blockedSaveReasons.put(playerUuid, reason);
    }

    private void unblockPlayer(UUID playerUuid) {
        blockedSavePlayers.remove(playerUuid);
        blockedSaveReasons.remove(playerUuid);
    }

    /**
     * Used only after a backend read error; returns file data if it exists, otherwise empty data,
     * and the caller has already blocked writes.
     */
    private PlayerSnapData loadFallbackReadonly(UUID playerUuid) {
        FilePlayerDataPersistence fallback = fileFallbackPersistence;
        if (fallback != null) {
            PlayerDataLoadResult fallbackResult = fallback.loadPlayerData(playerUuid);
            if (fallbackResult.status() == PlayerDataLoadResult.Status.FOUND) {
                CobblemonSnap.LOGGER.warn("SNAP STORAGE: Using fallback file data for player {} in read-only mode due to backend read failure.", playerUuid);
                return fallbackResult.data();
            }
        }
        return new PlayerSnapData(playerUuid);
    }

    /**
     * Returns null when there is nothing to import, the backend's record on a conflict, or the
     * file data with the player blocked when the import fails.
     */
    private PlayerSnapData importFromFileIntoMysql(UUID playerUuid, PlayerDataPersistence active) {
        FilePlayerDataPersistence fallback = fileFallbackPersistence;
        if (fallback == null || active == null) {
            return null;
        }

        PlayerDataLoadResult fileResult = fallback.loadPlayerData(playerUuid);
        if (fileResult.status() != PlayerDataLoadResult.Status.FOUND) {
            return null;
        }

        PlayerSnapData fileData = fileResult.data();
        // Expected revision -1 asks for a first write, so an existing row comes back as CONFLICT
        // rather than being overwritten.
        PlayerDataSaveResult importResult = active.savePlayerData(playerUuid, fileData.toJson().toString(), -1L);
        if (importResult.status() == PlayerDataSaveResult.Status.SUCCESS) {
            unblockPlayer(playerUuid);
            playerRevisions.put(playerUuid, importResult.revision());
            CobblemonSnap.LOGGER.info("SNAP STORAGE: Imported file data for player {} into MySQL backend.", playerUuid);
            return fileData;
        }

        if (importResult.status() == PlayerDataSaveResult.Status.CONFLICT) {
            PlayerDataLoadResult existing = active.loadPlayerData(playerUuid);
            if (existing.status() == PlayerDataLoadResult.Status.FOUND) {
                unblockPlayer(playerUuid);
                playerRevisions.put(playerUuid, existing.revision());
                CobblemonSnap.LOGGER.info("SNAP STORAGE: MySQL row already existed for player {} (rev {}). Using database data.",
                        playerUuid, existing.revision());
                return existing.data();
            }
        }

        // Reached on a save error, or on a conflict whose follow-up load did not return a record.
        blockPlayer(playerUuid, "import_failed");
        CobblemonSnap.LOGGER.error("SNAP STORAGE: Failed to import file data for player {} into MySQL. Writes are blocked for this player.", playerUuid);
        return fileData;
    }

    private void savePlayerDataSync(UUID playerUuid, PlayerSnapData data) {
        PlayerDataPersistence active = persistence;
        if (active == null || data == null) {
            return;
        }
        // A writer still saving this player would share the expected revision; its save lands first.
        waitForPlayerWorkerIdle(playerUuid, 5000L);
        // Serializes the current cached state; performSave still refuses it if the player is
        // blocked.
        performSave(playerUuid, data.toJson().toString(), active);
    }

    private void scheduleSaveWorker(UUID playerUuid) {
        if (shuttingDown) {
            return;
        }
        // A failed add means a worker already exists for this player and will pick up the newest
        // payload.
        if (!saveWorkerActive.add(playerUuid)) {
            return;
        }

        ExecutorService executor = saveExecutor;
        // Releases the claim when the executor is gone, so the player is not left looking busy
        // with no task running.
        if (executor == null || executor.isShutdown()) {
            saveWorkerActive.remove(playerUuid);
            return;
        }

        executor.execute(() -> runSaveWorker(playerUuid));
    }

    /**
     * Keeps saving until the payload it just wrote is still the newest one, or until a stop
     * condition is met.
     */
    private void runSaveWorker(UUID playerUuid) {
        try {
            while (true) {
                if (shuttingDown) {
                    return;
                }

                String payload = latestSavePayloads.get(playerUuid);
                if (payload == null) {
                    return;
                }

                PlayerDataPersistence active = persistence;
                if (active == null) {
                    return;
                }

                boolean saved = performSave(playerUuid, payload, active);
                // performSave has already dropped the queued payload, and it blocked the player
                // where that applies.
                if (!saved) {
                    return;
                }

                // A newer payload may have been queued while saving; keep going until the saved one is still the latest
                String current = latestSavePayloads.get(playerUuid);
                if (current == null || !current.equals(payload)) {
                    continue;
                }
                // The two-argument remove deletes the entry only if it still holds this payload,
                // so a snapshot queued between the get and the remove is kept.
                latestSavePayloads.remove(playerUuid, payload);
                return;
            }
        } finally {
            // The claim is released first, so the scheduleSaveWorker call below can take it again.
            saveWorkerActive.remove(playerUuid);
            // Covers a payload queued after the loop's last check, whose own scheduleSaveWorker
            // call returned early because this worker still held the claim.
            if (!shuttingDown && latestSavePayloads.containsKey(playerUuid) && !blockedSavePlayers.contains(playerUuid)) {
                scheduleSaveWorker(playerUuid);
            }
        }
    }

    private boolean performSave(UUID playerUuid, String serializedData, PlayerDataPersistence active) {
        // A blocked player's pending payload is discarded, so nothing overwrites a record whose
        // state is uncertain.
        if (blockedSavePlayers.contains(playerUuid)) {
            latestSavePayloads.remove(playerUuid);
            return false;
        }

        // Defaults to -1 when no revision is known for the player.
        long expectedRevision = playerRevisions.getOrDefault(playerUuid, -1L);
        PlayerDataSaveResult result = active.savePlayerData(playerUuid, serializedData, expectedRevision);

        if (result.status() == PlayerDataSaveResult.Status.SUCCESS) {
            // The revision the backend returns becomes the expected revision for the next save.
            playerRevisions.put(playerUuid, result.revision());
            unblockPlayer(playerUuid);
            return true;
        }

        // The backend record has a different revision than expected; writing would lose the other
        // change, so the player is blocked.
        if (result.status() == PlayerDataSaveResult.Status.CONFLICT) {
            blockPlayer(playerUuid, "write_conflict(expected=" + expectedRevision + ", actual=" + result.revision() + ")");
            latestSavePayloads.remove(playerUuid);
            CobblemonSnap.LOGGER.error("SNAP STORAGE: Write conflict for player {} (expected rev {}, found rev {}). Writes are blocked to prevent data loss.",
                    playerUuid, expectedRevision, result.revision());
            return false;
        }

        // On MySQL any other failure blocks the player; on the file backend the payload is only
        // dropped, and the next save retries with the same expected revision.
        if (mysqlActive) {
            blockPlayer(playerUuid, "write_error");
            latestSavePayloads.remove(playerUuid);
            CobblemonSnap.LOGGER.error("SNAP STORAGE: Write failed for player {} on MySQL backend. Writes are blocked for this player.",
                    playerUuid);
            return false;
        }

        latestSavePayloads.remove(playerUuid);
        return false;
    }

    private void shutdownSaveExecutor() {
        ExecutorService executor = saveExecutor;
        if (executor == null) {
            return;
        }
        // Interrupts the writer thread, then waits up to 5 seconds for it to end; a timeout is not
        // reported.
        executor.shutdownNow();
        try {
            executor.awaitTermination(5L, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean waitForPlayerWorkerIdle(UUID playerUuid, long timeoutMs) {
        // Floors the wait at 50 ms and polls every 15 ms; returns true once the player has no
        // active worker.
        long deadline = System.nanoTime() + (Math.max(50L, timeoutMs) * 1_000_000L);
        while (saveWorkerActive.contains(playerUuid) && System.nanoTime() < deadline) {
            try {
                Thread.sleep(15L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait early, reporting false with the interrupt flag
                // restored.
                return false;
            }
        }
        return !saveWorkerActive.contains(playerUuid);
    }

    /**
     * One thread means saves for all players run one after another; it is a daemon thread, so it
     * never keeps the JVM alive on exit.
     */
    private static ExecutorService createSaveExecutor() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "snap-storage-writer");
            t.setDaemon(true);
            return t;
        });
    }
}
