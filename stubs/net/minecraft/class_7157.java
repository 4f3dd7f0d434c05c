// Stand-in for Minecraft's CommandRegistryAccess (class_7157); the mod never looks inside it.
package net.minecraft;

public interface class_7157 {
}
