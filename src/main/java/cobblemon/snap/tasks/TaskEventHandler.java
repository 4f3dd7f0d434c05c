/*
 * Connects Cobblemon events to task progress. register subscribes two listeners. When a Pokémon is
 * captured, its species name goes to TaskHandler.onPokemonCaptured. When a wild Pokémon faints in
 * battle, its species name goes to TaskHandler.onPokemonDefeated once for each player actor in
 * that battle.
 */
package cobblemon.snap.tasks;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;

import kotlin.Unit;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

public final class TaskEventHandler {
    private TaskEventHandler() {
    }

    public static void register() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, event -> {
            handlePokemonCaptured(event);
            // The subscribe API takes Kotlin functions, so each lambda must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, event -> {
            handleBattleFainted(event);
            return Unit.INSTANCE;
        });
    }

    private static void handlePokemonCaptured(PokemonCapturedEvent event) {
        if (event == null || event.getPlayer() == null || event.getPokemon() == null) {
            return;
        }
        String species = event.getPokemon().getSpecies().getName();
        TaskHandler.onPokemonCaptured(event.getPlayer(), species);
    }

    private static void handleBattleFainted(BattleFaintedEvent event) {
        if (event == null || event.getBattle() == null || event.getKilled() == null) {
            return;
        }
        // Faints of Pokémon belonging to players or other non-wild actors earn no defeat credit.
        if (event.getKilled().getActor().getType() != ActorType.WILD) {
            return;
        }
        String species = event.getKilled().getEffectedPokemon().getSpecies().getName();
        // Every player in the battle is credited, so two players fighting one wild Pokémon each
        // get one defeat.
        for (BattleActor actor : event.getBattle().getActors()) {
            if (actor.getType() != ActorType.PLAYER) {
                continue;
            }
            // Actors not backed by an entity, or whose entity is not a class_3222, are skipped.
            if (actor instanceof EntityBackedBattleActor<?> entityActor) {
                class_1309 entity = entityActor.getEntity();
                if (entity instanceof class_3222 player) {
                    TaskHandler.onPokemonDefeated(player, species);
                }
            }
        }
    }
}
