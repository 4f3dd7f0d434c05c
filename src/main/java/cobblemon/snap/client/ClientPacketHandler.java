/*
 * Keeps a static client-side cache of Snapdex entries and counts, unlocked research, and task
 * definitions and progress, which screens read through the getters. Each sync handler replaces its
 * cached values outright. If mc.field_1755 is a SnapdexScreen, the handler then notifies that
 * screen so an open screen picks up the change. The photo-captured handler builds a multi-colored
 * message first. It then passes the display of that message as a callback to
 * ScreenshotHelper.capturePhoto, so the message appears only when ScreenshotHelper runs the
 * callback. All fields are static, so every screen and handler shares one copy.
 */
package cobblemon.snap.client;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.network.DeletePhotoFilePacket;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.PhotoCapturedPacket;
import cobblemon.snap.network.SendPhotoGalleryPacket;
import cobblemon.snap.network.SnapdexEntryData;
import cobblemon.snap.network.SyncSnapdexDataPacket;
import cobblemon.snap.network.SyncTasksPacket;
import cobblemon.snap.network.TaskProgressData;
import cobblemon.snap.scoring.ScoreRank;
import cobblemon.snap.tasks.TaskDefinition;
import cobblemon.snap.tasks.TaskRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

public class ClientPacketHandler {

    /**
     * The cached lists and map start empty, so the getters return empty collections rather than
     * null before the first sync arrives.
     */
    private static List<SnapdexEntryData> cachedSnapdex = new ArrayList<>();
    private static int cachedTotalPhotos = 0;
    private static int cachedSpeciesPhotographed = 0;
    private static int cachedSpeciesSeen = 0;
    private static List<String> cachedUnlockedResearch = new ArrayList<>();
    private static List<TaskDefinition> cachedTaskDefinitions = new ArrayList<>();
    private static List<TaskProgressData> cachedTasks = new ArrayList<>();
    /**
     * Indexes cachedTasks by taskId. If one sync holds two tasks with the same id, the later one
     * wins.
     */
    private static Map<String, TaskProgressData> cachedTaskProgress = new HashMap<>();

    public static void handleSyncSnapdex(SyncSnapdexDataPacket packet) {
        cachedSnapdex = packet.entries();
        cachedTotalPhotos = packet.totalPhotos();
        cachedSpeciesPhotographed = packet.speciesPhotographed();
        cachedSpeciesSeen = packet.speciesSeen();
        cachedUnlockedResearch = packet.unlockedResearch();

        CobblemonSnap.LOGGER.debug("SNAP CLIENT: Received snapdex sync ({} entries, {} photos)",
            cachedSnapdex.size(), cachedTotalPhotos);

        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof SnapdexScreen screen) {
            // Only the entries and the three counts are pushed to the screen. The research list
            // stays available through getCachedUnlockedResearch.
            screen.updateData(cachedSnapdex, cachedTotalPhotos, cachedSpeciesPhotographed, cachedSpeciesSeen);
        }
    }

    public static void handleSyncTasks(SyncTasksPacket packet) {
        // Both lists are copied into new ArrayLists, so this cache does not share list objects
        // with the packet.
        cachedTaskDefinitions = new ArrayList<>(packet.definitions());
        cachedTasks = new ArrayList<>(packet.tasks());

        // A fresh map is built rather than cleared and refilled, so task ids missing from this
        // sync drop out of the lookup.
        cachedTaskProgress = new HashMap<>();
        for (TaskProgressData task : cachedTasks) {
            cachedTaskProgress.put(task.taskId(), task);
        }

        CobblemonSnap.LOGGER.debug("SNAP CLIENT: Received task sync ({} tasks)",
            cachedTaskDefinitions.size());

        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof SnapdexScreen screen) {
            // Unlike the snapdex sync, no data is passed here; the screen is only told that a task
            // sync happened.
            screen.onTasksSynced();
        }
    }

    public static void handlePhotoCaptured(PhotoCapturedPacket packet) {
        CobblemonSnap.LOGGER.info("SNAP CLIENT: Photo captured - {} (score: {}, photoId: {})",
            packet.species(), packet.score(), packet.photoId());

        class_310 mc = class_310.method_1551();

        ScoreRank rank = ScoreRank.fromScore(packet.score());
        class_5250 message = class_2561.method_43473();

        // A frame count of 2 or more adds the group label; a single Pokemon adds nothing.
        if (packet.pokemonInFrame() > 1) {
            message.method_10852(class_2561.method_43470("Group Photo! ").method_54663(0xFF88FF));
        }
        if (packet.isNewSpecies()) {
            message.method_10852(class_2561.method_43470("NEW! ").method_54663(0x4AFF4A));
        }

        // Segments are appended in order. For example, species "PIKACHU", shiny, score 850 reads
        // "Pikachu ★ - <rank name> (850 pts)", with the rank name and color taken from
        // ScoreRank.fromScore.
        message.method_10852(class_2561.method_43470(capitalizeFirst(packet.species())).method_54663(0xFFFFFF));

        if (packet.isShiny()) {
            message.method_10852(class_2561.method_43470(" ★").method_54663(0xFFD700));
        }

        message.method_10852(class_2561.method_43470(" - ").method_54663(0x888888));
        message.method_10852(class_2561.method_43470(rank.getDisplayName()).method_54663(rank.getColor()));
        message.method_10852(class_2561.method_43470(" (" + packet.score() + " pts)").method_54663(0xAAAAAA));

        // A first photo of a species shows NEW! but never " - New Best!", even when the packet
        // flags a new high score.
        if (packet.isNewHighScore() && !packet.isNewSpecies()) {
            message.method_10852(class_2561.method_43470(" - New Best!").method_54663(0xFFAA00));
        }

        CobblemonSnap.LOGGER.info("SNAP: Calling ScreenshotHelper.capturePhoto for {}", packet.photoId());
        // The message is shown only inside this callback. If field_1724 is null when the callback
        // runs, the message is dropped.
        ScreenshotHelper.capturePhoto(packet.photoId(), () -> {
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(message, true);
            }
        });
    }

    public static void handleOpenSnapdex() {
        CobblemonSnap.LOGGER.debug("SNAP CLIENT: Opening Snapdex screen");
        class_310 mc = class_310.method_1551();
        mc.method_1507(new SnapdexScreen());
    }

    public static void handlePhotoGallery(SendPhotoGalleryPacket packet) {
        CobblemonSnap.LOGGER.debug("SNAP CLIENT: Received {} photos for {}",
            packet.photos().size(), packet.species());

        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof SnapdexScreen screen) {
            screen.setGalleryPhotos(packet.photos());
        }
    }

    /**
     * With no HANDLER, the packet is dropped without any error or log.
     */
    public static void sendToServer(Object packet) {
        if (ModNetworking.HANDLER != null) {
            ModNetworking.HANDLER.sendToServer(packet);
        }
    }

    public static List<SnapdexEntryData> getCachedSnapdex() {
        return cachedSnapdex;
    }

    public static int getCachedTotalPhotos() {
        return cachedTotalPhotos;
    }

    public static int getCachedSpeciesPhotographed() {
        return cachedSpeciesPhotographed;
    }

    public static int getCachedSpeciesSeen() {
        return cachedSpeciesSeen;
    }

    public static List<String> getCachedUnlockedResearch() {
        return cachedUnlockedResearch;
    }

    public static List<TaskProgressData> getCachedTasks() {
        return cachedTasks;
    }

    /**
     * Falls back to TaskRegistry.getTasks() both before any sync and after a sync that carried
     * zero definitions.
     */
    public static List<TaskDefinition> getCachedTaskDefinitions() {
        if (!cachedTaskDefinitions.isEmpty()) {
            return cachedTaskDefinitions;
        }
        return TaskRegistry.getTasks();
    }

    /**
     * Returns null for an unknown id, and for every id before the first task sync.
     */
    public static TaskProgressData getCachedTaskProgress(String taskId) {
        return cachedTaskProgress.get(taskId);
    }

    public static void handleDeletePhotoFile(DeletePhotoFilePacket packet) {
        CobblemonSnap.LOGGER.info("SNAP CLIENT: Deleting photo file {}", packet.photoId());
        ScreenshotHelper.deletePhotoFile(packet.photoId());
    }

    /**
     * Upper-cases the first character and lower-cases the rest, e.g. "MR_MIME" becomes "Mr_mime".
     * Null or empty input is returned unchanged.
     */
    private static String capitalizeFirst(String str) {
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
}
