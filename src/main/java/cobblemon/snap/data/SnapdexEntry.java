/*
 * Tracks what one player has recorded about a single species: seen and photographed flags, every
 * photo, the highest-scoring photo, and sets of forms, behaviours and biomes taken from those
 * photos. recordPhoto folds each new photo into these values one at a time. removePhoto clears
 * them and rebuilds them from the photos that remain. Both finish with calculateResearchLevel,
 * which turns the collected data into a level from 0 to 5, and isComplete reports level 5. toJson
 * and fromJson store both the raw photos and the derived values.
 */
package cobblemon.snap.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SnapdexEntry {
    private final String species;
    private boolean seen;
    private boolean photographed;
    private PhotoData bestPhoto;
    /**
     * Kept in insertion order; getAllPhotos hands out a copy, while the set getters return the
     * live sets.
     */
    private List<PhotoData> allPhotos;

    // Research tracking
    private Set<String> discoveredForms;
    /**
     * Each photo adds two values here, its poseType and its activity, so a single photo can
     * contribute two behaviours.
     */
    private Set<String> capturedBehaviors;
    private Set<String> recordedBiomes;
    private boolean hasShinyPhoto;
    /**
     * Set to allPhotos.size() by removePhoto and incremented by recordPhoto; fromJson restores it
     * from its own property.
     */
    private int totalPhotos;
    private int researchLevel;

    public SnapdexEntry(String species) {
        this.species = species;
        this.seen = false;
        this.photographed = false;
        this.bestPhoto = null;
        this.allPhotos = new ArrayList<>();
        this.discoveredForms = new HashSet<>();
        this.capturedBehaviors = new HashSet<>();
        this.recordedBiomes = new HashSet<>();
        this.hasShinyPhoto = false;
        this.totalPhotos = 0;
        this.researchLevel = 0;
    }

    public void markSeen() {
        this.seen = true;
    }

    public void recordPhoto(PhotoData photo) {
        this.photographed = true;
        this.totalPhotos++;
        this.allPhotos.add(photo);

        // Update best photo if this one is better
        if (bestPhoto == null || photo.totalScore() > bestPhoto.totalScore()) {
            this.bestPhoto = photo;
        }

        // Track discoveries
        if (photo.form() != null && !photo.form().isEmpty()) {
            discoveredForms.add(photo.form());
        } else {
            discoveredForms.add("default");
        }

        capturedBehaviors.add(photo.poseType());
        capturedBehaviors.add(photo.activity());
        recordedBiomes.add(photo.biome());

        if (photo.isShiny()) {
            hasShinyPhoto = true;
        }

        // Recomputed after the sets change so the level reflects this photo.
        calculateResearchLevel();
    }

    /**
     * The five checks are independent and each adds one, so a shiny photo can give the last point
     * without the 400 score; for example, two photos with poses standing and sleeping, activities
     * eating and idle, taken in forest and plains with a best score of 350 score photographed 1,
     * four behaviours 2, two biomes 3, no expert point and no master point, so level 3.
     */
    public void calculateResearchLevel() {
        int level = 0;

        if (photographed) level++;  // Level 1: Discovered
        if (capturedBehaviors.size() >= 3) level++;  // Level 2: Behavior
        if (recordedBiomes.size() >= 2) level++;  // Level 3: Habitat
        if (bestPhoto != null && bestPhoto.totalScore() >= 400) level++;  // Level 4: Expert
        if (hasShinyPhoto || capturedBehaviors.size() >= 5) level++;  // Level 5: Master

        this.researchLevel = Math.min(level, 5);
    }

    public boolean removePhoto(UUID photoId) {
        // Matches on photoId and drops every photo with that id; when none match it returns false
        // and changes nothing else.
        boolean removed = this.allPhotos.removeIf(photo -> photo.photoId().equals(photoId));
        if (removed) {
            this.totalPhotos = this.allPhotos.size();

            // Recalculate best photo
            // All derived sets are cleared first so values only present in removed photos drop
            // out.
            this.bestPhoto = null;
            this.hasShinyPhoto = false;
            this.discoveredForms.clear();
            this.capturedBehaviors.clear();
            this.recordedBiomes.clear();

            // Uses the same rules as recordPhoto, so bestPhoto, the three sets and hasShinyPhoto
            // come out as recording the remaining photos in order would leave them.
            for (PhotoData photo : this.allPhotos) {
                if (this.bestPhoto == null || photo.totalScore() > this.bestPhoto.totalScore()) {
                    this.bestPhoto = photo;
                }
                if (photo.isShiny()) {
                    this.hasShinyPhoto = true;
                }
                if (photo.form() != null && !photo.form().isEmpty()) {
                    this.discoveredForms.add(photo.form());
                } else {
                    this.discoveredForms.add("default");
                }
                this.capturedBehaviors.add(photo.poseType());
                this.capturedBehaviors.add(photo.activity());
                this.recordedBiomes.add(photo.biome());
            }

            // Recalculate research level
            this.calculateResearchLevel();
        }
        return removed;
    }

    public boolean isComplete() {
        return this.researchLevel >= 5;
    }

    // Getters
    public String getSpecies() {
        return species;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isPhotographed() {
        return photographed;
    }

    public PhotoData getBestPhoto() {
        return bestPhoto;
    }

    public List<PhotoData> getAllPhotos() {
        return new ArrayList<>(allPhotos);
    }

    public Set<String> getDiscoveredForms() {
        return discoveredForms;
    }

    public Set<String> getCapturedBehaviors() {
        return capturedBehaviors;
    }

    public Set<String> getRecordedBiomes() {
        return recordedBiomes;
    }

    public boolean hasShinyPhoto() {
        return hasShinyPhoto;
    }

    public int getTotalPhotos() {
        return totalPhotos;
    }

    public int getResearchLevel() {
        return researchLevel;
    }

    public int getBestScore() {
        return bestPhoto != null ? bestPhoto.totalScore() : 0;
    }

    // Serialization
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("species", species);
        json.addProperty("seen", seen);
        json.addProperty("photographed", photographed);
        json.addProperty("hasShinyPhoto", hasShinyPhoto);
        json.addProperty("totalPhotos", totalPhotos);
        json.addProperty("researchLevel", researchLevel);

        if (bestPhoto != null) {
            json.add("bestPhoto", bestPhoto.toJson());
        }

        JsonArray photosArray = new JsonArray();
        for (PhotoData photo : allPhotos) {
            photosArray.add(photo.toJson());
        }
        json.add("allPhotos", photosArray);

        JsonArray formsArray = new JsonArray();
        for (String form : discoveredForms) {
            formsArray.add(form);
        }
        json.add("discoveredForms", formsArray);

        JsonArray behaviorsArray = new JsonArray();
        for (String behavior : capturedBehaviors) {
            behaviorsArray.add(behavior);
        }
        json.add("capturedBehaviors", behaviorsArray);

        JsonArray biomesArray = new JsonArray();
        for (String biome : recordedBiomes) {
            biomesArray.add(biome);
        }
        json.add("recordedBiomes", biomesArray);

        return json;
    }

    /**
     * Restores the stored derived values as saved rather than recomputing them from allPhotos, so
     * researchLevel and the sets come back exactly as toJson wrote them.
     */
    public static SnapdexEntry fromJson(JsonObject json) {
        String species = json.get("species").getAsString();
        SnapdexEntry entry = new SnapdexEntry(species);

        entry.seen = json.get("seen").getAsBoolean();
        entry.photographed = json.get("photographed").getAsBoolean();
        entry.hasShinyPhoto = json.get("hasShinyPhoto").getAsBoolean();
        entry.totalPhotos = json.get("totalPhotos").getAsInt();
        entry.researchLevel = json.get("researchLevel").getAsInt();

        // Accepts bestPhoto missing or JSON null; the loaded object is separate from the matching
        // element of allPhotos, though record equality still treats the two as equal.
        if (json.has("bestPhoto") && !json.get("bestPhoto").isJsonNull()) {
            entry.bestPhoto = PhotoData.fromJson(json.getAsJsonObject("bestPhoto"));
        }

        // allPhotos is optional, while the three set arrays read below are required.
        if (json.has("allPhotos")) {
            JsonArray photosArray = json.getAsJsonArray("allPhotos");
            for (int i = 0; i < photosArray.size(); i++) {
                entry.allPhotos.add(PhotoData.fromJson(photosArray.get(i).getAsJsonObject()));
            }
        }

        JsonArray formsArray = json.getAsJsonArray("discoveredForms");
        for (int i = 0; i < formsArray.size(); i++) {
            entry.discoveredForms.add(formsArray.get(i).getAsString());
        }

        JsonArray behaviorsArray = json.getAsJsonArray("capturedBehaviors");
        for (int i = 0; i < behaviorsArray.size(); i++) {
            entry.capturedBehaviors.add(behaviorsArray.get(i).getAsString());
        }

        JsonArray biomesArray = json.getAsJsonArray("recordedBiomes");
        for (int i = 0; i < biomesArray.size(); i++) {
            entry.recordedBiomes.add(biomesArray.get(i).getAsString());
        }

        return entry;
    }
}
