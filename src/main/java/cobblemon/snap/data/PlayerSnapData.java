/*
 * Keeps one player's photo progress: per-species SnapdexEntry objects keyed by lower-cased species
 * name, task progress keyed by task id, running counters, and the set of unlocked research ids.
 * recordPhoto and markSpeciesSeen are the two write paths. Each creates the entry on demand and
 * bumps its counter only the first time a species reaches that state. recordPhoto then rebuilds
 * the unlock set by asking every ResearchBonus whether it applies to this object. Lookups
 * lower-case their argument to hit the same keys, and toJson and fromJson persist all of this,
 * with fromJson rebuilding unlocks once the rest of the state is loaded.
 */
package cobblemon.snap.data;

import cobblemon.snap.research.ResearchBonus;
import cobblemon.snap.tasks.TaskProgress;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayerSnapData {
    private final UUID playerUuid;
    /**
     * recordPhoto and markSpeciesSeen lower-case their keys, and fromJson restores the keys toJson
     * wrote, so lookups that lower-case their argument find them.
     */
    private final Map<String, SnapdexEntry> snapdex;
    private final Map<String, TaskProgress> taskProgress;
    private int totalPhotos;
    /**
     * speciesPhotographed and speciesSeen are counters kept in step with the entries rather than
     * recounted; each rises only on a species' first photo or first sighting.
     */
    private int speciesPhotographed;
    private int speciesSeen;
    /**
     * Rebuilt wholesale by updateResearchUnlocks, so ids added from outside through
     * getUnlockedResearch last only until the next rebuild.
     */
    private Set<String> unlockedResearch;
    private long lastPhotoTimestamp;

    public PlayerSnapData(UUID playerUuid) {
        this.playerUuid = playerUuid;
        this.snapdex = new HashMap<>();
        this.taskProgress = new HashMap<>();
        this.totalPhotos = 0;
        this.speciesPhotographed = 0;
        this.speciesSeen = 0;
        this.unlockedResearch = new HashSet<>();
        this.lastPhotoTimestamp = 0;
    }

    public void recordPhoto(PhotoData photo) {
        String species = photo.species().toLowerCase();
        // The lower-cased name becomes both the map key and the new entry's species.
        SnapdexEntry entry = snapdex.computeIfAbsent(species, SnapdexEntry::new);

        // Sampled before entry.recordPhoto sets the flag, or the first photo of a species would
        // never raise speciesPhotographed; for example, a first photo moves speciesPhotographed
        // and totalPhotos from 0 to 1, and a second photo moves only totalPhotos, to 2.
        boolean wasPhotographed = entry.isPhotographed();
        entry.recordPhoto(photo);

        totalPhotos++;
        // Taken from the photo's own timestamp, so an older photo recorded later moves this value
        // back.
        lastPhotoTimestamp = photo.timestamp();

        if (!wasPhotographed) {
            speciesPhotographed++;
        }

        // Runs after the counters and entry change so each ResearchBonus sees the updated state.
        updateResearchUnlocks();
    }

    /**
     * Creates the entry if it is absent; speciesSeen rises only on the first call per species, so
     * repeat calls change nothing.
     */
    public void markSpeciesSeen(String species) {
        species = species.toLowerCase();
        SnapdexEntry entry = snapdex.computeIfAbsent(species, SnapdexEntry::new);

        if (!entry.isSeen()) {
            entry.markSeen();
            speciesSeen++;
        }
    }

    public SnapdexEntry getSnapdexEntry(String species) {
        return snapdex.get(species.toLowerCase());
    }

    public boolean hasPhotographed(String species) {
        SnapdexEntry entry = snapdex.get(species.toLowerCase());
        return entry != null && entry.isPhotographed();
    }

    public boolean hasSeen(String species) {
        SnapdexEntry entry = snapdex.get(species.toLowerCase());
        return entry != null && entry.isSeen();
    }

    public PhotoData getBestPhoto(String species) {
        SnapdexEntry entry = snapdex.get(species.toLowerCase());
        return entry != null ? entry.getBestPhoto() : null;
    }

    /**
     * Scans every entry's best photo and returns null if no entry has one; the strict comparison
     * keeps the first photo met on a tie, and HashMap iteration order decides which one that is.
     */
    public PhotoData getGlobalBestPhoto() {
        PhotoData best = null;
        for (SnapdexEntry entry : snapdex.values()) {
            PhotoData entryBest = entry.getBestPhoto();
            if (entryBest != null && (best == null || entryBest.totalScore() > best.totalScore())) {
                best = entryBest;
            }
        }
        return best;
    }

    /**
     * Percentage of all species Cobblemon knows, rounded down; 1 complete of 3 species gives 33.
     */
    public int getCompletionPercentage() {
        int totalSpecies = PokemonSpecies.INSTANCE.getSpecies().size();
        // Guards the division below against an empty species registry.
        if (totalSpecies == 0) return 0;

        int complete = 0;
        // Counts only entries whose research level has reached 5.
        for (SnapdexEntry entry : snapdex.values()) {
            if (entry.isComplete()) {
                complete++;
            }
        }

        return (complete * 100) / totalSpecies;
    }

    public int getResearchLevel(String species) {
        SnapdexEntry entry = snapdex.get(species.toLowerCase());
        return entry != null ? entry.getResearchLevel() : 0;
    }

    /**
     * Clears first so an unlock that no longer applies is dropped rather than carried over from an
     * earlier pass.
     */
    private void updateResearchUnlocks() {
        unlockedResearch.clear();

        for (ResearchBonus bonus : ResearchBonus.values()) {
            if (bonus.isUnlockedFor(this)) {
                unlockedResearch.add(bonus.getId());
            }
        }
    }

    public boolean hasResearchUnlock(String unlockId) {
        return unlockedResearch.contains(unlockId);
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public Map<String, SnapdexEntry> getSnapdex() {
        return snapdex;
    }

    public Map<String, TaskProgress> getTaskProgress() {
        return taskProgress;
    }

    public int getTotalPhotos() {
        return totalPhotos;
    }

    public int getSpeciesPhotographed() {
        return speciesPhotographed;
    }

    public int getSpeciesSeen() {
        return speciesSeen;
    }

    public Set<String> getUnlockedResearch() {
        return unlockedResearch;
    }

    public long getLastPhotoTimestamp() {
        return lastPhotoTimestamp;
    }

    /**
     * Writes the counters, the unlock ids, one nested object per snapdex key and task progress as
     * an array; each TaskProgress is flattened into four plain properties.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("playerUuid", playerUuid.toString());
        json.addProperty("totalPhotos", totalPhotos);
        json.addProperty("speciesPhotographed", speciesPhotographed);
        json.addProperty("speciesSeen", speciesSeen);
        json.addProperty("lastPhotoTimestamp", lastPhotoTimestamp);

        JsonArray unlocksArray = new JsonArray();
        for (String unlock : unlockedResearch) {
            unlocksArray.add(unlock);
        }
        json.add("unlockedResearch", unlocksArray);

        JsonObject snapdexJson = new JsonObject();
        for (Map.Entry<String, SnapdexEntry> entry : snapdex.entrySet()) {
            snapdexJson.add(entry.getKey(), entry.getValue().toJson());
        }
        json.add("snapdex", snapdexJson);

        // Task progress
        JsonArray tasksArray = new JsonArray();
        for (Map.Entry<String, TaskProgress> entry : taskProgress.entrySet()) {
            TaskProgress progress = entry.getValue();
            JsonObject taskJson = new JsonObject();
            taskJson.addProperty("taskId", progress.getTaskId());
            taskJson.addProperty("progress", progress.getProgress());
            taskJson.addProperty("completed", progress.isCompleted());
            taskJson.addProperty("rewardClaimed", progress.isRewardClaimed());
            tasksArray.add(taskJson);
        }
        json.add("tasks", tasksArray);

        return json;
    }

    /**
     * Counters are taken from JSON as stored, not recounted from the loaded entries.
     */
    public static PlayerSnapData fromJson(JsonObject json) {
        UUID playerUuid = UUID.fromString(json.get("playerUuid").getAsString());
        PlayerSnapData data = new PlayerSnapData(playerUuid);

        data.totalPhotos = json.get("totalPhotos").getAsInt();
        data.speciesPhotographed = json.get("speciesPhotographed").getAsInt();
        data.speciesSeen = json.get("speciesSeen").getAsInt();
        data.lastPhotoTimestamp = json.get("lastPhotoTimestamp").getAsLong();

        JsonArray unlocksArray = json.getAsJsonArray("unlockedResearch");
        for (int i = 0; i < unlocksArray.size(); i++) {
            data.unlockedResearch.add(unlocksArray.get(i).getAsString());
        }

        JsonObject snapdexJson = json.getAsJsonObject("snapdex");
        // Keys go back exactly as stored, which are the lower-cased names toJson wrote.
        for (String species : snapdexJson.keySet()) {
            SnapdexEntry entry = SnapdexEntry.fromJson(snapdexJson.getAsJsonObject(species));
            data.snapdex.put(species, entry);
        }

        // Load task progress
        if (json.has("tasks")) {
            JsonArray tasksArray = json.getAsJsonArray("tasks");
            for (int i = 0; i < tasksArray.size(); i++) {
                JsonObject taskJson = tasksArray.get(i).getAsJsonObject();
                String taskId = taskJson.get("taskId").getAsString();
                int progress = taskJson.get("progress").getAsInt();
                boolean completed = taskJson.get("completed").getAsBoolean();
                boolean rewardClaimed = taskJson.get("rewardClaimed").getAsBoolean();

                // Each task is keyed by its taskId, so if an id repeats in the array the last one
                // wins.
                data.taskProgress.put(taskId, new TaskProgress(taskId, progress, completed, rewardClaimed));
            }
        }

        // Replaces the unlock ids read above with those that ResearchBonus reports for the loaded
        // state; it runs last so the snapdex and counters are already in place.
        data.updateResearchUnlocks();
        return data;
    }
}
