// Stand-in for Minecraft's ServerWorld (class_3218).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final long seed;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, long seed) {
        super(false, key);
        this.server = server;
        this.seed = seed;
    }

    public long method_8412() {
        return seed;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }
}
