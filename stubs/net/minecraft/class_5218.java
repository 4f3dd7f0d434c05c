// Stand-in for Minecraft's WorldSavePath (class_5218).
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    public static final class_5218 field_24186 = new class_5218("datapacks");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    // Resolved against the world folder by MinecraftServer.method_27050.
    public String getRelativePath() {
        return relativePath;
    }
}
