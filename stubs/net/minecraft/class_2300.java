// Stand-in for Minecraft's EntitySelector (class_2300), limited to one player by name or UUID.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;

public class class_2300 {
    private final String playerName;
    private final UUID uuid;

    class_2300(String playerName, UUID uuid) {
        this.playerName = playerName;
        this.uuid = uuid;
    }

    // Resolved when the command runs, against whoever is online then.
    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        class_3324 players = source.method_9211().method_3760();
        class_3222 player = uuid != null ? players.method_14602(uuid) : players.method_14566(playerName);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
