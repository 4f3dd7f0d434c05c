// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742).
package net.minecraft;

import java.util.UUID;

public abstract class class_742 extends class_1657 {
    /**
     * Takes a UUID and a name, not a GameProfile.
     */
    protected class_742(class_638 world, UUID uuid, String name) {
        super(world, uuid, name);
    }
}
