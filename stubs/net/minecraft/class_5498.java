// Stand-in for Minecraft's Perspective (class_5498).
package net.minecraft;

public enum class_5498 {
    field_26664, // first person
    field_26665, // third person, behind the player
    field_26666  // third person, facing the player
}
