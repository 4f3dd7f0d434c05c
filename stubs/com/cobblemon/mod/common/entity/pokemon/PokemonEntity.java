// Stand-in for Cobblemon's PokemonEntity.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1309;
import net.minecraft.class_1937;

// A living entity carrying its Pokémon data; there is no AI, so the pose is whatever the host set.
public class PokemonEntity extends class_1309 {
    private final Pokemon pokemon;
    private PoseType poseType = PoseType.STAND;

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(world);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public PoseType getCurrentPoseType() {
        return poseType;
    }

    // Host: stands in for the animation state machine choosing a pose.
    public void setPoseType(PoseType poseType) {
        this.poseType = poseType;
    }
}
