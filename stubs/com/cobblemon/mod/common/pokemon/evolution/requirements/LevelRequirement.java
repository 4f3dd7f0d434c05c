// Stand-in for Cobblemon's LevelRequirement.
package com.cobblemon.mod.common.pokemon.evolution.requirements;

import com.cobblemon.mod.common.api.pokemon.evolution.requirement.EvolutionRequirement;

// Met by a Pokémon whose level lies in [minLevel, maxLevel]; the Snapdex prints it as "Lv. min[-max]".
public class LevelRequirement implements EvolutionRequirement {
    private final int minLevel;
    private final int maxLevel;

    public LevelRequirement(int minLevel, int maxLevel) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
