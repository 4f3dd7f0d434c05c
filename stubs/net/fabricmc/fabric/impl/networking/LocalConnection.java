// Stand-in for Fabric's networking internals: one in-process connection between the client and the server.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class LocalConnection {
    // Each side's receivers live here because the other side's send delivers to them.
    public static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS =
        new ConcurrentHashMap<>();
    public static final Map<class_8710.class_9154<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS =
        new ConcurrentHashMap<>();

    private LocalConnection() {
    }

    // Receivers can only be attached to types the direction knows, so a typo fails at registration.
    public static void requireRegistered(PayloadTypeRegistry<class_9129> registry, class_8710.class_9154<?> type) {
        if (registry.codecFor(type) == null) {
            throw new IllegalArgumentException("No payload type is registered for " + type.id());
        }
    }

    // Writes the payload with its codec and reads it back, so both halves of every codec run as on the wire.
    @SuppressWarnings("unchecked")
    public static class_8710 transfer(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        requireRegistered(registry, payload.method_56479());
        class_9139<class_9129, class_8710> codec =
            (class_9139<class_9129, class_8710>) registry.codecFor(payload.method_56479());
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        class_8710 decoded = codec.decode(buf);
        // The game rejects packets whose reader leaves bytes behind; a write/read mismatch shows up here.
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.method_56479().id() + " left "
                + buf.readableBytes() + " bytes unread after decoding");
        }
        return decoded;
    }
}
