/*
 * Hooks the mod's client side into Fabric. Packets from the server are handed to
 * ClientPacketHandler on the client thread. Packets going out pass through a replacement
 * ModNetworking.HANDLER that wraps whatever handler was installed before it. Camera mode is driven
 * from the end-of-tick, HUD-render and pre-attack events. HANDLER has to be read before it is
 * replaced, because the wrapper keeps that earlier instance for sends to players.
 */
package cobblemon.snap.fabric.client;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.client.CameraInputHandler;
import cobblemon.snap.client.CameraOverlay;
import cobblemon.snap.client.ClientPacketHandler;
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

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.class_3222;

/**
 * Fabric client-side initialization
 * Registers S2C packet receivers and C2S packet sending
 */
public final class CobblemonSnapFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Register S2C packet receivers
        ClientPlayNetworking.registerGlobalReceiver(SyncSnapdexDataPacket.TYPE, (payload, context) -> {
            // execute queues the work on the client's task queue, so the handler runs on the
            // client thread, where screens and client state can be touched.
            context.client().execute(() -> ClientPacketHandler.handleSyncSnapdex(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(PhotoCapturedPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handlePhotoCaptured(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenSnapdexPacket.TYPE, (payload, context) -> {
            // The payload is not read here; receiving the packet is the whole signal to open the
            // Snapdex.
            context.client().execute(ClientPacketHandler::handleOpenSnapdex);
        });

        ClientPlayNetworking.registerGlobalReceiver(SendPhotoGalleryPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handlePhotoGallery(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncTasksPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleSyncTasks(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(DeletePhotoFilePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientPacketHandler.handleDeletePhotoFile(payload));
        });

        // Register ModNetworking C2S sender
        final ModNetworking.NetworkHandler existingHandler = ModNetworking.HANDLER;
        // Only the client-to-server direction is new. Sends to players are passed to the handler
        // captured above.
        ModNetworking.HANDLER = new ModNetworking.NetworkHandler() {
            @Override
            public void sendToPlayer(class_3222 player, Object packet) {
                // If no handler was installed earlier, sends to players do nothing from here.
                if (existingHandler != null) {
                    existingHandler.sendToPlayer(player, packet);
                }
            }

            @Override
            public void sendToServer(Object packet) {
                // ClientPlayNetworking.send takes a payload, so each accepted packet class is
                // matched and sent as its own type. An object of any class not listed falls
                // through every branch and is not sent.
                if (packet instanceof RequestSnapdexPacket p) {
                    ClientPlayNetworking.send(p);
                } else if (packet instanceof TakePhotoPacket p) {
                    ClientPlayNetworking.send(p);
                } else if (packet instanceof RequestPhotoGalleryPacket p) {
                    ClientPlayNetworking.send(p);
                } else if (packet instanceof DeletePhotoPacket p) {
                    ClientPlayNetworking.send(p);
                } else if (packet instanceof ClaimTaskRewardPacket p) {
                    ClientPlayNetworking.send(p);
                } else if (packet instanceof CollectTaskItemsPacket p) {
                    ClientPlayNetworking.send(p);
                }
            }
        };

        // Camera mode: the tick also finishes queued screenshots, and a cancelled attack is the
        // shutter. The wheel, item use and FOV have no Fabric event and go through the mixins.
        ClientTickEvents.END_CLIENT_TICK.register(client -> CameraInputHandler.tick());
        HudRenderCallback.EVENT.register((drawContext, tickCounter) ->
            CameraOverlay.render(drawContext, tickCounter.method_60637(true)));
        // ClientPreAttackCallback cancels the vanilla attack when the callback returns true, so
        // onAttackKey's result decides whether the click becomes a shutter press instead of a
        // swing. The click count is not used.
        ClientPreAttackCallback.EVENT.register((client, player, clickCount) -> CameraInputHandler.onAttackKey());

        // Logged once, after every receiver, the sender and the event hooks are registered.
        CobblemonSnap.LOGGER.info("SNAP: Client initialized (Fabric)");
    }
}
