// Stand-in for Minecraft's EntityArgumentType (class_2186), player() only.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;

public class class_2186 implements ArgumentType<class_2300> {
    private class_2186() {
    }

    public static class_2186 method_9305() {
        return new class_2186();
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9811(context.getSource());
    }

    // One word: a player name of at most 16 characters (no @-selectors here). A UUID would select
    // any entity, so this players-only argument refuses it while parsing, as the game does.
    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readUnquotedString();
        try {
            UUID.fromString(word);
        } catch (IllegalArgumentException notUuid) {
            if (word.isEmpty() || word.length() > 16) {
                throw new CommandSyntaxException("Invalid name or UUID");
            }
            return new class_2300(word);
        }
        throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
    }
}
