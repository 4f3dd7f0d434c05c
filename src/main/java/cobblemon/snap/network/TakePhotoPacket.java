package cobblemon.snap.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Client-to-server request to take a photo; the zoom narrows the server's view cone.
 */
public record TakePhotoPacket(float zoomLevel) implements class_8710 {
    public static final class_8710.class_9154<TakePhotoPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_snap", "take_photo"));

    public static final class_9139<class_2540, TakePhotoPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void write(class_2540 buf, TakePhotoPacket packet) {
        buf.method_52941(packet.zoomLevel);
    }

    public static TakePhotoPacket read(class_2540 buf) {
        return new TakePhotoPacket(buf.readFloat());
    }
}
