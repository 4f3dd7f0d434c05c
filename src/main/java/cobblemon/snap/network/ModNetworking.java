/*
 * Turns a player's stored snap data into packets and pushes them through the static HANDLER. Every
 * method first checks HANDLER and does nothing when it is null. A snapdex sync is always followed
 * by a task sync. openSnapdex and handlePhotoDelete build on syncSnapdexToPlayer and
 * sendPhotoGallery, so one call can send several packets in a fixed order. Species lookups
 * lowercase the key before reading the snapdex map.
 */
package cobblemon.snap.network;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.data.SnapdexEntry;
import cobblemon.snap.tasks.TaskHandler;
import cobblemon.snap.tasks.TaskRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

public class ModNetworking {

    // Platform-specific network handler; null until set
    public static NetworkHandler HANDLER;

    /**
     * Packets are passed as plain Object, so the compiler does not tie these calls to any
     * particular packet record.
     */
    public interface NetworkHandler {
        void sendToPlayer(class_3222 player, Object packet);
        void sendToServer(Object packet);
    }

    /**
     * Syncs the player's snapdex to the client.
     */
    public static void syncSnapdexToPlayer(class_3222 player) {
        // The problem is logged rather than thrown, so a sync attempted before the handler is set
        // is simply dropped after the warning.
        if (HANDLER == null) {
            CobblemonSnap.LOGGER.warn("SNAP: Network handler not initialized, cannot sync snapdex");
            return;
        }

        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.method_5667());

        List<SnapdexEntryData> entries = new ArrayList<>();
        for (Map.Entry<String, SnapdexEntry> entry : data.getSnapdex().entrySet()) {
            SnapdexEntry snapEntry = entry.getValue();
            // Each collection is copied into a new ArrayList, so later changes to the snapdex
            // entry do not alter the packet. The arguments must follow SnapdexEntryData's
            // component order.
            entries.add(new SnapdexEntryData(
                    snapEntry.getSpecies(),
                    snapEntry.isSeen(),
                    snapEntry.isPhotographed(),
                    snapEntry.getBestScore(),
                    snapEntry.hasShinyPhoto(),
                    snapEntry.getResearchLevel(),
                    snapEntry.getTotalPhotos(),
                    new ArrayList<>(snapEntry.getDiscoveredForms()),
                    new ArrayList<>(snapEntry.getCapturedBehaviors()),
                    new ArrayList<>(snapEntry.getRecordedBiomes())
            ));
        }

        SyncSnapdexDataPacket packet = new SyncSnapdexDataPacket(
                entries,
                data.getTotalPhotos(),
                data.getSpeciesPhotographed(),
                data.getSpeciesSeen(),
                new ArrayList<>(data.getUnlockedResearch())
        );

        HANDLER.sendToPlayer(player, packet);
        // Because a task sync follows every snapdex sync, openSnapdex and handlePhotoDelete also
        // resend tasks and progress.
        syncTasksToPlayer(player);
        CobblemonSnap.LOGGER.debug("SNAP: Synced snapdex to player {} ({} entries)",
            player.method_5477().getString(), entries.size());
    }

    /**
     * Syncs tasks and task progress to client
     */
    public static void syncTasksToPlayer(class_3222 player) {
        if (HANDLER == null) {
            CobblemonSnap.LOGGER.warn("SNAP: Network handler not initialized, cannot sync tasks");
            return;
        }

        // The null checks guard only the registry reload. When a server is present, tasks are
        // reloaded on every sync before any progress is computed.
        if (player != null && player.method_5682() != null) {
            TaskRegistry.reloadFromServer(player.method_5682());
        }

        // Update task completion percentage
        TaskHandler.updateCompletionPercent(player);

        // Send tasks and progress to client
        SyncTasksPacket tasksPacket = new SyncTasksPacket(
            TaskRegistry.getTasks(),
            TaskHandler.buildTaskProgressPayloads(player)
        );
        // The packet pairs the registry's current task list with progress payloads built after the
        // reload and the completion update above.
        HANDLER.sendToPlayer(player, tasksPacket);
    }

    /**
     * Notifies the player that a photo was captured.
     */
    public static void notifyPhotoCapture(class_3222 player, PhotoData photo, boolean isNewSpecies, boolean isNewHighScore) {
        if (HANDLER == null) {
            CobblemonSnap.LOGGER.warn("SNAP SERVER: Cannot notify photo capture - HANDLER is null");
            return;
        }

        // isNewSpecies and isNewHighScore come from the caller, not from PhotoData. The other
        // fields are copied from the photo record in the packet's component order.
        PhotoCapturedPacket packet = new PhotoCapturedPacket(
                photo.photoId(),
                photo.species(),
                photo.totalScore(),
                isNewSpecies,
                isNewHighScore,
                photo.isShiny(),
            photo.pokemonInFrame()
        );

        CobblemonSnap.LOGGER.info("SNAP SERVER: Sending PhotoCapturedPacket to {} (photoId: {}, species: {})",
            player.method_5477().getString(), photo.photoId(), photo.species());
        HANDLER.sendToPlayer(player, packet);
    }

    /**
     * Opens the snapdex GUI for a player.
     */
    public static void openSnapdex(class_3222 player) {
        // Unlike the sync methods, this returns without logging when HANDLER is null.
        if (HANDLER == null) {
            return;
        }

        // The snapdex and task packets are sent before OpenSnapdexPacket, so the data goes out
        // ahead of the open request.
        syncSnapdexToPlayer(player);
        HANDLER.sendToPlayer(player, new OpenSnapdexPacket());
    }

    /**
     * Sends all photos for a species to the player.
     */
    public static void sendPhotoGallery(class_3222 player, String species) {
        if (HANDLER == null) {
            return;
        }

        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.method_5667());
        // The map is keyed by lowercase species, so "Abc" and "abc" find the same entry. The
        // packet still carries species exactly as the caller passed it.
        SnapdexEntry entry = data.getSnapdex().get(species.toLowerCase());

        // A missing entry still gets a reply with an empty list, so the client receives a gallery
        // packet either way.
        if (entry != null) {
            SendPhotoGalleryPacket packet = new SendPhotoGalleryPacket(
                    species,
                    entry.getAllPhotos()
            );
            HANDLER.sendToPlayer(player, packet);
            CobblemonSnap.LOGGER.debug("SNAP: Sent {} photos for {} to player {}",
                entry.getAllPhotos().size(), species, player.method_5477().getString());
        } else {
            // No photos for this species - send empty list
            HANDLER.sendToPlayer(player, new SendPhotoGalleryPacket(species, new ArrayList<>()));
        }
    }

    /**
     * Handles photo deletion request from client.
     * Removes the photo from the player's snapdex and tells the client to delete the file.
     */
    public static void handlePhotoDelete(class_3222 player, UUID photoId, String species) {
        if (HANDLER == null) {
            return;
        }

        CobblemonSnap.LOGGER.info("SNAP: Player {} requested deletion of photo {} for species {}",
            player.method_5477().getString(), photoId, species);

        // Get player's snapdex entry for this species
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.method_5667());
        // This uses the same lowercase key as sendPhotoGallery. An entry stored under any other
        // case is not found, and only a warning is logged.
        SnapdexEntry entry = data.getSnapdex().get(species.toLowerCase());

        if (entry != null) {
            // Remove photo from snapdex
            boolean removed = entry.removePhoto(photoId);

            // Only a successful removal saves the data and tells the client to delete its file. A
            // photo id that is not found changes nothing here, and the client gets no reply.
            if (removed) {
                // Save player data
                CobblemonSnap.getStorage().savePlayerData(player.method_5667());

                // Send packet to client to delete the file
                HANDLER.sendToPlayer(player, new DeletePhotoFilePacket(photoId));

                // After the file packet, the snapdex (and with it the tasks) and this species'
                // gallery are resent, so the client's view reflects the removal.
                CobblemonSnap.LOGGER.info("SNAP: Successfully deleted photo {} for {} from data",
                    photoId, species);

                // Sync updated snapdex to client
                syncSnapdexToPlayer(player);

                // Send updated gallery to client
                sendPhotoGallery(player, species);
            } else {
                CobblemonSnap.LOGGER.warn("SNAP: Photo {} not found for species {}", photoId, species);
            }
        } else {
            CobblemonSnap.LOGGER.warn("SNAP: No snapdex entry found for species {}", species);
        }
    }
}
