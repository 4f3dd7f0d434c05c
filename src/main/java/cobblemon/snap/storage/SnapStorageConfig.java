package cobblemon.snap.storage;

import cobblemon.snap.CobblemonSnap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Storage settings from config/cobblemon_snap/storage.json. Field names are the JSON keys.
 */
public class SnapStorageConfig {
    /**
     * Pretty printing keeps the default file readable for hand editing; without HTML escaping,
     * characters such as '=' or '<' in a password are written as they are, not as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * "file" or "mysql". Kept as a string so an unknown value can be reported rather than failing
     * inside Gson.
     */
    private String backend = "file";

    /**
     * When MySQL has no row for a player, copy the player's file data into it first.
     */
    public boolean importFileDataOnMissing = true;

    public MySqlSettings mysql = new MySqlSettings();

    public static class MySqlSettings {
        public String host = "localhost";
        public int port = 3306;
        public String database = "cobblemon_snap";
        public String username = "cobblemon_snap";
        public String password = "";
        public String table = "snap_player_data";
        /**
         * "world" keeps one row per player per world; "global" shares one row per player across
         * every world on the database.
         */
        public String scope = "world";
    }

    /**
     * Falls back to FILE for an unknown value, though loadOrCreate never returns a config holding
     * one.
     */
    public StorageBackendType getBackendType() {
        StorageBackendType type = parseBackend(backend);
        return type == null ? StorageBackendType.FILE : type;
    }

    /**
     * A relative path, resolved against the process working directory.
     */
    private static Path getConfigPath() {
        return Path.of("config", "cobblemon_snap", "storage.json");
    }

    /**
     * Never throws: any problem yields the defaults. An existing file is never rewritten, so a
     * typo the admin is fixing is not replaced by defaults.
     */
    public static SnapStorageConfig loadOrCreate() {
        Path path = getConfigPath();

        if (!Files.exists(path)) {
            SnapStorageConfig defaults = new SnapStorageConfig();
            try {
                // getParent is never null here because the path has three parts.
                Files.createDirectories(path.getParent());
                try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    GSON.toJson(defaults, writer);
                }
                CobblemonSnap.LOGGER.info("SNAP STORAGE: Wrote default storage config to {}", path.toAbsolutePath());
            } catch (IOException e) {
                CobblemonSnap.LOGGER.warn("SNAP STORAGE: Could not write default storage config to {}", path.toAbsolutePath(), e);
            }
            // Returned even when the write failed, so startup goes on with defaults.
            return defaults;
        }

        SnapStorageConfig loaded;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            loaded = GSON.fromJson(reader, SnapStorageConfig.class);
        } catch (IOException | JsonParseException e) {
            // The message names the line and column, which is what an admin fixing a typo needs.
            CobblemonSnap.LOGGER.warn("SNAP STORAGE: Could not read storage config {} ({}); using defaults",
                    path.toAbsolutePath(), e.getMessage());
            return new SnapStorageConfig();
        }

        // An empty file parses to null.
        if (loaded == null) {
            CobblemonSnap.LOGGER.warn("SNAP STORAGE: Storage config {} is empty; using defaults", path.toAbsolutePath());
            return new SnapStorageConfig();
        }

        // An unknown backend discards the whole file, MySQL settings included, rather than
        // guessing which backend was meant.
        if (parseBackend(loaded.backend) == null) {
            CobblemonSnap.LOGGER.warn("SNAP STORAGE: Unknown storage backend '{}' in {} (expected file or mysql); using defaults",
                    loaded.backend, path.toAbsolutePath());
            return new SnapStorageConfig();
        }

        // Gson keeps field defaults for absent keys but stores an explicit null.
        if (loaded.mysql == null) {
            loaded.mysql = new MySqlSettings();
        }
        return loaded;
    }

    /**
     * Case and surrounding whitespace are ignored, so " MySQL " gives MYSQL. Null or an unknown
     * name gives null instead of throwing.
     */
    private static StorageBackendType parseBackend(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Locale.ROOT keeps the upper-casing independent of the default locale; under a
            // Turkish locale "file" would otherwise become "FİLE" and not match.
            return StorageBackendType.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
