/*
 * Holds one photo's details as an immutable record: the Pokémon shown, how it was framed, where
 * and when it was taken, and its scores. The record has two paired encodings. write and read move
 * it through a class_2540 buffer, and read must take values in exactly the order write emits them,
 * with each collection sent as an int count followed by that many strings. toJson and fromJson map
 * each component to a JSON property of the same name, with aspects and otherSpecies as string
 * arrays. readCount bounds the counts read back, so a bad count fails at once instead of driving a
 * loop.
 */
package cobblemon.snap.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2540;

/**
 * aspects is a Set, so duplicates collapse and its order in both encodings follows the set's
 * iteration; otherSpecies is a List and keeps its order and duplicates.
 */
public record PhotoData(
    UUID photoId,
    long timestamp,

    // Pokemon data
    String species,
    String form,
    boolean isShiny,
    String gender,
    int level,
    Set<String> aspects,

    // Photo context
    float distance,
    float angleFromCenter,
    String poseType,
    String activity,
    boolean isFacingCamera,

    // Environment
    String biome,
    String timeOfDay,
    String weather,
    String dimension,

    // Composition
    int pokemonInFrame,
    List<String> otherSpecies,

    // Scoring
    int baseScore,
    int bonusScore,
    int totalScore
) {
    /**
     * Emits every component in declaration order; the buffer carries no field names, so any change
     * here must be mirrored at the same position in read.
     */
    public void write(class_2540 buf) {
        buf.method_10797(photoId);
        buf.method_52974(timestamp);

        // Pokemon data
        buf.method_10814(species);
        buf.method_10814(form);
        buf.method_52964(isShiny);
        buf.method_10814(gender);
        buf.method_53002(level);
        // The size goes before the elements so read knows how many strings to take; read checks it
        // through readCount.
        buf.method_53002(aspects.size());
        for (String aspect : aspects) {
            buf.method_10814(aspect);
        }

        // Photo context
        buf.method_52941(distance);
        buf.method_52941(angleFromCenter);
        buf.method_10814(poseType);
        buf.method_10814(activity);
        buf.method_52964(isFacingCamera);

        // Environment
        buf.method_10814(biome);
        buf.method_10814(timeOfDay);
        buf.method_10814(weather);
        buf.method_10814(dimension);

        // Composition
        buf.method_53002(pokemonInFrame);
        // Same count-then-elements layout as aspects, so read can reuse readCount for this list.
        buf.method_53002(otherSpecies.size());
        for (String s : otherSpecies) {
            buf.method_10814(s);
        }

        // Scoring
        buf.method_53002(baseScore);
        buf.method_53002(bonusScore);
        buf.method_53002(totalScore);
    }

    /**
     * Rebuilds a record by reading components in the order write emitted them; if one step is out
     * of order, every later value is read from the wrong bytes.
     */
    public static PhotoData read(class_2540 buf) {
        UUID photoId = buf.method_10790();
        long timestamp = buf.readLong();

        // Pokemon data
        String species = buf.method_19772();
        String form = buf.method_19772();
        boolean isShiny = buf.readBoolean();
        String gender = buf.method_19772();
        int level = buf.readInt();
        // readCount rejects a negative or oversized count before the set or loop is touched; for
        // example, a count of 1000 with 40 bytes left throws at once.
        int aspectCount = readCount(buf);
        // Duplicate strings collapse here, so the set can come back smaller than the count read.
        Set<String> aspects = new HashSet<>();
        for (int i = 0; i < aspectCount; i++) {
            aspects.add(buf.method_19772());
        }

        // Photo context
        float distance = buf.readFloat();
        float angleFromCenter = buf.readFloat();
        String poseType = buf.method_19772();
        String activity = buf.method_19772();
        boolean isFacingCamera = buf.readBoolean();

        // Environment
        String biome = buf.method_19772();
        String timeOfDay = buf.method_19772();
        String weather = buf.method_19772();
        String dimension = buf.method_19772();

        // Composition
        int pokemonInFrame = buf.readInt();
        // Checked the same way as the aspect count before the list is filled.
        int otherCount = readCount(buf);
        List<String> otherSpecies = new ArrayList<>();
        for (int i = 0; i < otherCount; i++) {
            otherSpecies.add(buf.method_19772());
        }

        // Scoring
        int baseScore = buf.readInt();
        int bonusScore = buf.readInt();
        int totalScore = buf.readInt();

        return new PhotoData(
            photoId, timestamp, species, form, isShiny, gender, level, aspects,
            distance, angleFromCenter, poseType, activity, isFacingCamera,
            biome, timeOfDay, weather, dimension, pokemonInFrame, otherSpecies,
            baseScore, bonusScore, totalScore
        );
    }

    // Each counted string takes at least one byte, so a count can never exceed the bytes left.
    private static int readCount(class_2540 buf) {
        // The count's own four bytes are already consumed when readableBytes is checked; for
        // example, a count of 50 with 12 bytes left throws, while 3 with 12 left passes.
        int count = buf.readInt();
        if (count < 0 || count > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("Invalid element count " + count + " with " + buf.readableBytes() + " bytes remaining");
        }
        return count;
    }

    /**
     * Writes one property per component under the names fromJson looks up; photoId is stored as
     * its string form, and the two collections become JSON arrays of strings.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("photoId", photoId.toString());
        json.addProperty("timestamp", timestamp);

        // Pokemon data
        json.addProperty("species", species);
        json.addProperty("form", form);
        json.addProperty("isShiny", isShiny);
        json.addProperty("gender", gender);
        json.addProperty("level", level);

        JsonArray aspectsArray = new JsonArray();
        for (String aspect : aspects) {
            aspectsArray.add(aspect);
        }
        json.add("aspects", aspectsArray);

        // Photo context
        json.addProperty("distance", distance);
        json.addProperty("angleFromCenter", angleFromCenter);
        json.addProperty("poseType", poseType);
        json.addProperty("activity", activity);
        json.addProperty("isFacingCamera", isFacingCamera);

        // Environment
        json.addProperty("biome", biome);
        json.addProperty("timeOfDay", timeOfDay);
        json.addProperty("weather", weather);
        json.addProperty("dimension", dimension);

        // Composition
        json.addProperty("pokemonInFrame", pokemonInFrame);

        JsonArray otherArray = new JsonArray();
        for (String s : otherSpecies) {
            otherArray.add(s);
        }
        json.add("otherSpecies", otherArray);

        // Scoring
        json.addProperty("baseScore", baseScore);
        json.addProperty("bonusScore", bonusScore);
        json.addProperty("totalScore", totalScore);

        return json;
    }

    /**
     * Reads each property with get, which returns null for an absent key, so the chained getAs
     * call then fails; every property that toJson writes must be present.
     */
    public static PhotoData fromJson(JsonObject json) {
        // UUID.fromString throws IllegalArgumentException on a malformed id string.
        UUID photoId = UUID.fromString(json.get("photoId").getAsString());
        long timestamp = json.get("timestamp").getAsLong();

        // Pokemon data
        String species = json.get("species").getAsString();
        String form = json.get("form").getAsString();
        boolean isShiny = json.get("isShiny").getAsBoolean();
        String gender = json.get("gender").getAsString();
        int level = json.get("level").getAsInt();

        // Rebuilt as a HashSet, so a repeated string in the array keeps one copy.
        Set<String> aspects = new HashSet<>();
        JsonArray aspectsArray = json.getAsJsonArray("aspects");
        for (int i = 0; i < aspectsArray.size(); i++) {
            aspects.add(aspectsArray.get(i).getAsString());
        }

        // Photo context
        float distance = json.get("distance").getAsFloat();
        float angleFromCenter = json.get("angleFromCenter").getAsFloat();
        String poseType = json.get("poseType").getAsString();
        String activity = json.get("activity").getAsString();
        boolean isFacingCamera = json.get("isFacingCamera").getAsBoolean();

        // Environment
        String biome = json.get("biome").getAsString();
        String timeOfDay = json.get("timeOfDay").getAsString();
        String weather = json.get("weather").getAsString();
        String dimension = json.get("dimension").getAsString();

        // Composition
        int pokemonInFrame = json.get("pokemonInFrame").getAsInt();

        List<String> otherSpecies = new ArrayList<>();
        JsonArray otherArray = json.getAsJsonArray("otherSpecies");
        for (int i = 0; i < otherArray.size(); i++) {
            otherSpecies.add(otherArray.get(i).getAsString());
        }

        // Scoring
        int baseScore = json.get("baseScore").getAsInt();
        int bonusScore = json.get("bonusScore").getAsInt();
        int totalScore = json.get("totalScore").getAsInt();

        return new PhotoData(
            photoId, timestamp, species, form, isShiny, gender, level, aspects,
            distance, angleFromCenter, poseType, activity, isFacingCamera,
            biome, timeOfDay, weather, dimension, pokemonInFrame, otherSpecies,
            baseScore, bonusScore, totalScore
        );
    }
}
