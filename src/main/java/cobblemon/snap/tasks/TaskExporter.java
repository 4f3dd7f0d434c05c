/*
 * Writes the built-in task list out as a datapack. exportDefaultTasks creates a
 * cobblemon_snap_defaults pack under the path returned by method_27050 and writes its pack.mcmeta.
 * It then turns each task from TaskRegistry.getDefaultTasks into a JSON object and writes them all
 * to default_tasks.json. Existing files are overwritten on each call. It returns true on success,
 * or false after logging an IOException.
 */
package cobblemon.snap.tasks;

import cobblemon.snap.CobblemonSnap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Exports default tasks to a datapack as JSON files.
 */
public class TaskExporter {
    /**
     * Pretty printing keeps the written JSON indented and readable when opened in a text editor.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Export default tasks to the world's datapacks folder.
     */
    public static boolean exportDefaultTasks(MinecraftServer server) {
        try {
            // Get the world's datapacks folder
            Path datapacksDir = server.method_27050(class_5218.field_24186);
            // createDirectories also builds every missing parent, so the pack root that
            // pack.mcmeta goes into exists before that file is written.
            Path tasksDir = datapacksDir
                .resolve("cobblemon_snap_defaults/data/cobblemon_snap/tasks");

            // Create directory structure
            Files.createDirectories(tasksDir);

            // Create pack.mcmeta
            Path packMcmeta = datapacksDir
                .resolve("cobblemon_snap_defaults/pack.mcmeta");
            JsonObject packJson = new JsonObject();
            JsonObject packInfo = new JsonObject();
            packInfo.addProperty("pack_format", 48);
            packInfo.addProperty("description", "Cobblemon Snap Default Tasks");
            packJson.add("pack", packInfo);
            // Files.writeString with no options creates the file or truncates an existing one.
            Files.writeString(packMcmeta, GSON.toJson(packJson), StandardCharsets.UTF_8);

            // Create default_tasks.json
            List<TaskDefinition> tasks = TaskRegistry.getDefaultTasks();
            JsonArray tasksArray = new JsonArray();

            for (TaskDefinition task : tasks) {
                JsonObject taskObj = new JsonObject();
                taskObj.addProperty("id", task.getId());
                taskObj.addProperty("title", task.getTitle());
                taskObj.addProperty("description", task.getDescription());
                JsonObject triggerObj = new JsonObject();
                // The enum constant name is written, e.g. PHOTO_ANY.
                triggerObj.addProperty("type", task.getTrigger().getType().name());
                // A null target or item id is left out rather than written as JSON null, while
                // amount is always written.
                if (task.getTrigger().getTarget() != null) {
                    triggerObj.addProperty("target", task.getTrigger().getTarget());
                }
                triggerObj.addProperty("amount", task.getTrigger().getAmount());
                if (task.getTrigger().getItemId() != null) {
                    triggerObj.addProperty("item_id", task.getTrigger().getItemId());
                }
                taskObj.add("trigger", triggerObj);
                JsonObject rewardObj = new JsonObject();
                // The photo_any_5 task is exported as a command-reward example. Its item rewards
                // are dropped, and a give command with the {player} placeholder is put first,
                // followed by any command rewards the task already has.
                boolean firstTaskCommandExample = "photo_any_5".equals(task.getId());
                if (!firstTaskCommandExample && task.getReward().hasItemRewards()) {
                    JsonArray itemsArray = new JsonArray();
                    for (TaskReward.ItemReward itemReward : task.getReward().getItemRewards()) {
                        JsonObject itemObj = new JsonObject();
                        itemObj.addProperty("item", itemReward.getItemId());
                        itemObj.addProperty("count", itemReward.getCount());
                        itemsArray.add(itemObj);
                    }
                    rewardObj.add("item_rewards", itemsArray);
                }
                JsonArray commandsArray = new JsonArray();
                if (firstTaskCommandExample) {
                    commandsArray.add("[server] give {player} cobblemon:poke_ball 10");
                }
                if (task.getReward().hasCommandRewards()) {
                    for (String command : task.getReward().getCommandRewards()) {
                        commandsArray.add(command);
                    }
                }
                // Tasks with no commands get no command_rewards key at all.
                if (!commandsArray.isEmpty()) {
                    rewardObj.add("command_rewards", commandsArray);
                }
                if (task.getReward().hasCobbleDollars()) {
                    // Written as a string via BigInteger.toString, e.g. 250 becomes "250", and
                    // only when the amount is positive.
                    rewardObj.addProperty("cobble_dollars", task.getReward().getCobbleDollars().toString());
                }
                taskObj.add("reward", rewardObj);
                tasksArray.add(taskObj);
            }

            // The root turns CobbleDollars rewards on, keeps the defaults rather than replacing
            // them, and gives an empty remove list, with the tasks under tasks.
            JsonObject exportRoot = new JsonObject();
            exportRoot.addProperty("cobbledollars_rewards", true);
            exportRoot.addProperty("replace_defaults", false);
            exportRoot.add("remove", new JsonArray());
            exportRoot.add("tasks", tasksArray);

            Path tasksFile = tasksDir.resolve("default_tasks.json");
            Files.writeString(tasksFile, GSON.toJson(exportRoot), StandardCharsets.UTF_8);

            CobblemonSnap.LOGGER.info("SNAP TASKS: Exported {} default tasks to {}", tasks.size(), tasksFile);
            return true;

        } catch (IOException e) {
            // Only IOException is caught; other exceptions reach the caller.
            CobblemonSnap.LOGGER.error("SNAP TASKS: Failed to export default tasks", e);
            return false;
        }
    }
}
