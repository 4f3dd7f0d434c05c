// Stand-in for Minecraft's SoundEvents (class_3417).
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_26972 = of("item.spyglass.use");
    public static final class_3414 field_26973 = of("item.spyglass.stop_using");
    public static final class_3414 field_14701 = of("block.dispenser.fail");
    public static final class_3414 field_14962 = of("block.lever.click");

    private class_3417() {
    }

    /**
     * Each sound is built here without registration, unlike the game, which registers all of them.
     */
    private static class_3414 of(String path) {
        return new class_3414(class_2960.method_60655("minecraft", path));
    }
}
