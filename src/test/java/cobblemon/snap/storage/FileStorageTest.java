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
        CobblemonSnap.getStorage().clearCache();

        assertTrue(CobblemonSnap.getStorage().getPlayerSnapData(id).hasPhotographed("oddish"));
        SnapdexStorage fresh = new SnapdexStorage();
        fresh.setCurrentWorld(UUID.randomUUID(), "Test World", host.server.method_27050(net.minecraft.class_5218.field_24188));
        assertEquals(1, fresh.getPlayerSnapData(id).getTotalPhotos());
    }

    @Test
    void aCorruptFileBlocksThePlayerUntilTheNextPhotoRewritesIt() throws IOException {
        host = SnapTestHost.start(dir);
        UUID id = host.player.method_5667();
        CobblemonSnap.getStorage().clearCache();
        Path file = dir.resolve("world/cobblemon_snap/playerdata/" + id + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{not json");

        host.holdCamera();
        host.spawn("Oddish", 0, 4);
        assertEquals(0, CobblemonSnap.getStorage().getPlayerSnapData(id).getTotalPhotos());
        assertEquals(id + " reason=read_error", host.console("snap storage blocked"));
        assertTrue(host.console("snap storage status").contains("blocked=1"));

        CameraItem.handlePhotoCapture(host.player, 1.0f);
        assertEquals("Storage flush complete.", host.console("snap storage flush 5"));
        assertEquals("No blocked players.", host.console("snap storage blocked"));
        assertTrue(Files.readString(file).contains("oddish"));
        assertEquals("Storage status: configured=file, active=file, blocked=0, pending=0, workers=0, cached=1",
            host.console("snap storage status"));
    }
}
