/*
 * Drives task progress and rewards through the server. Photos, captures and battle faints advance
 * tasks, and claims pay items or run commands. Item tasks take stacks from the inventory, and an
 * operator reset clears progress. Some tests write their own task list into a world datapack
 * before the host starts; the others run on the built-in tasks. The data helper reads the player's
 * live PlayerSnapData, and each host is stopped after its test.
 */
package cobblemon.snap.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.SnapTestHost;
import cobblemon.snap.client.ClientPacketHandler;
import cobblemon.snap.item.CameraItem;
import cobblemon.snap.network.ClaimTaskRewardPacket;
import cobblemon.snap.network.CollectTaskItemsPacket;
import cobblemon.snap.network.ModNetworking;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskHandlerTest {
    @TempDir
    Path dir;
    SnapTestHost host;

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void photosCompleteTasksAndTheRewardIsClaimedOnce() {
        host = SnapTestHost.start(dir);
        host.holdCamera();
        PokemonEntity target = host.spawn("Pidgey", 0, 4);
        // Five photos of the same Pidgey complete photo_any_5.
        for (int i = 0; i < 5; i++) {
            CameraItem.handlePhotoCapture(host.player, 1.0f);
        }
        // The sixth photo is shiny, which also completes photo_shiny_1.
        target.getPokemon().setShiny(true);
        CameraItem.handlePhotoCapture(host.player, 1.0f);

        Map<String, TaskProgress> progress = data().getTaskProgress();
        assertTrue(progress.get("photo_any_5").isCompleted());
        // Six photos were taken but progress reads 5, so progress stops at the task's amount once
        // the task is complete.
        assertEquals(5, progress.get("photo_any_5").getProgress());
        assertTrue(progress.get("photo_shiny_1").isCompleted());
        assertFalse(progress.get("photo_any_15").isCompleted());

        // The server handles the claim packet, and the client tick delivers the updated progress
        // to the client cache.
        ModNetworking.HANDLER.sendToServer(new ClaimTaskRewardPacket("photo_any_5"));
        host.client.tick();
        // Ten Poke Balls is photo_any_5's reward in the built-in set.
        assertEquals(10, host.player.method_31548().method_18861(item("cobblemon:poke_ball")));
        assertTrue(ClientPacketHandler.getCachedTaskProgress("photo_any_5").rewardClaimed());

        // A second claim of the same task and a claim of an unfinished task both return false, and
        // the ten balls stay as they were.
        assertFalse(TaskHandler.claimReward(host.player, "photo_any_5"));
        assertFalse(TaskHandler.claimReward(host.player, "photo_any_15"));
        assertEquals(10, host.player.method_31548().method_18861(item("cobblemon:poke_ball")));
    }

    @Test
    void commandRewardsRunAsServerOrPlayerAndItemsAreHandedIn() throws IOException {
        // Tests two command prefixes: "[server] " runs the command as the server with {player}
        // replaced, and "/[Player] " runs it as the player.
        writeTasks("""
            {"tasks": [
              {"id": "cmd_server", "title": "S", "description": "d", "trigger": {"type": "PHOTO_ANY", "amount": 1},
               "reward": {"command_rewards": ["[server] /snap tasks reset {player}"]}},
              {"id": "cmd_player", "title": "P", "description": "d", "trigger": {"type": "PHOTO_ANY", "amount": 1},
               "reward": {"command_rewards": ["/[Player] snap storage status"],
                          "item_rewards": [{"item": "cobblemon:poke_ball", "count": 3}, {"item": "cobblemon:no_such_item"}]}},
              {"id": "collect_balls", "title": "C", "description": "d",
               "trigger": {"type": "COLLECT_ITEM", "item_id": "cobblemon:poke_ball", "amount": 5}, "reward": {}}
            ]}""");
        host = SnapTestHost.start(dir);
        host.holdCamera();
        host.spawn("Pidgey", 0, 4);
        CameraItem.handlePhotoCapture(host.player, 1.0f);

        assertTrue(TaskHandler.claimReward(host.player, "cmd_server"));
        List<net.minecraft.class_2561> consoleFeedback = host.server.method_3739().feedback;
        // The reset command ran as the server, so its message is the last line of the console
        // feedback.
        assertTrue(consoleFeedback.get(consoleFeedback.size() - 1).getString().matches("Reset \\d+ task\\(s\\) for Ash\\..*"));
        // A full inventory: the reward is dropped at the player's feet and the unknown item skipped.
        for (int slot = 0; slot < 36; slot++) {
            // Filling all 36 main slots with full stacks leaves no room for the item reward.
            host.player.method_31548().method_5447(slot, new class_1799(item("cobblemon:master_ball"), 64));
        }
        assertTrue(TaskHandler.claimReward(host.player, "cmd_player"));
        // The command run as the player fails, and its error goes to the player's chat.
        assertTrue(host.player.chatMessages.get(host.player.chatMessages.size() - 1).getString().contains("Unknown or incomplete command"));
        List<class_1542> dropped = host.server.method_30002().method_18467(class_1542.class, host.player.method_5829().method_1014(2));
        // A single dropped entity lies within 2 blocks and holds the 3 Poke Balls; the unknown
        // item produced no drop.
        assertEquals(1, dropped.size());
        assertEquals(3, dropped.get(0).method_6983().method_7947());
        for (int slot = 0; slot < 36; slot++) {
            // Empties the slots again before the collect part.
            host.player.method_31548().method_5447(slot, class_1799.field_8037);
        }

        host.player.method_31548().method_5447(5, new class_1799(item("cobblemon:poke_ball"), 3));
        // Handing in takes all 3 balls in slot 5 toward the amount of 5. The check follows the
        // send without a tick, so the host handles the packet at once.
        ModNetworking.HANDLER.sendToServer(new CollectTaskItemsPacket("collect_balls"));
        assertEquals(3, data().getTaskProgress().get("collect_balls").getProgress());
        host.player.method_31548().method_5447(6, new class_1799(item("cobblemon:poke_ball"), 4));
        // With 4 more balls, only the 2 still needed are taken. This completes the task and leaves
        // 2 balls in the inventory.
        assertTrue(TaskHandler.attemptCollectForTask(host.player, "collect_balls"));
        assertTrue(data().getTaskProgress().get("collect_balls").isCompleted());
        assertEquals(2, host.player.method_31548().method_18861(item("cobblemon:poke_ball")));
        // A completed collect task takes nothing more and returns false.
        assertFalse(TaskHandler.attemptCollectForTask(host.player, "collect_balls"));
    }

    @Test
    void catchesAndWildDefeatsAdvanceSpeciesTasks() throws IOException {
        // A task file may be a bare JSON array instead of an object with a tasks list.
        writeTasks("""
            [{"id": "catch_eevee", "title": "C", "description": "d", "trigger": {"type": "CAPTURE_SPECIES", "target": "eevee", "amount": 1}, "reward": {}},
             {"id": "defeat_any", "title": "D", "description": "d", "trigger": {"type": "DEFEAT_SPECIES", "amount": 2}, "reward": {}}]""");
        host = SnapTestHost.start(dir);
        PokemonEntity wild = host.spawn("Eevee", 0, 4);

        // A capture event for the player completes catch_eevee.
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(wild.getPokemon(), host.player));
        PlayerBattleActor trainer = new PlayerBattleActor(host.player);
        PokemonBattleActor wildActor = new PokemonBattleActor(wild);
        PokemonBattle battle = new PokemonBattle(List.of(trainer, wildActor));
        // The wild actor's Pokemon fainting counts as a defeat. DEFEAT_SPECIES without a target
        // counts any species.
        CobblemonEvents.BATTLE_FAINTED.post(new BattleFaintedEvent(battle, new BattlePokemon(wildActor, wild.getPokemon())));
        // A trainer's own Pokemon fainting is not a defeat.
        CobblemonEvents.BATTLE_FAINTED.post(new BattleFaintedEvent(battle, new BattlePokemon(trainer, wild.getPokemon())));

        assertTrue(data().getTaskProgress().get("catch_eevee").isCompleted());
        // Two faints were posted, but progress is 1 because only the wild one counts.
        assertEquals(1, data().getTaskProgress().get("defeat_any").getProgress());
    }

    @Test
    void completionCountsEverySpeciesCobblemonKnows() {
        // Registers placeholder species until at least 11 exist, so the one photographed species
        // is at most 1 in 11, about 9.1%.
        for (int i = PokemonSpecies.INSTANCE.getSpecies().size(); i < 11; i++) {
            PokemonSpecies.INSTANCE.register(new Species("Wild" + i, 900 + i));
        }
        host = SnapTestHost.start(dir);
        host.holdCamera();
        // Research 5 in two shots: shiny, 400+, two biomes and three behaviours (stand, walk, idle).
        PokemonEntity target = host.spawn("Pidgey", 0, 4);
        target.getPokemon().setShiny(true);
        CameraItem.handlePhotoCapture(host.player, 1.0f);
        // The second shot changes pose and biome, adding the walk behaviour and a second biome.
        target.setPoseType(PoseType.WALK);
        host.server.method_30002().setDefaultBiome(class_2960.method_60655("minecraft", "desert"));
        CameraItem.handlePhotoCapture(host.player, 1.0f);

        // Two shots are enough for research level 5 on Pidgey.
        assertEquals(5, data().getSnapdex().get("pidgey").getResearchLevel());
        assertFalse(data().getTaskProgress().get("snapdex_10_percent").isCompleted());
    }

    @Test
    void resetKeepsOnlyCompletedButUnclaimedTasks() {
        host = SnapTestHost.start(dir);
        Map<String, TaskProgress> progress = data().getTaskProgress();
        // TaskProgress takes the id, progress, completed and reward-claimed values, as the checks
        // below bear out.
        progress.put("photo_any_5", new TaskProgress("photo_any_5", 5, true, true));
        progress.put("photo_any_15", new TaskProgress("photo_any_15", 7, false, false));
        progress.put("photo_shiny_1", new TaskProgress("photo_shiny_1", 1, true, false));
        progress.put("photo_mega_1", new TaskProgress("photo_mega_1", 0, false, false));

        // Two tasks are reset: the claimed one and the one in progress. The completed but
        // unclaimed task is kept, and the untouched one is not counted.
        assertEquals("Reset 2 task(s) for Ash. Completed-but-unclaimed tasks were preserved.", host.console("snap tasks reset Ash"));
        assertEquals(0, progress.get("photo_any_15").getProgress());
        // The reset clears the claimed flag as well as progress.
        assertFalse(progress.get("photo_any_5").isRewardClaimed());
        // The preserved task can still be claimed.
        assertTrue(progress.get("photo_shiny_1").canClaimReward());
    }

    /**
     * Reads through storage on each call, so it sees the live data after commands and packets.
     */
    private cobblemon.snap.data.PlayerSnapData data() {
        return CobblemonSnap.getStorage().getPlayerSnapData(host.player.method_5667());
    }

    /**
     * Resolves an item id string to the registered item it names.
     */
    private static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_12829(id));
    }

    private void writeTasks(String json) throws IOException {
        // Writes into a datapack named test in the world's datapacks folder; callers do this
        // before the host starts so the file is loaded at start.
        Path tasks = dir.resolve("world/datapacks/test/data/cobblemon_snap/tasks");
        Files.createDirectories(tasks);
        Files.writeString(tasks.resolve("test.json"), json);
    }
}
