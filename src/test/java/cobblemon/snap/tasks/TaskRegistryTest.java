/*
 * Tests how TaskRegistry builds its task list from the built-in defaults and task files in world
 * datapacks. Packs can override a task by id, remove tasks, replace all defaults and turn off
 * CobbleDollar rewards. Invalid entries are skipped, and clients are resynced only after a
 * successful reload. The last test exports the defaults as a datapack and loads it back.
 */
package cobblemon.snap.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.SnapTestHost;
import cobblemon.snap.client.ClientPacketHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskRegistryTest {
    /**
     * A task template whose id is filled in by formatted. It uses a lowercase trigger type and a
     * dollar amount written as a string, which load as PHOTO_SPECIES and 500.
     */
    static final String CUSTOM = """
        {"id": "%s", "title": "Custom", "description": "d",
         "trigger": {"type": "photo_species", "target": "eevee", "amount": 2},
         "reward": {"item_rewards": [{"item": "cobblemon:rare_candy", "count": 2}], "cobble_dollars": "500"}}""";
    @TempDir
    Path dir;
    SnapTestHost host;

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void anEnabledDatapackOverridesRemovesAndReplaces() throws IOException {
        // Reusing the id photo_any_5 replaces that default while remove drops photo_any_60, so the
        // count is the default count minus one.
        writeTask("pack_a", "a.json", "{\"remove\": [\"photo_any_60\"], \"tasks\": [" + CUSTOM.formatted("photo_any_5") + "]}");
        host = SnapTestHost.start(dir, "pack_a");
        assertEquals(TaskRegistry.getDefaultTasks().size() - 1, TaskRegistry.getTasks().size());
        assertEquals(TaskTriggerType.PHOTO_SPECIES, task("photo_any_5").getTrigger().getType());
        assertNull(task("photo_any_60"));
        host.stop();

        writeTask("pack_b", "b.json", "{\"replace_defaults\": true, \"cobbledollars_rewards\": false, \"tasks\": ["
            + CUSTOM.formatted("only_one") + "]}");
        // pack_a's file is still on disk, but only the enabled pack_b shapes the list.
        host = SnapTestHost.start(dir, "pack_b");
        assertEquals(List.of("only_one"), TaskRegistry.getTasks().stream().map(TaskDefinition::getId).toList());
        // With dollar rewards off, the template's 500 becomes zero.
        assertEquals(BigInteger.ZERO, task("only_one").getReward().getCobbleDollars());
        host.stop();

        // The flag alone keeps every built-in task and takes their dollars away.
        writeTask("pack_c", "c.json", "{\"cobbledollars_rewards\": false}");
        host = SnapTestHost.start(dir, "pack_c");
        assertEquals(TaskRegistry.getDefaultTasks().size(), TaskRegistry.getTasks().size());
        // Confirms the defaults do carry dollars, so the all-zero check below has something to
        // catch.
        assertTrue(TaskRegistry.getDefaultTasks().stream().anyMatch(t -> t.getReward().getCobbleDollars().signum() > 0));
        assertTrue(TaskRegistry.getTasks().stream().allMatch(t -> t.getReward().getCobbleDollars().signum() == 0));
    }

    @Test
    void worldDatapackFilesAreReadDirectlyAndInvalidOnesSkipped() throws IOException {
        writeTask("loose", "bad.json", "{\"tasks\": [{\"id\": \"broken\"}]}");
        host = SnapTestHost.start(dir);
        // The bad file's task has only an id and is skipped, leaving exactly the defaults.
        assertEquals(TaskRegistry.getDefaultTasks(), TaskRegistry.getTasks());

        writeTask("loose", "good.json", "[" + CUSTOM.formatted("eevee_pair") + "]");
        // 36 is the default count plus eevee_pair; bad.json is still skipped.
        assertEquals("Cobblemon Snap tasks reloaded (36 tasks).", host.console("snap reload"));
        // The tick lets the client receive the resynced list.
        host.client.tick();
        assertTrue(ClientPacketHandler.getCachedTasks().stream().anyMatch(t -> t.taskId().equals("eevee_pair")));
        assertEquals(new BigInteger("500"), task("eevee_pair").getReward().getCobbleDollars());
    }

    @Test
    void onlyASuccessfulDatapackReloadResyncsPlayers() throws IOException {
        host = SnapTestHost.start(dir);
        host.client.tick();
        writeTask("loose", "late.json", CUSTOM.formatted("late_task"));

        // Fires the reload-end event with a failed result, which must not resend tasks.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(host.server, host.server.method_34864(), false);
        host.client.tick();
        assertFalse(ClientPacketHandler.getCachedTasks().stream().anyMatch(t -> t.taskId().equals("late_task")));

        // A real reload succeeds and pushes late_task to the client.
        host.server.reloadResources();
        host.client.tick();
        assertTrue(ClientPacketHandler.getCachedTasks().stream().anyMatch(t -> t.taskId().equals("late_task")));
    }

    @Test
    void exportedDefaultsLoadBackAsTheSameTasks() throws IOException {
        host = SnapTestHost.start(dir);
        assertTrue(host.console("snap tasks exportdefaults").startsWith("Exported default task datapack"));
        Path pack = dir.resolve("world/datapacks/cobblemon_snap_defaults");
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("pack_format"));
        assertTrue(Files.exists(pack.resolve("data/cobblemon_snap/tasks/default_tasks.json")));

        // Reloading from the exported files must give the same ids in the same order.
        TaskRegistry.reloadFromServer(host.server);
        assertEquals(TaskRegistry.getDefaultTasks().stream().map(TaskDefinition::getId).toList(),
            TaskRegistry.getTasks().stream().map(TaskDefinition::getId).toList());
        // The give command that stands in for photo_any_5's item reward pays as much.
        int balls = TaskRegistry.getDefaultTasks().get(0).getReward().getItemRewards().get(0).getCount();
        assertEquals(List.of("[server] give {player} cobblemon:poke_ball " + balls), task("photo_any_5").getReward().getCommandRewards());
    }

    private TaskDefinition task(String id) {
        // Returns null for an absent id, which the removal check relies on.
        return TaskRegistry.getTasks().stream().filter(t -> t.getId().equals(id)).findFirst().orElse(null);
    }

    private void writeTask(String pack, String file, String json) throws IOException {
        // Each pack is a folder in the world's datapacks, with its tasks under
        // data/cobblemon_snap/tasks.
        Path tasks = dir.resolve("world/datapacks/" + pack + "/data/cobblemon_snap/tasks");
        Files.createDirectories(tasks);
        Files.writeString(tasks.resolve(file), json);
    }
}
