/*
 * Covers two network paths. The first is a byte-level round trip of SyncTasksPacket through its
 * codec. The second is the full flow in which using the snapdex on the client fetches snapdex and
 * task data from the server and opens SnapdexScreen. Progress records are compared with equals,
 * while task definitions are compared through describe, which flattens each into one string.
 */
package cobblemon.snap.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import cobblemon.snap.SnapTestHost;
import cobblemon.snap.client.ClientPacketHandler;
import cobblemon.snap.client.SnapdexScreen;
import cobblemon.snap.registry.ModItems;
import cobblemon.snap.tasks.TaskDefinition;
import cobblemon.snap.tasks.TaskRegistry;
import cobblemon.snap.tasks.TaskReward;
import cobblemon.snap.tasks.TaskTrigger;
import cobblemon.snap.tasks.TaskTriggerType;

import io.netty.buffer.Unpooled;

import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2540;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkPayloadsTest {
    @TempDir
    Path dir;

    @Test
    void syncTasksPacketKeepsEveryFieldThroughItsCodec() {
        List<TaskDefinition> definitions = new ArrayList<>(TaskRegistry.getDefaultTasks());
        // This extra task fills every field: a collect trigger with an item id, both item and
        // command rewards, and a CobbleDollars value beyond the long range (99999999999999999999
        // is greater than 9223372036854775807).
        definitions.add(new TaskDefinition("collect", "Collector", "Hand in berries.",
            new TaskTrigger(TaskTriggerType.COLLECT_ITEM, "cobblemon:oran_berry", 12, "cobblemon:oran_berry"),
            new TaskReward(List.of(new TaskReward.ItemReward("cobblemon:poke_ball", 3)),
                List.of("[server] give {player} minecraft:apple 1"),
                new BigInteger("99999999999999999999"))));
        List<TaskProgressData> progress = List.of(
            new TaskProgressData("photo_any_5", 3, false, false),
            new TaskProgressData("collect", 12, true, true));

        class_2540 buf = new class_2540(Unpooled.buffer());
        SyncTasksPacket.CODEC.encode(buf, new SyncTasksPacket(definitions, progress));
        SyncTasksPacket decoded = SyncTasksPacket.CODEC.decode(buf);

        // No readable bytes left means decode consumed exactly what encode wrote.
        assertEquals(0, buf.readableBytes());
        assertEquals(progress, decoded.tasks());
        assertEquals(describe(definitions), describe(decoded.definitions()));
    }

    @Test
    void usingTheSnapdexOpensTheScreenFilledFromTheServer() {
        SnapTestHost host = SnapTestHost.start(dir);
        host.holdCamera();
        host.spawn("Bulbasaur", 0, 4);
        cobblemon.snap.item.CameraItem.handlePhotoCapture(host.player, 1.0f);
        // The snapdex stack goes into slot field_7545 of the inventory, so that method_1583 acts
        // on it.
        host.player.method_31548().method_5447(host.player.method_31548().field_7545, new class_1799(ModItems.SNAPDEX.get()));

        host.client.method_1583();
        // Two client ticks are enough for the request to go out and the server's data to come
        // back.
        host.tickClient(2);

        assertInstanceOf(SnapdexScreen.class, host.client.field_1755);
        assertEquals(1, ClientPacketHandler.getCachedTotalPhotos());
        assertEquals("bulbasaur", ClientPacketHandler.getCachedSnapdex().get(0).species());
        assertEquals(TaskRegistry.getTasks().size(), ClientPacketHandler.getCachedTasks().size());
        host.stop();
    }

    /**
     * Flattens each definition into one pipe-joined string of its id, text, trigger and reward
     * fields, with item rewards appended as itemIdxcount. String.valueOf turns a null target or
     * item id into "null", so nulls compare equal too.
     */
    private static List<String> describe(List<TaskDefinition> definitions) {
        List<String> out = new ArrayList<>();
        for (TaskDefinition def : definitions) {
            StringBuilder line = new StringBuilder(String.join("|", def.getId(), def.getTitle(), def.getDescription(),
                def.getTrigger().getType().name(), String.valueOf(def.getTrigger().getTarget()),
                String.valueOf(def.getTrigger().getAmount()), String.valueOf(def.getTrigger().getItemId()),
                def.getReward().getCommandRewards().toString(), def.getReward().getCobbleDollars().toString()));
            for (TaskReward.ItemReward item : def.getReward().getItemRewards()) {
                line.append('|').append(item.getItemId()).append('x').append(item.getCount());
            }
            out.add(line.toString());
        }
        return out;
    }
}
