/*
 * Verifies that starting the host registers the mod's content under the cobblemon_snap namespace.
 * That content is the camera and snapdex items, a creative tab listing them, codecs for six
 * client-to-server and six server-to-client payloads, and the snap command with its storage
 * subcommands. Items and the tab are looked up through the registries, so the test proves they
 * were registered and not merely built.
 */
package cobblemon.snap.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cobblemon.snap.SnapTestHost;
import cobblemon.snap.item.CameraItem;
import cobblemon.snap.item.SnapdexItem;
import cobblemon.snap.network.ClaimTaskRewardPacket;
import cobblemon.snap.network.CollectTaskItemsPacket;
import cobblemon.snap.network.DeletePhotoFilePacket;
import cobblemon.snap.network.DeletePhotoPacket;
import cobblemon.snap.network.OpenSnapdexPacket;
import cobblemon.snap.network.PhotoCapturedPacket;
import cobblemon.snap.network.RequestPhotoGalleryPacket;
import cobblemon.snap.network.RequestSnapdexPacket;
import cobblemon.snap.network.SendPhotoGalleryPacket;
import cobblemon.snap.network.SyncSnapdexDataPacket;
import cobblemon.snap.network.SyncTasksPacket;
import cobblemon.snap.network.TakePhotoPacket;

import com.mojang.brigadier.tree.CommandNode;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadingTest {
    @TempDir
    Path dir;

    @Test
    void theLoaderRegistersItemsPayloadsAndCommands() {
        SnapTestHost host = SnapTestHost.start(dir);

        // assertInstanceOf checks the type and also returns the entry, so the same object can be
        // compared with the tab's icon and contents later.
        class_1792 camera = assertInstanceOf(CameraItem.class, class_7923.field_41178.method_10223(id("camera")));
        class_1792 snapdex = assertInstanceOf(SnapdexItem.class, class_7923.field_41178.method_10223(id("snapdex")));
        assertEquals("Camera", new class_1799(camera).method_7964().getString());
        class_1761 group = class_7923.field_44687.method_10223(id("snap_tab"));
        assertEquals("Cobblemon Snap", group.method_7737().getString());
        // The tab's icon stack must hold the camera.
        assertEquals(camera, group.method_7747().method_7909());
        // List equality makes the order matter: camera first, then snapdex, with nothing else.
        assertEquals(List.of(camera, snapdex), group.method_47313().stream().map(class_1799::method_7909).toList());

        for (class_8710.class_9154<?> type : List.of(RequestSnapdexPacket.TYPE, TakePhotoPacket.TYPE, RequestPhotoGalleryPacket.TYPE,
                DeletePhotoPacket.TYPE, ClaimTaskRewardPacket.TYPE, CollectTaskItemsPacket.TYPE)) {
            // codecFor gives null for a type that has no registered codec; the id string names the
            // missing payload in the failure message.
            assertNotNull(PayloadTypeRegistry.playC2S().codecFor(type), type.id().toString());
        }
        for (class_8710.class_9154<?> type : List.of(SyncSnapdexDataPacket.TYPE, PhotoCapturedPacket.TYPE, OpenSnapdexPacket.TYPE,
                SendPhotoGalleryPacket.TYPE, SyncTasksPacket.TYPE, DeletePhotoFilePacket.TYPE)) {
            assertNotNull(PayloadTypeRegistry.playS2C().codecFor(type), type.id().toString());
        }

        CommandNode<class_2168> snap = host.server.method_3734().method_9235().getRoot().getChild("snap");
        // Set equality fails on any extra or missing subcommand, whatever its order.
        assertEquals(Set.of("reload", "debug", "tasks", "storage"), names(snap));
        assertEquals(Set.of("status", "flush", "blocked", "recover"), names(snap.getChild("storage")));
        host.stop();
    }

    /**
     * Collects child names into a set so the order in which the node returns its children does not
     * matter.
     */
    private static Set<String> names(CommandNode<class_2168> node) {
        return node.getChildren().stream().map(CommandNode::getName).collect(Collectors.toSet());
    }

    /**
     * Builds an identifier in the cobblemon_snap namespace.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655("cobblemon_snap", path);
    }
}
