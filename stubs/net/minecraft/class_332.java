// Stand-in for Minecraft's DrawContext (class_332).
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Optional;
import org.joml.Matrix4f;

// Paints with Java2D straight into the target image; colours are ARGB and blend by their alpha.
// The matrix stack's translation and scale apply to every position and size drawn.
public class class_332 {
    // Sized so a glyph fills the 6 px text cell; each character is placed on its own cell.
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private final class_310 client;
    private final BufferedImage target;
    private final class_4587 matrices = new class_4587();

    public class_332(class_310 client, BufferedImage target) {
        this.client = client;
        this.target = target;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        // The corners may come in either order.
        Graphics2D g = begin();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    // Returns the x just past the text (one more with a shadow, which reaches a pixel further).
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        // As in the game, a text colour with (almost) no alpha is drawn opaque, so 0xRRGGBB works.
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        Graphics2D g = begin();
        g.setFont(FONT);
        if (shadow) {
            // The shadow is the colour at a quarter of its brightness, one pixel down and right.
            paintGlyphs(g, textRenderer, text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        }
        paintGlyphs(g, textRenderer, text, x, y, color);
        g.dispose();
        return x + textRenderer.method_1727(text) + (shadow ? 1 : 0);
    }

    // A dark box beside the cursor, kept on screen, one text line per row.
    public void method_51437(class_327 textRenderer, List<class_2561> lines, Optional<class_5632> data, int x, int y) {
        // data is ignored here; Minecraft adds a tooltip component for it when present.
        if (lines.isEmpty()) {
            return;
        }
        int width = 0;
        for (class_2561 line : lines) {
            width = Math.max(width, textRenderer.method_1727(line.getString()));
        }
        int rowHeight = textRenderer.field_2000 + 1;
        int height = lines.size() * rowHeight - 2;
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        int left = x + 12;
        if (left + width + 4 > screenWidth) {
            left = x - 16 - width;
        }
        int top = Math.max(4, Math.min(y - 12, screenHeight - height - 4));
        method_25294(left - 3, top - 3, left + width + 3, top + height + 3, 0xF0100010);
        // One border colour here; Minecraft's border fades to 0x5028007F toward the bottom.
        method_49601(left - 3, top - 3, width + 6, height + 6, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) {
            class_2561 line = lines.get(i);
            int color = line instanceof class_5250 styled && styled.getColor() != -1 ? styled.getColor() : 0xFFFFFF;
            method_51433(textRenderer, line.getString(), left, top + i * rowHeight, color, true);
        }
    }

    // Draws the part (u, v, width, height) of a texture taken as textureWidth x textureHeight at (x, y);
    // only a registered image texture can be drawn, anything else leaves the frame as it is.
    public void method_25291(class_2960 id, int x, int y, int z, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        if (!(client.method_1531().method_4619(id) instanceof class_1043 texture)) {
            return;
        }
        BufferedImage source = texture.method_4525().image();
        float sx = (float) source.getWidth() / textureWidth;
        float sy = (float) source.getHeight() / textureHeight;
        Graphics2D g = begin();
        // z is unused here; Minecraft uses it as the depth of the quad.
        g.drawImage(source, x, y, x + width, y + height,
                Math.round(u * sx), Math.round(v * sy), Math.round((u + width) * sx), Math.round((v + height) * sy), null);
        g.dispose();
    }

    private Graphics2D begin() {
        Graphics2D g = target.createGraphics();
        Matrix4f m = matrices.top();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g;
    }

    private static void paintGlyphs(Graphics2D g, class_327 textRenderer, String text, int x, int y, int color) {
        g.setColor(new Color(color, true));
        int cx = x;
        for (int i = 0; i < text.length(); ) {
            String glyph = new String(Character.toChars(text.codePointAt(i)));
            // Baseline 8 px below the top, where the game's glyphs sit.
            g.drawString(glyph, cx, y + 8);
            cx += textRenderer.method_1727(glyph);
            i += glyph.length();
        }
    }
}
