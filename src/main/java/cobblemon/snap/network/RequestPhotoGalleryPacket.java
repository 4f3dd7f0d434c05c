/*
 * Wraps one species string in a packet; write encodes it and read decodes it, with nothing else in
 * the payload.
 */
package cobblemon.snap.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Client → Server: request all photos for a species to be sent to the client
 */
public record RequestPhotoGalleryPacket(String species) implements class_8710 {
    public static final class_8710.class_9154<RequestPhotoGalleryPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_snap", "request_photo_gallery"));

    public static final class_9139<class_2540, RequestPhotoGalleryPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    /**
     * The species is sent unchanged, with no case normalisation here.
     * ModNetworking.sendPhotoGallery lowercases only for its map lookup and echoes the original
     * string back.
     */
    public static void write(class_2540 buf, RequestPhotoGalleryPacket packet) {
        buf.method_10814(packet.species);
    }

    public static RequestPhotoGalleryPacket read(class_2540 buf) {
        String species = buf.method_19772();
        return new RequestPhotoGalleryPacket(species);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
