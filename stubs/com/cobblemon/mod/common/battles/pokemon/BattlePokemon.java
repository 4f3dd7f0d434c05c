// Stand-in for Cobblemon's BattlePokemon.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;

// A Pokémon as it takes part in a battle, tied to the actor whose side it is on.
public class BattlePokemon {
    private final BattleActor actor;
    private final Pokemon effectedPokemon;

    public BattlePokemon(BattleActor actor, Pokemon effectedPokemon) {
        this.actor = actor;
        this.effectedPokemon = effectedPokemon;
    }

    public BattleActor getActor() {
        return actor;
    }

    public Pokemon getEffectedPokemon() {
        return effectedPokemon;
    }
}
