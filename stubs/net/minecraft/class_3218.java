// Stand-in for Minecraft's ServerWorld (class_3218).
package net.minecraft;

public class class_3218 extends class_1937 {
    private final long seed;

    public class_3218(class_5321<class_1937> key, long seed) {
        super(false, key);
        this.seed = seed;
    }

    public long method_8412() {
        return seed;
    }
}
