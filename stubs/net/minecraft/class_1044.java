// Stand-in for Minecraft's AbstractTexture (class_1044).
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    // Frees what the texture holds; the texture manager calls it when the texture is replaced or destroyed.
    @Override
    public abstract void close();
}
