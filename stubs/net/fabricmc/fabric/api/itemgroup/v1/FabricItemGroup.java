// Stand-in for Fabric API's FabricItemGroup.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

public final class FabricItemGroup {
    private FabricItemGroup() {
    }

    // Fabric exists here only to reach the vanilla builder, whose constructor is not public in the game.
    public static class_1761.class_7913 builder() {
        return new class_1761.class_7913();
    }
}
