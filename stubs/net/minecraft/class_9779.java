// Stand-in for Minecraft's RenderTickCounter (class_9779).
package net.minecraft;

public interface class_9779 {
    // Fraction of the current tick that has passed when the frame is drawn.
    float method_60637(boolean ignoreFreeze);
}
