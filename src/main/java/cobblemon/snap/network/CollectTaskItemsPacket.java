/*
 * Carries one task id string under its own TYPE, built from "cobblemon_snap" and
 * "collect_task_items". CODEC forwards to the static write and read pair, and method_56479 returns
 * TYPE.
 */
package cobblemon.snap.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record CollectTaskItemsPacket(String taskId) implements class_8710 {
    public static final class_8710.class_9154<CollectTaskItemsPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_snap", "collect_task_items"));
    
    public static final class_9139<class_2540, CollectTaskItemsPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    public static void write(class_2540 buf, CollectTaskItemsPacket packet) {
        buf.method_10814(packet.taskId);
    }
    
    /**
     * The payload is only the id string, so read consumes just what write produced and nothing
     * else. A new field must be added to both methods at the same point.
     */
    public static CollectTaskItemsPacket read(class_2540 buf) {
        String taskId = buf.method_19772();
        return new CollectTaskItemsPacket(taskId);
    }
}
