// Stand-in for Cobblemon's PokemonSpecies registry.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    // Keyed by lower-case name so lookups ignore case; insertion order is registration order.
    private final Map<String, Species> byName = new LinkedHashMap<>();

    private PokemonSpecies() {
    }

    public Collection<Species> getSpecies() {
        return Collections.unmodifiableCollection(byName.values());
    }

    // Null when no species has that name (or no name is given).
    public Species getByName(String name) {
        return name == null ? null : byName.get(name.toLowerCase(Locale.ROOT));
    }

    // Host: a later species with the same name replaces the earlier one, as a data reload would.
    public void register(Species species) {
        byName.put(species.getName().toLowerCase(Locale.ROOT), species);
    }
}
