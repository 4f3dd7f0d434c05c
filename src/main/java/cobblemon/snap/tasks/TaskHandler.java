/*
 * Turns gameplay events into task progress and pays task rewards on the server. Photo, capture and
 * defeat hooks test each registered task's trigger, add one step to every match through advance,
 * and save and sync only when something changed; hand-ins and claims save but leave syncing to
 * their caller. All state lives in the player's PlayerSnapData, fetched from storage on each call,
 * with a TaskProgress record created the first time a task is touched. Completion-percentage tasks
 * are not counted by events but set to the player's current percentage whenever updateCompletion
 * runs.
 */
package cobblemon.snap.tasks;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.TaskProgressData;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side task progress, item hand-ins and reward claims. Progress lives in the player's
 * Snapdex data by task id; a completed task gains nothing more until it is reset.
 */
public final class TaskHandler {
    private TaskHandler() {
    }

    /**
     * Each matching task gets one step per photo, so a shiny photo of the target species advances
     * both a PHOTO_SHINY and a PHOTO_SPECIES task at once.
     */
    public static void onPhotoCaptured(class_3222 player, PhotoData photo) {
        PlayerSnapData data = dataFor(player);
        boolean changed = false;
        for (TaskDefinition task : TaskRegistry.getTasks()) {
            if (matchesPhoto(task.getTrigger(), photo)) {
                // The |= keeps changed true once any task moved while still visiting every task.
                changed |= advance(data, task, 1);
            }
        }
        // A photo can complete a species entry, which moves the completion tasks too.
        changed |= updateCompletion(data);
        saveAndSync(player, changed);
    }

    public static void onPokemonCaptured(class_3222 player, String species) {
        advanceSpeciesTasks(player, TaskTriggerType.CAPTURE_SPECIES, species);
    }

    public static void onPokemonDefeated(class_3222 player, String species) {
        advanceSpeciesTasks(player, TaskTriggerType.DEFEAT_SPECIES, species);
    }

    /**
     * Called right before every tasks sync, so it only saves; the caller sends the result.
     */
    public static void updateCompletionPercent(class_3222 player) {
        if (player == null) {
            return;
        }
        // Saves only when some completion task's progress actually moved, so an unchanged
        // percentage writes nothing.
        if (updateCompletion(dataFor(player))) {
            CobblemonSnap.getStorage().savePlayerData(player.method_5667());
        }
    }

    /**
     * Takes the task's item from the inventory, up to what the task still needs. True when at least
     * one item was taken; the caller syncs.
     */
    public static boolean attemptCollectForTask(class_3222 player, String taskId) {
        // Only COLLECT_ITEM tasks take items; an unknown id or any other trigger type is refused
        // before the inventory is touched.
        TaskDefinition task = findTask(taskId);
        if (task == null || task.getTrigger().getType() != TaskTriggerType.COLLECT_ITEM) {
            return false;
        }
        TaskTrigger trigger = task.getTrigger();
        TaskProgress progress = dataFor(player).getTaskProgress().computeIfAbsent(taskId, TaskProgress::new);
        if (progress.isCompleted()) {
            return false;
        }

        // The trigger's itemId wins; when it is null the target field names the item instead.
        String itemId = trigger.getItemId() != null ? trigger.getItemId() : trigger.getTarget();
        Optional<class_1792> item = findItem(itemId);
        if (item.isEmpty()) {
            CobblemonSnap.LOGGER.warn("SNAP TASKS: Task {} names unknown item '{}'.", taskId, itemId);
            return false;
        }

        // Example: amount 10 with progress 3 gives needed 7; a slot of 5 gives up all 5, a later
        // slot of 64 gives up only min(2, 64) = 2, taken ends at 7 and the loop stops.
        int needed = trigger.getAmount() - progress.getProgress();
        int taken = 0;
        class_1661 inventory = player.method_31548();
        for (int slot = 0; slot < inventory.method_5439() && taken < needed; slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960() && stack.method_7909() == item.get()) {
                // The count of the stack returned by method_5434 is what gets added, not the
                // amount asked for.
                taken += inventory.method_5434(slot, Math.min(needed - taken, stack.method_7947())).method_7947();
            }
        }
        // No matching items means no progress, no save and a false result, so the caller skips its
        // sync.
        if (taken == 0) {
            return false;
        }

        progress.incrementProgress(taken);
        // Since taken is capped at needed, a full hand-in brings progress up to the amount and
        // completes the task.
        if (progress.getProgress() >= trigger.getAmount()) {
            progress.markCompleted();
        }
        CobblemonSnap.getStorage().savePlayerData(player.method_5667());
        return true;
    }

    /**
     * Pays a completed, unclaimed task's rewards. The caller syncs on success.
     */
    public static boolean claimReward(class_3222 player, String taskId) {
        TaskDefinition task = findTask(taskId);
        TaskProgress progress = dataFor(player).getTaskProgress().get(taskId);
        // Unknown tasks, players who never touched the task, and progress that canClaimReward
        // rejects all return false with nothing paid or saved.
        if (task == null || progress == null || !progress.canClaimReward()) {
            return false;
        }
        // Marked first, so a reward command that touches tasks cannot claim it again.
        progress.markRewardClaimed();

        TaskReward reward = task.getReward();
        // Rewards run in a fixed order: items, then commands, then CobbleDollars.
        for (TaskReward.ItemReward itemReward : reward.getItemRewards()) {
            giveItem(player, itemReward);
        }
        for (String command : reward.getCommandRewards()) {
            runCommand(player, command);
        }
        // A failed CobbleDollars payout is only logged at debug level; the claim still counts and
        // is saved below.
        if (reward.hasCobbleDollars() && !CobbleDollarsCompat.addCobbleDollars(player, reward.getCobbleDollars())) {
            CobblemonSnap.LOGGER.debug("SNAP TASKS: CobbleDollars not available; {} not paid for {}", reward.getCobbleDollars(), taskId);
        }

        CobblemonSnap.getStorage().savePlayerData(player.method_5667());
        CobblemonSnap.LOGGER.info("SNAP TASKS: {} claimed the reward of {}", player.method_5477().getString(), taskId);
        return true;
    }

    public static List<TaskProgressData> buildTaskProgressPayloads(class_3222 player) {
        // A null player yields an entry for every task with zero progress and both flags false.
        Map<String, TaskProgress> progressById = player == null ? Map.of() : dataFor(player).getTaskProgress();
        List<TaskProgressData> payloads = new ArrayList<>();
        // One payload per registered task in registry order; progress stored under ids no task
        // uses is left out.
        for (TaskDefinition task : TaskRegistry.getTasks()) {
            TaskProgress progress = progressById.get(task.getId());
            payloads.add(progress == null
                ? new TaskProgressData(task.getId(), 0, false, false)
                : new TaskProgressData(task.getId(), progress.getProgress(), progress.isCompleted(), progress.isRewardClaimed()));
        }
        return payloads;
    }

    /**
     * Resets every started or finished task so it can be played again, except one whose reward is
     * still waiting to be claimed.
     */
    public static int resetReplayProgress(class_3222 player) {
        int reset = 0;
        for (TaskProgress progress : dataFor(player).getTaskProgress().values()) {
            // Example: progress 2 and not completed is reset; a completed task whose reward was
            // claimed is reset; a task at 0 that was never completed is left alone and not
            // counted.
            if ((progress.getProgress() > 0 || progress.isCompleted()) && !progress.canClaimReward()) {
                progress.reset();
                reset++;
            }
        }
        // Storage is written only when at least one task was reset; the returned count lets the
        // caller report how many.
        if (reset > 0) {
            CobblemonSnap.getStorage().savePlayerData(player.method_5667());
        }
        return reset;
    }

    /**
     * Capture and defeat share this path; only tasks whose trigger type equals type are
     * considered.
     */
    private static void advanceSpeciesTasks(class_3222 player, TaskTriggerType type, String species) {
        PlayerSnapData data = dataFor(player);
        boolean changed = false;
        for (TaskDefinition task : TaskRegistry.getTasks()) {
            TaskTrigger trigger = task.getTrigger();
            // No target means any species counts.
            if (trigger.getType() == type && (trigger.getTarget() == null || trigger.getTarget().equalsIgnoreCase(species))) {
                // Species compare ignoring case, so "Pikachu" counts toward a target of "pikachu".
                changed |= advance(data, task, 1);
            }
        }
        saveAndSync(player, changed);
    }

    /**
     * A null target never matches PHOTO_SPECIES, PHOTO_POSE or PHOTO_ACTIVITY, because
     * equalsIgnoreCase(null) returns false.
     */
    private static boolean matchesPhoto(TaskTrigger trigger, PhotoData photo) {
        String target = trigger.getTarget();
        return switch (trigger.getType()) {
            case PHOTO_ANY -> true;
            case PHOTO_SPECIES -> photo.species().equalsIgnoreCase(target);
            case PHOTO_SHINY -> photo.isShiny();
            case PHOTO_LEGENDARY -> isLegendary(photo.species());
            // Mega is found by a form name or by any aspect starting with "mega", ignoring case.
            case PHOTO_MEGA -> startsWithIgnoreCase(photo.form(), "mega")
                || photo.aspects().stream().anyMatch(aspect -> startsWithIgnoreCase(aspect, "mega"));
            case PHOTO_DYNAMAX -> photo.aspects().stream().anyMatch("dynamax"::equalsIgnoreCase);
            case PHOTO_GIGANTAMAX -> isGigantamax(photo.form())
                || photo.aspects().stream().anyMatch(TaskHandler::isGigantamax);
            // Sleeping counts when the pose is exactly SLEEP or the activity text contains SLEEP
            // anywhere, ignoring case.
            case PHOTO_SLEEPING -> "SLEEP".equalsIgnoreCase(photo.poseType())
                || photo.activity().toUpperCase().contains("SLEEP");
            case PHOTO_POSE -> photo.poseType().equalsIgnoreCase(target);
            case PHOTO_ACTIVITY -> photo.activity().equalsIgnoreCase(target);
            // Capture, defeat, collect and completion trigger types fall here, so photos never
            // advance them.
            default -> false;
        };
    }

    private static boolean isLegendary(String speciesName) {
        // Both the legendary and the mythical label qualify; a name with no species returns false.
        Species species = PokemonSpecies.INSTANCE.getByName(speciesName);
        return species != null && (species.getLabels().contains("legendary") || species.getLabels().contains("mythical"));
    }

    private static boolean isGigantamax(String value) {
        return "gmax".equalsIgnoreCase(value) || "gigantamax".equalsIgnoreCase(value);
    }

    private static boolean startsWithIgnoreCase(String value, String prefix) {
        return value != null && value.toLowerCase().startsWith(prefix);
    }

    /**
     * Example: with a trigger amount of 3, the first two calls raise progress to 1 and 2 and
     * return true, the third reaches 3 and completes, and later calls return false without
     * changing anything.
     */
    private static boolean advance(PlayerSnapData data, TaskDefinition task, int amount) {
        TaskProgress progress = data.getTaskProgress().computeIfAbsent(task.getId(), TaskProgress::new);
        if (progress.isCompleted()) {
            return false;
        }
        progress.incrementProgress(amount);
        if (progress.getProgress() >= task.getTrigger().getAmount()) {
            progress.markCompleted();
        }
        return true;
    }

    private static boolean updateCompletion(PlayerSnapData data) {
        // For these tasks progress is the current percentage itself, not a count of events.
        int percent = data.getCompletionPercentage();
        boolean changed = false;
        for (TaskDefinition task : TaskRegistry.getTasks()) {
            if (task.getTrigger().getType() != TaskTriggerType.COMPLETE_PERCENT) {
                continue;
            }
            TaskProgress progress = data.getTaskProgress().computeIfAbsent(task.getId(), TaskProgress::new);
            // Skipping equal values keeps changed false when nothing moved, which lets callers
            // avoid needless saves and syncs.
            if (progress.isCompleted() || progress.getProgress() == percent) {
                continue;
            }
            progress.setProgress(percent);
            // Example: at 40 percent a task needing 50 is set to 40 and stays open; at 55 it is
            // set to 55 and completed, and afterwards it is skipped.
            if (percent >= task.getTrigger().getAmount()) {
                progress.markCompleted();
            }
            changed = true;
        }
        return changed;
    }

    /**
     * An unknown item id skips only this reward entry; other items, commands and dollars are still
     * paid.
     */
    private static void giveItem(class_3222 player, TaskReward.ItemReward reward) {
        Optional<class_1792> item = findItem(reward.getItemId());
        if (item.isEmpty()) {
            CobblemonSnap.LOGGER.warn("SNAP TASKS: Unknown reward item '{}'; skipped.", reward.getItemId());
            return;
        }
        int remaining = reward.getCount();
        // Each pass makes one stack no larger than the cap from method_7882; with a cap of 64, a
        // count of 100 becomes stacks of 64 and 36.
        while (remaining > 0) {
            class_1799 stack = new class_1799(item.get(), Math.min(remaining, item.get().method_7882()));
            remaining -= stack.method_7947();
            // What does not fit is dropped at the player's feet rather than lost.
            if (!player.method_31548().method_7394(stack) && !stack.method_7960()) {
                player.method_7328(stack, false);
            }
        }
    }

    /**
     * "[player]" runs the command with the player's own permissions; "[server]" or no prefix runs
     * it as the server console.
     */
    private static void runCommand(class_3222 player, String rawCommand) {
        // Example: "/[SERVER] give {player} diamond" for a player named Ash becomes "give Ash
        // diamond", run from server.method_3739().
        String command = rawCommand.replace("{player}", player.method_5477().getString()).trim();
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }
        // Both prefixes are eight characters and matched ignoring case, so one substring call
        // strips either.
        boolean asPlayer = command.regionMatches(true, 0, "[player]", 0, 8);
        if (asPlayer || command.regionMatches(true, 0, "[server]", 0, 8)) {
            command = command.substring("[player]".length()).trim();
        }
        MinecraftServer server = player.method_5682();
        // A missing server, or a command left empty after stripping such as a bare "/", runs
        // nothing.
        if (server == null || command.isEmpty()) {
            return;
        }
        class_2168 source = asPlayer ? player.method_5671() : server.method_3739();
        server.method_3734().method_44252(source, command);
    }

    private static Optional<class_1792> findItem(String itemId) {
        // A null id or one method_12829 cannot parse gives an empty result, which callers treat as
        // an unknown item.
        class_2960 id = itemId == null ? null : class_2960.method_12829(itemId);
        return id == null ? Optional.empty() : class_7923.field_41178.method_17966(id);
    }

    /**
     * Linear scan over the registry; the first task with an equal id wins, and a null or unknown
     * id returns null.
     */
    private static TaskDefinition findTask(String taskId) {
        for (TaskDefinition task : TaskRegistry.getTasks()) {
            if (task.getId().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Storage is asked on every call, so each handler works on whatever object storage currently
     * holds for the player.
     */
    private static PlayerSnapData dataFor(class_3222 player) {
        return CobblemonSnap.getStorage().getPlayerSnapData(player.method_5667());
    }

    /**
     * Both the save and the task sync are skipped when no task changed.
     */
    private static void saveAndSync(class_3222 player, boolean changed) {
        if (!changed) {
            return;
        }
        CobblemonSnap.getStorage().savePlayerData(player.method_5667());
        ModNetworking.syncTasksToPlayer(player);
    }
}
