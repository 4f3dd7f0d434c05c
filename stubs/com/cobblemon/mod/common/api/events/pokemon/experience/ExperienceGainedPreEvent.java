// Stand-in for Cobblemon's ExperienceGainedPreEvent.
package com.cobblemon.mod.common.api.events.pokemon.experience;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class ExperienceGainedPreEvent {
    private final Pokemon pokemon;
    // Mutable: posted before the experience is applied, so listeners can change the amount.
    private int experience;

    public ExperienceGainedPreEvent(Pokemon pokemon, int experience) {
        this.pokemon = pokemon;
        this.experience = experience;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }
}
