// Stand-in for Cobblemon's PokemonCatchRateEvent.
package com.cobblemon.mod.common.api.events.pokeball;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.class_1309;

public class PokemonCatchRateEvent {
    private final class_1309 thrower;
    private final PokemonEntity pokemonEntity;
    // Mutable so listeners can scale the rate the throw will use.
    private float catchRate;

    public PokemonCatchRateEvent(class_1309 thrower, PokemonEntity pokemonEntity, float catchRate) {
        this.thrower = thrower;
        this.pokemonEntity = pokemonEntity;
        this.catchRate = catchRate;
    }

    public class_1309 getThrower() {
        return thrower;
    }

    public float getCatchRate() {
        return catchRate;
    }

    public void setCatchRate(float catchRate) {
        this.catchRate = catchRate;
    }
}
