package cobblemon.snap.storage;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PlayerSnapData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stores each player's JSON in one row keyed by (scope key, player uuid), with a revision used for
 * optimistic locking so two servers sharing a database cannot silently overwrite each other.
 * Every public method is synchronized because all calls share one JDBC connection.
 */
public class MySqlPlayerDataPersistence implements PlayerDataPersistence {
    // The table name is put into SQL text (identifiers cannot be parameters), so only plain
    // identifiers are accepted.
    private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_]{1,64}");
    private static final String GLOBAL_SCOPE_KEY = "global";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int VALIDATION_TIMEOUT_SECONDS = 2;
    private static final int WORLD_NAME_MAX_LENGTH = 255;

    private final String url;
    private final Properties connectionProperties;
    private final boolean globalScope;
    private final String selectSql;
    private final String selectRevisionSql;
    private final String insertSql;
    private final String updateSql;

    private Connection connection;
    private UUID worldUuid;
    private String worldName;
    private boolean closed = false;

    /**
     * Connects and creates the table right away, so an unreachable server or bad settings throw
     * here and the caller can fall back to file storage.
     */
    public MySqlPlayerDataPersistence(SnapStorageConfig.MySqlSettings settings) throws SQLException {
        if (settings.table == null || !TABLE_NAME_PATTERN.matcher(settings.table).matches()) {
            throw new IllegalArgumentException("Invalid MySQL table name '" + settings.table + "' (allowed: letters, digits, _; at most 64)");
        }
        String scope = settings.scope == null ? "" : settings.scope.trim().toLowerCase(Locale.ROOT);
        if (!scope.equals("world") && !scope.equals("global")) {
            throw new IllegalArgumentException("Invalid MySQL scope '" + settings.scope + "' (expected world or global)");
        }
        this.globalScope = scope.equals("global");

        this.url = "jdbc:mariadb://" + settings.host + ":" + settings.port + "/" + settings.database;
        this.connectionProperties = new Properties();
        connectionProperties.setProperty("user", settings.username == null ? "" : settings.username);
        connectionProperties.setProperty("password", settings.password == null ? "" : settings.password);
        // Fail fast when the server is down instead of stalling server start-up.
        connectionProperties.setProperty("connectTimeout", String.valueOf(CONNECT_TIMEOUT_MS));

        String table = "`" + settings.table + "`";
        this.selectSql = "SELECT data, revision FROM " + table + " WHERE scope_key = ? AND player_uuid = ?";
        this.selectRevisionSql = "SELECT revision FROM " + table + " WHERE scope_key = ? AND player_uuid = ?";
        this.insertSql = "INSERT INTO " + table + " (scope_key, player_uuid, data, revision, world_name, updated_at)"
                + " VALUES (?, ?, ?, 0, ?, CURRENT_TIMESTAMP)";
        this.updateSql = "UPDATE " + table + " SET data = ?, revision = revision + 1, world_name = ?, updated_at = CURRENT_TIMESTAMP"
                + " WHERE scope_key = ? AND player_uuid = ? AND revision = ?";

        try {
            // Registers the driver with DriverManager even when the mod class loader hides it from
            // the JDBC service lookup.
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("MariaDB JDBC driver not found on the class path", e);
        }

        Connection conn = openConnection();
        try (Statement statement = conn.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " ("
                    + "scope_key VARCHAR(64) NOT NULL, "
                    + "player_uuid CHAR(36) NOT NULL, "
                    + "data LONGTEXT NOT NULL, "
                    + "revision BIGINT NOT NULL, "
                    + "world_name VARCHAR(255) NULL, "
                    + "updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                    + "PRIMARY KEY (scope_key, player_uuid)"
                    + ") CHARACTER SET utf8mb4");
        } catch (SQLException e) {
            closeQuietly(conn);
            throw e;
        }
        this.connection = conn;
        CobblemonSnap.LOGGER.info("SNAP STORAGE: Connected to {} (table {})", url, settings.table);
    }

    @Override
    public String getBackendName() {
        return "mysql";
    }

    @Override
    public synchronized void updateWorldContext(UUID worldUuid, String worldName, Path worldPath) {
        this.worldUuid = worldUuid;
        this.worldName = worldName;
    }

    @Override
    public synchronized PlayerDataLoadResult loadPlayerData(UUID playerUuid) {
        if (closed) {
            CobblemonSnap.LOGGER.error("SNAP STORAGE: MySQL backend is closed; cannot load data for player {}", playerUuid);
            return PlayerDataLoadResult.error();
        }
        String scopeKey = scopeKey();
        if (scopeKey == null) {
            // Nothing can be stored without a world either, so this is reported as absent.
            CobblemonSnap.LOGGER.warn("SNAP STORAGE: No world set for world-scoped MySQL storage; treating player {} as having no data", playerUuid);
            return PlayerDataLoadResult.notFound();
        }

        try {
            Connection conn = ensureConnection();
            try (PreparedStatement statement = conn.prepareStatement(selectSql)) {
                statement.setString(1, scopeKey);
                statement.setString(2, playerUuid.toString());
                try (ResultSet rs = statement.executeQuery()) {
                    if (!rs.next()) {
                        return PlayerDataLoadResult.notFound();
                    }
                    String data = rs.getString(1);
                    long revision = rs.getLong(2);
                    JsonObject json = JsonParser.parseString(data).getAsJsonObject();
                    return PlayerDataLoadResult.found(PlayerSnapData.fromJson(json), revision);
                }
            }
        } catch (SQLException e) {
            CobblemonSnap.LOGGER.error("SNAP STORAGE: MySQL read failed for player {}", playerUuid, e);
            return PlayerDataLoadResult.error();
        } catch (RuntimeException e) {
            // Malformed or incomplete JSON in the row surfaces as assorted unchecked exceptions.
            CobblemonSnap.LOGGER.error("SNAP STORAGE: MySQL row for player {} holds corrupt data", playerUuid, e);
            return PlayerDataLoadResult.error();
        }
    }

    @Override
    public synchronized PlayerDataSaveResult savePlayerData(UUID playerUuid, String json, long expectedRevision) {
        if (closed) {
            CobblemonSnap.LOGGER.error("SNAP STORAGE: MySQL backend is closed; cannot save data for player {}", playerUuid);
            return PlayerDataSaveResult.error();
        }
        String scopeKey = scopeKey();
        if (scopeKey == null) {
            CobblemonSnap.LOGGER.warn("SNAP STORAGE: No world set for world-scoped MySQL storage; cannot save data for player {}", playerUuid);
            return PlayerDataSaveResult.error();
        }

        try {
            Connection conn = ensureConnection();
            return expectedRevision < 0
                    ? insert(conn, scopeKey, playerUuid, json)
                    : update(conn, scopeKey, playerUuid, json, expectedRevision);
        } catch (SQLException e) {
            CobblemonSnap.LOGGER.error("SNAP STORAGE: MySQL write failed for player {}", playerUuid, e);
            return PlayerDataSaveResult.error();
        }
    }

    @Override
    public void flush() {
        // Statements run with auto-commit, so every successful save is already committed.
    }

    @Override
    public synchronized void close() {
        closed = true;
        if (connection != null) {
            closeQuietly(connection);
            connection = null;
        }
    }

    private PlayerDataSaveResult insert(Connection conn, String scopeKey, UUID playerUuid, String json) throws SQLException {
        try (PreparedStatement statement = conn.prepareStatement(insertSql)) {
            statement.setString(1, scopeKey);
            statement.setString(2, playerUuid.toString());
            statement.setString(3, json);
            statement.setString(4, truncatedWorldName());
            statement.executeUpdate();
            return PlayerDataSaveResult.success(0L);
        } catch (SQLException e) {
            // A duplicate key means another writer created the row first.
            if (isDuplicateKey(e)) {
                return PlayerDataSaveResult.conflict(storedRevision(conn, scopeKey, playerUuid));
            }
            throw e;
        }
    }

    private PlayerDataSaveResult update(Connection conn, String scopeKey, UUID playerUuid, String json, long expectedRevision) throws SQLException {
        try (PreparedStatement statement = conn.prepareStatement(updateSql)) {
            statement.setString(1, json);
            statement.setString(2, truncatedWorldName());
            statement.setString(3, scopeKey);
            statement.setString(4, playerUuid.toString());
            statement.setLong(5, expectedRevision);
            if (statement.executeUpdate() > 0) {
                return PlayerDataSaveResult.success(expectedRevision + 1);
            }
        }
        // Either the revision moved on or the row was deleted (-1).
        return PlayerDataSaveResult.conflict(storedRevision(conn, scopeKey, playerUuid));
    }

    private long storedRevision(Connection conn, String scopeKey, UUID playerUuid) throws SQLException {
        try (PreparedStatement statement = conn.prepareStatement(selectRevisionSql)) {
            statement.setString(1, scopeKey);
            statement.setString(2, playerUuid.toString());
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getLong(1) : -1L;
            }
        }
    }

    private String scopeKey() {
        if (globalScope) {
            return GLOBAL_SCOPE_KEY;
        }
        return worldUuid == null ? null : worldUuid.toString();
    }

    private String truncatedWorldName() {
        // A longer name would make strict-mode servers reject the whole write.
        if (worldName == null || worldName.length() <= WORLD_NAME_MAX_LENGTH) {
            return worldName;
        }
        return worldName.substring(0, WORLD_NAME_MAX_LENGTH);
    }

    /**
     * Reopens the connection when the server dropped it (restart, wait_timeout).
     */
    private Connection ensureConnection() throws SQLException {
        if (connection != null) {
            try {
                if (!connection.isClosed() && connection.isValid(VALIDATION_TIMEOUT_SECONDS)) {
                    return connection;
                }
            } catch (SQLException ignored) {
                // Treated like an invalid connection below.
            }
            closeQuietly(connection);
            connection = null;
            CobblemonSnap.LOGGER.warn("SNAP STORAGE: MySQL connection lost; reconnecting");
        }
        connection = openConnection();
        return connection;
    }

    private Connection openConnection() throws SQLException {
        return DriverManager.getConnection(url, connectionProperties);
    }

    private static boolean isDuplicateKey(SQLException e) {
        // 1062 is ER_DUP_ENTRY. The SQLState 23000 alone would also match NOT NULL violations.
        return e.getErrorCode() == 1062;
    }

    private static void closeQuietly(Connection conn) {
        try {
            conn.close();
        } catch (SQLException ignored) {
            // The connection is being discarded either way.
        }
    }
}
