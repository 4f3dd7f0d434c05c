// Stand-in for Cobblemon's PokemonProperties.
package com.cobblemon.mod.common.api.pokemon;

import java.util.LinkedHashSet;
import java.util.Set;

// A description of a Pokémon (what a spawn or an evolution produces), not a Pokémon itself.
public class PokemonProperties {
    private final String species;
    // Live set the host fills, e.g. the aspects an evolution result carries.
    private final Set<String> aspects = new LinkedHashSet<>();

    public PokemonProperties(String species) {
        this.species = species;
    }

    public String getSpecies() {
        return species;
    }

    public Set<String> getAspects() {
        return aspects;
    }
}
