/*
 * Checks the snap command tree and the storage lifecycle on the server, each test starting and
 * stopping its own host in a fresh temp directory. It covers three things: the permission gate on
 * "snap storage" and the range check on its arguments, recovering a player either by online name
 * or by UUID, and a world UUID derived from the seed. It also checks that stopping the server
 * writes cached player data to disk.
 */
package cobblemon.snap.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.SnapTestHost;
import cobblemon.snap.item.CameraItem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerAndCommandsTest {
    @TempDir
    Path dir;

    @Test
    void snapNeedsPermissionLevelTwoAndChecksArgumentRanges() {
        SnapTestHost host = SnapTestHost.start(dir);
        // At the default permission level the command is not visible, so the dispatcher reports it
        // as unknown rather than as denied.
        host.server.method_3734().method_44252(host.player.method_5671(), "snap storage status");
        class_2561 last = host.player.chatMessages.get(host.player.chatMessages.size() - 1);
        assertTrue(last.getString().contains("Unknown or incomplete command"), last.getString());
        host.player.setPermissionLevel(2);
        host.server.method_3734().method_44252(host.player.method_5671(), "snap storage status");
        last = host.player.chatMessages.get(host.player.chatMessages.size() - 1);
        assertTrue(last.getString().startsWith("Storage status:"), last.getString());

        // The console returns its reply as a string and is allowed to run the command.
        assertTrue(host.console("snap storage status").startsWith("Storage status:"));
        // flush takes an integer argument with a minimum of 1, so 0 fails while the arguments are
        // parsed.
        assertTrue(host.console("snap storage flush 0").startsWith("ERROR Integer must not be less than 1"));
        host.stop();
    }

    @Test
    void recoverTakesAnOnlinePlayersNameOrAnOfflinePlayersUuid() throws Exception {
        SnapTestHost host = SnapTestHost.start(dir);
        UUID id = host.player.method_5667();
        assertTrue(host.console("snap storage recover Ash").startsWith("Recovered " + id + ": "));

        // A corrupt file blocks Ash's data; Ash leaves, and the admin removes the file.
        CobblemonSnap.getStorage().clearCache();
        Path file = dir.resolve("world/cobblemon_snap/playerdata/" + id + ".json");
        Files.writeString(file, "{not json");
        CobblemonSnap.getStorage().getPlayerSnapData(id);
        assertEquals(id + " reason=read_error", host.console("snap storage blocked"));
        // With Ash off the player list the name no longer resolves, so recovery must use the UUID.
        // With the file deleted, recovery resets the cache to empty and unblocks the player.
        host.server.method_3760().method_14571().remove(host.player);
        Files.delete(file);

        assertEquals("ERROR No player was found", host.console("snap storage recover Ash"));
        assertEquals("Recovered " + id + ": No existing backend data found. Player cache reset to empty.",
            host.console("snap storage recover " + id));
        assertEquals("No blocked players.", host.console("snap storage blocked"));
        host.stop();
    }

    @Test
    void startSetsAStableWorldIdAndStopSavesCachedPlayers() throws Exception {
        SnapTestHost host = SnapTestHost.start(dir);
        // The world UUID is a name-based UUID of "world_" plus the seed 42. The second server
        // below uses the same seed, so it must get the same id even though its world name differs.
        UUID expected = UUID.nameUUIDFromBytes(("world_42").getBytes());
        assertEquals(expected, CobblemonSnap.getStorage().getWorldUuid());
        assertEquals("Test World", CobblemonSnap.getStorage().getWorldName());
        // The join preloaded the player before anything asked for its data.
        assertEquals(1, CobblemonSnap.getStorage().getCachedPlayerCount());

        host.holdCamera();
        host.spawn("Vulpix", 0, 4);
        CameraItem.handlePhotoCapture(host.player, 1.0f);
        host.stop();
        Path file = dir.resolve("world/cobblemon_snap/playerdata/" + host.player.method_5667() + ".json");
        assertTrue(Files.readString(file, StandardCharsets.UTF_8).contains("vulpix"));

        // This server is started without the test host; it must report itself as dedicated and
        // give "world" as its world name.
        MinecraftServer again = new MinecraftServer(dir.resolve("world"), "", 42L, true);
        again.start();
        assertEquals(expected, CobblemonSnap.getStorage().getWorldUuid());
        assertEquals("world", CobblemonSnap.getStorage().getWorldName());
        assertTrue(CobblemonSnap.isDedicatedServer());
        again.stop();
    }
}
