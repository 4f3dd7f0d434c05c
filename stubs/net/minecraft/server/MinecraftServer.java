// Stand-in for Minecraft's MinecraftServer: one world, in-process players, no ticking.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3298;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.class_6860;

public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final String levelName;
    private final long seed;
    private final boolean dedicated;
    private final class_3324 playerManager = new class_3324();
    private final class_2168 console = new class_2168(this, null, 4, "Server");
    private final List<String> datapacks = new ArrayList<>();
    private class_3218 overworld;
    private class_2170 commandManager;
    private class_6860 resourceManager = new Resources(List.of());

    public MinecraftServer(Path worldDir, String levelName, long seed, boolean dedicated) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        this.levelName = levelName;
        this.seed = seed;
        this.dedicated = dedicated;
    }

    public boolean method_3816() {
        return dedicated;
    }

    // Only the overworld exists, and only once started.
    public class_3218 method_3847(class_5321<class_1937> key) {
        return overworld != null && overworld.method_27983().equals(key) ? overworld : null;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    // Not normalized, as in the game: the root comes back as "<world>/.".
    public Path method_27050(class_5218 savePath) {
        return worldDir.resolve(savePath.getRelativePath());
    }

    public class_5219 method_27728() {
        return () -> levelName;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_6860 method_34864() {
        return resourceManager;
    }

    // Everything runs on the caller's thread, so "on the server thread" means now.
    @Override
    public void execute(Runnable task) {
        task.run();
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_2168 method_3739() {
        return console;
    }

    public void start() {
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        overworld = new class_3218(class_1937.field_25179, seed);
        commandManager = new class_2170();
        // Passes null as the registry access, where Fabric hands command callbacks a real one.
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), null, class_2170.class_5364.field_25419);
        resourceManager = new Resources(resourceRoots());
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void stop() {
        // Raises no SERVER_STOPPED event and no per-player disconnect event, both of which Fabric
        // fires when a real server shuts down.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 player : playerManager.method_14571()) {
            overworld.removeEntity(player);
        }
        playerManager.method_14571().clear();
    }

    // Takes effect on the next start or reloadResources, as /datapack enable plus /reload would.
    public void enableDatapack(String folderName) {
        if (!datapacks.contains(folderName)) {
            datapacks.add(folderName);
        }
    }

    public void reloadResources() {
        resourceManager = new Resources(resourceRoots());
        // Fires only the end-of-reload event; in the game Fabric raises START_DATA_PACK_RELOAD
        // before it.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, resourceManager, true);
    }

    public class_3222 joinPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(this, overworld, uuid, name);
        overworld.method_8649(player);
        playerManager.method_14571().add(player);
        // The packet sender is null here, where Fabric supplies one for the joining player.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(this, player), null, this);
        return player;
    }

    // The enabled datapack folders in order, so later packs override (the mod ships no data/ of its own).
    private List<Path> resourceRoots() {
        List<Path> roots = new ArrayList<>();
        for (String pack : datapacks) {
            roots.add(method_27050(class_5218.field_24186).resolve(pack));
        }
        return roots;
    }

    // Serves data/<ns>/<prefix>/** from the pack folders; ids are <ns>:<prefix>/<rest>.
    private record Resources(List<Path> roots) implements class_6860 {
        @Override
        public Map<class_2960, class_3298> method_14488(String prefix, Predicate<class_2960> filter) {
            // Sorted by the whole "ns:path" string, while the game's identifiers compare path
            // before namespace, so iteration order can differ.
            Map<class_2960, class_3298> found = new TreeMap<>(Comparator.comparing(class_2960::toString));
            for (Path root : roots) {
                try {
                    scanFolder(root.resolve("data"), prefix, filter, found);
                } catch (IOException e) {
                    // An unreadable pack contributes nothing, as a broken pack would in game.
                }
            }
            return found;
        }

        private static void scanFolder(Path data, String prefix, Predicate<class_2960> filter,
                                       Map<class_2960, class_3298> found) throws IOException {
            if (!Files.isDirectory(data)) {
                return;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : (Iterable<Path>) namespaces::iterator) {
                    Path base = ns.resolve(prefix);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String rest = ns.relativize(file).toString().replace(File.separatorChar, '/');
                            class_2960 id = class_2960.method_12829(ns.getFileName() + ":" + rest);
                            if (id != null && filter.test(id)) {
                                found.put(id, new class_3298(file.toUri().toURL()));
                            }
                        }
                    }
                }
            }
        }
    }
}
