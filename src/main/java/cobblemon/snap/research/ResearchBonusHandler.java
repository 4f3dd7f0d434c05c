package cobblemon.snap.research;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PlayerSnapData;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.Unit;

import net.minecraft.class_3222;

/**
 * Applies unlocked research bonuses to Cobblemon's shiny, catch, experience and friendship
 * calculations for the player who throws or owns the Pokemon.
 */
public final class ResearchBonusHandler {
    private ResearchBonusHandler() {
    }

    public static void register() {
        CobblemonEvents.SHINY_CHANCE_CALCULATION.subscribe(Priority.NORMAL, event -> {
            // The chance is a 1-in-N denominator, so a bonus divides it.
            event.addModificationFunction((chance, player, pokemon) -> {
                if (player == null) return chance;
                float bonus = ResearchBonus.getTotalShinyBonus(dataFor(player));
                return bonus > 0f ? chance / (1f + bonus) : chance;
            });
            return Unit.INSTANCE;
        });
        CobblemonEvents.POKEMON_CATCH_RATE.subscribe(Priority.NORMAL, event -> {
            if (event.getThrower() instanceof class_3222 player) {
                event.setCatchRate(event.getCatchRate() * multiplier(player, "catch_rate_"));
            }
            return Unit.INSTANCE;
        });
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.subscribe(Priority.NORMAL, event -> {
            class_3222 owner = event.getPokemon().getOwnerPlayer();
            if (owner != null) {
                event.setExperience(Math.round(event.getExperience() * multiplier(owner, "exp_boost_")));
            }
            return Unit.INSTANCE;
        });
        CobblemonEvents.FRIENDSHIP_UPDATED.subscribe(Priority.NORMAL, event -> {
            Pokemon pokemon = event.getPokemon();
            class_3222 owner = pokemon.getOwnerPlayer();
            int gain = event.getNewFriendship() - pokemon.getFriendship();
            // Only gains are boosted; losses stay as Cobblemon computed them.
            if (owner != null && gain > 0) {
                event.setNewFriendship(pokemon.getFriendship() + Math.round(gain * multiplier(owner, "friendship_boost")));
            }
            return Unit.INSTANCE;
        });
        CobblemonSnap.LOGGER.info("SNAP: Registered research bonus handlers");
    }

    private static float multiplier(class_3222 player, String idPrefix) {
        return ResearchBonus.highestUnlockedValue(dataFor(player), idPrefix, 1f);
    }

    private static PlayerSnapData dataFor(class_3222 player) {
        return CobblemonSnap.getStorage().getPlayerSnapData(player.method_5667());
    }
}
