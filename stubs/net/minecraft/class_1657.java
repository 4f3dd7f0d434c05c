// Stand-in for Minecraft's PlayerEntity (class_1657).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_1657 extends class_1309 {
    private static final int OFF_HAND_SLOT = 36;

    // What the player was shown, for the host to read.
    public final List<class_2561> chatMessages = new ArrayList<>();
    public final List<class_2561> actionBarMessages = new ArrayList<>();
    private final String name;
    private class_1661 inventory = new class_1661(this);

    public class_1657(class_1937 world, UUID uuid, String name) {
        super(world);
        this.name = name;
        method_5826(uuid);
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBarMessages : chatMessages).add(message);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.method_5438(OFF_HAND_SLOT);
    }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        class_243 pos = method_19538();
        // The game drops it from just below eye height, with motion; here it sits at the feet.
        class_1542 drop = new class_1542(method_37908(), pos.field_1352, pos.field_1351, pos.field_1350, stack);
        method_37908().method_8649(drop);
        return drop;
    }

    // The client player mirrors the server player's inventory by sharing the same object (no sync packets here).
    public void shareInventory(class_1657 other) {
        this.inventory = other.inventory;
    }
}
