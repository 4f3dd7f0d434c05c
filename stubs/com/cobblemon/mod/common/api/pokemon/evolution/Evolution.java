// Stand-in for Cobblemon's Evolution.
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.evolution.requirement.EvolutionRequirement;
import java.util.Set;

public interface Evolution {
    // What the Pokémon becomes.
    PokemonProperties getResult();

    Set<EvolutionRequirement> getRequirements();
}
