package cobblemon.snap.network;

import cobblemon.snap.tasks.TaskDefinition;
import cobblemon.snap.tasks.TaskReward;
import cobblemon.snap.tasks.TaskTrigger;
import cobblemon.snap.tasks.TaskTriggerType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server-to-client task list: every definition the server loaded (datapacks included), followed by
 * the player's progress entries.
 */
public record SyncTasksPacket(
        List<TaskDefinition> definitions,
        List<TaskProgressData> tasks
) implements class_8710 {
    public static final class_8710.class_9154<SyncTasksPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_snap", "sync_tasks"));

    public static final class_9139<class_2540, SyncTasksPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Optional strings carry a presence flag first; CobbleDollars travel as a decimal string so
     * amounts past the long range survive.
     */
    public static void write(class_2540 buf, SyncTasksPacket packet) {
        buf.method_53002(packet.definitions.size());
        for (TaskDefinition def : packet.definitions) {
            buf.method_10814(def.getId());
            buf.method_10814(def.getTitle());
            buf.method_10814(def.getDescription());

            TaskTrigger trigger = def.getTrigger();
            buf.method_10814(trigger.getType().name());
            writeOptional(buf, trigger.getTarget());
            buf.method_53002(trigger.getAmount());
            writeOptional(buf, trigger.getItemId());

            TaskReward reward = def.getReward();
            buf.method_53002(reward.getItemRewards().size());
            for (TaskReward.ItemReward item : reward.getItemRewards()) {
                buf.method_10814(item.getItemId());
                buf.method_53002(item.getCount());
            }
            buf.method_53002(reward.getCommandRewards().size());
            for (String command : reward.getCommandRewards()) {
                buf.method_10814(command);
            }
            buf.method_10814(reward.getCobbleDollars().toString());
        }

        buf.method_53002(packet.tasks.size());
        for (TaskProgressData task : packet.tasks) {
            buf.method_10814(task.taskId());
            buf.method_53002(task.progress());
            buf.method_52964(task.completed());
            buf.method_52964(task.rewardClaimed());
        }
    }

    public static SyncTasksPacket read(class_2540 buf) {
        int definitionCount = buf.readInt();
        List<TaskDefinition> definitions = new ArrayList<>();
        for (int i = 0; i < definitionCount; i++) {
            String id = buf.method_19772();
            String title = buf.method_19772();
            String description = buf.method_19772();

            TaskTriggerType type = TaskTriggerType.valueOf(buf.method_19772());
            String target = readOptional(buf);
            int amount = buf.readInt();
            String itemId = readOptional(buf);

            int itemCount = buf.readInt();
            List<TaskReward.ItemReward> items = new ArrayList<>();
            for (int j = 0; j < itemCount; j++) {
                items.add(new TaskReward.ItemReward(buf.method_19772(), buf.readInt()));
            }
            int commandCount = buf.readInt();
            List<String> commands = new ArrayList<>();
            for (int j = 0; j < commandCount; j++) {
                commands.add(buf.method_19772());
            }
            BigInteger cobbleDollars = new BigInteger(buf.method_19772());

            definitions.add(new TaskDefinition(id, title, description,
                new TaskTrigger(type, target, amount, itemId),
                new TaskReward(items, commands, cobbleDollars)));
        }

        int taskCount = buf.readInt();
        List<TaskProgressData> tasks = new ArrayList<>();
        for (int i = 0; i < taskCount; i++) {
            tasks.add(new TaskProgressData(buf.method_19772(), buf.readInt(), buf.readBoolean(), buf.readBoolean()));
        }

        return new SyncTasksPacket(definitions, tasks);
    }

    private static void writeOptional(class_2540 buf, String value) {
        buf.method_52964(value != null);
        if (value != null) {
            buf.method_10814(value);
        }
    }

    private static String readOptional(class_2540 buf) {
        return buf.readBoolean() ? buf.method_19772() : null;
    }
}
