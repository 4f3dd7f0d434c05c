/*
 * Carries one species name and its list of PhotoData, leaving each photo's encoding to PhotoData's
 * own write and read. ModNetworking.sendPhotoGallery builds it, with an empty list when the player
 * has no entry for the species.
 */
package cobblemon.snap.network;

import cobblemon.snap.data.PhotoData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server → Client: send all photos for a specific species to the client
 */
public record SendPhotoGalleryPacket(
        String species,
        List<PhotoData> photos
) implements class_8710 {
    public static final class_8710.class_9154<SendPhotoGalleryPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_snap", "send_photo_gallery"));

    public static final class_9139<class_2540, SendPhotoGalleryPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    public static void write(class_2540 buf, SendPhotoGalleryPacket packet) {
        buf.method_10814(packet.species);
        // The int count tells read how many photos follow; an empty list writes 0, and read then
        // returns an empty list.
        buf.method_53002(packet.photos.size());

        for (PhotoData photo : packet.photos) {
            photo.write(buf);
        }
    }

    public static SendPhotoGalleryPacket read(class_2540 buf) {
        String species = buf.method_19772();
        int count = buf.readInt();

        List<PhotoData> photos = new ArrayList<>();
        // Each PhotoData.read must consume exactly what PhotoData.write produced, or every later
        // photo is decoded from the wrong position.
        for (int i = 0; i < count; i++) {
            photos.add(PhotoData.read(buf));
        }

        return new SendPhotoGalleryPacket(species, photos);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
