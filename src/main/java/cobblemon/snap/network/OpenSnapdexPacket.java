/*
 * Payload-free packet whose meaning comes entirely from its TYPE. ModNetworking.openSnapdex sends
 * it right after syncing the snapdex.
 */
package cobblemon.snap.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record OpenSnapdexPacket() implements class_8710 {
    public static final class_8710.class_9154<OpenSnapdexPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_snap", "open_snapdex"));
    
    public static final class_9139<class_2540, OpenSnapdexPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    public static void write(class_2540 buf, OpenSnapdexPacket packet) {
        // No data
    }
    
    /**
     * Nothing is read because write emits nothing, and each decode yields a fresh empty record.
     */
    public static OpenSnapdexPacket read(class_2540 buf) {
        return new OpenSnapdexPacket();
    }
}
