// Stand-in for Cobblemon's PokemonBattleActor.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

// The side of a wild Pokémon fighting on its own.
public class PokemonBattleActor extends BattleActor implements EntityBackedBattleActor<PokemonEntity> {
    private final PokemonEntity entity;

    public PokemonBattleActor(PokemonEntity entity) {
        super(ActorType.WILD);
        this.entity = entity;
    }

    @Override
    public PokemonEntity getEntity() {
        return entity;
    }
}
