package cobblemon.snap.registry;

import java.util.function.Supplier;

import net.minecraft.class_1792;

/**
 * The mod's items, set by the platform entry point once they are registered.
 */
public final class ModItems {
    public static Supplier<class_1792> CAMERA;
    public static Supplier<class_1792> SNAPDEX;

    private ModItems() {
    }
}
