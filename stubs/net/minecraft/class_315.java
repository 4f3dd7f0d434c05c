// Stand-in for Minecraft's GameOptions (class_315).
package net.minecraft;

public class class_315 {
    // Hide-GUI (F1): the client skips the HUD while it is set.
    public boolean field_1842;
    // Field of view in degrees, the base value the game renderer starts from.
    public int fov = 70;
    private class_5498 perspective = class_5498.field_26664;

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }
}
