package cobblemon.snap;

import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.registry.ModItems;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.StandInLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Plays the host for tests as the example does: the mod is loaded once per test JVM from
 * fabric.mod.json, and each test gets a fresh server with one connected client player who stands at
 * (0.5, 64, 0.5) looking along +z.
 */
public final class SnapTestHost {
    /**
     * Static, so initialization runs once per test JVM however many hosts start. start is not
     * synchronized, so hosts must be started from one thread.
     */
    private static boolean loaded;

    public final MinecraftServer server;
    public final class_3222 player;
    public final class_310 client;
    private ModNetworking.NetworkHandler realHandler;

    private SnapTestHost(MinecraftServer server, class_3222 player, class_310 client) {
        this.server = server;
        this.player = player;
        this.client = client;
    }

    public static SnapTestHost start(Path dir, String... enabledDatapacks) {
        class_310 client = class_310.create(dir.resolve("client").toFile(), 854, 480);
        if (!loaded) {
            Cobblemon.INSTANCE.initialize();
            StandInLoader.load();
            loaded = true;
        }
        MinecraftServer server = new MinecraftServer(dir.resolve("world"), "Test World", 42L, false);
        for (String pack : enabledDatapacks) {
            server.enableDatapack(pack);
        }
        server.start();
        class_3222 player = server.joinPlayer("Ash");
        // Yaw 0 faces +z as the class comment says; spawn places entities along +z from this spot.
        player.method_5808(0.5, 64, 0.5, 0f, 0f);
        client.connect(server, player);
        // The join preloads the player's data off-thread; tests begin once it is cached.
        long deadline = System.currentTimeMillis() + 5000;
        // Waits at most 5 seconds; on timeout the host is returned anyway, so a test can begin
        // with nothing cached.
        while (CobblemonSnap.getStorage().getCachedPlayerCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.onSpinWait();
        }
        return new SnapTestHost(server, player, client);
    }

    public void holdCamera() {
        player.method_31548().method_5447(player.method_31548().field_7545, new class_1799(ModItems.CAMERA.get()));
    }

    /**
     * A Pokemon of that species (registered on first use) standing `distance` blocks in front of the
     * player, shifted sideways by `offsetX`, facing the player.
     */
    public PokemonEntity spawn(String speciesName, double offsetX, double distance) {
        Species species = PokemonSpecies.INSTANCE.getByName(speciesName);
        if (species == null) {
            // A new species takes the number after the current count, so with 3 registered it gets
            // 4.
            species = new Species(speciesName, PokemonSpecies.INSTANCE.getSpecies().size() + 1);
            PokemonSpecies.INSTANCE.register(species);
        }
        PokemonEntity entity = new PokemonEntity(server.method_30002(), new Pokemon(species));
        // Yaw 180 turns the entity back toward the player at z 0.5, and y 64 matches the player's
        // height.
        entity.method_5808(0.5 + offsetX, 64, 0.5 + distance, 180f, 0f);
        server.method_30002().method_8649(entity);
        return entity;
    }

    /** Runs a command as the console and returns its last feedback or error line. */
    public String console(String command) {
        class_2168 console = server.method_3739();
        // Sizes are taken before the command so only lines it added are read. A new error wins
        // over feedback, and no new line gives an empty string.
        int feedback = console.feedback.size();
        int errors = console.errors.size();
        server.method_3734().method_44252(console, command);
        if (console.errors.size() > errors) {
            return "ERROR " + console.errors.get(console.errors.size() - 1).getString();
        }
        return console.feedback.size() > feedback ? console.feedback.get(console.feedback.size() - 1).getString() : "";
    }

    public void tickClient(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.render();
            client.tick();
        }
    }

    /** Records every packet the client sends to the server from now until stop(). */
    public List<Object> recordServerBound() {
        List<Object> sent = new ArrayList<>();
        // The wrapper forwards every packet, so recording does not change behavior; only
        // server-bound packets are kept, in send order.
        ModNetworking.NetworkHandler real = ModNetworking.HANDLER;
        realHandler = real;
        ModNetworking.HANDLER = new ModNetworking.NetworkHandler() {
            @Override
            public void sendToPlayer(class_3222 player, Object packet) {
                real.sendToPlayer(player, packet);
            }

            @Override
            public void sendToServer(Object packet) {
                sent.add(packet);
                real.sendToServer(packet);
            }
        };
        return sent;
    }

    public void stop() {
        // Restores the handler only when recordServerBound was called.
        if (realHandler != null) {
            ModNetworking.HANDLER = realHandler;
        }
        server.stop();
    }
}
