// Stand-in for Fabric API's ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Objects;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    // False when the type already has a receiver; the first one stays, as in Fabric.
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                       PlayPayloadHandler<T> handler) {
        LocalConnection.requireRegistered(PayloadTypeRegistry.playS2C(), type);
        return LocalConnection.CLIENT_RECEIVERS.putIfAbsent(type, Objects.requireNonNull(handler)) == null;
    }

    @SuppressWarnings("unchecked")
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.connectedPlayer == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_8710 decoded = LocalConnection.transfer(PayloadTypeRegistry.playC2S(), payload);
        ServerPlayNetworking.PlayPayloadHandler<class_8710> handler =
            (ServerPlayNetworking.PlayPayloadHandler<class_8710>) LocalConnection.SERVER_RECEIVERS.get(decoded.method_56479());
        // The server drops payloads nobody listens for.
        if (handler != null) {
            // Here the server handler runs inside send, on the caller's thread; in Fabric the
            // payload crosses the connection and is handled later.
            handler.receive(decoded, new ServerPlayNetworking.Context(client.connectedPlayer, client.connectedServer));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's Context also offers responseSender(); this record does not.
     */
    public record Context(class_310 client, class_746 player) {
    }
}
