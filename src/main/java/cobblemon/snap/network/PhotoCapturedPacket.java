/*
 * Serialises a seven-field photo capture notice. ModNetworking.notifyPhotoCapture fills it from a
 * PhotoData plus two flags supplied by the caller. write and read walk the fields in the same
 * fixed order, and that order alone keeps them in step.
 */
package cobblemon.snap.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PhotoCapturedPacket(
        UUID photoId,
        String species,
        int score,
        boolean isNewSpecies,
        boolean isNewHighScore,
        boolean isShiny,
        int pokemonInFrame
) implements class_8710 {
    public static final class_8710.class_9154<PhotoCapturedPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_snap", "photo_captured"));


    public static final class_9139<class_2540, PhotoCapturedPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void write(class_2540 buf, PhotoCapturedPacket packet) {
        buf.method_10797(packet.photoId);
        buf.method_10814(packet.species);
        buf.method_53002(packet.score);
        buf.method_52964(packet.isNewSpecies);
        buf.method_52964(packet.isNewHighScore);
        buf.method_52964(packet.isShiny);
        buf.method_53002(packet.pokemonInFrame);
    }

    /**
     * Reads in write's order: UUID, species string, score int, then the flags for new species, new
     * high score and shiny, then the frame count int. Swapping two of the booleans would mislabel
     * the flags without any decode error.
     */
    public static PhotoCapturedPacket read(class_2540 buf) {
        UUID photoId = buf.method_10790();
        String species = buf.method_19772();
        int score = buf.readInt();
        boolean isNewSpecies = buf.readBoolean();
        boolean isNewHighScore = buf.readBoolean();
        boolean isShiny = buf.readBoolean();
        int pokemonInFrame = buf.readInt();

        return new PhotoCapturedPacket(
            photoId, species, score, isNewSpecies, isNewHighScore, isShiny, pokemonInFrame
        );
    }
}
