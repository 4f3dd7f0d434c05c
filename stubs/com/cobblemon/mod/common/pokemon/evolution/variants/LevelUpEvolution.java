// Stand-in for Cobblemon's LevelUpEvolution.
package com.cobblemon.mod.common.pokemon.evolution.variants;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.requirement.EvolutionRequirement;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

// The class name matters: the Snapdex shows the evolution method from it ("Level Up").
public class LevelUpEvolution implements Evolution {
    private final PokemonProperties result;
    private final Set<EvolutionRequirement> requirements;

    public LevelUpEvolution(PokemonProperties result, Set<EvolutionRequirement> requirements) {
        this.result = result;
        // Copied in the given order, so the Snapdex lists requirements as they were declared.
        this.requirements = Collections.unmodifiableSet(new LinkedHashSet<>(requirements));
    }

    @Override
    public PokemonProperties getResult() {
        return result;
    }

    @Override
    public Set<EvolutionRequirement> getRequirements() {
        return requirements;
    }
}
