package cobblemon.snap.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.SnapTestHost;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.SnapdexEntry;
import cobblemon.snap.item.CameraItem;
import cobblemon.snap.network.DeletePhotoPacket;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.RequestPhotoGalleryPacket;
import cobblemon.snap.network.SnapdexEntryData;
import cobblemon.snap.registry.ModItems;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.evolution.variants.LevelUpEvolution;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import net.minecraft.class_1043;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnapdexScreenTest {
    // The 854x480 window centres the 444x302 tablet; its content area starts at (219, 103).
    private static final int GRID_X = 229, GRID_Y = 153, SLOT = 36;      // 7 x 5 slots of 32 px, 4 px apart
    private static final int SORT_X = 520, SORT_Y = 308;                 // sidebar sort buttons, 12 px apart
    private static final int PAGE_Y = 360, PREV_X = 317, NEXT_X = 397;   // footer arrows
    private static final int GALLERY_X = 245, GALLERY_Y = 148, CELL = 93; // 4 x 2 photos of 85 px
    private static final int PHOTOGRAPHED = 0x2A4A3A, UNSEEN_MARK = 0x666666, DEX_PANEL = 0x0F0F15;
    private static final int EMPTY = 0x252530, SELECTED = 0x5A5AFF;      // empty photo cell, photo marked for delete
    private static final int CARD_BORDER = 0x3A3A4E, WHITE = 0xFFFFFF;

    @TempDir
    Path dir;
    SnapTestHost host;
    List<Object> sent; // what the client sends to the server

    @BeforeEach
    void start() {
        host = SnapTestHost.start(dir);
        sent = host.recordServerBound();
    }

    // Stopping also drops the storage cache, so a failed test cannot leak its photos into the next.
    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void tabsSortingPagingAndDexViewDriveTheGrid() {
        // Scores 714 / 395 / 383 and research 4 (shiny, 400+, two biomes) / 1 / 2 (two biomes): the
        // name, score and research orders all differ, and from the registry order an unsorted grid would keep.
        photograph(species("Charmander", 4), 14, false);
        photograph(species("Squirtle", 7), 9, true);
        host.server.method_30002().setDefaultBiome(class_2960.method_60655("minecraft", "desert"));
        photograph(species("Charmander", 4), 14, false);
        photograph(species("Bulbasaur", 1), 12, false);
        photograph(species("Squirtle", 7), 9, true);
        IntStream.range(0, 36).forEach(i -> species("Unseen" + i, 1000 + i));
        int total = PokemonSpecies.INSTANCE.getSpecies().size();
        openSnapdex();

        // All tab in dex order: the photographed three, then unseen species ("?"), 35 to a page.
        assertEquals("PPP" + "U".repeat(32), grid());
        // By name, ignoring case: the photographed (lower-case) names sit among the unseen ones.
        assertTrue(clickAt(SORT_X, SORT_Y + 12, 0));
        assertEquals(3, grid().chars().filter(c -> c == 'P').count());
        assertTrue(clickAt(SORT_X, SORT_Y, 0));
        assertTrue(clickAt(NEXT_X, PAGE_Y, 0));
        assertEquals("U".repeat(total - 35) + ".".repeat(70 - total), grid());
        assertTrue(clickAt(PREV_X, PAGE_Y, 0));
        assertEquals("PPP" + "U".repeat(32), grid());

        clickTab(2); // Missing
        assertEquals("U".repeat(35), grid());
        clickTab(3); // Shiny
        assertEquals("P" + ".".repeat(34), grid());
        assertEquals(List.of("squirtle"), speciesInSlots(1));
        clickTab(1); // Captured
        assertEquals("PPP" + ".".repeat(32), grid());

        assertTrue(clickAt(SORT_X, SORT_Y + 12, 0)); // Name
        assertEquals(List.of("bulbasaur", "charmander", "squirtle"), speciesInSlots(3));
        assertTrue(clickAt(SORT_X, SORT_Y + 24, 0)); // Score, best first
        assertEquals(List.of("squirtle", "bulbasaur", "charmander"), speciesInSlots(3));
        assertTrue(clickAt(SORT_X, SORT_Y + 36, 0)); // Research, highest first
        assertEquals(List.of("squirtle", "charmander", "bulbasaur"), speciesInSlots(3));

        // A left click opens the dex panel over the grid, which then takes every click, even on
        // the empty slots it covers; "< Back" (its bottom right corner here) brings the same grid back.
        IntStream.range(0, 4).forEach(i -> species("Squirtle", 7).getForms().add(new FormData("Form" + i)));
        assertTrue(clickAt(GRID_X + 16, GRID_Y + 16, 0));
        frame();
        assertEquals(DEX_PANEL, pixel(GRID_X + 4, GRID_Y + 12));
        // Five forms at research 4: the page arrows (their bottom corners here) page the forms; "<" is lit past page 1.
        assertFalse(formsBackArrowLit());
        assertTrue(clickAt(528, 352, 0));
        assertTrue(formsBackArrowLit());
        assertTrue(clickAt(250, 352, 0));
        assertFalse(formsBackArrowLit());
        assertTrue(clickAt(GRID_X + 16, GRID_Y + 4 * SLOT + 16, 0));
        assertTrue(clickAt(282, 127, 0));
        assertEquals("PPP" + ".".repeat(32), grid());
        assertFalse(clickAt(GRID_X + 16, GRID_Y + 4 * SLOT + 16, 0));
    }

    @Test
    void rightClickLoadsTheGallerySortedByScoreWithPhotoTextures() throws Exception {
        for (double distance : new double[] {14, 3, 8}) {
            photograph(species("Pikachu", 25), distance, false);
        }
        List<PhotoData> photos = new ArrayList<>(entry("pikachu").getAllPhotos());
        photos.sort(Comparator.comparingInt(PhotoData::totalScore).reversed());
        // Known colours for the best and the worst photo; the middle one has no PNG at all.
        assertTrue(photoFile(photos.get(1)).delete());
        writePng(photoFile(photos.get(0)), 0xC03030);
        writePng(photoFile(photos.get(2)), 0x30C030);
        openSnapdex();
        clickTab(1);

        assertTrue(clickAt(GRID_X + 16, GRID_Y + 16, 1));
        assertEquals(new RequestPhotoGalleryPacket("pikachu"), lastSent());
        // A tick delivers the gallery, a frame asks for the textures, the next tick registers them.
        host.client.setMousePos(0, 0);
        host.tickClient(2);
        frame();

        assertEquals(0xC03030, pixel(GALLERY_X + 42, GALLERY_Y + 42));
        assertEquals(EMPTY, pixel(GALLERY_X + CELL + 10, GALLERY_Y + 42)); // "No Photo"
        assertEquals(0x30C030, pixel(GALLERY_X + 2 * CELL + 42, GALLERY_Y + 42));
        assertInstanceOf(class_1043.class, texture(photos.get(0)));
        assertNull(texture(photos.get(1)));
        assertInstanceOf(class_1043.class, texture(photos.get(2)));
    }

    @Test
    void deletingASelectedPhotoRemovesItEverywhereAndUnknownIdsChangeNothing() throws Exception {
        species("Zapwing", 145);
        photograph(species("Pikachu", 25), 14, false);
        photograph(species("Pikachu", 25), 3, false);
        // The second, closer shot scores higher (451 to 383) and so heads the gallery.
        PhotoData kept = entry("pikachu").getAllPhotos().get(0);
        PhotoData best = entry("pikachu").getAllPhotos().get(1);
        openSnapdex();
        clickTab(1);
        assertTrue(clickAt(GRID_X + 16, GRID_Y + 16, 1));
        host.client.tick();

        assertTrue(clickAt(GALLERY_X + 42, GALLERY_Y + 42, 1));
        frame();
        assertEquals(SELECTED, pixel(GALLERY_X + 42, GALLERY_Y + 10));
        assertTrue(clickAt(579, 116, 0)); // "Delete Photo", top right
        assertEquals(new DeletePhotoPacket(best.photoId(), best.species()), lastSent());

        // The server drops and saves it at once; the client deletes the PNG on its next tick.
        assertEquals(List.of(kept), entry("pikachu").getAllPhotos());
        assertTrue(CobblemonSnap.getStorage().flushPendingSaves(5000));
        Path saved = dir.resolve("world/cobblemon_snap/playerdata/" + host.player.method_5667() + ".json");
        assertFalse(Files.readString(saved).contains(best.photoId().toString()));
        assertTrue(Files.readString(saved).contains(kept.photoId().toString()));
        assertTrue(photoFile(best).exists());
        host.client.tick();
        assertFalse(photoFile(best).exists());
        assertTrue(photoFile(kept).exists());
        SnapdexEntryData synced = ClientPacketHandler.getCachedSnapdex().get(0);
        assertEquals(1, synced.totalPhotos());
        frame();
        assertEquals(EMPTY, pixel(GALLERY_X + CELL + 10, GALLERY_Y + 42)); // one photo left
        // The resync keeps every known species: the Missing tab still lists the unseen one.
        assertTrue(clickAt(274, 123, 0));
        clickTab(2);
        assertTrue(grid().startsWith("U"));

        // An id the server does not have: no save, no file deleted, no resync.
        byte[] before = Files.readAllBytes(saved);
        ModNetworking.HANDLER.sendToServer(new DeletePhotoPacket(UUID.randomUUID(), "pikachu"));
        host.tickClient(2);
        assertTrue(CobblemonSnap.getStorage().flushPendingSaves(5000));
        assertEquals(List.of(kept), entry("pikachu").getAllPhotos());
        assertArrayEquals(before, Files.readAllBytes(saved));
        assertTrue(photoFile(kept).exists());
        assertSame(synced, ClientPacketHandler.getCachedSnapdex().get(0));

        // A species' only photo deleted: its research is rebuilt from nothing, back to level 1.
        photograph(species("Zapwing", 145), 3, false);
        assertEquals(2, entry("zapwing").getResearchLevel());
        ModNetworking.HANDLER.sendToServer(new DeletePhotoPacket(entry("zapwing").getAllPhotos().get(0).photoId(), "zapwing"));
        assertEquals(1, entry("zapwing").getResearchLevel());
    }

    @Test
    void namesWithSpacesAndFullStopsShowTheirPokedexLinesAndWholeEvolutionChain() {
        Species mimeJr = species("Mime Jr.", 439);
        mimeJr.getPokedex().addAll(List.of("Loyal.", "It barks at strangers to drive them away."));
        mimeJr.getStandardForm().getEvolutions().add(new LevelUpEvolution(new PokemonProperties("Mr. Mime"), Set.of()));
        species("Mr. Mime", 122).getStandardForm().getEvolutions().add(new LevelUpEvolution(new PokemonProperties("Mr. Rime"), Set.of()));
        species("Mr. Rime", 866);
        photograph(mimeJr, 9, true); // research 3 shows evolutions
        openSnapdex();
        clickTab(1);
        assertTrue(clickAt(GRID_X + 16, GRID_Y + 16, 0));
        frame();
        // The dex text rows show "Loyal." and then the 41-character line, not the placeholder.
        assertEquals(6, dexTextCells(203));
        assertEquals(41, dexTextCells(212));
        // Mime Jr. -> Mr. Mime -> Mr. Rime: the third card's left border.
        assertEquals(CARD_BORDER, pixel(429, 284));
    }

    // Real dex numbers keep the grid order the same whichever test registered a species first.
    private static Species species(String name, int dexNumber) {
        if (PokemonSpecies.INSTANCE.getByName(name) == null) {
            PokemonSpecies.INSTANCE.register(new Species(name, dexNumber));
        }
        return PokemonSpecies.INSTANCE.getByName(name);
    }

    // One Pokemon alone in front of the camera, photographed and taken away; the client saves the PNG.
    private void photograph(Species species, double distance, boolean shiny) {
        host.holdCamera();
        PokemonEntity entity = host.spawn(species.getName(), 0, distance);
        entity.getPokemon().setShiny(shiny);
        CameraItem.handlePhotoCapture(host.player, 1.0f);
        host.server.method_30002().removeEntity(entity);
        host.tickClient(4);
    }

    private SnapdexEntry entry(String species) {
        return CobblemonSnap.getStorage().getPlayerSnapData(host.player.method_5667()).getSnapdex().get(species);
    }

    private File photoFile(PhotoData photo) {
        return new File(host.client.field_1697, "cobblemon_snap_photos/" + photo.photoId() + ".png");
    }

    private Object texture(PhotoData photo) {
        return host.client.method_1531().method_4619(class_2960.method_60655("cobblemon_snap", "photos/" + photo.photoId()));
    }

    // A one-pixel PNG: drawn stretched, it fills the photo's whole band in a gallery cell.
    private static void writePng(File file, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ImageIO.write(image, "png", file);
    }

    private Object lastSent() {
        return sent.get(sent.size() - 1);
    }

    private void openSnapdex() {
        host.player.method_31548().method_5447(host.player.method_31548().field_7545, new class_1799(ModItems.SNAPDEX.get()));
        host.client.method_1583();
        host.tickClient(2);
        assertInstanceOf(SnapdexScreen.class, host.client.field_1755);
    }

    // Hover comes from the last frame, so the mouse moves and a frame is drawn before the click.
    private boolean clickAt(int x, int y, int button) {
        host.client.setMousePos(x, y);
        host.client.render();
        return host.client.click(x, y, button);
    }

    private void clickTab(int tab) {
        assertTrue(clickAt(GRID_X + tab * 68 + 30, 110, 0));
    }

    // A frame with the mouse away from every button and slot.
    private void frame() {
        host.client.setMousePos(0, 0);
        host.client.render();
    }

    // The grid page as drawn: P photographed, U unseen (its "?" mark), . empty slot.
    private String grid() {
        frame();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 35; i++) {
            int x = GRID_X + i % 7 * SLOT;
            int y = GRID_Y + i / 7 * SLOT;
            out.append(pixel(x + 4, y + 12) == PHOTOGRAPHED ? 'P'
                : IntStream.range(0, 54).anyMatch(p -> pixel(x + 25 + p % 6, y + 1 + p / 6) == UNSEEN_MARK) ? 'U' : '.');
        }
        return out.toString();
    }

    // The species in the first n slots: a right click names it in the gallery request, "< Back" returns.
    private List<String> speciesInSlots(int n) {
        List<String> order = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            assertTrue(clickAt(GRID_X + i * SLOT + 16, GRID_Y + 16, 1));
            order.add(assertInstanceOf(RequestPhotoGalleryPacket.class, lastSent()).species());
            host.client.tick();
            assertTrue(clickAt(274, 123, 0)); // the bottom right corner of "< Back"
        }
        return order;
    }

    // The forms section's "<" arrow is drawn white once a later page is shown.
    private boolean formsBackArrowLit() {
        frame();
        return IntStream.range(0, 54).anyMatch(p -> pixel(239 + p % 6, 343 + p / 6) == WHITE);
    }

    // How many character cells (6 px at 0.82 scale) the dex entry text, which starts at x 357, reaches
    // in the five pixel rows from y.
    private int dexTextCells(int y) {
        int end = IntStream.range(357, 615).filter(x -> IntStream.range(y, y + 5).anyMatch(r -> pixel(x, r) == 0x9999AA))
            .max().orElse(357);
        return (int) Math.ceil((end - 357) / 4.92);
    }

    private int pixel(int x, int y) {
        return host.client.method_1522().getImage().getRGB(x, y) & 0xFFFFFF;
    }
}
