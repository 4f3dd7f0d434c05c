/*
 * Runs SnapdexStorage against a live MariaDB database. Data survives a server restart, and an
 * outside revision change blocks saving as a write conflict until recovered. File data is imported
 * when a row is missing, and the scope setting decides whether rows are shared between worlds. An
 * unload waits for a save held up by a row lock, and an unreachable server falls back to files.
 * Every test writes storage.json through writeConfig, and all share one table that is dropped
 * after the class.
 */
package cobblemon.snap.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.SnapTestHost;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.item.CameraItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs the MariaDB server that .ci/run starts (database and user cobblemon_snap on localhost).
 */
class MySqlStorageTest {
    /**
     * A table name unique to this run, built from the nano clock in hex, keeps rows from other
     * runs out of the assertions.
     */
    static final String TABLE = "snap_test_" + Long.toHexString(System.nanoTime());
    @TempDir
    Path dir;
    SnapTestHost host;

    @BeforeAll
    static void mysqlBackend() throws IOException {
        writeConfig("mysql", "localhost", 3306, "world", true);
    }

    @AfterAll
    static void dropTableAndConfig() throws SQLException, IOException {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // Drops the run's table over a direct connection, apart from the storage's own one.
            statement.execute("DROP TABLE IF EXISTS " + TABLE);
        }
        // Other test classes share the working folder and expect the default file backend.
        Files.deleteIfExists(Path.of("config/cobblemon_snap/storage.json"));
    }

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    void dataSurvivesARestartAndAConflictBlocksUntilRecovered() throws SQLException {
        host = SnapTestHost.start(dir);
        host.holdCamera();
        host.spawn("Psyduck", 0, 4);
        CameraItem.handlePhotoCapture(host.player, 1.0f);
        // Stopping the host and starting a new one over the same folder makes the photo come back
        // from the database.
        host.stop();
        host = SnapTestHost.start(dir);
        UUID id = host.player.method_5667();
        assertTrue(host.console("snap storage status").startsWith("Storage status: configured=mysql, active=mysql"));
        assertEquals(1, CobblemonSnap.getStorage().getPlayerSnapData(id).getTotalPhotos());

        // Raising the stored revision by 5 outside the storage makes its next save disagree with
        // the row.
        try (Connection connection = connect();
             PreparedStatement bump = connection.prepareStatement("UPDATE " + TABLE + " SET revision = revision + 5 WHERE player_uuid = ?")) {
            bump.setString(1, id.toString());
            // Exactly one row exists for the player, so the bump lands on that row.
            assertEquals(1, bump.executeUpdate());
        }
        host.holdCamera();
        host.spawn("Psyduck", 0, 4);
        CameraItem.handlePhotoCapture(host.player, 1.0f);
        host.console("snap storage flush 5");
        // The flush sends the second photo. The mismatched revision blocks the player with reason
        // write_conflict instead of overwriting the row.
        assertTrue(host.console("snap storage blocked").startsWith(id + " reason=write_conflict"));

        assertTrue(host.console("snap storage recover Ash").startsWith("Recovered " + id));
        // Recovery reloads the database row, so the unsaved second photo is gone and the count is
        // back to 1.
        assertEquals(1, CobblemonSnap.getStorage().getPlayerSnapData(id).getTotalPhotos());
        assertEquals("No blocked players.", host.console("snap storage blocked"));
    }

    @Test
    void fileOnlyPlayersAreImportedAndScopesKeyTheRows() throws IOException {
        Path worldA = dir.resolve("a");
        Path worldB = dir.resolve("b");
        UUID player = UUID.randomUUID();
        // Snorlax is recorded through the file backend while in world A.
        SnapdexStorage file = storage("file", "world", worldA, UUID.randomUUID());
        file.getPlayerSnapData(player).recordPhoto(photo("Snorlax"));
        file.clearCache();

        // With importFileDataOnMissing on and no row yet, the MySQL backend takes the player's
        // data from world A's file.
        SnapdexStorage imported = storage("mysql", "world", worldA, UUID.randomUUID());
        assertTrue(imported.getPlayerSnapData(player).hasPhotographed("snorlax"));
        imported.clearCache();

        // In global scope, a row written while in world A is also read from world B.
        SnapdexStorage global = storage("mysql", "global", worldA, UUID.randomUUID());
        global.getPlayerSnapData(player).recordPhoto(photo("Jigglypuff"));
        global.clearCache();
        assertTrue(storage("mysql", "global", worldB, UUID.randomUUID()).getPlayerSnapData(player).hasPhotographed("jigglypuff"));
        // In world scope the same player starts world B with no photos: world B has no file to
        // import, and its rows are kept apart from world A's.
        assertEquals(0, storage("mysql", "world", worldB, UUID.randomUUID()).getPlayerSnapData(player).getTotalPhotos());
    }

    @Test
    void anUnloadWaitsForTheWriterMidSaveAndKeepsTheNewestState() throws Exception {
        UUID player = UUID.randomUUID();
        UUID worldId = UUID.randomUUID();
        SnapdexStorage storage = storage("mysql", "world", dir, worldId);
        storage.recordPhoto(player, photo("Psyduck"));
        // Waits up to 5000 for the first save to finish, so the row exists before it is locked.
        assertTrue(storage.flushPendingSaves(5000));
        try (Connection lock = connect();
             PreparedStatement hold = lock.prepareStatement("SELECT revision FROM " + TABLE + " WHERE player_uuid = ? FOR UPDATE")) {
            // Another connection holds the row, so the writer thread is mid-save with the second photo.
            lock.setAutoCommit(false);
            hold.setString(1, player.toString());
            hold.executeQuery();
            storage.recordPhoto(player, photo("Snorlax"));
            // The pauses give the writer time to start its blocked save before the third photo and
            // the unload arrive. They are timing allowances, not guarantees.
            Thread.sleep(300);
            storage.recordPhoto(player, photo("Jigglypuff"));
            // clearCache runs on its own thread because it is expected to wait behind the blocked
            // writer.
            Thread unload = new Thread(storage::clearCache);
            unload.start();
            Thread.sleep(300);
            // Committing releases the row, letting the writer finish and then the unload.
            lock.commit();
            unload.join();
        }
        // A fresh storage for the same world sees all three photos, so the photo recorded during
        // the stuck save was not lost.
        assertEquals(3, storage("mysql", "world", dir, worldId).getPlayerSnapData(player).getTotalPhotos());
    }

    @Test
    void anUnreachableServerFallsBackToFiles() throws IOException {
        // Port 1 leaves the database unreachable.
        writeConfig("mysql", "localhost", 1, "world", true);
        SnapdexStorage storage = new SnapdexStorage();
        assertEquals("mysql", storage.getConfiguredBackendName());
        // The configured name stays mysql while the active backend drops to file.
        assertEquals("file", storage.getActiveBackendName());
        // Restores the reachable port for any later reader of the config.
        writeConfig("mysql", "localhost", 3306, "world", true);
    }

    /**
     * Writes a config for the given backend and scope, then builds a storage and points it at the
     * world, using the folder's last name as the world name.
     */
    private static SnapdexStorage storage(String backend, String scope, Path world, UUID worldId) throws IOException {
        writeConfig(backend, "localhost", 3306, scope, true);
        SnapdexStorage storage = new SnapdexStorage();
        storage.setCurrentWorld(worldId, world.getFileName().toString(), world);
        return storage;
    }

    /**
     * Every detail is fixed except the species, so counts depend only on how many photos are
     * recorded.
     */
    private static PhotoData photo(String species) {
        return new PhotoData(UUID.randomUUID(), 1L, species, "Normal", false, "MALE", 5, Set.of(), 4f, 0f,
            "STAND", "IDLE", true, "minecraft:plains", "DAY", "CLEAR", "minecraft:overworld", 1, List.of(), 300, 0, 300);
    }

    /**
     * Fills the storage.json template. The table is always this run's TABLE, and the database name
     * and credentials are fixed.
     */
    private static void writeConfig(String backend, String host, int port, String scope, boolean importFiles) throws IOException {
        Files.createDirectories(Path.of("config/cobblemon_snap"));
        Files.writeString(Path.of("config/cobblemon_snap/storage.json"), """
            {"backend": "%s", "importFileDataOnMissing": %s,
             "mysql": {"host": "%s", "port": %d, "database": "cobblemon_snap", "username": "cobblemon_snap",
                       "password": "cobblemon_snap", "table": "%s", "scope": "%s"}}"""
            .formatted(backend, importFiles, host, port, TABLE, scope));
    }

    /**
     * Opens a JDBC connection to the test database with the same credentials the config uses.
     */
    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/cobblemon_snap", "cobblemon_snap", "cobblemon_snap");
    }
}
