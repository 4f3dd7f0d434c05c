package cobblemon.snap.item;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

/**
 * Data captured when taking a photo
 */
public record CapturedPokemonData(
        PokemonEntity entity,
        float distance,
        float angleFromCenter,
        boolean isFacingCamera,
        String poseType,
        String activity,
        String biome,
        String timeOfDay,
        String weather,
        String dimension,
        int pokemonInFrame
) {}
