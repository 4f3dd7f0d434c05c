// Stand-in for Minecraft's ScreenshotRecorder (class_318).
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_318 {
    // Copies the framebuffer's current pixels into a new image; the copy is fully opaque.
    public static class_1011 method_1663(class_276 framebuffer) {
        int w = framebuffer.field_1482;
        int h = framebuffer.field_1481;
        BufferedImage frame = framebuffer.getImage();
        class_1011 shot = new class_1011(w, h, false);
        shot.image().setRGB(0, 0, w, h, frame.getRGB(0, 0, w, h, null, 0, w), 0, w);
        return shot;
    }
}
