package cobblemon.snap.item;

import cobblemon.snap.network.ModNetworking;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * Book item that opens the player's Snapdex.
 */
public class SnapdexItem extends class_1792 {

    public SnapdexItem(class_1792.class_1793 properties) {
        super(properties.method_7889(1));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);

        // The server syncs the data and then tells the client to open the screen.
        if (!level.method_8608() && player instanceof class_3222 serverPlayer) {
            ModNetworking.openSnapdex(serverPlayer);
        }

        return class_1271.method_22427(stack);
    }
}
