/*
 * Registers the /snap command tree and implements each leaf as a static handler that returns 1 on
 * success and 0 on failure. Branches cover reloading tasks, a shiny-rate readout, exporting and
 * resetting tasks, and inspecting, flushing and recovering the storage. Handlers act on
 * TaskRegistry, TaskHandler and the SnapdexStorage from CobblemonSnap.getStorage(). Changes are
 * then pushed to affected players through ModNetworking. Feedback goes through method_9226 and
 * errors through method_9213.
 */
package cobblemon.snap.command;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.research.ResearchBonus;
import cobblemon.snap.storage.SnapdexStorage;
import cobblemon.snap.tasks.TaskExporter;
import cobblemon.snap.tasks.TaskHandler;
import cobblemon.snap.tasks.TaskRegistry;

import com.cobblemon.mod.common.Cobblemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class SnapCommands {
    private SnapCommands() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires check sits on the root node, so every subcommand is gated by
        // method_9259(2). Shinyrate without an argument targets the source's own method_9207
        // entity. Flush defaults to 10 seconds and accepts 1 to 120. Recover takes either a player
        // argument, whose method_5667 id is used, or a raw word parsed later as a UUID.
        dispatcher.register(class_2170.method_9247("snap")
            .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("reload")
                    .executes(SnapCommands::runReload))
                .then(class_2170.method_9247("debug")
                    .then(class_2170.method_9247("shinyrate")
                        .executes(ctx -> {
                            class_3222 self = ctx.getSource().method_9207();
                            return runDebugShinyRate(ctx, self);
                        })
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> runDebugShinyRate(
                                ctx, class_2186.method_9315(ctx, "player")
                            )))))
                .then(class_2170.method_9247("tasks")
                    .then(class_2170.method_9247("exportdefaults")
                        .executes(SnapCommands::runTasksExportDefaults))
                    .then(class_2170.method_9247("reset")
                        .executes(SnapCommands::runTasksResetAll)
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> runTasksResetPlayer(
                                ctx, class_2186.method_9315(ctx, "player")
                            )))))
                .then(class_2170.method_9247("storage")
                    .then(class_2170.method_9247("status")
                        .executes(SnapCommands::runStorageStatus))
                    .then(class_2170.method_9247("flush")
                        .executes(ctx -> runStorageFlush(ctx, 10))
                        .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 120))
                            .executes(ctx -> runStorageFlush(ctx, IntegerArgumentType.getInteger(ctx, "seconds")))))
                    .then(class_2170.method_9247("blocked")
                        .executes(SnapCommands::runStorageBlockedList))
                    .then(class_2170.method_9247("recover")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> runStorageRecover(
                                ctx,
                                class_2186.method_9315(ctx, "player").method_5667()
                            )))
                        .then(class_2170.method_9244("uuid", StringArgumentType.word())
                            .executes(ctx -> runStorageRecoverByUuid(
                                ctx,
                                StringArgumentType.getString(ctx, "uuid")
                            ))))));
    }

    /**
     * Treats the research bonus as a divisor on the odds denominator. For example, a base of 8192
     * with a bonus of 0.25 gives 8192 / 1.25 = 6553.6, shown as 1 in 6554, +25%, and a 0.0153%
     * chance.
     */
    private static int runDebugShinyRate(CommandContext<class_2168> context, class_3222 target) {
        class_2168 source = context.getSource();
        float baseRate = Cobblemon.INSTANCE.getConfig().getShinyRate();
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(target.method_5667());
        float shinyBonus = ResearchBonus.getTotalShinyBonus(data);

        String playerName = target.method_5477().getString();
        // A zero or negative bonus is reported as the base rate alone, so the division is only
        // shown when it shortens the odds.
        if (shinyBonus <= 0f) {
            source.method_9226(() -> class_2561.method_43470(
                "[Snap] Shiny odds for " + playerName + ": 1 in " + Math.round(baseRate)
                + " (base rate, no Snap research bonus active)"
            ), false);
        } else {
            float effectiveRate = baseRate / (1f + shinyBonus);
            int bonusPct = Math.round(shinyBonus * 100f);
            source.method_9226(() -> class_2561.method_43470(
                "[Snap] Shiny odds for " + playerName + ":\n"
                + "  Base rate  : 1 in " + Math.round(baseRate) + "\n"
                + "  Snap bonus : +" + bonusPct + "% (denominator / "
                    + String.format("%.2f", 1f + shinyBonus) + ")\n"
                + "  Effective  : 1 in " + Math.round(effectiveRate)
                    + " (" + String.format("%.4f", 1f / effectiveRate * 100f) + "% chance per spawn)"
            ), false);
        }
        return 1;
    }

    /**
     * The reload comes first, so every player in method_14571's list is synced with the new tasks
     * and the reported count reflects them.
     */
    private static int runReload(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        MinecraftServer server = source.method_9211();
        TaskRegistry.reloadFromServer(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            ModNetworking.syncTasksToPlayer(player);
        }
        source.method_9226(() -> class_2561.method_43470(
            "Cobblemon Snap tasks reloaded (" + TaskRegistry.getTasks().size() + " tasks)."
        ), true);
        return 1;
    }

    private static int runTasksExportDefaults(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        // Failure surfaces only as a false return, so the message points to the server logs for
        // the cause.
        boolean success = TaskExporter.exportDefaultTasks(source.method_9211());
        if (!success) {
            source.method_9213(class_2561.method_43470("Failed to export default tasks datapack. Check server logs."));
            return 0;
        }
        source.method_9226(
            () -> class_2561.method_43470(
                "Exported default task datapack to world/datapacks/cobblemon_snap_defaults. Edit JSON, then run /snap reload."
            ),
            true
        );
        return 1;
    }

    /**
     * TaskHandler.resetReplayProgress returns the number of tasks reset. The sync afterwards lets
     * the client see the cleared progress.
     */
    private static int runTasksResetPlayer(CommandContext<class_2168> context, class_3222 target) {
        int resetCount = TaskHandler.resetReplayProgress(target);
        ModNetworking.syncTasksToPlayer(target);
        context.getSource().method_9226(
            () -> class_2561.method_43470(
                "Reset " + resetCount + " task(s) for " + target.method_5477().getString()
                    + ". Completed-but-unclaimed tasks were preserved."
            ),
            true
        );
        return 1;
    }

    /**
     * Only players in method_14571's list are reset, and each is synced right after its own reset.
     */
    private static int runTasksResetAll(CommandContext<class_2168> context) {
        int players = 0;
        int totalReset = 0;
        for (class_3222 player : context.getSource().method_9211().method_3760().method_14571()) {
            int resetCount = TaskHandler.resetReplayProgress(player);
            ModNetworking.syncTasksToPlayer(player);
            players++;
            totalReset += resetCount;
        }
        // Copied into effectively final locals because the feedback lambda cannot capture the loop
        // counters.
        int finalPlayers = players;
        int finalTotalReset = totalReset;
        context.getSource().method_9226(
            () -> class_2561.method_43470(
                "Reset " + finalTotalReset + " task(s) across " + finalPlayers
                    + " online player(s). Completed-but-unclaimed tasks were preserved."
            ),
            true
        );
        return 1;
    }

    private static int runStorageStatus(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        SnapdexStorage storage = CobblemonSnap.getStorage();
        // Built once before the call, so the lambda reports the values read at that moment.
        String status = "Storage status: configured=" + storage.getConfiguredBackendName()
            + ", active=" + storage.getActiveBackendName()
            + ", blocked=" + storage.getBlockedPlayerCount()
            + ", pending=" + storage.getPendingSaveCount()
            + ", workers=" + storage.getActiveSaveWorkerCount()
            + ", cached=" + storage.getCachedPlayerCount();
        source.method_9226(() -> class_2561.method_43470(status), false);
        return 1;
    }

    /**
     * The blocked players are listed sorted by their UUID string so the order is stable. Output is
     * capped at 20 entries: with 27 blocked, 20 lines are shown followed by "... and 7 more
     * blocked players".
     */
    private static int runStorageBlockedList(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        SnapdexStorage storage = CobblemonSnap.getStorage();
        int blockedCount = storage.getBlockedPlayerCount();
        if (blockedCount == 0) {
            source.method_9226(() -> class_2561.method_43470("No blocked players."), false);
            return 1;
        }

        source.method_9226(
            () -> class_2561.method_43470(
                "Blocked players: " + blockedCount + " (use /snap storage recover <uuid|player>)"
            ),
            false
        );

        List<UUID> ids = new ArrayList<>(storage.getBlockedPlayersSnapshot());
        ids.sort(Comparator.comparing(UUID::toString));
        int shown = Math.min(ids.size(), 20);
        for (int i = 0; i < shown; i++) {
            UUID id = ids.get(i);
            String reason = storage.getBlockedPlayerReason(id);
            source.method_9226(() -> class_2561.method_43470(id + " reason=" + reason), false);
        }
        if (ids.size() > shown) {
            int hidden = ids.size() - shown;
            source.method_9226(() -> class_2561.method_43470("... and " + hidden + " more blocked players"), false);
        }

        return 1;
    }

    /**
     * UUID.fromString throws on a malformed string, which becomes an error message and a 0 result
     * instead of an exception.
     */
    private static int runStorageRecoverByUuid(CommandContext<class_2168> context, String rawUuid) {
        UUID uuid;
        try {
            uuid = UUID.fromString(rawUuid);
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("Invalid UUID: " + rawUuid));
            return 0;
        }
        return runStorageRecover(context, uuid);
    }

    /**
     * The storage's RecoveryResult decides success, and its message is shown on both outcomes. On
     * success a player found by method_14602 is resynced, while players absent from that lookup
     * get no sync.
     */
    private static int runStorageRecover(CommandContext<class_2168> context, UUID playerUuid) {
        class_2168 source = context.getSource();
        SnapdexStorage.RecoveryResult result = CobblemonSnap.getStorage().recoverPlayer(playerUuid);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.message()));
            return 0;
        }

        class_3222 online = source.method_9211().method_3760().method_14602(playerUuid);
        if (online != null) {
            ModNetworking.syncSnapdexToPlayer(online);
        }
        source.method_9226(
            () -> class_2561.method_43470("Recovered " + playerUuid + ": " + result.message()),
            true
        );
        return 1;
    }

    private static int runStorageFlush(CommandContext<class_2168> context, int seconds) {
        class_2168 source = context.getSource();
        SnapdexStorage storage = CobblemonSnap.getStorage();
        // The multiplication uses a long to give milliseconds, so the default 10 seconds becomes
        // 10000. A false result means the wait timed out, and the remaining pending and worker
        // counts are reported.
        boolean flushed = storage.flushPendingSaves(seconds * 1000L);
        if (!flushed) {
            source.method_9213(class_2561.method_43470(
                "Storage flush timed out. pending=" + storage.getPendingSaveCount()
                    + ", workers=" + storage.getActiveSaveWorkerCount()
            ));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("Storage flush complete."), false);
        return 1;
    }
}
