// Stand-in for Minecraft's Camera (class_4184).
package net.minecraft;

// Passed to the field-of-view calculation; nothing reads it here.
public class class_4184 {
}
