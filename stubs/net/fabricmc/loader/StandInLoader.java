// Stand-in for Fabric Loader: reads fabric.mod.json from the class path, applies its mixins and runs its entry points.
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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
        try {
            List<JsonObject> mods = new ArrayList<>();
            Set<String> ids = new HashSet<>();
            Enumeration<URL> found = loader.getResources("fabric.mod.json");
            while (found.hasMoreElements()) {
                URL url = found.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    // Two copies of one mod would register everything twice; Fabric refuses this too.
                    if (!ids.add(mod.get("id").getAsString())) {
                        throw new IllegalStateException("Mod " + mod.get("id").getAsString() + " is on the class path twice (" + url + ")");
                    }
                    mods.add(mod);
                }
            }
            if (mods.isEmpty()) {
                throw new IllegalStateException("No fabric.mod.json on the class path");
            }
            // Mixins first, so they are in place before any mod code runs; then every mod's main
            // entry points before any client one.
            for (JsonObject mod : mods) {
                for (String config : strings(mod, "mixins", "config")) {
                    MixinHooks.applyConfig(config, loader);
                }
            }
            for (JsonObject mod : mods) {
                for (String name : strings(entrypoints(mod), "main", "value")) {
                    create(name, ModInitializer.class, loader).onInitialize();
                }
            }
            for (JsonObject mod : mods) {
                for (String name : strings(entrypoints(mod), "client", "value")) {
                    create(name, ClientModInitializer.class, loader).onInitializeClient();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not apply mixins", e);
        }
    }

    private static JsonObject entrypoints(JsonObject mod) {
        return mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
    }

    // Entries are plain strings or objects naming the string in a field ("config" for mixins, "value" for entry points).
    private static List<String> strings(JsonObject object, String key, String field) {
        List<String> result = new ArrayList<>();
        if (object.has(key)) {
            for (JsonElement entry : object.getAsJsonArray(key)) {
                result.add(entry.isJsonObject() ? entry.getAsJsonObject().get(field).getAsString() : entry.getAsString());
            }
        }
        return result;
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
