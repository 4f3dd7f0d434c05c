/*
 * Connects the mod's shared core to Fabric. It starts the common code, then registers the two
 * items, a creative tab and the packet types with their server receivers, along with server
 * lifecycle, join and command hooks. Incoming client packets carry their work onto the server
 * thread. Outgoing packets leave through the ModNetworking.HANDLER installed at the end, which
 * sends a payload only when the client can receive that type. Server start loads tasks and picks
 * per-world storage, a datapack reload refreshes tasks for everyone online, and server stop clears
 * the storage cache.
 */
package cobblemon.snap.fabric;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.command.SnapCommands;
import cobblemon.snap.item.CameraItem;
import cobblemon.snap.item.SnapdexItem;
import cobblemon.snap.network.ClaimTaskRewardPacket;
import cobblemon.snap.network.CollectTaskItemsPacket;
import cobblemon.snap.network.DeletePhotoFilePacket;
import cobblemon.snap.network.DeletePhotoPacket;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.OpenSnapdexPacket;
import cobblemon.snap.network.PhotoCapturedPacket;
import cobblemon.snap.network.RequestPhotoGalleryPacket;
import cobblemon.snap.network.RequestSnapdexPacket;
import cobblemon.snap.network.SendPhotoGalleryPacket;
import cobblemon.snap.network.SyncSnapdexDataPacket;
import cobblemon.snap.network.SyncTasksPacket;
import cobblemon.snap.network.TakePhotoPacket;
import cobblemon.snap.registry.ModItems;
import cobblemon.snap.tasks.TaskHandler;
import cobblemon.snap.tasks.TaskRegistry;

import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_7923;

public final class CobblemonSnapFabric implements ModInitializer {
    /**
     * Runs once at mod load. The lifecycle, join and command handlers registered here run only
     * when those events fire later, not during this method.
     */
    @Override
    public void onInitialize() {
        // Initialize platform-independent code first
        CobblemonSnap.init();
        
        // Register content
        registerContent();
        
        // Register networking
        registerNetworking();
        
        // Register server lifecycle events
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Load tasks from datapack
            TaskRegistry.reloadFromServer(server);
            
            boolean isDedicated = server.method_3816(); // isDedicatedServer
            CobblemonSnap.setDedicatedServer(isDedicated);
            
            // Derive a stable world ID from the save folder name and the seed
            class_3218 overworld = server.method_3847(class_1937.field_25179);
            // With no overworld, setCurrentWorld is not called for this start, so storage keeps
            // whatever world it already had.
            if (overworld != null) {
                Path worldPath = server.method_27050(class_5218.field_24188);
                // The root save path ends in a "." entry, so the name is read off the normalized path.
                String folderName = worldPath.toAbsolutePath().normalize().getFileName().toString();
                
                long seed = overworld.method_8412(); // getSeed()
                String displayName = server.method_27728().method_150(); // getLevelName()
                // Picks the name shown to players. A level name of "." with folder "MyWorld" gives
                // "MyWorld". If the folder name is also ".", the result is "World".
                if (displayName == null || displayName.isEmpty() || displayName.equals(".")) {
                    if (folderName.equals(".")) {
                        displayName = "World";
                    } else {
                        displayName = folderName;
                    }
                }
                
                // A name-based UUID built from the folder name, an underscore and the seed, so the
                // same save and seed give the same ID on every start. For example, folder
                // "MyWorld" with seed 42 hashes the text "MyWorld_42". Renaming the folder or
                // changing the seed gives a different ID and so a separate storage world.
                UUID worldId = UUID.nameUUIDFromBytes((folderName + "_" + seed).getBytes());
                CobblemonSnap.getStorage().setCurrentWorld(worldId, displayName, worldPath);
            }
        });
        
        // Dropping the cache on stop means a later start in the same process, such as opening
        // another singleplayer world, does not read entries cached for the previous world.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Clear cached data
            CobblemonSnap.getStorage().clearCache();
        });

        // Runs after a datapack reload ends. If the reload failed, the task list loaded earlier
        // stays as it is and nothing is sent to players.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
            if (!success) return;

            TaskRegistry.reloadFromServer(server);

            // Every online player is resynced, because each client holds a copy of the task list
            // that may now differ from the reloaded one.
            for (class_3222 p : server.method_3760().method_14571()) {
                ModNetworking.syncTasksToPlayer(p);
            }

            CobblemonSnap.LOGGER.info("SNAP TASKS: Datapack reload detected; tasks refreshed and synced.");
        });
        
        // Preload player data when they join (for caching)
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The UUID is read here, before going async, so the background task works only with
            // this value and never touches the connection handler.
            UUID playerUuid = handler.method_32311().method_5667();
            // Preloading runs on the common ForkJoin pool, off the server thread, so slow storage
            // reads do not hold up the tick. Nothing waits on the returned future, so an exception
            // inside preloadPlayerData ends up in that future and is not reported here.
            CompletableFuture.runAsync(() -> {
                CobblemonSnap.getStorage().preloadPlayerData(playerUuid);
            });
        });
        
        // Register commands
        registerCommands();
        
        CobblemonSnap.LOGGER.info("SNAP: Cobblemon Snap initialized (Fabric)");
    }
    
    private void registerCommands() {
        // The callback runs each time a command dispatcher is created, so commands are added to
        // each new dispatcher rather than once at startup.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            SnapCommands.register(dispatcher);
        });
    }

    private void registerContent() {
        // Register camera item
        class_1792 camera = new CameraItem(new class_1792.class_1793());
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon_snap", "camera"), camera);
        // ModItems holds suppliers. They become usable only after this assignment, so common code
        // must not call ModItems.CAMERA or ModItems.SNAPDEX before registerContent has run.
        ModItems.CAMERA = () -> camera;

        // Register snapdex item
        class_1792 snapdex = new SnapdexItem(new class_1792.class_1793());
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon_snap", "snapdex"), snapdex);
        ModItems.SNAPDEX = () -> snapdex;
        
        // Create mod creative tab with the camera as its icon
        class_1761 group = FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.cobblemon_snap"))
            .method_47320(() -> new class_1799(camera))
            .method_47317((context, entries) -> {
                // Entries appear in the tab in the order they are added: camera first, then
                // snapdex.
                entries.method_45421(camera);
                entries.method_45421(snapdex);
            })
            .method_47324();
        // The built tab is registered under cobblemon_snap:snap_tab. The title uses the
        // translation key itemGroup.cobblemon_snap.
        class_2378.method_10230(class_7923.field_44687, class_2960.method_60655("cobblemon_snap", "snap_tab"), group);
        
        CobblemonSnap.LOGGER.info("SNAP: Registered items and creative tab");
    }
    
    private void registerNetworking() {
        // Register C2S payload types
        PayloadTypeRegistry.playC2S().register(RequestSnapdexPacket.TYPE, RequestSnapdexPacket.CODEC);
        // Codecs are registered per direction: six client-to-server types here and six
        // server-to-client types below. Each receiver and each send further down relies on its
        // type's codec being registered in the matching direction.
        PayloadTypeRegistry.playC2S().register(TakePhotoPacket.TYPE, TakePhotoPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestPhotoGalleryPacket.TYPE, RequestPhotoGalleryPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(DeletePhotoPacket.TYPE, DeletePhotoPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimTaskRewardPacket.TYPE, ClaimTaskRewardPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(CollectTaskItemsPacket.TYPE, CollectTaskItemsPacket.CODEC);
        
        // Register S2C payload types
        PayloadTypeRegistry.playS2C().register(SyncSnapdexDataPacket.TYPE, SyncSnapdexDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(PhotoCapturedPacket.TYPE, PhotoCapturedPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenSnapdexPacket.TYPE, OpenSnapdexPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SendPhotoGalleryPacket.TYPE, SendPhotoGalleryPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncTasksPacket.TYPE, SyncTasksPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(DeletePhotoFilePacket.TYPE, DeletePhotoFilePacket.CODEC);
        
        // Register server-side packet receivers
        ServerPlayNetworking.registerGlobalReceiver(RequestSnapdexPacket.TYPE, (packet, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                ModNetworking.syncSnapdexToPlayer(player);
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(TakePhotoPacket.TYPE, (packet, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // The zoom level comes from the client and is passed to handlePhotoCapture
                // unchanged.
                CameraItem.handlePhotoCapture(player, packet.zoomLevel());
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(RequestPhotoGalleryPacket.TYPE, (packet, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // The species named by the client decides which gallery sendPhotoGallery looks up
                // and sends back.
                ModNetworking.sendPhotoGallery(player, packet.species());
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(DeletePhotoPacket.TYPE, (packet, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // Both the photo ID and the species from the packet go to handlePhotoDelete.
                ModNetworking.handlePhotoDelete(player, packet.photoId(), packet.species());
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ClaimTaskRewardPacket.TYPE, (packet, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // Tasks are resynced only when claimReward returns true, so a rejected claim sends
                // nothing back and the client keeps its current view.
                boolean claimed = TaskHandler.claimReward(player, packet.taskId());
                if (claimed) {
                    ModNetworking.syncTasksToPlayer(player);
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(CollectTaskItemsPacket.TYPE, (packet, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // Works like the claim receiver: tasks are resent only after attemptCollectForTask
                // reports success.
                boolean collected = TaskHandler.attemptCollectForTask(player, packet.taskId());
                if (collected) {
                    ModNetworking.syncTasksToPlayer(player);
                }
            });
        });

        // Wire shared networking layer to Fabric packet sender
        ModNetworking.HANDLER = new ModNetworking.NetworkHandler() {
            @Override
            public void sendToPlayer(class_3222 player, Object packet) {
                // Chooses the packet by its runtime type. Any object that is not one of the six
                // server-to-client payloads matches no branch and is dropped without a send.
                // canSend is false when the client has not registered a receiver for that type,
                // and then that packet is skipped.
                if (packet instanceof SyncSnapdexDataPacket p) {
                    if (ServerPlayNetworking.canSend(player, SyncSnapdexDataPacket.TYPE)) {
                        ServerPlayNetworking.send(player, p);
                    }
                } else if (packet instanceof PhotoCapturedPacket p) {
                    if (ServerPlayNetworking.canSend(player, PhotoCapturedPacket.TYPE)) {
                        ServerPlayNetworking.send(player, p);
                    }
                } else if (packet instanceof OpenSnapdexPacket p) {
                    if (ServerPlayNetworking.canSend(player, OpenSnapdexPacket.TYPE)) {
                        ServerPlayNetworking.send(player, p);
                    }
                } else if (packet instanceof SendPhotoGalleryPacket p) {
                    if (ServerPlayNetworking.canSend(player, SendPhotoGalleryPacket.TYPE)) {
                        ServerPlayNetworking.send(player, p);
                    }
                } else if (packet instanceof SyncTasksPacket p) {
                    if (ServerPlayNetworking.canSend(player, SyncTasksPacket.TYPE)) {
                        ServerPlayNetworking.send(player, p);
                    }
                } else if (packet instanceof DeletePhotoFilePacket p) {
                    if (ServerPlayNetworking.canSend(player, DeletePhotoFilePacket.TYPE)) {
                        ServerPlayNetworking.send(player, p);
                    }
                }
            }
            
            @Override
            public void sendToServer(Object packet) {
                // Not used on the server side
            }
        };
        
        CobblemonSnap.LOGGER.info("SNAP: Registered networking");
    }
}
