/*
 * Wires the mod into NeoForge: it registers the camera and Snapdex items and their creative tab,
 * declares every network payload with its handler, and subscribes to server lifecycle, login,
 * command and datapack events. Items and tabs go through deferred registers, and shared code
 * reaches them through suppliers placed in ModItems. Incoming payloads are routed to
 * ModNetworking, CameraItem, TaskHandler or ClientPacketHandler. Outgoing packets travel the other
 * way, through a ModNetworking.HANDLER adapter that hands typed payloads to PacketDistributor.
 * Server start sets up world identity and task data in shared storage, and server stop clears its
 * cache.
 */
package cobblemon.snap.neoforge;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.client.ClientPacketHandler;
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

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge entry point for Cobblemon Snap mod.
 */
@Mod("cobblemon_snap")
public final class CobblemonSnapNeoForge {
    /**
     * Entries added here are only created once the register is attached to the mod event bus in
     * the constructor and the item registry event fires.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "cobblemon_snap");
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "cobblemon_snap");

    // Register items
    private static final DeferredHolder<Item, CameraItem> CAMERA = ITEMS.register("camera",
            () -> new CameraItem(new Item.Properties()));
    /**
     * The holder is resolved lazily, so reading it before item registration has run cannot return
     * the item.
     */
    private static final DeferredHolder<Item, SnapdexItem> SNAPDEX = ITEMS.register("snapdex",
            () -> new SnapdexItem(new Item.Properties()));

    // Register creative tabs
    private static final DeferredHolder<CreativeModeTab, CreativeModeTab> SNAP_TAB = CREATIVE_TABS.register("snap_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.cobblemon_snap"))
                    .icon(() -> new ItemStack(CAMERA.get()))
                    .displayItems((params, output) -> {
                        // This lambda runs when the tab contents are built, after registration, so
                        // both holders are bound by then.
                        output.accept(CAMERA.get());
                        output.accept(SNAPDEX.get());
                    })
                    .build());

    /**
     * FML builds this with the mod event bus. Common init runs first, then the registers are
     * attached, so their registry events can still be heard.
     */
    public CobblemonSnapNeoForge(IEventBus modEventBus) {
        // Initialize common stuff
        CobblemonSnap.init();

        // Register items
        ITEMS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);

        // Set item references for NeoForge
        ModItems.CAMERA = CAMERA::get;
        // Method references, not the items themselves, are stored, so ModItems callers resolve the
        // holder at call time rather than during construction.
        ModItems.SNAPDEX = SNAPDEX::get;

        // Register network payloads
        modEventBus.addListener(this::registerPayloads);

        // Register NeoForge events
        NeoForge.EVENT_BUS.register(this);

        CobblemonSnap.LOGGER.info("SNAP: Cobblemon Snap initialized (NeoForge)");
    }

    /**
     * Registers all network message payloads for NeoForge.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under this namespace. A packet type not registered
        // here can't be sent by PacketDistributor in the adapter further down.
        PayloadRegistrar registrar = event.registrar("cobblemon_snap");

        // Server-bound packets (client -> server)
        registrar.playToServer(
                RequestSnapdexPacket.TYPE,
                RequestSnapdexPacket.CODEC,
                (packet, context) -> {
                    // enqueueWork runs the body on the game's main thread, where touching the
                    // player and world state is expected.
                    context.enqueueWork(() -> {
                        // A packet whose context player isn't a ServerPlayer is dropped with no
                        // reply.
                        if (context.player() instanceof ServerPlayer serverPlayer) {
                            ModNetworking.syncSnapdexToPlayer(serverPlayer);
                        }
                    });
                }
        );
        registrar.playToServer(
            TakePhotoPacket.TYPE,
            TakePhotoPacket.CODEC,
            (packet, context) -> {
                context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        // Only the zoom level is taken from the client; the capture itself is
                        // resolved server-side against the player.
                        CameraItem.handlePhotoCapture(serverPlayer, packet.zoomLevel());
                    }
                });
            }
        );
        registrar.playToServer(
            RequestPhotoGalleryPacket.TYPE,
            RequestPhotoGalleryPacket.CODEC,
            (packet, context) -> {
                context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        ModNetworking.sendPhotoGallery(serverPlayer, packet.species());
                    }
                });
            }
        );
        registrar.playToServer(
            DeletePhotoPacket.TYPE,
            DeletePhotoPacket.CODEC,
            (packet, context) -> {
                context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        ModNetworking.handlePhotoDelete(serverPlayer, packet.photoId(), packet.species());
                    }
                });
            }
        );
        registrar.playToServer(
            ClaimTaskRewardPacket.TYPE,
            ClaimTaskRewardPacket.CODEC,
            (packet, context) -> {
                context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        // Tasks are resynced only when the claim reports success, so a refused
                        // claim sends the client nothing.
                        if (TaskHandler.claimReward(serverPlayer, packet.taskId())) {
                            ModNetworking.syncTasksToPlayer(serverPlayer);
                        }
                    }
                });
            }
        );
        
        registrar.playToServer(
            CollectTaskItemsPacket.TYPE,
            CollectTaskItemsPacket.CODEC,
            (packet, context) -> {
                context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        // Same pattern as claiming: the task list is pushed back only if
                        // collection succeeded.
                        if (TaskHandler.attemptCollectForTask(serverPlayer, packet.taskId())) {
                            ModNetworking.syncTasksToPlayer(serverPlayer);
                        }
                    }
                });
            }
        );

        // Client-bound packets (server -> client)
        registrar.playToClient(
                SyncSnapdexDataPacket.TYPE,
                SyncSnapdexDataPacket.CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> ClientPacketHandler.handleSyncSnapdex(packet));
                }
        );

        registrar.playToClient(
                PhotoCapturedPacket.TYPE,
                PhotoCapturedPacket.CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> ClientPacketHandler.handlePhotoCaptured(packet));
                }
        );

        registrar.playToClient(
                OpenSnapdexPacket.TYPE,
                OpenSnapdexPacket.CODEC,
                (packet, context) -> {
                    // The packet's contents aren't read; receiving it is the whole signal.
                    context.enqueueWork(ClientPacketHandler::handleOpenSnapdex);
                }
        );
        registrar.playToClient(
            SendPhotoGalleryPacket.TYPE,
            SendPhotoGalleryPacket.CODEC,
            (packet, context) -> {
                context.enqueueWork(() -> ClientPacketHandler.handlePhotoGallery(packet));
            }
        );
        registrar.playToClient(
            SyncTasksPacket.TYPE,
            SyncTasksPacket.CODEC,
            (packet, context) -> {
                context.enqueueWork(() -> ClientPacketHandler.handleSyncTasks(packet));
            }
        );
        
        registrar.playToClient(
            DeletePhotoFilePacket.TYPE,
            DeletePhotoFilePacket.CODEC,
            (packet, context) -> {
                context.enqueueWork(() -> ClientPacketHandler.handleDeletePhotoFile(packet));
            }
        );

        // Set up the network handler callback
        ModNetworking.HANDLER = new ModNetworking.NetworkHandler() {
            // Each client-bound type needs its own branch because PacketDistributor takes a typed
            // payload. An object matching no branch is silently dropped, so a new packet type must
            // be added here as well as registered above.
            @Override
            public void sendToPlayer(ServerPlayer player, Object packet) {
                if (packet instanceof SyncSnapdexDataPacket p) {
                    PacketDistributor.sendToPlayer(player, p);
                } else if (packet instanceof PhotoCapturedPacket p) {
                    PacketDistributor.sendToPlayer(player, p);
                } else if (packet instanceof OpenSnapdexPacket p) {
                    PacketDistributor.sendToPlayer(player, p);
                } else if (packet instanceof SendPhotoGalleryPacket p) {
                    PacketDistributor.sendToPlayer(player, p);
                } else if (packet instanceof SyncTasksPacket p) {
                    PacketDistributor.sendToPlayer(player, p);
                } else if (packet instanceof DeletePhotoFilePacket p) {
                    PacketDistributor.sendToPlayer(player, p);
                }
            }

            // Mirrors sendToPlayer for the six server-bound types; anything else is ignored
            // without error.
            @Override
            public void sendToServer(Object packet) {
                if (packet instanceof RequestSnapdexPacket p) {
                    PacketDistributor.sendToServer(p);
                } else if (packet instanceof TakePhotoPacket p) {
                    PacketDistributor.sendToServer(p);
                } else if (packet instanceof RequestPhotoGalleryPacket p) {
                    PacketDistributor.sendToServer(p);
                } else if (packet instanceof DeletePhotoPacket p) {
                    PacketDistributor.sendToServer(p);
                } else if (packet instanceof ClaimTaskRewardPacket p) {
                    PacketDistributor.sendToServer(p);
                } else if (packet instanceof CollectTaskItemsPacket p) {
                    PacketDistributor.sendToServer(p);
                }
            }
        };
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Task definitions are reloaded from the server's datapacks on each start, before the
        // world identity is set.
        var server = event.getServer();
        // Reload data-driven task definitions from datapacks
        TaskRegistry.reloadFromServer(server);

        boolean isDedicated = server.isDedicatedServer();
        // Stored globally so shared code can tell an integrated server from a dedicated one.
        CobblemonSnap.setDedicatedServer(isDedicated);

        var level = server.getLevel(ServerLevel.OVERWORLD);
        // Without an overworld the storage world is left unset for this session.
        if (level != null) {
            var worldPath = server.getWorldPath(LevelResource.ROOT);
            String dirName = worldPath.getFileName().toString();
            long seed = level.getSeed();

            String worldDisplayName = server.getWorldData().getLevelName();
            // Falls back when the saved level name is empty or ".". For example, a name of "." in
            // a save folder named "MyWorld" gives "MyWorld", and if the folder name is itself "."
            // the result is "World".
            if (worldDisplayName == null || worldDisplayName.isEmpty() || worldDisplayName.equals(".")) {
                worldDisplayName = dirName.equals(".") ? "World" : dirName;
            }

            // A name-based UUID from the folder name and seed, so reopening the same save yields
            // the same id. The folder "MyWorld" with seed 42 hashes "MyWorld_42". The bytes use
            // the platform default charset.
            UUID worldId = UUID.nameUUIDFromBytes((dirName + "_" + seed).getBytes());
            CobblemonSnap.getStorage().setCurrentWorld(worldId, worldDisplayName, worldPath);
        }
    }


    /**
     * Runs on every server shutdown, so a later world loaded in the same game session starts with
     * an empty cache.
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Clear data cache when server stops
        CobblemonSnap.getStorage().clearCache();
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID playerUuid = player.getUUID();

            // The UUID is captured beforehand so the background task never touches the player
            // entity. Login isn't held up, and the future is never awaited.
            CompletableFuture.runAsync(() -> {
                CobblemonSnap.getStorage().preloadPlayerData(playerUuid);
            });

        }
    }


    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Commands are re-registered whenever the dispatcher is rebuilt, which includes datapack
        // reloads.
        SnapCommands.register(event.getDispatcher());
    }
    
    @SubscribeEvent
    public void onDatapackSync(OnDatapackSyncEvent event) {
        // Send currently known tasks to the relevant players so clients get the updated list.
        event.getRelevantPlayers().forEach(player -> {
            // The relevant players are everyone online after a reload, or just the joining player
            // on login, so each client receives the current task list.
            ModNetworking.syncTasksToPlayer(player);
        });

        // Logged on each sync, including every player login.
        CobblemonSnap.LOGGER.info("SNAP TASKS: Datapack sync event received; tasks synced to relevant players.");
    }
}
