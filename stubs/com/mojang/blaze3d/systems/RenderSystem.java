// Stand-in for Mojang's RenderSystem (Blaze3D).
package com.mojang.blaze3d.systems;

import net.minecraft.class_2960;

// There is no GPU state: the draw context picks textures by id and Java2D always blends by alpha.
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
