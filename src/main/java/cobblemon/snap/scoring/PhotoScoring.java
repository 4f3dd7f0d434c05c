package cobblemon.snap.scoring;

import cobblemon.snap.item.CapturedPokemonData;

import com.cobblemon.mod.common.pokemon.Pokemon;

/**
 * Photo score: a base for how the shot was framed and a bonus for what is in it.
 */
public final class PhotoScoring {
    // Same reach and half cone as the camera's scan, so a Pokemon at the edge of either scores 0 there.
    private static final float MAX_DISTANCE = 32f;
    private static final float MAX_ANGLE = 22.5f;

    private PhotoScoring() {
    }

    public static int calculateBaseScore(CapturedPokemonData capture) {
        int size = Math.round(200 * Math.max(0f, 1f - capture.distance() / MAX_DISTANCE));
        int placement = Math.round(150 * Math.max(0f, 1f - capture.angleFromCenter() / MAX_ANGLE));
        int facing = capture.isFacingCamera() ? 100 : 0;
        int pose = switch (capture.poseType()) {
            case "STAND" -> 20;
            case "WALK" -> 30;
            // Any less common pose (sleeping, flying, swimming...) is the better shot.
            default -> 50;
        };
        return size + placement + facing + pose;
    }

    public static int calculateBonusScore(CapturedPokemonData capture, Pokemon pokemon) {
        int bonus = 0;
        if (pokemon.getShiny()) {
            bonus += 300;
        }
        if (pokemon.getSpecies().getLabels().contains("legendary") || pokemon.getSpecies().getLabels().contains("mythical")) {
            bonus += 200;
        }
        // Each companion in the frame adds 25, capped so group shots cannot dominate.
        bonus += Math.min(100, 25 * Math.max(0, capture.pokemonInFrame() - 1));
        if (!"IDLE".equals(capture.activity())) {
            bonus += 50;
        }
        return bonus;
    }
}
