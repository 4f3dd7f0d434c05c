/*
 * Tests photo scoring and the research bonuses a player unlocks by photographing species. Each
 * test starts its own SnapTestHost in a fresh temp folder and stops it at the end. Scores are
 * computed directly from CapturedPokemonData built by the capture helper. Research effects are
 * checked by posting Cobblemon events and reading back the adjusted values, with a second player
 * or an unowned Pokemon as the unchanged control.
 */
package cobblemon.snap.scoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.SnapTestHost;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.client.ClientPacketHandler;
import cobblemon.snap.item.CameraItem;
import cobblemon.snap.item.CapturedPokemonData;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.RequestSnapdexPacket;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.events.pokemon.experience.ExperienceGainedPreEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScoringAndResearchTest {
    @TempDir
    Path dir;

    @Test
    void scoresFollowFramingAndContent() {
        SnapTestHost host = SnapTestHost.start(dir);
        PokemonEntity entity = host.spawn("Mewtwo", 0, 4);
        Pokemon pokemon = entity.getPokemon();

        // The two shots differ only in distance, angle, facing and pose, so the gap between 458
        // and 60 comes from framing alone.
        CapturedPokemonData close = capture(entity, 2f, 0f, true, "STAND", "IDLE", 1);
        CapturedPokemonData far = capture(entity, 30f, 20f, false, "WALK", "IDLE", 1);
        assertEquals(188 + 150 + 100 + 20, PhotoScoring.calculateBaseScore(close));
        assertEquals(13 + 17 + 0 + 30, PhotoScoring.calculateBaseScore(far));
        // A sleeping subject at 32 units and 22.5 degrees still scores exactly 50.
        assertEquals(50, PhotoScoring.calculateBaseScore(capture(entity, 32f, 22.5f, false, "SLEEP", "IDLE", 1)));

        // At this point the Pokemon is neither shiny nor labelled legendary, and a single idle
        // subject earns no bonus.
        assertEquals(0, PhotoScoring.calculateBonusScore(close, pokemon));
        pokemon.setShiny(true);
        // The label goes into the species' own label set, not onto this one Pokemon.
        pokemon.getSpecies().getLabels().add("legendary");
        // Both bonus checks share the shiny and legendary terms, 300 and 200. The rest comes from
        // activity and subject count, here a herd of three.
        assertEquals(300 + 200 + 50 + 50, PhotoScoring.calculateBonusScore(capture(entity, 2f, 0f, true, "STAND", "POKEMON_HERD", 3), pokemon));
        // Nine idle subjects in frame add 100 instead of two 50s, so this shot also totals 600.
        assertEquals(300 + 200 + 100, PhotoScoring.calculateBonusScore(capture(entity, 2f, 0f, true, "STAND", "IDLE", 9), pokemon));

        // Each threshold is inclusive: 199 is still OKAY and 200 is already GOOD.
        assertEquals(ScoreRank.OKAY, ScoreRank.fromScore(199));
        assertEquals(ScoreRank.GOOD, ScoreRank.fromScore(200));
        assertEquals(ScoreRank.GREAT, ScoreRank.fromScore(400));
        assertEquals(ScoreRank.EXCELLENT, ScoreRank.fromScore(600));
        assertEquals("Masterpiece", ScoreRank.fromScore(800).getDisplayName());
        host.stop();
    }

    @Test
    void fifteenSpeciesUnlockBonusesThatReachCobblemonForThatPlayerOnly() {
        SnapTestHost host = SnapTestHost.start(dir);
        host.holdCamera();
        // Each pass spawns a new species name, Speciesa to Specieso, photographs it and removes
        // the entity, so the next frame holds only the next species.
        for (int i = 0; i < 15; i++) {
            PokemonEntity entity = host.spawn("Species" + (char) ('a' + i), 0, 4);
            CameraItem.handlePhotoCapture(host.player, 1.0f);
            host.server.method_30002().removeEntity(entity);
        }
        // The client's research cache fills only once the client ticks and handles the reply to
        // this request.
        ModNetworking.HANDLER.sendToServer(new RequestSnapdexPacket());
        host.client.tick();
        assertTrue(ClientPacketHandler.getCachedUnlockedResearch().containsAll(List.of("catch_rate_1", "shiny_odds_1")));
        // Fifteen species unlock exactly these two research entries and no others.
        assertEquals(2, ClientPacketHandler.getCachedUnlockedResearch().size());

        String report = host.console("snap debug shinyrate Ash");
        assertTrue(report.contains("Base rate  : 1 in 8192"), report);
        // 8192 divided by 1.25 is 6553.6, reported as 6554. With a base of 4096 the same factor
        // gives 3276.8, shown as 3277.
        assertTrue(report.contains("Effective  : 1 in 6554"), report);
        Cobblemon.INSTANCE.getConfig().setShinyRate(4096f);
        assertTrue(host.console("snap debug shinyrate Ash").contains("Effective  : 1 in 3277"));
        // Puts the base rate back so the event checks below start from 8192.
        Cobblemon.INSTANCE.getConfig().setShinyRate(8192f);

        // Misty has no research, so her values act as the unboosted control.
        class_3222 other = host.server.joinPlayer("Misty");
        Pokemon pokemon = host.spawn("Speciesa", 0, 4).getPokemon();
        ShinyChanceCalculationEvent shiny = new ShinyChanceCalculationEvent(8192f, pokemon);
        CobblemonEvents.SHINY_CHANCE_CALCULATION.post(shiny);
        // After posting, calculate gives the researched player 8192 / 1.25, about 6553.6, and the
        // other player the plain 8192.
        assertEquals(8192f / 1.25f, shiny.calculate(host.player), 0.01f);
        assertEquals(8192f, shiny.calculate(other), 0.01f);

        PokemonCatchRateEvent mine = new PokemonCatchRateEvent(host.player, 45f);
        PokemonCatchRateEvent theirs = new PokemonCatchRateEvent(other, 45f);
        CobblemonEvents.POKEMON_CATCH_RATE.post(mine);
        CobblemonEvents.POKEMON_CATCH_RATE.post(theirs);
        // The catch-rate bonus multiplies by 1.05, so 45 becomes 47.25, and only for the
        // researched player.
        assertEquals(45f * 1.05f, mine.getCatchRate(), 0.001f);
        assertEquals(45f, theirs.getCatchRate(), 0.001f);
        host.stop();
    }

    @Test
    void experienceAndFriendshipGainsAreBoostedForTheOwnerOnly() {
        SnapTestHost host = SnapTestHost.start(dir);
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(host.player.method_5667());
        // Records 65 photos of distinct species straight into the player's data, enough for the
        // boosts asserted below.
        for (int i = 0; i < 65; i++) {
            data.recordPhoto(new PhotoData(UUID.randomUUID(), i, "species" + i, "Normal", false, "MALE", 5, Set.of(),
                4f, 0f, "STAND", "IDLE", true, "minecraft:plains", "DAY", "CLEAR", "minecraft:overworld", 1, List.of(), 300, 0, 300));
        }
        Pokemon owned = host.spawn("Eevee", 0, 4).getPokemon();
        // Only the Eevee owned by the researched player is boosted. The second Eevee has no owner
        // and stays at base.
        owned.setOwnerPlayer(host.player);
        owned.setFriendship(100);
        Pokemon wild = host.spawn("Eevee", 0, 5).getPokemon();

        ExperienceGainedPreEvent exp = new ExperienceGainedPreEvent(owned, 100);
        ExperienceGainedPreEvent wildExp = new ExperienceGainedPreEvent(wild, 100);
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.post(exp);
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.post(wildExp);
        // 100 experience becomes 110, a 10% boost.
        assertEquals(110, exp.getExperience());
        assertEquals(100, wildExp.getExperience());

        FriendshipUpdatedEvent gain = new FriendshipUpdatedEvent(owned, 110);
        FriendshipUpdatedEvent loss = new FriendshipUpdatedEvent(owned, 90);
        CobblemonEvents.FRIENDSHIP_UPDATED.post(gain);
        CobblemonEvents.FRIENDSHIP_UPDATED.post(loss);
        // A rise from 100 to 110 ends at 112, so the boost applies to the gain of 10, making it
        // 12. A drop to 90 passes through unchanged.
        assertEquals(112, gain.getNewFriendship());
        assertEquals(90, loss.getNewFriendship());
        host.stop();
    }

    /**
     * Builds capture data in a fixed plains, day, clear, overworld setting, so only framing, pose,
     * activity and frame count vary between calls.
     */
    private static CapturedPokemonData capture(PokemonEntity entity, float distance, float angle, boolean facing,
                                               String pose, String activity, int inFrame) {
        return new CapturedPokemonData(entity, distance, angle, facing, pose, activity,
            "minecraft:plains", "DAY", "CLEAR", "minecraft:overworld", inFrame);
    }
}
