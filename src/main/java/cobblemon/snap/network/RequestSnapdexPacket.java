/*
 * Empty packet identified only by its TYPE, built from "cobblemon_snap" and "request_snapdex".
 * write emits nothing and read consumes nothing, so the two always match.
 */
package cobblemon.snap.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestSnapdexPacket() implements class_8710 {
    public static final class_8710.class_9154<RequestSnapdexPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_snap", "request_snapdex"));
    
    public static final class_9139<class_2540, RequestSnapdexPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    public static void write(class_2540 buf, RequestSnapdexPacket packet) {
        // No data to write
    }
    
    /**
     * Returns a new instance on every decode, since the record has no components to restore.
     */
    public static RequestSnapdexPacket read(class_2540 buf) {
        return new RequestSnapdexPacket();
    }
}
