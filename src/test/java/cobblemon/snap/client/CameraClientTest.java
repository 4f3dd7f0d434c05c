/*
 * Drives the camera on the client from start to finish: it turns the camera on, zooms with the
 * scroll wheel, takes a photo with an attack, then turns the camera off. The test checks several
 * things along the way. The zoom must divide the field of view, and exactly one TakePhotoPacket
 * must carry it. The saved PNG must be scaled to 0.6 of the 854x480 window, and every camera
 * setting must reset afterwards.
 */
package cobblemon.snap.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.SnapTestHost;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.network.TakePhotoPacket;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_4184;
import net.minecraft.class_5498;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CameraClientTest {
    @TempDir
    Path dir;

    @Test
    void useScrollAndAttackTakeASavedPhoto() throws Exception {
        SnapTestHost host = SnapTestHost.start(dir);
        List<Object> sent = host.recordServerBound();
        host.holdCamera();
        host.spawn("Pikachu", -0.5, 5);
        host.spawn("Eevee", 1, 6);
        // The perspective starts at field_26665 so the test can see it change to field_26664 when
        // the camera turns on, and change back when it turns off.
        host.client.field_1690.method_31043(class_5498.field_26665);

        host.client.method_1583();
        assertTrue(CameraState.isActive());
        assertEquals(class_5498.field_26664, host.client.field_1690.method_31044());
        host.client.scroll(1);
        host.client.scroll(1);
        assertEquals(1.5f, CameraState.getZoomLevel());
        // The field of view of 70 is divided by the 1.5 zoom, giving about 46.67.
        assertEquals(70 / 1.5, host.client.field_1773.method_3196(new class_4184(), 1f, true), 0.01);

        host.client.render();
        assertTrue(host.client.attack());
        assertEquals(List.of(new TakePhotoPacket(1.5f)), sent);
        // This flag stays set while the capture is pending and is cleared once the ticks below
        // finish it.
        assertTrue(host.client.field_1690.field_1842);
        host.tickClient(4);

        PhotoData photo = CobblemonSnap.getStorage().getPlayerSnapData(host.player.method_5667()).getGlobalBestPhoto();
        BufferedImage png = ImageIO.read(new File(host.client.field_1697, "cobblemon_snap_photos/" + photo.photoId() + ".png"));
        // 854 * 0.6 is 512.4, so the width is 512; 480 * 0.6 gives a height of 288.
        assertEquals((int) (854 * 0.6f), png.getWidth());
        assertEquals((int) (480 * 0.6f), png.getHeight());
        String actionBar = host.client.field_1724.actionBarMessages.get(0).getString();
        assertTrue(actionBar.startsWith("Group Photo! NEW! ") && actionBar.endsWith(" pts)"), actionBar);
        assertFalse(host.client.field_1690.field_1842);
        assertFalse(CameraState.isOverlaySuppressed());

        // A second attack still returns true, but the recorded list shows that no second packet is
        // sent.
        assertTrue(host.client.attack());
        assertEquals(1, sent.size());

        host.client.method_1583();
        assertFalse(CameraState.isActive());
        assertEquals(class_5498.field_26665, host.client.field_1690.method_31044());
        assertEquals(1.0f, CameraState.getZoomLevel());
        host.stop();
    }
}
