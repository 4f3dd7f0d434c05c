// Stand-in for Minecraft's GameRenderer (class_757).
package net.minecraft;

import net.fabricmc.loader.MixinHooks;

public class class_757 {
    private final class_310 client;
    // The view the frame is drawn from.
    final class_4184 camera = new class_4184();

    class_757(class_310 client) {
        this.client = client;
    }

    // Field of view in degrees for this frame: the option's value, which mixins at the return may change.
    public double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        // No movement or underwater scaling here, unlike the game's renderer.
        double fov = client.field_1690.fov;
        return MixinHooks.atReturn(this, class_757.class, "method_3196", fov, camera, tickDelta, changingFov);
    }
}
