// Stand-in for Minecraft's TypedActionResult (class_1271).
package net.minecraft;

public final class class_1271<T> {
    private final class_1269 result;

    // The stack the game would carry along is never read here, so only the result is kept.
    private class_1271(class_1269 result) {
        this.result = result;
    }

    public static <T> class_1271<T> method_22427(T value) {
        return new class_1271<>(class_1269.field_5812);
    }

    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>(class_1269.field_5811);
    }

    public class_1269 method_5467() {
        return result;
    }
}
