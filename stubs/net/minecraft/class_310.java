// Stand-in for Minecraft's MinecraftClient (class_310).
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.loader.MixinHooks;
import net.minecraft.server.MinecraftServer;

// The one game client. The host drives it: tick(), render(), input (attack, scroll, click, item use),
// and connect() to join an in-process server.
public class class_310 implements Executor {
    private static class_310 instance;

    public final class_315 field_1690 = new class_315();
    public final File field_1697;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757(this);
    public final class_312 field_1729 = new class_312(this);
    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public MinecraftServer connectedServer;
    public class_3222 connectedPlayer;

    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_9779 tickCounter = ignoreFreeze -> partialTick();
    private class_634 networkHandler;
    private long lastTickNanos = System.nanoTime();

    private class_310(File runDirectory, int width, int height) {
        field_1697 = runDirectory;
        window = new class_1041(width, height);
        framebuffer = new class_276(width, height);
    }

    // Creates the client (replacing any earlier one) with a window of width x height pixels.
    public static class_310 create(File runDirectory, int width, int height) {
        instance = new class_310(runDirectory, width, height);
        return instance;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    // Null until connect().
    public class_634 method_1562() {
        return networkHandler;
    }

    // Work is queued for the client thread and runs at the start of the next tick().
    @Override
    public void execute(Runnable task) {
        // Always queued, even from the client thread, where Minecraft's executor runs the task at
        // once.
        tasks.add(task);
    }

    // Opens a screen sized to the window, or closes the current one with null.
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    // Joins the server as its player: a client world of the same dimension and a client player with the
    // same uuid and name. There is no entity sync, so the client player shares the server player's
    // inventory and starts where it stands.
    public void connect(MinecraftServer server, class_3222 serverPlayer) {
        connectedServer = server;
        connectedPlayer = serverPlayer;
        field_1687 = new class_638(serverPlayer.method_37908().method_27983());
        field_1724 = new class_746(field_1687, serverPlayer.method_5667(), serverPlayer.method_5477().getString());
        field_1724.shareInventory(serverPlayer);
        class_243 pos = serverPlayer.method_19538();
        field_1724.method_5808(pos.field_1352, pos.field_1351, pos.field_1350,
                serverPlayer.method_36454(), serverPlayer.method_36455());
        networkHandler = new class_634();
    }

    public void tick() {
        lastTickNanos = System.nanoTime();
        // Queued work first (it may queue more, which also runs now), then the end-of-tick listeners.
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    // One frame onto the framebuffer: the backdrop, the HUD unless hidden, then the open screen.
    public void render() {
        float delta = partialTick();
        BufferedImage frame = framebuffer.getImage();
        paintBackdrop(frame, field_1773.method_3196(field_1773.camera, delta, true));
        class_332 context = new class_332(this, frame);
        if (field_1687 != null && !field_1690.field_1842) {
            HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        }
        if (field_1755 != null) {
            field_1755.method_25394(context, (int) field_1729.x, (int) field_1729.y, delta);
        }
    }

    // Left click in the world: only the pre-attack listeners run; true when one of them cancelled it.
    public boolean attack() {
        return ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(this, field_1724, 1);
    }

    public void scroll(double vertical) {
        field_1729.method_1598(0L, 0.0, vertical);
    }

    public void setMousePos(double x, double y) {
        field_1729.x = x;
        field_1729.y = y;
    }

    // Moves the cursor to (x, y) and clicks there; true when the open screen handled it.
    public boolean click(double x, double y, int button) {
        setMousePos(x, y);
        return field_1755 != null && field_1755.method_25402(x, y, button);
    }

    // Right click with an item. Mixins at the head may cancel it. Otherwise main hand, then off hand:
    // the item is used on the client, the server does the same use for its player (the game's interact
    // packet), and the first accepted client result ends it.
    public void method_1583() {
        if (MixinHooks.head(this, class_310.class, "method_1583") || field_1724 == null) {
            return;
        }
        // Unlike Minecraft, there is no use cooldown, and no block or entity under the crosshair
        // is tried before the item.
        for (class_1268 hand : new class_1268[] {class_1268.field_5808, class_1268.field_5810}) {
            class_1799 stack = field_1724.method_5998(hand);
            if (stack.method_7960()) {
                continue;
            }
            class_1792 item = stack.method_7909();
            class_1271<class_1799> result = item.method_7836(field_1687, field_1724, hand);
            class_3222 serverPlayer = connectedPlayer;
            if (connectedServer != null && serverPlayer != null) {
                connectedServer.execute(() -> item.method_7836(serverPlayer.method_37908(), serverPlayer, hand));
            }
            if (result.method_5467().method_23665()) {
                return;
            }
        }
    }

    // How far the clock is into the next tick (a tick is 50 ms), as the game's render tick counter gives it.
    private float partialTick() {
        return Math.min(1f, (System.nanoTime() - lastTickNanos) / 50_000_000f);
    }

    // The world is not drawn; sky, ground and a post every 15 degrees of yaw stand in for it, placed by the
    // player's yaw and pitch and the frame's vertical field of view, so turning and zooming change the picture.
    private void paintBackdrop(BufferedImage frame, double fov) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        double focal = h / 2.0 / Math.tan(Math.toRadians(fov) / 2);
        float yaw = field_1724 == null ? 0f : field_1724.method_36454();
        float pitch = field_1724 == null ? 0f : field_1724.method_36455();
        // Looking down (positive pitch) lifts the horizon.
        int horizon = (int) Math.max(-1, Math.min(h + 1, h / 2.0 - Math.tan(Math.toRadians(pitch)) * focal));
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(0x78A7FF));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x5D8C3E));
        g.fillRect(0, horizon, w, h);
        g.setColor(new Color(0x6B4F2A));
        int postHeight = (int) Math.max(2, focal * 0.1);
        int postWidth = (int) Math.max(1, focal * 0.02);
        for (int angle = 0; angle < 360; angle += 15) {
            // Yaw grows clockwise seen from above, so a post at a larger angle is to the right.
            double relative = Math.toRadians(Math.IEEEremainder(angle - yaw, 360));
            if (Math.abs(relative) < Math.PI / 2) {
                int px = (int) Math.round(w / 2.0 + Math.tan(relative) * focal);
                g.fillRect(px - postWidth / 2, horizon - postHeight, postWidth, postHeight);
            }
        }
        g.dispose();
    }
}
