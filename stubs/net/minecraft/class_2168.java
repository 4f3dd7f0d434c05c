// Stand-in for Minecraft's ServerCommandSource (class_2168).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    // What the command answered, for the host to read.
    public final List<class_2561> feedback = new ArrayList<>();
    public final List<class_2561> errors = new ArrayList<>();
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;
    private final String name;

    public class_2168(MinecraftServer server, class_3222 player, int level, String name) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.name = name;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /**
     * The game sends the error coloured red; this stub sends it to the player unchanged.
     */
    public void method_9213(class_2561 message) {
        errors.add(message);
        if (player != null) {
            player.method_7353(message, false);
        }
    }

    /**
     * broadcastToOps is ignored, unlike the game, which also tells operators.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        class_2561 text = message.get();
        feedback.add(text);
        if (player != null) {
            player.method_7353(text, false);
        }
    }

    public boolean method_9259(int required) {
        return level >= required;
    }

    @Override
    public String toString() {
        return name;
    }
}
