// Stand-in for Minecraft's LivingEntity (class_1309).
package net.minecraft;

public class class_1309 extends class_1297 {
    private final class_4095<class_1309> brain = new class_4095<>();

    public class_1309(class_1937 world) {
        super(world);
    }

    public class_4095<?> method_18868() {
        return brain;
    }
}
