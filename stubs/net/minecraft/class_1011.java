// Stand-in for Minecraft's NativeImage (class_1011).
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

// Pixels live in an ARGB BufferedImage; the public accessors speak ABGR like the game's native image.
public class class_1011 implements AutoCloseable {
    private BufferedImage pixels;

    /**
     * useStb is ignored here; in the game it chooses how the native memory is allocated.
     */
    public class_1011(int width, int height, boolean useStb) {
        pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) {
            throw new IOException("Stream holds no readable image");
        }
        int w = read.getWidth();
        int h = read.getHeight();
        class_1011 image = new class_1011(w, h, false);
        image.pixels.setRGB(0, 0, w, h, read.getRGB(0, 0, w, h, null, 0, w), 0, w);
        return image;
    }

    public int method_4315(int x, int y) {
        checkBounds(x, y);
        return swapRedBlue(image().getRGB(x, y));
    }

    public void method_4305(int x, int y, int color) {
        checkBounds(x, y);
        image().setRGB(x, y, swapRedBlue(color));
    }

    public void method_4325(File file) throws IOException {
        if (!ImageIO.write(image(), "png", file)) {
            throw new IOException("No PNG writer available");
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    // The backing image, for the screenshot and for drawing the image as a texture.
    BufferedImage image() {
        if (pixels == null) {
            throw new IllegalStateException("Image is closed");
        }
        return pixels;
    }

    private void checkBounds(int x, int y) {
        BufferedImage img = image();
        if (x < 0 || y < 0 || x >= img.getWidth() || y >= img.getHeight()) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside the "
                    + img.getWidth() + "x" + img.getHeight() + " image");
        }
    }

    // ARGB <-> ABGR: the same swap works both ways.
    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }
}
