// Stand-in for Minecraft's TextureManager (class_1060).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 previous = textures.put(id, texture);
        // A texture replaced under the same id is freed, so re-registering does not leak it.
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    public void method_4615(class_2960 id) {
        class_1044 removed = textures.remove(id);
        if (removed != null) {
            removed.close();
        }
    }

    // Null when nothing is registered under the id.
    public class_1044 method_4619(class_2960 id) {
        // The game instead loads and registers a texture for the id.
        return textures.get(id);
    }
}
