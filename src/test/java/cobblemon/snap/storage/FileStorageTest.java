/*
 * Tests the file backend of SnapdexStorage. Photos taken with the camera are read back after the
 * cache is dropped and also by a brand-new storage instance. A player whose file fails to parse is
 * blocked from saving until the file is restored and the recover command runs. The backend config
 * is written once before all tests, and each test's host is stopped after it.
 */
package cobblemon.snap.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.SnapTestHost;
import cobblemon.snap.item.CameraItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileStorageTest {
    @TempDir
    Path dir;
    SnapTestHost host;

    @BeforeAll
    static void fileBackend() throws IOException {
        // Writes storage.json into the working folder, which the storage reads to choose its
        // backend; here it selects file.
        Files.createDirectories(Path.of("config/cobblemon_snap"));
        Files.writeString(Path.of("config/cobblemon_snap/storage.json"), "{\"backend\": \"file\"}");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void photosSurviveACacheClearAndANewStorage() {
        host = SnapTestHost.start(dir);
        host.holdCamera();
        host.spawn("Oddish", 0, 4);
        CameraItem.handlePhotoCapture(host.player, 1.0f);
        UUID id = host.player.method_5667();
        // Dropping the cache forces the next read to load from the saved file instead of memory.
        CobblemonSnap.getStorage().clearCache();

        assertTrue(CobblemonSnap.getStorage().getPlayerSnapData(id).hasPhotographed("oddish"));
        SnapdexStorage fresh = new SnapdexStorage();
        // A second instance given a world id, a name and the server's path finds the one saved
        // photo, so the data lives on disk and not only in the first instance.
        fresh.setCurrentWorld(UUID.randomUUID(), "Test World", host.server.method_27050(net.minecraft.class_5218.field_24188));
        assertEquals(1, fresh.getPlayerSnapData(id).getTotalPhotos());
    }

    @Test
    void aCorruptFileIsLeftAsItIsUntilFixedAndRecovered() throws IOException {
        host = SnapTestHost.start(dir);
        UUID id = host.player.method_5667();
        host.holdCamera();
        host.spawn("Oddish", 0, 4);
        CameraItem.handlePhotoCapture(host.player, 1.0f);
        // The cache is dropped before the file is broken, so the next read has to parse the broken
        // text.
        CobblemonSnap.getStorage().clearCache();
        Path file = dir.resolve("world/cobblemon_snap/playerdata/" + id + ".json");
        String saved = Files.readString(file);
        Files.writeString(file, "{not json");

        // An unreadable file yields empty data with zero photos, and the player is blocked with
        // reason read_error.
        assertEquals(0, CobblemonSnap.getStorage().getPlayerSnapData(id).getTotalPhotos());
        assertEquals(id + " reason=read_error", host.console("snap storage blocked"));
        assertTrue(host.console("snap storage status").contains("blocked=1"));

        // Neither the next photo nor the server's stop writes over the broken file.
        CameraItem.handlePhotoCapture(host.player, 1.0f);
        assertEquals("Storage flush complete.", host.console("snap storage flush 5"));
        host.stop();
        assertEquals("{not json", Files.readString(file));

        // After the restart the file is still broken, so the block returns until the content is
        // put back.
        host = SnapTestHost.start(dir);
        assertEquals(id + " reason=read_error", host.console("snap storage blocked"));
        Files.writeString(file, saved);
        // Recover re-reads the restored file, clears the block and brings back the single photo.
        assertTrue(host.console("snap storage recover Ash").startsWith("Recovered " + id + ": "));
        assertEquals("No blocked players.", host.console("snap storage blocked"));
        assertEquals(1, CobblemonSnap.getStorage().getPlayerSnapData(id).getTotalPhotos());
    }
}
