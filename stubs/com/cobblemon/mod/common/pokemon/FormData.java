// Stand-in for Cobblemon's FormData.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps only a name, aspects and evolutions of Cobblemon's many form fields.
 */
public class FormData {
    private final String name;
    // Live collections the host fills; both start empty.
    private final List<String> aspects = new ArrayList<>();
    private final Set<Evolution> evolutions = new LinkedHashSet<>();

    public FormData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAspects() {
        return aspects;
    }

    public Set<Evolution> getEvolutions() {
        return evolutions;
    }
}
