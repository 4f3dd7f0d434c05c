// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    private final class_3222 player;

    // The server argument mirrors the game's constructor; the stand-in only needs the player.
    public class_3244(MinecraftServer server, class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() {
        return player;
    }
}
