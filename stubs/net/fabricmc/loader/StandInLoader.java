// Stand-in for Fabric Loader: reads the one fabric.mod.json on the class path, applies its mixins and runs its entry points.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class StandInLoader {
    private static boolean loaded;

    private StandInLoader() {
    }

    // Mods load once per process, as in the game; later calls do nothing so no listener is registered twice.
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        ClassLoader loader = StandInLoader.class.getClassLoader();
        URL url = loader.getResource("fabric.mod.json");
        if (url == null) {
            throw new IllegalStateException("No fabric.mod.json on the class path");
        }
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
            // Mixins first, so they are in place before any mod code runs; then the main entry
            // points before the client ones.
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                MixinHooks.applyConfig(config.getAsString(), loader);
            }
            // Fabric Loader treats the mixins and each entrypoint list as optional and accepts
            // object entries; here a missing key or a non-string entry throws.
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (JsonElement name : entrypoints.getAsJsonArray("main")) {
                create(name.getAsString(), ModInitializer.class, loader).onInitialize();
            }
            for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                create(name.getAsString(), ClientModInitializer.class, loader).onInitializeClient();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not apply mixins", e);
        }
    }

    private static <T> T create(String name, Class<T> type, ClassLoader loader) {
        Object instance;
        try {
            instance = Class.forName(name, true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create entry point " + name, e);
        }
        if (!type.isInstance(instance)) {
            throw new IllegalStateException("Entry point " + name + " does not implement " + type.getName());
        }
        return type.cast(instance);
    }
}
