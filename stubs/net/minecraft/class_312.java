// Stand-in for Minecraft's Mouse (class_312).
package net.minecraft;

import net.fabricmc.loader.MixinHooks;

public class class_312 {
    private final class_310 client;
    // Cursor position in GUI pixels, set by the client.
    double x;
    double y;

    class_312(class_310 client) {
        this.client = client;
    }

    // Mouse wheel: mixins at its head may consume the scroll; otherwise an open screen gets it.
    public void method_1598(long window, double horizontal, double vertical) {
        // window is ignored here, unlike Minecraft's own-window check.
        if (MixinHooks.head(this, class_312.class, "method_1598", window, horizontal, vertical)) {
            return;
        }
        if (client.field_1755 != null) {
            client.field_1755.method_25401(x, y, horizontal, vertical);
        }
    }
}
