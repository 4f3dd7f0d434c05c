/*
 * Exercises CameraItem.handlePhotoCapture on the server with spawned Pokemon. It checks which
 * entities end up in a photo and what the photo records about weather, time, biome and facing. It
 * also checks which tasks a single photo completes. Each test starts its own host and stops it
 * afterwards.
 */
package cobblemon.snap.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.SnapTestHost;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.tasks.TaskProgress;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_4168;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CameraItemTest {
    @TempDir
    Path dir;
    SnapTestHost host;

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void onlyVisiblePokemonInsideTheConeAndRangeAreCaptured() {
        host = SnapTestHost.start(dir);
        // Without a held camera, capture produces no action-bar message at all.
        CameraItem.handlePhotoCapture(host.player, 1.0f);
        assertTrue(host.player.actionBarMessages.isEmpty(), "no camera held, no photo");

        host.holdCamera();
        class_1937 world = host.server.method_30002();
        CameraItem.handlePhotoCapture(host.player, 1.0f);
        // With a camera but nothing spawned, the first message is the empty-frame notice.
        assertEquals("No Pokemon in frame!", host.player.actionBarMessages.get(0).getString());

        // Of these five only Centre and Edge end up photographed. Hidden has a wall in its way,
        // Faraway stands far beyond the others, and Aside stands as far to the side as it is
        // ahead.
        host.spawn("Centre", 0, 4);
        host.spawn("Edge", 1.2, 4);
        host.spawn("Hidden", -3, 8);
        host.spawn("Faraway", 0, 40);
        host.spawn("Aside", 4, 4);
        // A wall on the line to the hidden one.
        for (int z = 3; z <= 5; z++) {
            world.setSolid(new class_2338(-1, 65, z), true);
        }
        // Rain together with thunder is recorded as THUNDER, time 12500 as SUNSET, and the photo
        // stores the biome set at Centre's block.
        world.setRaining(true);
        world.setThundering(true);
        world.setTimeOfDay(12500);
        world.setBiome(new class_2338(0, 64, 4), class_2960.method_60655("minecraft", "desert"));

        CameraItem.handlePhotoCapture(host.player, 1.0f);
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(host.player.method_5667());
        assertEquals(2, data.getSpeciesPhotographed());
        assertTrue(data.hasPhotographed("edge"));
        PhotoData centre = data.getBestPhoto("centre");
        // pokemonInFrame counts every visible subject, so Centre's photo records 2.
        assertEquals(2, centre.pokemonInFrame());
        assertEquals("THUNDER", centre.weather());
        assertEquals("SUNSET", centre.timeOfDay());
        assertEquals("minecraft:desert", centre.biome());
        assertTrue(centre.isFacingCamera());
        assertEquals("Captured group photo with 2 Pokemon!", host.player.actionBarMessages.get(1).getString());

        // Zoom narrows the cone: at 2x the one off to the side drops out.
        CameraItem.handlePhotoCapture(host.player, 2.0f);
        assertEquals(1, data.getSnapdexEntry("edge").getTotalPhotos());
        assertEquals(2, data.getSnapdexEntry("centre").getTotalPhotos());
        assertNull(data.getSnapdexEntry("hidden"));
    }

    @Test
    void poseActivityFormAndAspectsReachTheirTasks() {
        host = SnapTestHost.start(dir);
        host.holdCamera();
        PokemonEntity sleeper = host.spawn("Snorlax", 0, 4);
        // The pose, the activity, the Mega form and the gmax aspect each feed their own tasks, so
        // this one photo completes all five tasks checked below.
        sleeper.setPoseType(PoseType.SLEEP);
        sleeper.method_18868().setActivity(new class_4168("pokemon_sleeping"));
        sleeper.getPokemon().setForm(new FormData("Mega"));
        sleeper.getPokemon().getAspects().add("gmax");
        CameraItem.handlePhotoCapture(host.player, 1.0f);

        Map<String, TaskProgress> progress = CobblemonSnap.getStorage().getPlayerSnapData(host.player.method_5667()).getTaskProgress();
        for (String done : new String[] {"photo_sleeping_1", "photo_pose_sleep", "photo_activity_sleeping", "photo_mega_1", "photo_gigantamax_1"}) {
            assertTrue(progress.get(done).isCompleted(), done);
        }
        // These tasks must have no progress entry at all, not just an incomplete one.
        for (String untouched : new String[] {"photo_pose_stand", "photo_dynamax_1", "photo_shiny_1", "photo_legendary_1"}) {
            assertFalse(progress.containsKey(untouched), untouched);
        }
    }
}
