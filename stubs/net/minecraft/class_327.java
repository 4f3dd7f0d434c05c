// Stand-in for Minecraft's TextRenderer (class_327).
package net.minecraft;

// A fixed-width metric: every character advances 6 px, lines are 9 px high.
public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }
}
