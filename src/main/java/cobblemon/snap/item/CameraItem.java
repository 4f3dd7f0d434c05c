package cobblemon.snap.item;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.client.CameraInputHandler;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.scoring.PhotoScoring;
import cobblemon.snap.tasks.TaskHandler;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_4095;

/**
 * Digital camera item for taking Pokemon photos
 */
public class CameraItem extends class_1792 {

    // Camera settings
    private static final int COOLDOWN_TICKS = 20; // 1 second cooldown between photos
    private static final float BASE_VIEW_CONE_ANGLE = 45f; // Degrees
    private static final float MAX_PHOTO_DISTANCE = 32f; // Maximum distance to capture

    public CameraItem(class_1792.class_1793 properties) {
        super(properties.method_7889(1));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);

        // Enter camera mode on client side
        if (level.method_8608()) {
            CameraInputHandler.enterCameraMode();
            return class_1271.method_22427(stack);
        }

        return class_1271.method_22430(stack);
    }

    /**
     * Handle photo capture logic
     * @param player The player taking the photo
     * @param zoomLevel Current zoom level from camera
     */
    public static void handlePhotoCapture(class_3222 player, float zoomLevel) {
        // Verify player is holding camera
        class_1799 mainHand = player.method_5998(class_1268.field_5808);
        // Either hand counts, so a camera held in the off hand can still take a photo.
        class_1799 offHand = player.method_5998(class_1268.field_5810);
        boolean holdingCamera = mainHand.method_7909() instanceof CameraItem ||
                                offHand.method_7909() instanceof CameraItem;

        if (!holdingCamera) {
            CobblemonSnap.LOGGER.debug("SNAP: Player {} tried to take photo without camera",
                    player.method_5477().getString());
            return;
        }

        // Calculate effective view cone angle based on zoom (zoom only narrows the base cone)
        float effectiveConeAngle = Math.min(BASE_VIEW_CONE_ANGLE, BASE_VIEW_CONE_ANGLE / zoomLevel);

        // Scan vision cone from camera
        List<CapturedPokemonData> captures = scanViewCone(player, effectiveConeAngle);

        class_1937 level = player.method_37908();

        // An empty frame skips storage, tasks and the client notice entirely, and plays only the
        // failure sound.
        if (!captures.isEmpty()) {
            // Generate shared photo ID for group photos (links all Pokemon in same photo)
            UUID sharedPhotoId = UUID.randomUUID();

            // Capture all Pokemon in frame
            boolean firstCapture = true;
            // All Pokemon in one shot share a single photo id. Only the first one notifies the
            // client, so a group photo reaches the client as one notice, yet every Pokemon is
            // still stored and scored.
            for (CapturedPokemonData capture : captures) {
                processCapture(player, capture, captures.size(), zoomLevel, sharedPhotoId, firstCapture);
                firstCapture = false; // Only notify client for first Pokemon in group
            }

            // Capture sound
            level.method_8396(null, player.method_24515(), class_3417.field_26973,
                    class_3419.field_15248, 1.0f, 1.5f);

            // Feedback message
            if (captures.size() == 1) {
                String species = captures.get(0).entity().getPokemon().getSpecies().getName();
                player.method_7353(class_2561.method_43470("Captured photo of " + species + "!"), true);
            } else {
                player.method_7353(class_2561.method_43470("Captured group photo with " +
                        captures.size() + " Pokemon!"), true);
            }
        } else {
            // No Pokemon in frame
            player.method_7353(class_2561.method_43470("No Pokemon in frame!"), true);
            level.method_8396(null, player.method_24515(), class_3417.field_14701,
                    class_3419.field_15248, 0.5f, 1.0f);
        }
    }

    /**
     * Scan vision cone along the player's look direction
     */
    private static List<CapturedPokemonData> scanViewCone(class_3222 player, float coneAngle) {
        List<CapturedPokemonData> captures = new ArrayList<>();

        class_243 eyePos = player.method_33571();
        class_243 lookVec = player.method_5720();
        class_1937 level = player.method_37908();

        // Get all nearby Pokemon
        class_238 scanBox = player.method_5829().method_1014(MAX_PHOTO_DISTANCE);
        // The box grows by 32 blocks on each side, so its corners reach past 32. The exact
        // distance check below trims those extra entities.
        List<PokemonEntity> nearbyEntities = level.method_18467(PokemonEntity.class, scanBox);

        // Get environmental data (shared across all captures in this photo)
        String timeOfDay = getTimeOfDay(level);
        String weather = getWeather(level);
        // Time, weather and dimension are read once per scan, so every Pokemon in one photo
        // carries the same values.
        String dimension = level.method_27983().method_29177().toString();

        // Check each Pokemon
        for (PokemonEntity pokemonEntity : nearbyEntities) {
            class_243 entityPos = pokemonEntity.method_33571();
            class_243 toEntity = entityPos.method_1020(eyePos);
            double distance = toEntity.method_1033();

            // Check distance
            if (distance > MAX_PHOTO_DISTANCE) {
                continue;
            }

            // Check if within vision cone angle
            class_243 toEntityNorm = toEntity.method_1029();
            double dot = lookVec.method_1026(toEntityNorm);
            // The dot product is clamped to the range -1 to 1 because rounding can push it just
            // past 1, and acos would then return NaN.
            double angle = Math.toDegrees(Math.acos(Math.min(1.0, Math.max(-1.0, dot))));

            // The angle is measured from the centre line, so it is compared with half the cone. A
            // 45 degree cone accepts up to 22.5 degrees off centre.
            if (angle <= coneAngle / 2.0f) {
                // Entity is within vision cone; line-of-sight is checked from the eye position
                if (hasLineOfSight(player, pokemonEntity)) {
                    float relativeAngle = (float) angle;
                    boolean facingCamera = isFacingCamera(pokemonEntity, player);
                    String poseType = getPoseType(pokemonEntity);
                    String activity = getActivity(pokemonEntity);
                    class_2338 entityBlock = pokemonEntity.method_24515();
                    String biome = level.method_23753(entityBlock)
                            .method_40230()
                            .map(key -> key.method_29177().toString())
                            .orElse("unknown");

                    // The frame count is not known until every entity has been checked, so records
                    // are first built with 1 and then rebuilt below with the final total.
                    captures.add(new CapturedPokemonData(
                            pokemonEntity,
                            (float)distance,
                            relativeAngle,
                            facingCamera,
                            poseType,
                            activity,
                            biome,
                            timeOfDay,
                            weather,
                            dimension,
                            1 // Placeholder - update after scanning all
                    ));
                }
            }
        }

        // Now update pokemonInFrame count
        int totalInFrame = captures.size();
        List<CapturedPokemonData> updatedCaptures = new ArrayList<>();
        for (CapturedPokemonData capture : captures) {
            updatedCaptures.add(new CapturedPokemonData(
                    capture.entity(),
                    capture.distance(),
                    capture.angleFromCenter(),
                    capture.isFacingCamera(),
                    capture.poseType(),
                    capture.activity(),
                    capture.biome(),
                    capture.timeOfDay(),
                    capture.weather(),
                    capture.dimension(),
                    totalInFrame
            ));
        }

        return updatedCaptures;
    }

    /**
     * Check if the target entity has clear line-of-sight from the player's eye position
     */
    private static boolean hasLineOfSight(class_1657 player, PokemonEntity target) {
        class_243 start = player.method_33571();
        class_243 end = target.method_33571();

        class_3959 context = new class_3959(
                start,
                end,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player
        );

        class_239 result = player.method_37908().method_17742(context);

        // If no block hit, entity is visible
        if (result.method_17783() == class_239.class_240.field_1333) {
            return true;
        }

        // If block hit is closer than entity, view is blocked
        double distToHit = result.method_17784().method_1022(start);
        double distToEntity = end.method_1022(start);

        // The ray runs to the target's eye, so a block hit within half a block of that point still
        // counts as visible.
        return distToHit >= distToEntity - 0.5; // 0.5 block tolerance
    }

    /**
     * Check if Pokemon is facing the player
     */
    private static boolean isFacingCamera(PokemonEntity entity, class_1657 player) {
        class_243 entityLookVec = entity.method_5720();
        class_243 toPlayer = player.method_19538().method_1020(entity.method_19538()).method_1029();
        double dot = entityLookVec.method_1026(toPlayer);
        // A dot product above 0.5 means the Pokemon looks within about 60 degrees of the direction
        // to the player. This is measured from feet positions, not eyes.
        return dot > 0.5; // ~60 degrees
    }

    /**
     * Get Pokemon's current pose type
     */
    private static String getPoseType(PokemonEntity entity) {
        // A failure here is logged only at debug level and falls back to STAND, so one bad entity
        // cannot abort the whole photo.
        try {
            PoseType poseType = entity.getCurrentPoseType();
            return poseType.name(); // Returns pose name (e.g., "STAND", "WALK", "SWIM")
        } catch (Exception e) {
            CobblemonSnap.LOGGER.debug("SNAP: Could not get pose type: {}", e.getMessage());
            return "STAND"; // Default fallback
        }
    }

    /**
     * Get Pokemon's current activity from brain/AI state
     */
    private static String getActivity(PokemonEntity entity) {
        // With no active activity, or on any exception, the result is IDLE. The activity name is
        // upper-cased to match the other enum-style strings.
        try {
            class_4095<?> brain = entity.method_18868();

            if (!brain.method_24538().isPresent()) {
                return "IDLE"; // Default to IDLE if no active activity
            }

            return brain.method_24538().get().method_19634().toUpperCase();
        } catch (Exception e) {
            CobblemonSnap.LOGGER.debug("SNAP: Could not get activity: {}", e.getMessage());
            return "IDLE"; // Default to IDLE
        }
    }

    /**
     * Get current time of day
     */
    private static String getTimeOfDay(class_1937 level) {
        // A negative day time would leave a negative remainder and fall through to NIGHT. Sample
        // mappings: tick 500 is SUNRISE, 11999 is DAY, 12500 is SUNSET, and 13000 and above is
        // NIGHT.
        long dayTime = level.method_8532() % 24000L;
        if (dayTime >= 0 && dayTime < 1000) return "SUNRISE";
        if (dayTime >= 1000 && dayTime < 12000) return "DAY";
        if (dayTime >= 12000 && dayTime < 13000) return "SUNSET";
        return "NIGHT";
    }

    /**
     * Get current weather
     */
    private static String getWeather(class_1937 level) {
        // Thunder is tested first because thundering weather is also raining, and the order keeps
        // it from being reported as RAIN.
        if (level.method_8546()) return "THUNDER"; // isThundering()
        if (level.method_8419()) return "RAIN";    // isRaining()
        return "CLEAR";
    }

    /**
     * Process a single Pokemon capture
     * @param player The player taking the photo
     * @param capture Captured Pokemon data
     * @param totalInFrame Total Pokemon in this photo
     * @param zoomLevel Current camera zoom level
     * @param sharedPhotoId Shared photo ID for group photos
     * @param notifyClient Whether to notify client (only for first Pokemon in group)
     */
    private static void processCapture(class_3222 player, CapturedPokemonData capture,
                                       int totalInFrame, float zoomLevel, UUID sharedPhotoId, boolean notifyClient) {
        Pokemon pokemon = capture.entity().getPokemon();

        // Calculate score
        int baseScore = PhotoScoring.calculateBaseScore(capture);
        int bonusScore = PhotoScoring.calculateBonusScore(capture, pokemon);
        int totalScore = baseScore + bonusScore;

        // Create photo data (store form name as well as species)
        List<String> otherSpecies = new ArrayList<>();

        // The otherSpecies list is always passed empty here, even for group photos.
        PhotoData photoData = new PhotoData(
                sharedPhotoId, // Use shared ID for group photos
                System.currentTimeMillis(),
                pokemon.getSpecies().getName(),
                pokemon.getForm().getName(),
                pokemon.getShiny(),
                pokemon.getGender().name(),
                pokemon.getLevel(),
                new HashSet<>(pokemon.getAspects()),
                capture.distance(),
                capture.angleFromCenter(),
                capture.poseType(),
                capture.activity(),
                capture.isFacingCamera(),
                capture.biome(),
                capture.timeOfDay(),
                capture.weather(),
                capture.dimension(),
                totalInFrame,
                otherSpecies, // Other species in frame
                baseScore,
                bonusScore,
                totalScore
        );

        // Check if new species BEFORE recording photo
        boolean isNewSpecies = CobblemonSnap.getStorage()
                .isNewSpeciesPhoto(player.method_5667(), pokemon.getSpecies().getName());
        // Both checks must run before recordPhoto. Once the photo is recorded, this species is no
        // longer new and this score is no longer above the stored best.
        boolean isNewHighScore = CobblemonSnap.getStorage()
                .isNewHighScore(player.method_5667(), pokemon.getSpecies().getName(), totalScore);

        // Save to storage
        CobblemonSnap.getStorage().recordPhoto(player.method_5667(), photoData);

        // Update tasks
        TaskHandler.onPhotoCaptured(player, photoData);

        // Send photo data to client for processing (only once per group)
        if (notifyClient && ModNetworking.HANDLER != null) {
            ModNetworking.notifyPhotoCapture(player, photoData, isNewSpecies, isNewHighScore);
        }

        CobblemonSnap.LOGGER.info("SNAP: {} captured {} (score: {}, shiny: {}, new: {}, high score: {})",
                player.method_5477().getString(), pokemon.getSpecies().getName(), totalScore, pokemon.getShiny(), isNewSpecies, isNewHighScore);
    }
}
