// Stand-in for Minecraft's ServerPlayerEntity (class_3222).
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /**
     * Starts at 0; the game takes it from the operator list.
     */
    private int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.server = server;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public class_2168 method_5671() {
        return new class_2168(server, this, permissionLevel, method_5477().getString());
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }
}
