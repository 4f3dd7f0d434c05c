/*
 * Holds the list of snapshot tasks players can complete. It starts from 35 built-in definitions
 * and, at each reload, replaces them with a merge of the built-ins and task JSON reached through
 * the server. reloadFromServer first asks the server's resource lookup for task JSON, scans task
 * folders inside the world's datapack directory only when that lookup finds nothing, and hands
 * every file to parseTaskRoot. Parsing fills accumulators shared across all files (parsed tasks,
 * seen ids, ids to remove and two one-element flag arrays), and applyLoadedTasks merges them with
 * the built-ins and publishes one immutable list through the volatile loadedTasks field. Readers
 * may call getTasks at any time and see either the previous list or the new one, never a partly
 * built one.
 */
package cobblemon.snap.tasks;

import cobblemon.snap.CobblemonSnap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * A static-only registry: all of its state is the constant TASKS and the volatile loadedTasks, so
 * there are no instances to manage.
 */
public final class TaskRegistry {
    /**
     * Built-in tasks, in the order players get them by default; custom files merge into this base
     * unless replace_defaults is set. Every trigger leaves the item id null. Only the PHOTO_POSE
     * and PHOTO_ACTIVITY entries set a target, a pose or activity name, and the COMPLETE_PERCENT
     * entries use the amount as the percentage named in their descriptions. Each reward pairs item
     * ids and counts with a cobble dollar amount.
     */
    private static final List<TaskDefinition> TASKS = List.of(
            new TaskDefinition(
                    "photo_any_5",
                    "First Snapshots",
                    "Take 5 photos of any Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_ANY, null, 5, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:poke_ball", 10)
                    ), java.math.BigInteger.valueOf(250))
            ),
            new TaskDefinition(
                    "photo_any_15",
                    "Snapdex Scout",
                    "Take 15 photos of any Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_ANY, null, 15, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:great_ball", 8)
                    ), java.math.BigInteger.valueOf(500))
            ),
            new TaskDefinition(
                    "photo_any_30",
                    "Field Photographer",
                    "Take 30 photos of any Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_ANY, null, 30, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:ultra_ball", 6)
                    ), java.math.BigInteger.valueOf(800))
            ),
            new TaskDefinition(
                    "photo_any_60",
                    "Snapdex Veteran",
                    "Take 60 photos of any Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_ANY, null, 60, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:exp_candy_l", 5)
                    ), java.math.BigInteger.valueOf(1200))
            ),
            new TaskDefinition(
                    "photo_shiny_1",
                    "Shiny Spark",
                    "Photograph a shiny Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_SHINY, null, 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:shiny_charm", 1)
                    ), java.math.BigInteger.valueOf(1000))
            ),
            new TaskDefinition(
                    "photo_shiny_3",
                    "Shiny Hunter",
                    "Photograph 3 shiny Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_SHINY, null, 3, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:exp_candy_xl", 3),
                            new TaskReward.ItemReward("cobblemon:rare_candy", 2)
                    ), java.math.BigInteger.valueOf(2000))
            ),
            new TaskDefinition(
                    "photo_legendary_1",
                    "Legendary Moment",
                    "Photograph a legendary or mythical Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_LEGENDARY, null, 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:master_ball", 1),
                            new TaskReward.ItemReward("cobblemon:rare_candy", 3)
                    ), java.math.BigInteger.valueOf(1500))
            ),
            new TaskDefinition(
                    "photo_legendary_3",
                    "Legendary Collection",
                    "Photograph 3 legendary or mythical Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_LEGENDARY, null, 3, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:ability_capsule", 2),
                            new TaskReward.ItemReward("cobblemon:exp_candy_xl", 5)
                    ), java.math.BigInteger.valueOf(3000))
            ),
            new TaskDefinition(
                    "photo_mega_1",
                    "Mega Moment",
                    "Photograph a Mega Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_MEGA, null, 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:pp_up", 3),
                            new TaskReward.ItemReward("cobblemon:exp_candy_l", 4)
                    ), java.math.BigInteger.valueOf(1200))
            ),
            new TaskDefinition(
                    "photo_mega_3",
                    "Mega Portfolio",
                    "Photograph 3 Mega Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_MEGA, null, 3, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:pp_max", 2),
                            new TaskReward.ItemReward("cobblemon:rare_candy", 3)
                    ), java.math.BigInteger.valueOf(2400))
            ),
            new TaskDefinition(
                    "photo_dynamax_1",
                    "Dynamax Snapshot",
                    "Photograph a Dynamax Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_DYNAMAX, null, 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:choice_band", 1),
                            new TaskReward.ItemReward("cobblemon:exp_candy_l", 3)
                    ), java.math.BigInteger.valueOf(1400))
            ),
            new TaskDefinition(
                    "photo_dynamax_3",
                    "Dynamax Chronicle",
                    "Photograph 3 Dynamax Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_DYNAMAX, null, 3, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:choice_specs", 1),
                            new TaskReward.ItemReward("cobblemon:rare_candy", 4)
                    ), java.math.BigInteger.valueOf(2600))
            ),
            new TaskDefinition(
                    "photo_gigantamax_1",
                    "Gigantamax Snapshot",
                    "Photograph a Gigantamax Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_GIGANTAMAX, null, 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:choice_scarf", 1),
                            new TaskReward.ItemReward("cobblemon:bottle_cap", 2)
                    ), java.math.BigInteger.valueOf(2000))
            ),
            new TaskDefinition(
                    "photo_gigantamax_3",
                    "Gigantamax Chronicle",
                    "Photograph 3 Gigantamax Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_GIGANTAMAX, null, 3, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:gold_bottle_cap", 1),
                            new TaskReward.ItemReward("cobblemon:ability_patch", 1)
                    ), java.math.BigInteger.valueOf(3500))
            ),
            new TaskDefinition(
                    "photo_sleeping_1",
                    "Sleepy Snapshot",
                    "Photograph a sleeping Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_SLEEPING, null, 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:exp_candy_s", 8)
                    ), java.math.BigInteger.valueOf(300))
            ),
            new TaskDefinition(
                    "photo_sleeping_5",
                    "Dream Collector",
                    "Photograph 5 sleeping Pok\u00e9mon.",
                    new TaskTrigger(TaskTriggerType.PHOTO_SLEEPING, null, 5, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:calcium", 2),
                            new TaskReward.ItemReward("cobblemon:zinc", 2)
                    ), java.math.BigInteger.valueOf(800))
            ),
            new TaskDefinition(
                    "photo_pose_stand",
                    "Standing Tall",
                    "Photograph a Pok\u00e9mon in a STAND pose.",
                    new TaskTrigger(TaskTriggerType.PHOTO_POSE, "STAND", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:poke_ball", 6)
                    ), java.math.BigInteger.valueOf(200))
            ),
            new TaskDefinition(
                    "photo_pose_walk",
                    "Mid-Strut",
                    "Photograph a Pok\u00e9mon in a WALK pose.",
                    new TaskTrigger(TaskTriggerType.PHOTO_POSE, "WALK", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:poke_ball", 6)
                    ), java.math.BigInteger.valueOf(200))
            ),
            new TaskDefinition(
                    "photo_pose_hover",
                    "Hover Shot",
                    "Photograph a Pok\u00e9mon in a HOVER pose.",
                    new TaskTrigger(TaskTriggerType.PHOTO_POSE, "HOVER", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:great_ball", 4)
                    ), java.math.BigInteger.valueOf(350))
            ),
            new TaskDefinition(
                    "photo_pose_fly",
                    "Skyline Capture",
                    "Photograph a Pok\u00e9mon in a FLY pose.",
                    new TaskTrigger(TaskTriggerType.PHOTO_POSE, "FLY", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:great_ball", 4)
                    ), java.math.BigInteger.valueOf(350))
            ),
            new TaskDefinition(
                    "photo_pose_swim",
                    "Underwater Shot",
                    "Photograph a Pok\u00e9mon in a SWIM pose.",
                    new TaskTrigger(TaskTriggerType.PHOTO_POSE, "SWIM", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:water_stone", 1),
                            new TaskReward.ItemReward("cobblemon:exp_candy_m", 3)
                    ), java.math.BigInteger.valueOf(400))
            ),
            new TaskDefinition(
                    "photo_pose_float",
                    "Floating Frame",
                    "Photograph a Pok\u00e9mon in a FLOAT pose.",
                    new TaskTrigger(TaskTriggerType.PHOTO_POSE, "FLOAT", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:link_cable", 1),
                            new TaskReward.ItemReward("cobblemon:exp_candy_m", 2)
                    ), java.math.BigInteger.valueOf(400))
            ),
            new TaskDefinition(
                    "photo_pose_sleep",
                    "Sleep Pose",
                    "Photograph a Pok\u00e9mon in a SLEEP pose.",
                    new TaskTrigger(TaskTriggerType.PHOTO_POSE, "SLEEP", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:moon_stone", 1),
                            new TaskReward.ItemReward("cobblemon:exp_candy_m", 3)
                    ), java.math.BigInteger.valueOf(500))
            ),
            new TaskDefinition(
                    "photo_activity_sleeping",
                    "Resting Activity",
                    "Photograph a Pok\u00e9mon resting.",
                    new TaskTrigger(TaskTriggerType.PHOTO_ACTIVITY, "POKEMON_SLEEPING", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:protein", 2),
                            new TaskReward.ItemReward("cobblemon:iron", 2)
                    ), java.math.BigInteger.valueOf(700))
            ),
            new TaskDefinition(
                    "photo_activity_herd",
                    "Herd Watcher",
                    "Photograph a Pok\u00e9mon herding.",
                    new TaskTrigger(TaskTriggerType.PHOTO_ACTIVITY, "POKEMON_HERD", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:exp_candy_m", 4),
                            new TaskReward.ItemReward("cobblemon:friend_ball", 2)
                    ), java.math.BigInteger.valueOf(600))
            ),
            new TaskDefinition(
                    "photo_activity_pollination",
                    "Pollination Patience",
                    "Photograph a Pok\u00e9mon pollinating.",
                    new TaskTrigger(TaskTriggerType.PHOTO_ACTIVITY, "POKEMON_POLLINATION", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:leaf_stone", 1),
                            new TaskReward.ItemReward("cobblemon:exp_candy_m", 3)
                    ), java.math.BigInteger.valueOf(650))
            ),
            new TaskDefinition(
                    "photo_activity_grow_crop",
                    "Helper Shot",
                    "Photograph a Pok\u00e9mon tending crops.",
                    new TaskTrigger(TaskTriggerType.PHOTO_ACTIVITY, "POKEMON_GROW_CROP", 1, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:miracle_seed", 1),
                            new TaskReward.ItemReward("cobblemon:hp_up", 2)
                    ), java.math.BigInteger.valueOf(650))
            ),
            new TaskDefinition(
                    "photo_any_pose_10",
                    "Pose Collector",
                    "Photograph 10 Pok\u00e9mon in any pose.",
                    new TaskTrigger(TaskTriggerType.PHOTO_ANY, null, 10, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:great_ball", 6)
                    ), java.math.BigInteger.valueOf(400))
            ),
            new TaskDefinition(
                    "photo_group_20",
                    "Snapshot Streak",
                    "Take 20 total photos.",
                    new TaskTrigger(TaskTriggerType.PHOTO_ANY, null, 20, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:exp_candy_m", 5),
                            new TaskReward.ItemReward("cobblemon:carbos", 2)
                    ), java.math.BigInteger.valueOf(600))
            ),
            new TaskDefinition(
                    "snapdex_10_percent",
                    "Snapdex 10%",
                    "Reach 10% Snapdex completion.",
                    new TaskTrigger(TaskTriggerType.COMPLETE_PERCENT, null, 10, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:fire_stone", 1),
                            new TaskReward.ItemReward("cobblemon:thunder_stone", 1)
                    ), java.math.BigInteger.valueOf(400))
            ),
            new TaskDefinition(
                    "snapdex_20_percent",
                    "Snapdex 20%",
                    "Reach 20% Snapdex completion.",
                    new TaskTrigger(TaskTriggerType.COMPLETE_PERCENT, null, 20, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:exp_candy_l", 6),
                            new TaskReward.ItemReward("cobblemon:lucky_egg", 1)
                    ), java.math.BigInteger.valueOf(750))
            ),
            new TaskDefinition(
                    "snapdex_30_percent",
                    "Snapdex 30%",
                    "Reach 30% Snapdex completion.",
                    new TaskTrigger(TaskTriggerType.COMPLETE_PERCENT, null, 30, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:rare_candy", 4),
                            new TaskReward.ItemReward("cobblemon:ability_capsule", 1)
                    ), java.math.BigInteger.valueOf(1000))
            ),
            new TaskDefinition(
                    "snapdex_40_percent",
                    "Snapdex 40%",
                    "Reach 40% Snapdex completion.",
                    new TaskTrigger(TaskTriggerType.COMPLETE_PERCENT, null, 40, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:exp_candy_xl", 5),
                            new TaskReward.ItemReward("cobblemon:quick_ball", 5)
                    ), java.math.BigInteger.valueOf(1500))
            ),
            new TaskDefinition(
                    "snapdex_50_percent",
                    "Snapdex 50%",
                    "Reach 50% Snapdex completion.",
                    new TaskTrigger(TaskTriggerType.COMPLETE_PERCENT, null, 50, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:master_ball", 1),
                            new TaskReward.ItemReward("cobblemon:rare_candy", 5)
                    ), java.math.BigInteger.valueOf(2000))
            ),
            new TaskDefinition(
                    "snapdex_75_percent",
                    "Snapdex 75%",
                    "Reach 75% Snapdex completion.",
                    new TaskTrigger(TaskTriggerType.COMPLETE_PERCENT, null, 75, null),
                    new TaskReward(java.util.List.of(
                            new TaskReward.ItemReward("cobblemon:gold_bottle_cap", 2),
                            new TaskReward.ItemReward("cobblemon:ability_patch", 2)
                    ), java.math.BigInteger.valueOf(3000))
            )
    );

    private static final Gson GSON = new Gson();
    /**
     * Current task list read by getTasks. It starts as the built-ins and is only ever replaced
     * whole, by reloadFromServer or applyLoadedTasks, with an unmodifiable list, so volatile is
     * enough for readers on other threads to see a complete list.
     */
    private static volatile List<TaskDefinition> loadedTasks = TASKS;

    /**
     * Private so the class is reached only through its static methods.
     */
    private TaskRegistry() {
    }

    /**
     * Returns the list from the last reload, or the built-ins before any reload. The list is
     * unmodifiable, so callers must copy it before changing it.
     */
    public static List<TaskDefinition> getTasks() {
        return loadedTasks;
    }

    /**
     * Always the 35 built-in tasks, unaffected by reloads and by the cobbledollars_rewards
     * setting.
     */
    public static List<TaskDefinition> getDefaultTasks() {
        return TASKS;
    }

    /**
     * Rebuilds loadedTasks from the task JSON available to the given server. Synchronized so two
     * reloads cannot interleave their writes; getTasks does not take the lock and keeps returning
     * the old list until the final assignment.
     */
    public static synchronized void reloadFromServer(MinecraftServer server) {
        // With no server there is nothing to read, so the defaults are restored as they are,
        // including their cobble dollar rewards.
        if (server == null) {
            loadedTasks = TASKS;
            return;
        }

        // Lists resources under the tasks prefix, keeping only ids whose method_12836 is
        // cobblemon_snap and whose method_12832 ends in .json. This suffix check is
        // case-sensitive, unlike the folder scan.
        Map<class_2960, class_3298> resources = server.method_34864()
                .method_14488("tasks", id -> id.method_12836().equals("cobblemon_snap") && id.method_12832().endsWith(".json"));
        // The folder scan is only a fallback. Once this lookup returns at least one file, loose
        // files in the datapacks folder are not read at all.
        if (resources.isEmpty()) {
            List<Path> worldTaskFiles = findWorldDatapackTaskJson(server);
            // Neither route found anything, so the built-ins are kept without running any merge,
            // and their cobble dollar rewards stay as defined.
            if (worldTaskFiles.isEmpty()) {
                loadedTasks = TASKS;
                CobblemonSnap.LOGGER.info("SNAP TASKS: No custom task JSON found. Using {} built-in tasks.", TASKS.size());
                return;
            }

            CobblemonSnap.LOGGER.info(
                    "SNAP TASKS: No enabled datapack task JSON found; loading {} task file(s) directly from world/datapacks folders.",
                    worldTaskFiles.size()
            );

            // Accumulators shared by every file in this pass. The flags are one-element arrays so
            // parseTaskRoot can change them in place. The removal set keeps first-seen order and
            // ignores repeats.
            List<TaskDefinition> parsedTasks = new ArrayList<>();
            // Ids seen so far in this reload, used to drop duplicate task definitions across all
            // files.
            Set<String> ids = new HashSet<>();
            Set<String> removedTaskIds = new LinkedHashSet<>();
            // replace_defaults is sticky: once any file sets it to true, later files cannot turn
            // it back off.
            boolean[] replaceDefaults = {false};
            // cobbledollars_rewards starts on, and the last file in scan order that sets it
            // readably decides its value.
            boolean[] cobbleDollarsRewardsEnabled = {true};

            // Files arrive sorted by pack folder name, then by path. That order decides which
            // duplicate id is kept and which flag value wins.
            for (Path file : worldTaskFiles) {
                // The label carries the absolute path, so warnings show which loose file a problem
                // came from.
                String source = "world_datapack:" + normalizePath(file);
                try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    JsonElement root = JsonParser.parseReader(reader);
                    // Tasks and removals from a file go straight into the shared collections. If
                    // an exception is thrown partway through a file, the entries it already added
                    // are kept.
                    parseTaskRoot(root, source, parsedTasks, ids, removedTaskIds, replaceDefaults, cobbleDollarsRewardsEnabled);
                } catch (Exception e) {
                    // A failing file is logged and skipped, and the remaining files are still
                    // read.
                    CobblemonSnap.LOGGER.warn("SNAP TASKS: Failed to load {}: {}", source, e.getMessage());
                }
            }

            // sourceCount is the number of files found, including any that failed to load.
            applyLoadedTasks(parsedTasks, removedTaskIds, replaceDefaults, cobbleDollarsRewardsEnabled, worldTaskFiles.size());
            return;
        }

        // Sorting by the resource id text makes the merge order and the duplicate handling
        // independent of the order in which the map returns entries.
        List<Map.Entry<class_2960, class_3298>> orderedResources = new ArrayList<>(resources.entrySet());
        orderedResources.sort(Comparator.comparing(e -> e.getKey().toString()));

        // Fresh accumulators with the same roles as in the folder route.
        List<TaskDefinition> parsedTasks = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        Set<String> removedTaskIds = new LinkedHashSet<>();
        boolean[] replaceDefaults = {false};
        boolean[] cobbleDollarsRewardsEnabled = {true};

        for (Map.Entry<class_2960, class_3298> entry : orderedResources) {
            String source = entry.getKey().toString();
            // Closing the reader at the end of the try also closes the stream from method_14482,
            // even when parsing throws.
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().method_14482(), StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                // Uses the same parse path as the folder route, so both routes accept the same
                // bundle, single-task and array formats.
                parseTaskRoot(root, source, parsedTasks, ids, removedTaskIds, replaceDefaults, cobbleDollarsRewardsEnabled);
            } catch (Exception e) {
                CobblemonSnap.LOGGER.warn("SNAP TASKS: Failed to load {}: {}", source, e.getMessage());
            }
        }

        // Here sourceCount is the number of resources found, counted before any of them was
        // parsed.
        applyLoadedTasks(parsedTasks, removedTaskIds, replaceDefaults, cobbleDollarsRewardsEnabled, resources.size());
    }

    /**
     * Merges the parsed results into the built-ins and publishes them. The steps run in a fixed
     * order: seed with the built-ins unless they are replaced, apply removals, apply parsed tasks,
     * then strip cobble dollars if they are disabled. Because removals run before additions, an id
     * that a file both removes and defines ends up with the file's definition, placed at the end
     * of the list and counted as added.
     */
    private static void applyLoadedTasks(
            List<TaskDefinition> parsedTasks,
            Set<String> removedTaskIds,
            boolean[] replaceDefaults,
            boolean[] cobbleDollarsRewardsEnabled,
            int sourceCount
    ) {
        // This is reached when no file produced a task or a removal, which includes a file that
        // only sets replace_defaults. That flag alone cannot empty the list; cobbledollars_rewards
        // still applies to the built-ins.
        if (parsedTasks.isEmpty() && removedTaskIds.isEmpty()) {
            loadedTasks = cobbleDollarsRewardsEnabled[0] ? TASKS : List.copyOf(removeCobbleDollarsRewards(TASKS));
            CobblemonSnap.LOGGER.warn("SNAP TASKS: All custom task files were invalid/empty. Using {} built-in tasks.", TASKS.size());
            return;
        }

        // Insertion order decides the final task order. Built-ins keep their listed positions, and
        // putting an existing key again keeps its slot.
        Map<String, TaskDefinition> merged = new LinkedHashMap<>();
        if (!replaceDefaults[0]) {
            for (TaskDefinition task : TASKS) {
                merged.put(task.getId(), task);
            }
        }

        // Only ids actually present count as removed. Removing an unknown id, or any id once
        // replace_defaults has left the base empty, leaves removed at zero.
        int removed = 0;
        for (String taskId : removedTaskIds) {
            if (merged.remove(taskId) != null) {
                removed++;
            }
        }

        // Example: defaults are kept, and a file removes photo_pose_walk and defines photo_any_5
        // and one new id. Then removed is 1, overridden is 1 (the new photo_any_5 takes the old
        // slot), added is 1, and the final list has 35 - 1 + 1 = 35 tasks.
        int overridden = 0;
        int added = 0;
        for (TaskDefinition task : parsedTasks) {
            boolean existed = merged.containsKey(task.getId());
            merged.put(task.getId(), task);
            if (existed) {
                overridden++;
            } else {
                added++;
            }
        }

        // This fallback covers the case where every built-in task was removed and no custom task
        // was parsed. For example, listing all 35 built-in ids under "remove" gives all 35 back
        // instead of an empty list.
        if (merged.isEmpty()) {
            loadedTasks = cobbleDollarsRewardsEnabled[0] ? TASKS : List.copyOf(removeCobbleDollarsRewards(TASKS));
            CobblemonSnap.LOGGER.warn("SNAP TASKS: Custom task result was empty. Falling back to {} built-in tasks.", TASKS.size());
            return;
        }

        // Cobble dollar amounts are stripped after merging, so the setting covers built-ins and
        // custom tasks alike.
        List<TaskDefinition> finalTasks = new ArrayList<>(merged.values());
        if (!cobbleDollarsRewardsEnabled[0]) {
            finalTasks = removeCobbleDollarsRewards(finalTasks);
        }

        // The list is copied into an unmodifiable one before publishing, so later changes to
        // finalTasks cannot reach readers.
        loadedTasks = List.copyOf(finalTasks);
        // parsedTasks.size() counts the entries parsed from files, not the final size, which also
        // includes the surviving built-ins.
        CobblemonSnap.LOGGER.info(
                "SNAP TASKS: Loaded {} custom task entry(s) from {} JSON file(s) (replace_defaults={}, cobbledollars_rewards={}, added={}, overridden={}, removed={}, final={}).",
                parsedTasks.size(),
                sourceCount,
                replaceDefaults[0],
                cobbleDollarsRewardsEnabled[0],
                added,
                overridden,
                removed,
                loadedTasks.size()
        );
    }

    /**
     * Returns the task JSON files found in data/cobblemon_snap/tasks, and its subfolders, inside
     * each pack folder of the directory that method_27050 gives for field_24186. Returns an empty
     * list when that directory does not exist.
     */
    private static List<Path> findWorldDatapackTaskJson(MinecraftServer server) {
        Path datapacksDir = server.method_27050(class_5218.field_24186);
        if (!Files.isDirectory(datapacksDir)) {
            return List.of();
        }

        List<Path> files = new ArrayList<>();
        // Files.list and Files.walk hold open directory handles, so both streams are closed by
        // try-with-resources.
        try (Stream<Path> packs = Files.list(datapacksDir)) {
            // Only directories are treated as packs here; plain files in the folder are never
            // opened. Sorting by folder name keeps the scan order stable between runs.
            List<Path> packDirectories = packs
                    .filter(Files::isDirectory)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                    .toList();

            for (Path packRoot : packDirectories) {
                Path taskDir = packRoot
                        .resolve("data")
                        .resolve("cobblemon_snap")
                        .resolve("tasks");
                // A pack without a task folder is skipped silently.
                if (!Files.isDirectory(taskDir)) {
                    continue;
                }

                // Walks every depth below the task folder, so JSON files in subfolders are picked
                // up.
                try (Stream<Path> walk = Files.walk(taskDir)) {
                    // The extension test ignores case, so TASKS.JSON matches too. Paths within one
                    // pack are sorted by their natural Path order.
                    walk.filter(Files::isRegularFile)
                            .filter(path -> path.getFileName().toString().toLowerCase().endsWith(".json"))
                            .sorted()
                            .forEach(files::add);
                }
            }
        } catch (Exception e) {
            // One catch covers the whole scan. An I/O error in one pack stops the scan of later
            // packs, but the files already collected are still returned.
            CobblemonSnap.LOGGER.warn("SNAP TASKS: Failed to scan world datapack tasks directory {}: {}", datapacksDir.toAbsolutePath(), e.getMessage());
        }

        return files;
    }

    /**
     * Makes the path absolute, drops . and .. parts and uses forward slashes, so labels look the
     * same whatever the platform's separator.
     */
    private static String normalizePath(Path path) {
        return path.toAbsolutePath().normalize().toString().replace('\\', '/');
    }

    /**
     * Reads one parsed file into the shared accumulators. An object holding any of tasks, remove,
     * replace_defaults or cobbledollars_rewards is a bundle; any other object is a single task,
     * and an array is a list of tasks. Bundle keys are handled in this order: flags, then
     * removals, then tasks.
     */
    private static void parseTaskRoot(
            JsonElement root,
            String source,
            List<TaskDefinition> out,
            Set<String> ids,
            Set<String> removedTaskIds,
            boolean[] replaceDefaults,
            boolean[] cobbleDollarsRewardsEnabled
    ) {
        // A file whose content is just null adds nothing and is not treated as an error.
        if (root == null || root.isJsonNull()) {
            return;
        }

        if (root.isJsonObject()) {
            JsonObject obj = root.getAsJsonObject();
            // One key is enough to make a bundle. For example, {"remove": ["photo_any_5"]} is a
            // bundle with no tasks, while an object with id, title and the other task fields but
            // none of these keys is read as one task.
            boolean bundleFormat = obj.has("tasks")
                    || obj.has("remove")
                    || obj.has("replace_defaults")
                    || obj.has("cobbledollars_rewards");
            if (bundleFormat) {
                // The current value is the fallback, so a value that cannot be read as a boolean
                // leaves the setting as earlier files left it.
                if (obj.has("cobbledollars_rewards")) {
                    cobbleDollarsRewardsEnabled[0] = readOptionalBoolean(obj, "cobbledollars_rewards", cobbleDollarsRewardsEnabled[0]);
                }
                // Only true is acted on. false, or an unreadable value, never clears a true set by
                // another file.
                if (readOptionalBoolean(obj, "replace_defaults", false)) {
                    replaceDefaults[0] = true;
                }

                // A remove value that is not an array is ignored without a warning.
                JsonArray remove = readOptionalArray(obj, "remove");
                if (remove != null) {
                    for (int i = 0; i < remove.size(); i++) {
                        JsonElement removeEntry = remove.get(i);
                        // Any primitive passes this check, so numbers and booleans become ids
                        // through their text form. Objects, arrays and null are rejected.
                        if (removeEntry == null || removeEntry.isJsonNull() || !removeEntry.isJsonPrimitive()) {
                            CobblemonSnap.LOGGER.warn("SNAP TASKS: {}.remove[{}] must be a string task id.", source, i);
                            continue;
                        }
                        String taskId = removeEntry.getAsString();
                        // Ids are trimmed and blank ones dropped. The set ignores repeats, so
                        // listing an id twice removes it once.
                        if (taskId != null && !taskId.isBlank()) {
                            removedTaskIds.add(taskId.trim());
                        }
                    }
                }

                // tasks may be one object or an array, possibly nested. The label gets .tasks
                // appended so warnings point into the bundle.
                if (obj.has("tasks") && !obj.get("tasks").isJsonNull()) {
                    parseTaskElement(obj.get("tasks"), source + ".tasks", out, ids);
                }
            } else {
                // A plain object without bundle keys is parsed as one task definition.
                parseTaskElement(obj, source, out, ids);
            }
        } else if (root.isJsonArray()) {
            parseTaskElement(root, source, out, ids);
        } else {
            // Strings, numbers and booleans at the root are rejected with a warning and add
            // nothing.
            CobblemonSnap.LOGGER.warn("SNAP TASKS: {} root must be an object or array.", source);
        }
    }

    /**
     * Collects tasks recursively from an object or array, building index labels like
     * file.tasks[2][0] for warnings. The ids set spans all files in a reload, so the first
     * definition of an id in scan order is kept and later ones are skipped, whether they appear in
     * the same file or another.
     */
    private static void parseTaskElement(JsonElement element, String source, List<TaskDefinition> out, Set<String> ids) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonObject()) {
            TaskDefinition task = parseTask(element.getAsJsonObject(), source);
            // A null here means the task was rejected, and parseTask or parseTrigger has already
            // logged why.
            if (task == null) {
                return;
            }
            if (!ids.add(task.getId())) {
                CobblemonSnap.LOGGER.warn("SNAP TASKS: Duplicate task id '{}' in {}. Skipping duplicate.", task.getId(), source);
                return;
            }
            out.add(task);
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                parseTaskElement(array.get(i), source + "[" + i + "]", out, ids);
            }
        } else {
            CobblemonSnap.LOGGER.warn("SNAP TASKS: {} is not an object or array. Skipping entry.", source);
        }
    }

    /**
     * Rebuilds each task with the same id, text, trigger, item rewards and command rewards but
     * zero cobble dollars. It returns a new list of new TaskDefinition objects instead of altering
     * the given ones.
     */
    private static List<TaskDefinition> removeCobbleDollarsRewards(List<TaskDefinition> tasks) {
        List<TaskDefinition> adjusted = new ArrayList<>(tasks.size());
        for (TaskDefinition task : tasks) {
            TaskReward reward = task.getReward();
            TaskReward newReward = new TaskReward(reward.getItemRewards(), reward.getCommandRewards(), java.math.BigInteger.ZERO);
            adjusted.add(new TaskDefinition(
                    task.getId(),
                    task.getTitle(),
                    task.getDescription(),
                    task.getTrigger(),
                    newReward
            ));
        }
        return adjusted;
    }

    /**
     * Builds one task or returns null. id, description, trigger and reward are required, and the
     * title may come from name instead. A blank string, or a trigger or reward that is not an
     * object, counts as missing. A null from trigger parsing drops the whole task.
     */
    private static TaskDefinition parseTask(JsonObject json, String source) {
        // The id is kept as written, without trimming, so "a " and "a" are different task ids,
        // while removal ids are trimmed.
        String id = readRequiredString(json, "id");
        String title = readRequiredString(json, "title");
        if (title == null) {
            title = readRequiredString(json, "name");
        }
        String description = readRequiredString(json, "description");
        JsonObject triggerObj = readRequiredObject(json, "trigger");
        JsonObject rewardObj = readRequiredObject(json, "reward");

        if (id == null || title == null || description == null || triggerObj == null || rewardObj == null) {
            CobblemonSnap.LOGGER.warn("SNAP TASKS: Missing required fields in {}. Skipping task.", source);
            return null;
        }

        TaskTrigger trigger = parseTrigger(triggerObj, source + ".trigger");
        TaskReward reward = parseReward(rewardObj, source + ".reward");
        if (trigger == null || reward == null) {
            return null;
        }

        return new TaskDefinition(id, title, description, trigger, reward);
    }

    /**
     * Builds a trigger, or returns null when type is missing or names no TaskTriggerType constant.
     */
    private static TaskTrigger parseTrigger(JsonObject json, String source) {
        String typeRaw = readRequiredString(json, "type");
        if (typeRaw == null) {
            CobblemonSnap.LOGGER.warn("SNAP TASKS: Missing trigger.type in {}.", source);
            return null;
        }

        TaskTriggerType type;
        try {
            // Matching ignores case and surrounding spaces, so " photo_any " selects PHOTO_ANY.
            type = TaskTriggerType.valueOf(typeRaw.trim().toUpperCase());
        } catch (Exception e) {
            CobblemonSnap.LOGGER.warn("SNAP TASKS: Invalid trigger.type '{}' in {}.", typeRaw, source);
            return null;
        }

        // target is kept as written, with no trimming and no change of case.
        String target = readOptionalString(json, "target");
        // amount takes priority over count, which takes priority over 1, and the result is at
        // least 1. Because count is the fallback for an unreadable amount, {"amount": "abc",
        // "count": 4} gives 4, and {"amount": 0} gives 1.
        int amount = Math.max(1, readOptionalInt(json, "amount", readOptionalInt(json, "count", 1)));
        // item_id takes priority over itemId. Either may be absent, which leaves the item id null.
        String itemId = readOptionalString(json, "item_id");
        if (itemId == null) {
            itemId = readOptionalString(json, "itemId");
        }

        return new TaskTrigger(type, target, amount, itemId);
    }

    /**
     * Builds a reward and never returns null, so an empty reward object is valid and gives no
     * items, no commands and zero cobble dollars.
     */
    private static TaskReward parseReward(JsonObject json, String source) {
        List<TaskReward.ItemReward> itemRewards = new ArrayList<>();
        // items is read only when item_rewards is absent, null or not an array.
        JsonArray items = readOptionalArray(json, "item_rewards");
        if (items == null) {
            items = readOptionalArray(json, "items");
        }

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                JsonElement element = items.get(i);
                // Null entries also fail this check and are skipped with a warning.
                if (!element.isJsonObject()) {
                    CobblemonSnap.LOGGER.warn("SNAP TASKS: {}.item_rewards[{}] is not an object. Skipping.", source, i);
                    continue;
                }
                JsonObject itemObj = element.getAsJsonObject();
                String itemId = readRequiredString(itemObj, "item");
                // A missing, zero or negative count, or one that getAsInt cannot read, becomes 1.
                int count = Math.max(1, readOptionalInt(itemObj, "count", 1));
                if (itemId == null) {
                    CobblemonSnap.LOGGER.warn("SNAP TASKS: {}.item_rewards[{}] missing item id. Skipping.", source, i);
                    continue;
                }
                itemRewards.add(new TaskReward.ItemReward(itemId, count));
            }
        }

        List<String> commandRewards = new ArrayList<>();
        // commands is used only when command_rewards is absent, null or not an array.
        JsonArray commands = readOptionalArray(json, "command_rewards");
        if (commands == null) {
            commands = readOptionalArray(json, "commands");
        }
        if (commands != null) {
            for (int i = 0; i < commands.size(); i++) {
                JsonElement commandElement = commands.get(i);
                if (commandElement == null || commandElement.isJsonNull() || !commandElement.isJsonPrimitive()) {
                    CobblemonSnap.LOGGER.warn("SNAP TASKS: {}.command_rewards[{}] is not a string. Skipping.", source, i);
                    continue;
                }
                String command = commandElement.getAsString();
                // Commands are trimmed and blank ones dropped. Their text is not checked here.
                if (command != null && !command.isBlank()) {
                    commandRewards.add(command.trim());
                }
            }
        }

        // cobble_dollars takes priority over cobbleDollars. A null value under cobble_dollars lets
        // cobbleDollars be used instead.
        java.math.BigInteger cobbleDollars = java.math.BigInteger.ZERO;
        JsonElement cobbleDollarsRaw = null;
        if (json.has("cobble_dollars") && !json.get("cobble_dollars").isJsonNull()) {
            cobbleDollarsRaw = json.get("cobble_dollars");
        } else if (json.has("cobbleDollars") && !json.get("cobbleDollars").isJsonNull()) {
            cobbleDollarsRaw = json.get("cobbleDollars");
        }
        if (cobbleDollarsRaw != null) {
            try {
                // getAsJsonPrimitive throws for objects and arrays, and the catch turns that into
                // 0. Numbers are read as a long, while strings are parsed as a BigInteger, so a
                // quoted value such as "99999999999999999999" keeps an amount beyond the long
                // range.
                if (cobbleDollarsRaw.getAsJsonPrimitive().isNumber()) {
                    cobbleDollars = java.math.BigInteger.valueOf(cobbleDollarsRaw.getAsLong());
                } else {
                    cobbleDollars = new java.math.BigInteger(cobbleDollarsRaw.getAsString().trim());
                }
                // Negative amounts are clamped to 0 without a warning, so -50 becomes 0.
                if (cobbleDollars.signum() < 0) {
                    cobbleDollars = java.math.BigInteger.ZERO;
                }
            } catch (Exception e) {
                // cobbleDollars is assigned only after a conversion succeeds, so it is still 0
                // when this runs.
                CobblemonSnap.LOGGER.warn("SNAP TASKS: Invalid cobble_dollars value in {}. Using 0.", source);
            }
        }

        return new TaskReward(itemRewards, commandRewards, cobbleDollars);
    }

    /**
     * Returns the value's text, or null when the key is missing, null or blank, and the text is
     * not trimmed. Numbers and booleans convert to text. An object, or an array without exactly
     * one element, makes getAsString throw; that is not caught here and ends parsing of the file
     * in reloadFromServer.
     */
    private static String readRequiredString(JsonObject obj, String key) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return null;
        }
        String value = obj.get(key).getAsString();
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * Follows the same rules as readRequiredString; callers use it for fields that may be left
     * out.
     */
    private static String readOptionalString(JsonObject obj, String key) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return null;
        }
        String value = obj.get(key).getAsString();
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * A value of any other type, such as a string, reads as missing instead of throwing.
     */
    private static JsonObject readRequiredObject(JsonObject obj, String key) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return null;
        }
        JsonElement element = obj.get(key);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * A non-array value reads as missing, so callers can try an alternative key name.
     */
    private static JsonArray readOptionalArray(JsonObject obj, String key) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return null;
        }
        JsonElement element = obj.get(key);
        return element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * Returns fallback for a missing or null key, or for any value getAsInt cannot convert, such
     * as an object or a non-numeric string.
     */
    private static int readOptionalInt(JsonObject obj, String key, int fallback) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return obj.get(key).getAsInt();
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Follows the same pattern for booleans: any conversion failure returns fallback instead of
     * throwing.
     */
    private static boolean readOptionalBoolean(JsonObject obj, String key, boolean fallback) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return obj.get(key).getAsBoolean();
        } catch (Exception e) {
            return fallback;
        }
    }
}
