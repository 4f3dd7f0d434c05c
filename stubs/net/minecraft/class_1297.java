// Stand-in for Minecraft's Entity (class_1297).
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private float width = 0.6f;
    private float height = 1.8f;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    /**
     * Eyes sit at 0.85 of the height for every entity, so a player's are at 1.53; the game puts a
     * player's at 1.62.
     */
    public class_243 method_33571() {
        return new class_243(x, y + 0.85 * height, z);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    // Yaw 0 looks towards +z, yaw 90 towards -x; pitch 90 looks straight down.
    public class_243 method_5720() {
        double f = Math.toRadians(pitch);
        double g = Math.toRadians(-yaw);
        return new class_243(Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f));
    }

    public class_238 method_5829() {
        double half = width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public class_1937 method_37908() {
        return world;
    }

    /**
     * Always records the sound on the world's list; the game skips silent entities.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        world.playedSounds.add(new class_1937.PlayedSound(sound.method_14833(), method_19538(), volume, pitch));
    }

    public void setDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
