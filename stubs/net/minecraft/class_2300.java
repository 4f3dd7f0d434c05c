// Stand-in for Minecraft's EntitySelector (class_2300), limited to one player by name.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2300 {
    private final String playerName;

    class_2300(String playerName) {
        this.playerName = playerName;
    }

    // Resolved when the command runs, against whoever is online then.
    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9211().method_3760().method_14566(playerName);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
