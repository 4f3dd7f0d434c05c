// Stand-in for Minecraft's Framebuffer (class_276).
package net.minecraft;

import java.awt.image.BufferedImage;

// The main framebuffer is an opaque image the client paints each frame into.
public class class_276 {
    public final int field_1482;
    public final int field_1481;
    private final BufferedImage image;

    public class_276(int width, int height) {
        field_1482 = width;
        field_1481 = height;
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    public BufferedImage getImage() {
        return image;
    }
}
