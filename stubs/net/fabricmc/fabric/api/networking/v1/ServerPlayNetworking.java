// Stand-in for Fabric API's ServerPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Objects;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    // False when the type already has a receiver; the first one stays, as in Fabric.
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                       PlayPayloadHandler<T> handler) {
        LocalConnection.requireRegistered(PayloadTypeRegistry.playC2S(), type);
        return LocalConnection.SERVER_RECEIVERS.putIfAbsent(type, Objects.requireNonNull(handler)) == null;
    }

    // Only the one in-process client is connected, and it can receive a type once it has a receiver for it.
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        class_310 client = class_310.method_1551();
        return client != null && client.connectedPlayer == player
            && LocalConnection.CLIENT_RECEIVERS.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public static void send(class_3222 player, class_8710 payload) {
        Objects.requireNonNull(player, "player");
        class_8710 decoded = LocalConnection.transfer(PayloadTypeRegistry.playS2C(), payload);
        class_310 client = class_310.method_1551();
        // A player without the in-process client has no connection: the packet goes nowhere.
        if (client == null || client.connectedPlayer != player) {
            return;
        }
        ClientPlayNetworking.PlayPayloadHandler<class_8710> handler =
            (ClientPlayNetworking.PlayPayloadHandler<class_8710>) LocalConnection.CLIENT_RECEIVERS.get(decoded.method_56479());
        // A client without a receiver ignores the payload.
        if (handler != null) {
            // The handler runs inside send; Fabric runs it later, on the client thread.
            handler.receive(decoded, new ClientPlayNetworking.Context(client, client.field_1724));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player, MinecraftServer server) {
    }
}
