package cobblemon.snap.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Client → Server: request deletion of a specific photo.
 *
 * The server will:
 * 1. Remove the photo from the player's snapdex data
 * 2. Send a DeletePhotoFilePacket back to the client to delete the file
 */
public record DeletePhotoPacket(UUID photoId, String species) implements class_8710 {
    /**
     * Species is sent so the server can find the snapdex entry without scanning every species.
     */
    public static final class_9154<DeletePhotoPacket> TYPE =
        new class_9154<>(class_2960.method_60655("cobblemon_snap", "delete_photo"));

    public static final class_9139<class_2540, DeletePhotoPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Field order is UUID then species string; read follows the same order, so reordering one
     * without the other misreads the buffer.
     */
    public static void write(class_2540 buf, DeletePhotoPacket packet) {
        buf.method_10797(packet.photoId);
        buf.method_10814(packet.species);
    }

    public static DeletePhotoPacket read(class_2540 buf) {
        UUID photoId = buf.method_10790();
        String species = buf.method_19772();
        return new DeletePhotoPacket(photoId, species);
    }
}
