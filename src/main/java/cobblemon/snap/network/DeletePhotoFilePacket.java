package cobblemon.snap.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server → Client: instruct the client to delete the on-disk file for a photo that
 * the server has already removed from the player's snapdex record. Sent after the
 * server-side {@code SnapdexEntry.removePhoto(photoId)} succeeds.
 */
public record DeletePhotoFilePacket(UUID photoId) implements class_8710 {
    /**
     * Channel id "delete_photo_file" must differ from "delete_photo", or the two directions would
     * collide.
     */
    public static final class_9154<DeletePhotoFilePacket> TYPE =
            new class_9154<>(class_2960.method_60655("cobblemon_snap", "delete_photo_file"));

    public static final class_9139<class_2540, DeletePhotoFilePacket> CODEC = class_9139.method_56437(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void write(class_2540 buf, DeletePhotoFilePacket packet) {
        // The UUID is the sole payload; read must consume exactly one UUID to stay aligned.
        buf.method_10797(packet.photoId);
    }

    public static DeletePhotoFilePacket read(class_2540 buf) {
        return new DeletePhotoFilePacket(buf.method_10790());
    }
}
