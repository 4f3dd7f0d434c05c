// The host's part, as Minecraft with Fabric and Cobblemon would play it: loads the mod from
// fabric.mod.json, starts a server on a fresh world, joins one client player and takes one photo.
import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.registry.ModItems;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.loader.StandInLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class Example {
    public static void main(String[] args) throws Exception {
        // Run from run/ (the exec plugin sets it): config, world and photos land there.
        Path run = Path.of("").toAbsolutePath();
        Path world = run.resolve("world");
        deleteTree(world);
        deleteTree(run.resolve("cobblemon_snap_photos"));

        Cobblemon.INSTANCE.initialize();
        class_310 client = class_310.create(run.toFile(), 854, 480);
        StandInLoader.load();

        Species pikachu = new Species("Pikachu", 25);
        Species eevee = new Species("Eevee", 133);
        PokemonSpecies.INSTANCE.register(pikachu);
        PokemonSpecies.INSTANCE.register(eevee);
        PokemonSpecies.INSTANCE.register(new Species("Snorlax", 143));

        MinecraftServer server = new MinecraftServer(world, "Example World", 20240601L, false);
        server.start();
        class_3222 player = server.joinPlayer("Ash");
        player.method_5808(0.5, 64, 0.5, 0f, 0f);
        client.connect(server, player);
        player.method_31548().method_5447(0, new class_1799(ModItems.CAMERA.get()));
        player.method_31548().method_5447(1, new class_1799(ModItems.SNAPDEX.get()));

        class_3218 overworld = server.method_30002();
        spawn(overworld, pikachu, 0.0, 5.0);
        spawn(overworld, eevee, 1.5, 6.0);

        client.method_1583();
        client.scroll(1.0);
        client.scroll(1.0);
        client.render();
        client.attack();
        File photos = new File(client.field_1697, "cobblemon_snap_photos");
        for (int i = 0; i < 20 && (photos.list() == null || photos.list().length == 0); i++) {
            client.render();
            client.tick();
        }

        player.method_31548().field_7545 = 1;
        client.tick();
        client.method_1583();
        client.tick();
        client.render();
        File screen = new File(client.field_1697, "snapdex-screen.png");
        ImageIO.write(client.method_1522().getImage(), "png", screen);

        server.method_3734().method_44252(server.method_3739(), "snap storage status");
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.method_5667());
        server.stop();

        System.out.println("== Action bar (server): " + lines(player.actionBarMessages));
        System.out.println("== Action bar (client): " + lines(client.field_1724.actionBarMessages));
        System.out.println("== Photo files: " + String.join(", ", photos.list()));
        System.out.println("== Open screen: " + client.field_1755.getClass().getSimpleName() + " saved to " + screen);
        System.out.println("== Snapdex: " + data.getTotalPhotos() + " photos, " + data.getSpeciesPhotographed()
            + " species, completion " + data.getCompletionPercentage() + "%");
        System.out.println("== /snap storage status: " + lines(server.method_3739().feedback));
        Path saved = world.resolve("cobblemon_snap/playerdata/" + player.method_5667() + ".json");
        System.out.println("== Saved player file " + saved + ": species "
            + JsonParser.parseString(Files.readString(saved)).getAsJsonObject().getAsJsonObject("snapdex").keySet());
    }

    private static void spawn(class_3218 world, Species species, double x, double z) {
        PokemonEntity entity = new PokemonEntity(world, new Pokemon(species));
        // Facing back at the player, who looks along +z.
        entity.method_5808(x, 64, z, 180f, 0f);
        world.method_8649(entity);
    }

    private static String lines(java.util.List<class_2561> texts) {
        return String.join(" | ", texts.stream().map(class_2561::getString).toList());
    }

    private static void deleteTree(Path path) throws Exception {
        if (!Files.exists(path)) return;
        try (Stream<Path> walk = Files.walk(path)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        }
    }
}
