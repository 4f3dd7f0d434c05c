// Stand-in for Cobblemon's PokemonSpawnDetail.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.spawning.SpawnBucket;
import java.util.Set;
import net.minecraft.class_2960;

// A spawn entry that produces a Pokémon described by its properties.
public class PokemonSpawnDetail extends SpawnDetail {
    private final PokemonProperties pokemon;

    public PokemonSpawnDetail(PokemonProperties pokemon, SpawnBucket bucket, float weight, float percentage,
                              Set<class_2960> validBiomes) {
        super(bucket, weight, percentage, validBiomes);
        this.pokemon = pokemon;
    }

    public PokemonProperties getPokemon() {
        return pokemon;
    }
}
