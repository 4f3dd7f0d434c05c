/*
 * Wraps a single task id string in a packet. TYPE is built from "cobblemon_snap" and
 * "claim_task_reward", and CODEC joins the static write and read into one codec. method_56479
 * returns TYPE.
 */
package cobblemon.snap.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ClaimTaskRewardPacket(String taskId) implements class_8710 {
    public static final class_8710.class_9154<ClaimTaskRewardPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_snap", "claim_task_reward"));
    
    public static final class_9139<class_2540, ClaimTaskRewardPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    public static void write(class_2540 buf, ClaimTaskRewardPacket packet) {
        buf.method_10814(packet.taskId);
    }
    
    /**
     * Reads back exactly the one string that write emits. Adding a field means changing both
     * methods in the same position.
     */
    public static ClaimTaskRewardPacket read(class_2540 buf) {
        String taskId = buf.method_19772();
        return new ClaimTaskRewardPacket(taskId);
    }
}
