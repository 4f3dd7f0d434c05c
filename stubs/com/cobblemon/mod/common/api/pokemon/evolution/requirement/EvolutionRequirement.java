// Stand-in for Cobblemon's EvolutionRequirement.
package com.cobblemon.mod.common.api.pokemon.evolution.requirement;

// Marker type: the Snapdex only reads a requirement's class name and fields.
public interface EvolutionRequirement {
}
