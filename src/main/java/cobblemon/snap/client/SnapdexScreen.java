/*
 * Draws a tablet-style collection screen with three views: a tabbed, paged grid of every species
 * (with statistics, research bonuses and sort buttons beside it) or a task list, a per-species dex
 * page, and a per-species photo gallery. Species come from Cobblemon's registry through reflection
 * and are merged with the server data cached in ClientPacketHandler; applyFiltersAndSort turns
 * that into filteredEntries for the grid. Models are drawn through a drawProfilePokemon method
 * that is looked up once by reflection and kept in a static field. Render methods set hoveredEntry
 * and sortBtnYPositions, which the click handler then reads. The click and scroll handlers repeat
 * the render methods' layout arithmetic, so any position changed in one must be changed in the
 * other.
 */
package cobblemon.snap.client;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.network.ClaimTaskRewardPacket;
import cobblemon.snap.network.CollectTaskItemsPacket;
import cobblemon.snap.network.DeletePhotoPacket;
import cobblemon.snap.network.RequestPhotoGalleryPacket;
import cobblemon.snap.network.SnapdexEntryData;
import cobblemon.snap.network.TaskProgressData;
import cobblemon.snap.research.ResearchBonus;
import cobblemon.snap.scoring.ScoreRank;
import cobblemon.snap.tasks.TaskDefinition;
import cobblemon.snap.tasks.TaskReward;
import cobblemon.snap.tasks.TaskTrigger;
import cobblemon.snap.tasks.TaskTriggerType;

import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnPool;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1060;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7923;

import org.joml.Quaternionf;

public class SnapdexScreen extends class_437 {
    /**
     * Species names whose silhouette render has already logged a failure. Set.add returns false
     * for a repeat, which keeps the warning to one per name. The set is static and synchronized,
     * so it lasts across screen instances.
     */
    private static final Set<String> LOGGED_RENDER_FAILURES = Collections.synchronizedSet(new HashSet<>());
    /**
     * COLS * ROWS gives 35 entries per grid page, and that product also drives maxPages and the
     * start index of each page.
     */
    private static final int COLS = 7;
    private static final int ROWS = 5;
    /**
     * Each slot sits on a 36-pixel pitch (32 plus 4 padding), so seven columns span 7*36-4 = 248
     * pixels.
     */
    private static final int SLOT_SIZE = 32;
    private static final int SLOT_PADDING = 4;
    /**
     * Vertical offset from the content top to the first grid row and to the top of the tasks
     * panel.
     */
    private static final int HEADER_HEIGHT = 50;
    /**
     * The sidebar width also feeds title centering, footer centering, stat alignment and the tasks
     * panel width, so changing it moves several layouts at once.
     */
    private static final int SIDEBAR_WIDTH = 140;
    private static final int TAB_HEIGHT = 22;
    
    /**
     * With the 416 x 274 content size from method_25426, both borders and both paddings make
     * guiWidth 416+16+12 = 444 and guiHeight 274+28 = 302.
     */
    private static final int TABLET_BORDER = 8;
    private static final int TABLET_SCREEN_PADDING = 6;
    
    private static final int COLOR_POKEBALL_RED = 0xFFEE1515;
    private static final int COLOR_POKEBALL_WHITE = 0xFFF5F5F5;
    private static final int COLOR_POKEBALL_BLACK = 0xFF2A2A2A;
    
    private static final int COLOR_TABLET_FRAME = 0xFF8A8A8A;
    private static final int COLOR_SCREEN_BG = 0xFF1A1A22;
    private static final int COLOR_SCREEN_DARK = 0xFF0F0F15;
    private static final int COLOR_SLOT_EMPTY = 0xFF252530;
    private static final int COLOR_SLOT_SEEN = 0xFF353545;
    private static final int COLOR_SLOT_PHOTOGRAPHED = 0xFF2A4A3A;
    private static final int COLOR_SLOT_HOVER = 0xFF4A4A6A;
    private static final int COLOR_ACCENT = 0xFF5AB9FF;
    private static final int COLOR_ACCENT_DARK = 0xFF3A7FBF;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TEXT_DIM = 0xFF9999AA;
    private static final int COLOR_SHINY = 0xFFFFD700;
    private static final int COLOR_BORDER = 0xFF3A3A4E;
    private static final int COLOR_SUCCESS = 0xFF4AFF4A;
    private static final int COLOR_WARNING = 0xFFFFAA4A;
    private static final int COLOR_TAB_ACTIVE = 0xFF3A3A55;
    private static final int COLOR_TAB_INACTIVE = 0xFF252535;

    /**
     * entries holds one record per known species, in registry order. filteredEntries is rebuilt as
     * a new copy on each applyFiltersAndSort, so filtering and sorting leave entries as it is.
     */
    private List<SnapdexEntryData> entries = new ArrayList<>();
    private List<SnapdexEntryData> filteredEntries = new ArrayList<>();
    
    private int totalPhotos = 0;
    private int speciesPhotographed = 0;
    private int speciesSeen = 0;
    
    /**
     * currentPage is clamped by applyFiltersAndSort. tasksPage is clamped on each tasks render,
     * click and scroll, against a tasksMaxPages value that those same methods recompute.
     */
    private int currentPage = 0;
    private int maxPages = 0;
    private int tasksPage = 0;
    private int tasksMaxPages = 1;
    
    /**
     * Cleared at the start of renderGrid and renderTasksPanel and set while the grid slots are
     * drawn, so a click acts on the slot that was hovered in the last drawn frame.
     */
    private SnapdexEntryData hoveredEntry = null;
    private SnapdexEntryData selectedEntry = null;
    
    /**
     * Gallery state. galleryPhotosLoaded becomes true only in setGalleryPhotos. selectedPhoto
     * (chosen with a right click) is the photo the Delete button acts on, and expandedPhoto (left
     * click) is shown full size.
     */
    private boolean inGalleryMode = false;
    private SnapdexEntryData galleryEntry = null;
    private List<PhotoData> galleryPhotos = new ArrayList<>();
    private boolean galleryPhotosLoaded = false;
    private int galleryPage = 0;
    private int galleryMaxPages = 0;
    private PhotoData hoveredPhoto = null;
    private PhotoData selectedPhoto = null;
    private PhotoData expandedPhoto = null;

    /**
     * Dex page state. The two width fields hold -1 when their cached text is empty;
     * resetDexRenderCache restores that on every openDexEntry so text from the last species is not
     * reused.
     */
    private boolean inDexMode = false;
    private SnapdexEntryData dexEntry = null;
    private int dexFormsPage = 0;
    private int dexEvolutionPage = 0;
    private List<DexFormView> dexForms = new ArrayList<>();
    private List<DexEvolutionView> dexEvolutions = new ArrayList<>();
    private DexEvolutionView dexSecondEvolution = null;
    private String dexFirstEvolutionCondition = "";
    private String dexSecondEvolutionCondition = "";
    private List<String> dexResolvedEntries = List.of();
    private List<String> dexWrappedEntryLines = List.of();
    private int dexWrappedEntryWidth = -1;
    private String dexBiomeDisplayText = "";
    private int dexBiomeDisplayWidth = -1;
    
    /**
     * Set in method_25426 and read by every layout calculation, so they stay zero until the screen
     * has been initialised.
     */
    private int guiLeft;
    private int guiTop;
    private int guiWidth;
    private int guiHeight;
    
    /**
     * sortMode 0..3 selects dex number, name, score or research in applyFiltersAndSort.
     * sortBtnYPositions holds the y of each sort button as renderSidebar last drew it; before that
     * first draw the slots are 0, which the click handler treats as not laid out.
     */
    private int sortMode = 0;
    private final int[] sortBtnYPositions = new int[4];
    private boolean showOnlyPhotographed = false;
    
    private int currentTab = 0;
    /**
     * Index 4 is the tasks tab, and the code tests for it with the literal 4 in several places, so
     * the order of these names matters.
     */
    private String[] tabNames = {"All", "Captured", "Missing", "Shiny", "Tasks"};
    
    /**
     * Matched in applyFiltersAndSort as a case-insensitive substring of the species name; the
     * empty string turns that filter off.
     */
    private String searchQuery = "";
    private boolean searchFocused = false;

    /**
     * Static, so the reflective lookup runs at most once per game session. reflectionFailed stops
     * later screens from retrying a lookup that already failed.
     */
    private static Method drawProfilePokemonMethod = null;
    private static boolean reflectionFailed = false;
    /**
     * One animation state per key so each model keeps its motion between frames. Keys differ by
     * use: the species name (plus "_shiny" or "_silhouette"), "dex_" plus the name and an aspect
     * hash, or a photo id.
     */
    private Map<String, FloatingState> pokemonModelStates = new HashMap<>();
    /**
     * Each species object is stored under two keys, its lower-case name and its normalized name;
     * for example "Mr. Mime" gives "mr. mime" and "mrmime", so both kinds of lookup succeed.
     */
    private Map<String, Object> speciesByName = new HashMap<>();
    /**
     * Maps a normalized species key to at most four biome labels, best first. It is static and
     * filled once per session by ensureSpawnBiomeCache, which sets spawnBiomeCacheBuilt before it
     * builds.
     */
    private static final Map<String, List<String>> SPAWN_BIOME_TOP_CACHE = new ConcurrentHashMap<>();
    private static boolean spawnBiomeCacheBuilt = false;

    /**
     * One form card on the dex page: the form name and its lower-cased aspects, which are passed
     * to the model state when the card is drawn.
     */
    private record DexFormView(String formName, Set<String> aspects) {}

    /**
     * One evolution step: the normalized target species, its aspects, a readable name derived from
     * the evolution's class, and the text lines built by describeRequirements.
     */
    private record DexEvolutionView(String targetSpecies, Set<String> targetAspects, String method, List<String> requirementLines) {}
    
    public SnapdexScreen() {
        super(class_2561.method_43470("Snapdex"));
        // Looks up the model render method here so it is ready before the first frame; on later
        // screens the static field makes this return at once.
        initReflection();
    }

    /**
     * Scans the declared methods of PokemonGuiUtilsKt and keeps the first one named
     * drawProfilePokemon whose first parameter is class_2960. Its parameter count later decides
     * how many arguments buildModelRenderArgs builds. If none matches, or the class cannot be
     * loaded, reflectionFailed is set, and slots then show a letter in place of a model.
     */
    private void initReflection() {
        if (drawProfilePokemonMethod != null || reflectionFailed) return;
        try {
            Class<?> utilsClass = Class.forName("com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt");
            for (Method m : utilsClass.getDeclaredMethods()) {
                if (m.getName().equals("drawProfilePokemon")) {
                    Class<?>[] params = m.getParameterTypes();
                    // Several overloads may share the name, so the first parameter type picks the
                    // one that buildModelRenderArgs' argument order fits.
                    if (params.length > 0 && params[0] == class_2960.class) {
                        drawProfilePokemonMethod = m;
                        // The method is invoked from outside its class, so access checks are
                        // turned off here once, before any invoke.
                        drawProfilePokemonMethod.setAccessible(true);
                        CobblemonSnap.LOGGER.debug("SNAP: Found drawProfilePokemon method with {} params", params.length);
                        break;
                    }
                }
            }
            if (drawProfilePokemonMethod == null) {
                CobblemonSnap.LOGGER.warn("SNAP: Could not find drawProfilePokemon method");
                reflectionFailed = true;
            }
        } catch (Exception e) {
            CobblemonSnap.LOGGER.warn("SNAP: Failed to find drawProfilePokemon via reflection: {}", e.getMessage());
            reflectionFailed = true;
        }
    }
    
    /**
     * Centers the tablet on the screen: with a width of 854, guiLeft = (854 - 444) / 2 = 205. It
     * then builds the species list, reads the cached totals and filters, in that order, because
     * the dex-number sort needs speciesByName to be filled first.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        int contentWidth = 416;
        int contentHeight = 274;
        guiWidth = contentWidth + TABLET_BORDER * 2 + TABLET_SCREEN_PADDING * 2;
        guiHeight = contentHeight + TABLET_BORDER * 2 + TABLET_SCREEN_PADDING * 2;
        guiLeft = (field_22789 - guiWidth) / 2;
        guiTop = (field_22790 - guiHeight) / 2;
        
        loadAllPokemon();
        
        totalPhotos = ClientPacketHandler.getCachedTotalPhotos();
        speciesPhotographed = ClientPacketHandler.getCachedSpeciesPhotographed();
        speciesSeen = ClientPacketHandler.getCachedSpeciesSeen();
        
        applyFiltersAndSort();
    }
    
    /**
     * Reads every species from PokemonSpecies.INSTANCE.getSpecies() by reflection and pairs each
     * with the server's cached entry of the same lower-case name, or with a blank placeholder. If
     * the registry itself cannot be read, entries falls back to a copy of the server cache and
     * speciesByName stays empty, so all dex numbers sort as 9999 and dex pages show no forms or
     * evolutions.
     */
    private void loadAllPokemon() {
        entries.clear();
        speciesByName.clear();
        
        try {
            Class<?> speciesClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies");
            java.lang.reflect.Method getSpeciesMethod = speciesClass.getMethod("getSpecies");
            Object instance = speciesClass.getField("INSTANCE").get(null);
            Collection<?> allSpecies = (Collection<?>) getSpeciesMethod.invoke(instance);
            
            // Keyed by lower-case species name; if the cache held two entries whose names differ
            // only in case, the later one wins.
            Map<String, SnapdexEntryData> serverEntries = new HashMap<>();
            for (SnapdexEntryData data : ClientPacketHandler.getCachedSnapdex()) {
                serverEntries.put(data.species().toLowerCase(), data);
            }
            
            for (Object speciesObj : allSpecies) {
                // Wrapped per species so that one failing species is logged and skipped without
                // losing the rest of the list.
                try {
                    java.lang.reflect.Method getNameMethod = speciesObj.getClass().getMethod("getName");
                    String speciesName = (String) getNameMethod.invoke(speciesObj);
                    speciesByName.put(speciesName.toLowerCase(), speciesObj);
                    speciesByName.put(normalizeSpeciesName(speciesName), speciesObj);
                    
                    SnapdexEntryData serverEntry = serverEntries.get(speciesName.toLowerCase());
                    if (serverEntry != null) {
                        entries.add(serverEntry);
                    } else {
                        // A species the server has sent nothing about gets false flags, zero
                        // counts and empty lists, so it shows as an empty, unseen slot.
                        entries.add(new SnapdexEntryData(
                            speciesName, false, false, 0, false, 0, 0, List.of(), List.of(), List.of()
                        ));
                    }
                } catch (Exception e) {
                    CobblemonSnap.LOGGER.warn("Failed to process species: {}", e.getMessage());
                }
            }
            
            CobblemonSnap.LOGGER.info("Loaded {} total Pokémon species", entries.size());
        } catch (Exception e) {
            CobblemonSnap.LOGGER.error("Failed to load all Pokémon: {}", e.getMessage());
            // Fallback: only species the server knows about are listed.
            entries = new ArrayList<>(ClientPacketHandler.getCachedSnapdex());
        }
    }
    
    /**
     * Rebuilds the list from ClientPacketHandler's cached snapdex, so that cache must already hold
     * the new data before this call. The page stays where it was, clamped by applyFiltersAndSort
     * if the list got shorter.
     */
    public void updateData(List<SnapdexEntryData> entries, int totalPhotos, int speciesPhotographed, int speciesSeen) {
        // The server sends only its own entries; merge them into every known species as on opening.
        loadAllPokemon();
        this.totalPhotos = totalPhotos;
        this.speciesPhotographed = speciesPhotographed;
        this.speciesSeen = speciesSeen;
        applyFiltersAndSort();
    }
    
    /**
     * Builds filteredEntries from entries in this order: tab filter, then search filter, then
     * sort, then page count. The tasks tab empties the list and fixes the page count at 1 because
     * the grid is not drawn there.
     */
    private void applyFiltersAndSort() {
        filteredEntries = new ArrayList<>(entries);
        
        if (currentTab == 4) {
            filteredEntries.clear();
            maxPages = 1;
            currentPage = 0;
            return;
        }
        
        switch (currentTab) {
            // Tab 1 keeps photographed species, tab 2 keeps the rest, tab 3 keeps species with a
            // shiny photo, and tab 0 keeps everything.
            case 1 -> filteredEntries.removeIf(e -> !e.photographed());
            case 2 -> filteredEntries.removeIf(e -> e.photographed());
            case 3 -> filteredEntries.removeIf(e -> !e.hasShiny());
        }
        
        if (!searchQuery.isEmpty()) {
            String query = searchQuery.toLowerCase();
            filteredEntries.removeIf(e -> !e.species().toLowerCase().contains(query));
        }
        
        switch (sortMode) {
            // The comparator calls getPokedexNumber, which uses reflection, for every comparison.
            // Species with no number sort last as 9999, and because List.sort is stable they keep
            // registry order among themselves.
            case 0 -> filteredEntries.sort(Comparator.comparingInt(this::getPokedexNumber));
            case 1 -> filteredEntries.sort(Comparator.comparing(SnapdexEntryData::species, String.CASE_INSENSITIVE_ORDER));
            // Score and research sort descending, while dex number and name sort ascending.
            case 2 -> filteredEntries.sort((a, b) -> Integer.compare(b.bestScore(), a.bestScore()));
            case 3 -> filteredEntries.sort((a, b) -> Integer.compare(b.researchLevel(), a.researchLevel()));
        }
        
        int entriesPerPage = COLS * ROWS;
        // For example 36 entries make ceil(36/35) = 2 pages. An empty result still counts as 1
        // page, so the footer reads "Page 1 / 1".
        maxPages = Math.max(1, (int) Math.ceil((double) filteredEntries.size() / entriesPerPage));
        // Pulls currentPage back into range when the list shrinks; being on index 2 when only one
        // page is left moves it to 0.
        currentPage = Math.min(currentPage, Math.max(0, maxPages - 1));
    }
    
    /**
     * Returns the national dex number via reflection, or 9999 when the species is unknown or the
     * call fails, which sends it to the end of the list.
     */
    private int getPokedexNumber(SnapdexEntryData entry) {
        try {
            Object species = speciesByName.get(entry.species().toLowerCase());
            if (species == null) return 9999;
            
            java.lang.reflect.Method getDexMethod = species.getClass().getMethod("getNationalPokedexNumber");
            return (int) getDexMethod.invoke(species);
        } catch (Exception ignored) {}
        return 9999;
    }
    
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Draws background, frame and content before the tooltip so the tooltip ends up on top;
        // hoveredEntry was just set by this frame's renderGrid.
        method_25420(graphics, mouseX, mouseY, partialTick);
        
        drawTabletFrame(graphics);
        
        drawScreenContent(graphics, mouseX, mouseY, partialTick);
        
        if (hoveredEntry != null) {
            renderEntryTooltip(graphics, mouseX, mouseY);
        }
    }
    
    /**
     * The top half is a vertical gradient whose first channel runs from 0xB4 (180) toward 0xFF
     * while the other two rise from 0 toward 0x1E. With guiHeight 302, topHeight is 151, and row
     * 75 gives progress 0.497 and a first channel of 180 + 0.497*75 = 217.
     */
    private void drawTabletFrame(class_332 graphics) {
        int centerY = guiTop + guiHeight / 2;
        int topHeight = centerY - guiTop;
        for (int i = 0; i < topHeight; i++) {
            float progress = (float) i / topHeight;
            int red = (int) (0xB4 + progress * 0x4B);
            int green = (int) (progress * 0x1E);
            int blue = (int) (progress * 0x1E);
            int gradColor = 0xFF000000 | (red << 16) | (green << 8) | blue;
            graphics.method_25294(guiLeft, guiTop + i, guiLeft + guiWidth, guiTop + i + 1, gradColor);
        }
        
        // The bottom half is grey, falling from 0xFF (255) toward 0xE6 (230) as progress goes from
        // 0 to 1.
        int bottomHeight = (guiTop + guiHeight) - centerY;
        for (int i = 0; i < bottomHeight; i++) {
            float progress = (float) i / bottomHeight;
            int value = (int) (0xFF - progress * 0x19);
            int gradColor = 0xFF000000 | (value << 16) | (value << 8) | value;
            graphics.method_25294(guiLeft, centerY + i, guiLeft + guiWidth, centerY + i + 1, gradColor);
        }
        
        // A 6-pixel band centered on the midline, from centerY-3 to centerY+3, separates the two
        // gradients.
        int bandHeight = 6;
        graphics.method_25294(guiLeft, centerY - bandHeight / 2, guiLeft + guiWidth, centerY + bandHeight / 2, COLOR_POKEBALL_BLACK);
        
        int buttonSize = 16;
        int buttonX = guiLeft + guiWidth / 2 - buttonSize / 2;
        int buttonY = centerY - buttonSize / 2;
        
        // Three one-pixel rings around the 16-pixel button, g pixels outside it. Alpha is
        // (40*g)/3: 40 for the outer ring, then 26, then 13.
        for (int g = 3; g > 0; g--) {
            int alpha = (40 * g) / 3; 
            int glowColor = 0x5AB9FF | (alpha << 24);
            graphics.method_25294(buttonX - g, buttonY - g, buttonX + buttonSize + g, buttonY - g + 1, glowColor);
            graphics.method_25294(buttonX - g, buttonY + buttonSize + g - 1, buttonX + buttonSize + g, buttonY + buttonSize + g, glowColor);
            graphics.method_25294(buttonX - g, buttonY - g, buttonX - g + 1, buttonY + buttonSize + g, glowColor);
            graphics.method_25294(buttonX + buttonSize + g - 1, buttonY - g, buttonX + buttonSize + g, buttonY + buttonSize + g, glowColor);
        }
        
        // Three nested squares inset by 0, 2 and 4 pixels, that is 16, 12 and 8 pixels wide.
        graphics.method_25294(buttonX, buttonY, buttonX + buttonSize, buttonY + buttonSize, COLOR_POKEBALL_BLACK);
        graphics.method_25294(buttonX + 2, buttonY + 2, buttonX + buttonSize - 2, buttonY + buttonSize - 2, COLOR_POKEBALL_WHITE);
        graphics.method_25294(buttonX + 4, buttonY + 4, buttonX + buttonSize - 4, buttonY + buttonSize - 4, COLOR_SCREEN_BG);
        
        // The bezel begins at the same point drawScreenContent uses as contentX and contentY, so
        // all content coordinates are measured from here.
        int bezelX = guiLeft + TABLET_BORDER + TABLET_SCREEN_PADDING;
        int bezelY = guiTop + TABLET_BORDER + TABLET_SCREEN_PADDING;
        int bezelW = guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        int bezelH = guiHeight - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        
        graphics.method_25294(bezelX, bezelY, bezelX + bezelW, bezelY + bezelH, COLOR_POKEBALL_BLACK);
        
        // The inner screen sits 3 pixels inside the bezel; the four corner diamonds are then
        // placed 8 pixels in from its corners.
        int screenInset = 3;
        int screenX = bezelX + screenInset;
        int screenY = bezelY + screenInset;
        int screenW = bezelW - screenInset * 2;
        int screenH = bezelH - screenInset * 2;
        
        graphics.method_25294(screenX, screenY, screenX + screenW, screenY + screenH, COLOR_SCREEN_BG);
        
        drawDiamond(graphics, screenX + 8, screenY + screenH - 8, 2, COLOR_ACCENT);
        drawDiamond(graphics, screenX + screenW - 8, screenY + screenH - 8, 2, COLOR_ACCENT);
        drawDiamondGlow(graphics, screenX + 8, screenY + screenH - 8, 3, COLOR_ACCENT, 60);
        drawDiamondGlow(graphics, screenX + screenW - 8, screenY + screenH - 8, 3, COLOR_ACCENT, 60);
        
        drawDiamond(graphics, screenX + 8, screenY + 8, 2, COLOR_ACCENT);
        drawDiamond(graphics, screenX + screenW - 8, screenY + 8, 2, COLOR_SHINY);
        drawDiamondGlow(graphics, screenX + 8, screenY + 8, 3, COLOR_ACCENT, 60);
        drawDiamondGlow(graphics, screenX + screenW - 8, screenY + 8, 3, COLOR_SHINY, 60);
    }
    
    /**
     * The first loop draws rows from the top tip down to the middle, each i pixels out either
     * side; the second draws from the bottom tip up, so the middle row is drawn twice. Size 2
     * gives rows 1, 3, 5, 3 and 1 pixels wide, five rows tall.
     */
    private void drawDiamond(class_332 graphics, int centerX, int centerY, int size, int color) {
        for (int i = 0; i <= size; i++) {
            graphics.method_25294(centerX - i, centerY - size + i, centerX + i + 1, centerY - size + i + 1, color);
        }
        for (int i = 0; i <= size; i++) {
            graphics.method_25294(centerX - i, centerY + size - i, centerX + i + 1, centerY + size - i + 1, color);
        }
    }
    
    /**
     * Draws diamonds from glowSize down to 1 in the colour's RGB with a new alpha of
     * (maxAlpha*g/glowSize)/3. With maxAlpha 60 and glowSize 3 the alphas are 20, 13 and 6;
     * smaller diamonds are drawn over larger ones, so the translucent layers stack toward the
     * center.
     */
    private void drawDiamondGlow(class_332 graphics, int centerX, int centerY, int glowSize, int color, int maxAlpha) {
        for (int g = glowSize; g > 0; g--) {
            int alpha = (maxAlpha * g / glowSize) / 3;
            int glowColor = (color & 0x00FFFFFF) | (alpha << 24);
            for (int i = 0; i <= g; i++) {
                graphics.method_25294(centerX - i, centerY - g + i, centerX + i + 1, centerY - g + i + 1, glowColor);
            }
            for (int i = 0; i <= g; i++) {
                graphics.method_25294(centerX - i, centerY + g - i, centerX + i + 1, centerY + g - i + 1, glowColor);
            }
        }
    }
    
    /**
     * Gallery mode is tested before dex mode; openGallery and openDexEntry each clear the other
     * flag, so only one of them is set at a time.
     */
    private void drawScreenContent(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int contentX = guiLeft + TABLET_BORDER + TABLET_SCREEN_PADDING;
        int contentY = guiTop + TABLET_BORDER + TABLET_SCREEN_PADDING;
        
        if (inGalleryMode) {
            renderGalleryView(graphics, mouseX, mouseY, partialTick, contentX, contentY);
        } else if (inDexMode) {
            renderDexView(graphics, mouseX, mouseY, partialTick, contentX, contentY);
        } else {
            renderTabs(graphics, mouseX, mouseY, contentX, contentY);
            renderHeader(graphics, contentX, contentY);
            renderSidebar(graphics, mouseX, mouseY, contentX, contentY);
            // On the tasks tab the task panel takes the place of both the grid and the page
            // footer; tabs, header and sidebar are still drawn.
            if (currentTab == 4) {
                renderTasksPanel(graphics, mouseX, mouseY, contentX, contentY);
            } else {
                renderGrid(graphics, mouseX, mouseY, partialTick, contentX, contentY);
                renderFooter(graphics, mouseX, mouseY, contentX, contentY);
            }
        }
    }
    
    private void renderHeader(class_332 graphics, int contentX, int contentY) {
        // Centers the title over the part of the screen left of the sidebar: (444 - 28 - 140) / 2
        // = 138 pixels from contentX.
        int headerY = contentY + TAB_HEIGHT + 8;
        String title = "SNAPDEX";
        int titleWidth = field_22793.method_1727(title);
        
        int titleX = contentX + (guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2 - SIDEBAR_WIDTH) / 2 - titleWidth / 2;
        
        drawGradientText(graphics, title, titleX, headerY, true, true);
        
        int totalSpecies = entries.size();
        // Uses every known species as the total, not the filtered list; 120 photographed out of
        // 1000 shows "12.0% Complete". An empty list shows 0 to avoid dividing by zero.
        float completionPercent = totalSpecies > 0 ? speciesPhotographed * 100.0f / totalSpecies : 0;
        String completion = String.format("%.1f%% Complete", completionPercent);
        int completionWidth = field_22793.method_1727(completion);
        graphics.method_51433(field_22793, completion, titleX + titleWidth / 2 - completionWidth / 2, headerY + 10, COLOR_TEXT_DIM, false);
    }
    
    /**
     * Draws one character at a time, each with its own colour, stepping x by that character's
     * width. progress is i/(length-1); the Math.max guards a one-character string. In the cyan
     * gradient the first channel goes 100 to 80 and the second 160 to 100, so for "SNAPDEX" the
     * middle letter (i=3, progress 0.5) gets 90 and 130. A false bright halves all three channels.
     */
    private void drawGradientText(class_332 graphics, String text, int x, int y, boolean isCyanGradient, boolean bright) {
        int charX = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            float progress = (float) i / Math.max(1, text.length() - 1);
            
            int r, g, b;
            if (isCyanGradient) {
                r = (int) (100 + progress * (80 - 100));
                g = (int) (160 + progress * (100 - 160));
                b = 255;
            } else {
                r = (int) (80 + progress * (255 - 80));
                g = (int) (200 + progress * (200 - 200));
                b = (int) (255 + progress * (80 - 255));
            }
            
            if (!bright) {
                r = r / 2;
                g = g / 2;
                b = b / 2;
            }
            
            int textColor = 0xFF000000 | (r << 16) | (g << 8) | b;
            graphics.method_51433(field_22793, String.valueOf(c), charX, y, textColor, false);
            charX += field_22793.method_1727(String.valueOf(c));
        }
    }
    
    /**
     * Tab i starts at tabX + i*68, so the five 65-pixel tabs span 5*65 + 4*3 = 337 pixels. The
     * hover colour is used only on tabs that are not active. method_25402 repeats this geometry
     * for hit testing.
     */
    private void renderTabs(class_332 graphics, int mouseX, int mouseY, int contentX, int contentY) {
        int tabWidth = 65;
        int tabY = contentY;
        int tabX = contentX + 10;
        
        for (int i = 0; i < tabNames.length; i++) {
            int x = tabX + i * (tabWidth + 3);
            boolean isActive = i == currentTab;
            boolean isHovered = mouseX >= x && mouseX < x + tabWidth &&
                               mouseY >= tabY && mouseY < tabY + TAB_HEIGHT;
            
            int tabColor = isActive ? COLOR_TAB_ACTIVE : COLOR_TAB_INACTIVE;
            if (isHovered && !isActive) tabColor = COLOR_SLOT_HOVER;

            graphics.method_25294(x, tabY, x + tabWidth, tabY + TAB_HEIGHT, tabColor);
            
            if (isActive) {
                graphics.method_25294(x, tabY, x + tabWidth, tabY + 2, COLOR_ACCENT);
            }

            graphics.method_49601(x, tabY, tabWidth, TAB_HEIGHT, COLOR_BORDER);
            
            String tabName = tabNames[i];
            int textWidth = field_22793.method_1727(tabName);
            int textX = x + (tabWidth - textWidth) / 2;
            int textY = tabY + TAB_HEIGHT / 2 - 4;
            
            if (isActive || isHovered) {
                drawGradientText(graphics, tabName, textX, textY, true, true);
            } else {
                graphics.method_51433(field_22793, tabName, textX, textY, COLOR_TEXT_DIM, false);
            }

            // A badge appears only for a count above zero; an empty tab shows none.
            int count = getTabCount(i);
            if (count > 0) {
                String countStr = String.valueOf(count);
                int badgeTextWidth = field_22793.method_1727(countStr);
                int badgePaddingX = 3;
                // The badge is at least 10 pixels wide; text 13 pixels wide with 3 pixels of
                // padding each side gives 19. It sits in the tab's lower-right corner with a
                // 1-pixel gap.
                int badgeWidth = Math.max(10, badgeTextWidth + badgePaddingX * 2);
                int badgeHeight = 7;
                int badgeX = x + tabWidth - badgeWidth - 1;
                int badgeY = tabY + TAB_HEIGHT - badgeHeight - 1;
                
                graphics.method_25294(badgeX, badgeY, badgeX + badgeWidth, badgeY + badgeHeight, COLOR_ACCENT_DARK);
                int badgeTextX = badgeX + (badgeWidth - badgeTextWidth) / 2;
                // 9 is the font line height
                int badgeTextY = badgeY + (badgeHeight - 9) / 2 + 2;
                
                // The pose is scaled by 0.85, so the position is divided by 0.85 to land in the
                // same screen spot: a text x of 200 becomes round(235.29) = 235, which scales back
                // to 199.75. The push and pop keep the scale from reaching later drawing.
                float badgeTextScale = 0.85f;
                int scaledBadgeX = Math.round(badgeTextX / badgeTextScale);
                int scaledBadgeY = Math.round(badgeTextY / badgeTextScale);
                class_4587 pose = graphics.method_51448();
                pose.method_22903();
                pose.method_22905(badgeTextScale, badgeTextScale, 1.0f);
                graphics.method_51433(field_22793, countStr, scaledBadgeX, scaledBadgeY, COLOR_TEXT, false);
                pose.method_22909();
            }
        }
    }
    
    /**
     * Counts come from the full entries list, so typing a search does not change the badges; the
     * tasks count is the number of cached task definitions.
     */
    private int getTabCount(int tabIndex) {
        return switch (tabIndex) {
            case 0 -> entries.size();
            case 1 -> (int) entries.stream().filter(SnapdexEntryData::photographed).count();
            case 2 -> (int) entries.stream().filter(e -> !e.photographed()).count();
            case 3 -> (int) entries.stream().filter(SnapdexEntryData::hasShiny).count();
            case 4 -> ClientPacketHandler.getCachedTaskDefinitions().size();
            default -> 0;
        };
    }
    
    /**
     * Lays the sidebar out from top to bottom by advancing contentYPos in fixed steps: statistics,
     * completion bar, separator, research bonuses, then sort buttons. The y of each sort button is
     * saved for the click handler, so buttons can only be clicked after the sidebar has been
     * drawn.
     */
    private void renderSidebar(class_332 graphics, int mouseX, int mouseY, int contentX, int contentY) {
        int sidebarX = getSidebarX(contentX);
        int sidebarY = getSidebarY(contentY);
        // With guiHeight 302: 302 - 16 - 12 - 22 - 34 = 218 pixels tall.
        int sidebarHeight = guiHeight - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2 - TAB_HEIGHT - 34;
        
        graphics.method_25294(sidebarX, sidebarY, sidebarX + SIDEBAR_WIDTH, sidebarY + sidebarHeight, COLOR_SCREEN_DARK);
        graphics.method_25294(sidebarX, sidebarY, sidebarX + SIDEBAR_WIDTH, sidebarY + 1, COLOR_ACCENT);
        graphics.method_25294(sidebarX, sidebarY + 1, sidebarX + 1, sidebarY + sidebarHeight - 1, COLOR_BORDER);
        graphics.method_25294(sidebarX + SIDEBAR_WIDTH - 1, sidebarY + 1, sidebarX + SIDEBAR_WIDTH, sidebarY + sidebarHeight - 1, COLOR_BORDER);
        graphics.method_25294(sidebarX, sidebarY + sidebarHeight - 1, sidebarX + SIDEBAR_WIDTH, sidebarY + sidebarHeight, COLOR_BORDER);

        int contentYPos = sidebarY + 8;
        int contentXPos = sidebarX + 8;
        graphics.method_25294(contentXPos - 4, contentYPos - 1, contentXPos - 2, contentYPos + 8, COLOR_ACCENT);
        graphics.method_51433(field_22793, "Statistics", contentXPos, contentYPos, COLOR_ACCENT, false);

        contentYPos += 12;
        
        drawStatLine(graphics, contentXPos, contentYPos, "Photos:", String.valueOf(totalPhotos), COLOR_SUCCESS);
        contentYPos += 10;
        drawStatLine(graphics, contentXPos, contentYPos, "Captured:", String.valueOf(speciesPhotographed), COLOR_SUCCESS);
        contentYPos += 10;

        int totalSpecies = entries.size();
        int remaining = totalSpecies - speciesPhotographed;
        drawStatLine(graphics, contentXPos, contentYPos, "Remaining:", String.valueOf(remaining), COLOR_WARNING);
        contentYPos += 14;

        graphics.method_51433(field_22793, "Completion", contentXPos, contentYPos, COLOR_TEXT_DIM, false);
        contentYPos += 10;
        
        int barWidth = SIDEBAR_WIDTH - 16;
        int barHeight = 10;
        graphics.method_25294(contentXPos, contentYPos, contentXPos + barWidth, contentYPos + barHeight, COLOR_SLOT_EMPTY);
        graphics.method_25294(contentXPos, contentYPos + barHeight - 1, contentXPos + barWidth, contentYPos + barHeight, 0x40000000);
        
        float progress = totalSpecies > 0 ? (float) speciesPhotographed / totalSpecies : 0;
        int fillWidth = (int) (barWidth * progress);
        // The fill colour has three steps: below 0.33, below 0.66, and the rest. With barWidth 124
        // and half the species photographed, fillWidth is 62 and the middle colour is used.
        int fillColor = progress < 0.33f ? 0xFFFF4444 : progress < 0.66f ? 0xFFFFAA44 : COLOR_SUCCESS;
        graphics.method_25294(contentXPos, contentYPos, contentXPos + fillWidth, contentYPos + barHeight, fillColor);
        
        if (fillWidth > 0) {
            // The highlight strip is drawn only when some fill exists.
            graphics.method_25294(contentXPos, contentYPos, contentXPos + fillWidth, contentYPos + 2, 0x40FFFFFF);
        }
        graphics.method_49601(contentXPos, contentYPos, barWidth, barHeight, COLOR_BORDER);

        String percentText = String.format("%.1f%%", progress * 100);
        graphics.method_25300(field_22793, percentText, contentXPos + barWidth / 2, contentYPos + 1, COLOR_TEXT);
        contentYPos += 18;

        int sepY = contentYPos;
        for (int i = 0; i < SIDEBAR_WIDTH - 16; i++) {
            // Alpha for each one-pixel column of the separator varies as 80 + 40*sin(i*0.15),
            // between 40 and 120, which gives a wavy fade.
            int alpha = (int) (80 + 40 * Math.sin(i * 0.15));
            int sepColor = (alpha << 24) | 0x3A3A4E;
            graphics.method_25294(contentXPos + i, sepY, contentXPos + i + 1, sepY + 1, sepColor);
        }
        drawDiamond(graphics, contentXPos + (SIDEBAR_WIDTH - 16) / 2, sepY, 2, COLOR_ACCENT);
        drawDiamondGlow(graphics, contentXPos + (SIDEBAR_WIDTH - 16) / 2, sepY, 3, COLOR_ACCENT, 60);
        contentYPos += 4;

        graphics.method_25294(contentXPos - 4, contentYPos - 1, contentXPos - 2, contentYPos + 8, COLOR_ACCENT);
        graphics.method_51433(field_22793, "Research Bonuses", contentXPos, contentYPos, COLOR_ACCENT, false);
        contentYPos += 12;

        List<String> unlockedResearch = ClientPacketHandler.getCachedUnlockedResearch();

        // Each value is how many more photographed species that category's next tier needs
        // (floored at 0), or Integer.MAX_VALUE once every tier is unlocked. Example with 12
        // photographed and only catch_rate_1 unlocked: catch 25-12 = 13, shiny 15-12 = 3, EXP
        // 55-12 = 43, friendship 65-12 = 53, so earliest is 3 and Shiny Odds is highlighted.
        int catchNext = getBonusNextNeeded(new String[]{"catch_rate_1","catch_rate_2","catch_rate_3"}, new int[]{10,25,50}, unlockedResearch);
        int shinyNext = getBonusNextNeeded(new String[]{"shiny_odds_1","shiny_odds_2","shiny_odds_3"}, new int[]{15,35,75}, unlockedResearch);
        int expNext   = getBonusNextNeeded(new String[]{"exp_boost_1","exp_boost_2"},                   new int[]{55,90}, unlockedResearch);
        int friendNext= getBonusNextNeeded(new String[]{"friendship_boost"},                            new int[]{65},    unlockedResearch);
        int earliest  = Math.min(Math.min(catchNext, shinyNext), Math.min(expNext, friendNext));

        // A category is highlighted only if it ties the earliest value and that value is not
        // Integer.MAX_VALUE, so several categories can be highlighted on a tie and none once all
        // are maxed. The id, multiplier, bonus and requirement arrays are matched by index and
        // must have the same length.
        renderBonusCategory(graphics, contentXPos, contentYPos, "Catch Rate",
            new String[]{"catch_rate_1","catch_rate_2","catch_rate_3"},
            new String[]{"x1.05","x1.10","x1.15"}, new String[]{"+5%","+10%","+15%"}, new int[]{10,25,50},
            unlockedResearch, catchNext == earliest && earliest < Integer.MAX_VALUE);
        contentYPos += 9;

        renderBonusCategory(graphics, contentXPos, contentYPos, "Shiny Odds",
            new String[]{"shiny_odds_1","shiny_odds_2","shiny_odds_3"},
            new String[]{"x1.25","x1.50","x2.00"}, new String[]{"+25%","+50%","+100%"}, new int[]{15,35,75},
            unlockedResearch, shinyNext == earliest && earliest < Integer.MAX_VALUE);
        contentYPos += 9;

        renderBonusCategory(graphics, contentXPos, contentYPos, "EXP Bonus",
            new String[]{"exp_boost_1","exp_boost_2"},
            new String[]{"x1.10","x1.20"}, new String[]{"+10%","+20%"}, new int[]{55,90},
            unlockedResearch, expNext == earliest && earliest < Integer.MAX_VALUE);
        contentYPos += 9;

        renderBonusCategory(graphics, contentXPos, contentYPos, "Friendship",
            new String[]{"friendship_boost"},
            new String[]{"x1.20"}, new String[]{"+20%"}, new int[]{65},
            unlockedResearch, friendNext == earliest && earliest < Integer.MAX_VALUE);
        contentYPos += 13;

        graphics.method_51433(field_22793, "Sort By", contentXPos, contentYPos, COLOR_TEXT_DIM, false);
        contentYPos += 10;

        // The four labels follow sortMode's index order; the loop count here matches the size of
        // sortBtnYPositions and the click handler's loop of 4.
        String[] sortOptions = {"Pokédex #", "Name", "Score", "Research"};
        int sortBtnWidth = SIDEBAR_WIDTH - 16;
        int sortBtnHeight = 10;
        int sortBtnGap = 2;
        for (int i = 0; i < sortOptions.length; i++) {
            sortBtnYPositions[i] = contentYPos;

            boolean isActive = i == sortMode;
            boolean isHovered = mouseX >= contentXPos && mouseX < contentXPos + sortBtnWidth &&
                               mouseY >= contentYPos && mouseY < contentYPos + sortBtnHeight;

            int bgColor = isActive ? COLOR_TAB_ACTIVE : (isHovered ? COLOR_SLOT_HOVER : COLOR_SCREEN_DARK);
            graphics.method_25294(contentXPos, contentYPos, contentXPos + sortBtnWidth, contentYPos + sortBtnHeight, bgColor);

            int borderColor = isActive || isHovered ? COLOR_ACCENT : COLOR_BORDER;
            graphics.method_49601(contentXPos, contentYPos, sortBtnWidth, sortBtnHeight, borderColor);

            int textY = contentYPos + 1;
            if (isActive) {
                // The active marker is drawn at sidebarX + 1, inside the sidebar's left border
                // rather than inside the button.
                graphics.method_51433(field_22793, ">", sidebarX + 1, textY, COLOR_ACCENT, false);
            }
            int textColor = isActive ? COLOR_ACCENT : (isHovered ? COLOR_TEXT : COLOR_TEXT_DIM);
            graphics.method_51433(field_22793, sortOptions[i], contentXPos + 4, textY, textColor, false);

            contentYPos += sortBtnHeight + sortBtnGap;
        }
    }

    private int getNextResearchMilestone(int current) {
        int next = Integer.MAX_VALUE;
        for (ResearchBonus bonus : ResearchBonus.values()) {
            int requiredSpecies = bonus.getRequiredSpecies();
            if (current < requiredSpecies && requiredSpecies < next) {
                next = requiredSpecies;
            }
        }
        return next == Integer.MAX_VALUE ? 0 : next;
    }

    /**
     * Right-aligns the sidebar with a 5-pixel margin: screen width 444 - 28 = 416, so it starts at
     * contentX + 416 - 140 - 5 = contentX + 271.
     */
    private int getSidebarX(int contentX) {
        int screenW = guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        return contentX + screenW - SIDEBAR_WIDTH - 5;
    }
    
    private int getSidebarY(int contentY) {
        // 22 for the tabs plus 30 more, so the sidebar top is 52 pixels below the content top.
        return contentY + TAB_HEIGHT + 30;
    }
    
    private int getSortOptionsStartY(int contentY) {
        int y = getSidebarY(contentY) + 8;
        y += 12;
        y += 10;
        y += 10;
        y += 14;
        y += 10;
        y += 18;
        y += 12;

        List<String> unlockedResearch = ClientPacketHandler.getCachedUnlockedResearch();
        int shownBonuses = 0;
        if (unlockedResearch.contains("catch_rate_3") || unlockedResearch.contains("catch_rate_2") || unlockedResearch.contains("catch_rate_1")) { y += 9; shownBonuses++; }
        if (unlockedResearch.contains("shiny_odds_3") || unlockedResearch.contains("shiny_odds_2") || unlockedResearch.contains("shiny_odds_1")) { y += 9; shownBonuses++; }
        if (unlockedResearch.contains("exp_boost_2") || unlockedResearch.contains("exp_boost_1")) { y += 9; shownBonuses++; }
        if (unlockedResearch.contains("friendship_boost")) { y += 9; shownBonuses++; }
        if (unlockedResearch.contains("iv_visibility_2") || unlockedResearch.contains("iv_visibility_1")) { y += 9; shownBonuses++; }
        if (unlockedResearch.contains("nature_hint")) { y += 9; shownBonuses++; }
        if (unlockedResearch.contains("habitat_locator")) { y += 9; shownBonuses++; }
        if (shownBonuses == 0) { y += 9; }

        y += 12;
        y += 10;
        return y;
    }
    
    /**
     * The value's right edge is x + 140 - 16 - 10 = x + 114, so values of different widths line up
     * on the right.
     */
    private void drawStatLine(class_332 graphics, int x, int y, String label, String value, int valueColor) {
        graphics.method_51433(field_22793, label, x, y, COLOR_TEXT_DIM, false);
        int valueX = x + SIDEBAR_WIDTH - 16 - 10 - field_22793.method_1727(value);
        graphics.method_51433(field_22793, value, valueX, y, valueColor, false);
    }

    /**
     * Scans from the highest tier down and takes the first unlocked id as the current tier, so
     * skipped lower tiers do not matter. A reached threshold that is not yet unlocked gives 0,
     * which then wins as earliest. With three ids and the top one unlocked, next is 3 and the
     * result is Integer.MAX_VALUE.
     */
    private int getBonusNextNeeded(String[] ids, int[] reqs, List<String> unlocked) {
        int cur = -1;
        for (int i = ids.length - 1; i >= 0; i--) { if (unlocked.contains(ids[i])) { cur = i; break; } }
        int next = cur + 1;
        if (next < ids.length) { int needed = reqs[next] - speciesPhotographed; return needed > 0 ? needed : 0; }
        return Integer.MAX_VALUE;
    }

    /**
     * Uses the same tier scan as getBonusNextNeeded. The colour prefers the next-to-unlock
     * highlight, then unlocked, then dim. The left text shows the current multiplier or "x1.00";
     * the right text shows the next tier's bonus, with the number still needed added only for the
     * highlighted category while that number is positive. Nothing is drawn on the right once all
     * tiers are unlocked.
     */
    private void renderBonusCategory(class_332 graphics, int x, int y, String label,
            String[] ids, String[] multipliers, String[] nextBonuses, int[] reqs,
            List<String> unlocked, boolean isNextToUnlock) {
        int cur = -1;
        for (int i = ids.length - 1; i >= 0; i--) { if (unlocked.contains(ids[i])) { cur = i; break; } }

        int textColor = isNextToUnlock ? 0xFFFFCC00 : (cur >= 0 ? COLOR_SUCCESS : COLOR_TEXT_DIM);

        String left = label + " " + (cur >= 0 ? multipliers[cur] : "x1.00");
        graphics.method_51433(field_22793, left, x, y, textColor, false);

        int next = cur + 1;
        if (next < ids.length) {
            int needed = reqs[next] - speciesPhotographed;
            String right = nextBonuses[next] + (isNextToUnlock && needed > 0 ? "(" + needed + ")" : "");
            int rx = x + SIDEBAR_WIDTH - 16 - field_22793.method_1727(right);
            graphics.method_51433(field_22793, right, rx, y, textColor, false);
        }
    }

    /**
     * Draws all 35 slots of the current page, including empty ones past the end of the list; empty
     * slots cannot become hoveredEntry. Example: page index 1, row 2, column 3 gives index 35 + 14
     * + 3 = 52, drawn 3*36 pixels right of gridStartX.
     */
    private void renderGrid(class_332 graphics, int mouseX, int mouseY, float partialTick, int contentX, int contentY) {
        hoveredEntry = null;
        
        int gridStartX = contentX + 10;
        int gridStartY = contentY + HEADER_HEIGHT;
        
        int startIndex = currentPage * COLS * ROWS;
        
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int index = startIndex + row * COLS + col;
                int x = gridStartX + col * (SLOT_SIZE + SLOT_PADDING);
                int y = gridStartY + row * (SLOT_SIZE + SLOT_PADDING);

                int bgColor = COLOR_SLOT_EMPTY;
                SnapdexEntryData entry = null;
                
                if (index < filteredEntries.size()) {
                    entry = filteredEntries.get(index);
                    // Slot colour order: photographed, then seen, then the empty colour; hover
                    // then overrides all three.
                    if (entry.photographed()) {
                        bgColor = COLOR_SLOT_PHOTOGRAPHED;
                    } else if (entry.seen()) {
                        bgColor = COLOR_SLOT_SEEN;
                    }
                }

                boolean hovered = mouseX >= x && mouseX < x + SLOT_SIZE && 
                                  mouseY >= y && mouseY < y + SLOT_SIZE;
                if (hovered && entry != null) {
                    bgColor = COLOR_SLOT_HOVER;
                    hoveredEntry = entry;
                }

                graphics.method_25294(x, y, x + SLOT_SIZE, y + SLOT_SIZE, bgColor);
                
                graphics.method_25294(x, y, x + SLOT_SIZE, y + 1, 0x20FFFFFF);
                graphics.method_25294(x, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, 0x30000000);

                if (hovered && entry != null) {
                    // Hover glow rings 1 to 3 pixels outside the slot with alphas 80, 53 and 26,
                    // from outer to inner.
                    for (int g = 3; g > 0; g--) {
                        int alpha = (80 * g) / 3;
                        int hoverGlowColor = 0x5AB9FF | (alpha << 24);
                        graphics.method_25294(x - g, y - g, x + SLOT_SIZE + g, y - g + 1, hoverGlowColor);
                        graphics.method_25294(x - g, y + SLOT_SIZE + g - 1, x + SLOT_SIZE + g, y + SLOT_SIZE + g, hoverGlowColor);
                        graphics.method_25294(x - g, y - g, x - g + 1, y + SLOT_SIZE + g, hoverGlowColor);
                        graphics.method_25294(x + SLOT_SIZE + g - 1, y - g, x + SLOT_SIZE + g, y + SLOT_SIZE + g, hoverGlowColor);
                    }
                    graphics.method_25294(x + 2, y + 1, x + SLOT_SIZE - 2, y + 2, 0x40FFFFFF);
                }
                
                graphics.method_49601(x, y, SLOT_SIZE, SLOT_SIZE, hovered ? COLOR_ACCENT : COLOR_BORDER);
                
                if (entry != null) {
                    renderSlotContent(graphics, x, y, entry, partialTick);
                }
            }
        }
    }
    
    /**
     * Photographed species get a breathing glow, the full model, a rank badge, a shiny star and
     * five research dots; all others get a dark silhouette and a "?". sin(t/600) repeats about
     * every 3770 ms, so breatheAlpha moves between 40 and 100.
     */
    private void renderSlotContent(class_332 graphics, int x, int y, SnapdexEntryData entry, float partialTick) {
        if (entry.photographed()) {
            long currentTime = System.currentTimeMillis();
            float breathePhase = (float) Math.sin(currentTime / 600.0) * 0.5f + 0.5f;
            int breatheAlpha = (int) (40 + breathePhase * 60);
            
            for (int g = 2; g > 0; g--) {
                // Layer 2 gets all of the breathing alpha and layer 1 gets half of it, so the
                // outer ring is brighter.
                int layerAlpha = breatheAlpha / (3 - g);
                int layerGlow = 0x5AB9FF | (layerAlpha << 24);
                graphics.method_25294(x - g, y - g, x + SLOT_SIZE + g, y - g + 1, layerGlow);
                graphics.method_25294(x - g, y + SLOT_SIZE + g - 1, x + SLOT_SIZE + g, y + SLOT_SIZE + g, layerGlow);
                graphics.method_25294(x - g, y - g, x - g + 1, y + SLOT_SIZE + g, layerGlow);
                graphics.method_25294(x + SLOT_SIZE + g - 1, y - g, x + SLOT_SIZE + g, y + SLOT_SIZE + g, layerGlow);
            }
            
            render3DPokemonModel(graphics, x, y, entry.species(), entry.hasShiny(), partialTick);

            ScoreRank rank = ScoreRank.fromScore(entry.bestScore());
            // The rank colour is forced opaque for the badge, and its RGB is reused with alpha
            // 0x40 for a glow one pixel wider all round.
            int rankColor = rank.getColor() | 0xFF000000;
            int rankGlow = (rankColor & 0x00FFFFFF) | 0x40000000;
            graphics.method_25294(x + SLOT_SIZE - 7, y, x + SLOT_SIZE, y + 7, rankGlow);
            graphics.method_25294(x + SLOT_SIZE - 6, y + 1, x + SLOT_SIZE - 1, y + 6, rankColor);

            if (entry.hasShiny()) {
                graphics.method_51433(field_22793, "★", x + 2, y + 1, COLOR_SHINY, false);
            }

            int dotY = y + SLOT_SIZE - 5;
            // Five dots on a 5-pixel pitch; dot i is filled when i < researchLevel, so levels
            // above 5 still fill only five.
            for (int i = 0; i < 5; i++) {
                int dotX = x + 3 + i * 5;
                boolean filled = i < entry.researchLevel();
                int dotColor = filled ? COLOR_ACCENT : 0xFF333344;
                
                if (filled) {
                    int dotGlow = 0x605AB9FF;
                    graphics.method_25294(dotX - 1, dotY - 1, dotX + 4, dotY + 4, dotGlow);
                }
                
                graphics.method_25294(dotX, dotY, dotX + 3, dotY + 3, dotColor);
            }
        } else {
            render3DPokemonModelSilhouette(graphics, x, y, entry.species(), partialTick);
            
            graphics.method_51433(field_22793, "?", x + SLOT_SIZE - 7, y + 1, 0xFF666666, false);
        }
    }
    
    /**
     * Keeps one animation state per species plus shiny flag, so the normal and shiny models
     * animate apart. The model is moved to the slot's horizontal center, 8 pixels below its top at
     * depth 100, and scaled by 2. If the reflected method is missing or anything throws, the
     * species' upper-cased first letter is drawn in its place.
     */
    private void render3DPokemonModel(class_332 graphics, int x, int y, String speciesName, boolean isShiny, float partialTick) {
        boolean pushed = false;
        try {
            String normalizedName = normalizeSpeciesName(speciesName);
            class_2960 speciesId = class_2960.method_60655("cobblemon", normalizedName);
            
            String stateKey = speciesName + (isShiny ? "_shiny" : "");
            // Aspects are set on every frame because the same state object can be reused after the
            // entry's shiny flag changes.
            FloatingState state = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());
            Set<String> aspects = isShiny ? Set.of("shiny") : Set.of();
            state.setCurrentAspects(aspects);

            class_4587 matrices = graphics.method_51448();
            
            if (drawProfilePokemonMethod != null) {
                Quaternionf rotation = new Quaternionf();
                rotation.rotationXYZ((float) Math.toRadians(13), (float) Math.toRadians(35), 0);
                
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                Object[] args = buildModelRenderArgs(paramCount, speciesId, matrices, rotation, state, partialTick, 1.0f, 1.0f, 1.0f, 1.0f);
                
                matrices.method_22903();
                // pushed records that a matrix push is still open, so that if invoke throws, the
                // catch pops exactly once and the pose stack stays balanced for later drawing.
                pushed = true;
                matrices.method_22904(x + SLOT_SIZE / 2.0, y + 8.0, 100);
                matrices.method_22905(2.0f, 2.0f, 1.0f);
                drawProfilePokemonMethod.invoke(null, args);
                matrices.method_22909();
                pushed = false;
            } else {
                String initial = speciesName.length() > 0 ? speciesName.substring(0, 1).toUpperCase() : "?";
                graphics.method_25300(field_22793, initial, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 4, COLOR_TEXT);
            }
        } catch (Exception e) {
            if (pushed) {
                try { graphics.method_51448().method_22909(); } catch (Exception ignored) {}
            }
            String initial = speciesName.length() > 0 ? speciesName.substring(0, 1).toUpperCase() : "?";
            graphics.method_25300(field_22793, initial, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 4, COLOR_TEXT);
        }
    }
    
    /**
     * Same transforms as render3DPokemonModel, with a 0.1, 0.1, 0.15 tint at 0.5 alpha and no
     * aspects. It has no letter fallback; a failure is logged once per species through
     * LOGGED_RENDER_FAILURES.
     */
    private void render3DPokemonModelSilhouette(class_332 graphics, int x, int y, String speciesName, float partialTick) {
        boolean pushed = false;
        try {
            class_2960 speciesId = class_2960.method_60655("cobblemon", normalizeSpeciesName(speciesName));
            
            String stateKey = speciesName + "_silhouette";
            FloatingState state = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());
            state.setCurrentAspects(Set.of());

            if (drawProfilePokemonMethod != null) {
                class_4587 matrices = graphics.method_51448();
                Quaternionf rotation = new Quaternionf();
                rotation.rotationXYZ((float) Math.toRadians(13), (float) Math.toRadians(35), 0);
                
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                Object[] args = buildModelRenderArgs(paramCount, speciesId, matrices, rotation, state, partialTick, 0.1f, 0.1f, 0.15f, 0.5f);
                
                matrices.method_22903();
                pushed = true;
                matrices.method_22904(x + SLOT_SIZE / 2.0, y + 8.0, 100);
                matrices.method_22905(2.0f, 2.0f, 1.0f);
                drawProfilePokemonMethod.invoke(null, args);
                matrices.method_22909();
                pushed = false;
            }
        } catch (Exception e) {
            if (pushed) {
                try { graphics.method_51448().method_22909(); } catch (Exception ignored) {}
            }
            if (LOGGED_RENDER_FAILURES.add(speciesName)) {
                // Reflection wraps an exception thrown inside the render call in
                // InvocationTargetException, so its cause is logged to show the real error.
                Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
                CobblemonSnap.LOGGER.warn("SNAP: silhouette render failed for '{}' (logged once): {}",
                        speciesName, cause != null ? cause.toString() : e.toString());
            }
        }
    }
    
    // The number of trailing arguments depends on the drawProfilePokemon overload found at runtime
    private Object[] buildModelRenderArgs(int count, class_2960 speciesId, class_4587 matrices, 
                                          Quaternionf rotation, FloatingState state, 
                                          float partialTick, float r, float g, float b, float a) {
        // The first six arguments are fixed: id, matrices, rotation, PoseType.PROFILE, state and
        // partial tick. Further values are appended in a fixed order, one per extra parameter. For
        // counts from 6 to 16 the array length equals count; count 10, for example, adds 3.5f,
        // true, false, false. renderDexModel relies on index 6 holding the 3.5f value.
        List<Object> args = new ArrayList<>();
        args.add(speciesId);
        args.add(matrices);
        args.add(rotation);
        args.add(PoseType.PROFILE);
        args.add(state);
        args.add(partialTick);

        if (count > 6) args.add(3.5f); 
        if (count > 7) args.add(true);  
        if (count > 8) args.add(false); 
        if (count > 9) args.add(false); 
        // The tint and alpha only reach the call when the found overload has more than ten
        // parameters; below that, silhouettes and darkened models draw in normal colour.
        if (count > 10) args.add(r);
        if (count > 11) args.add(g);
        if (count > 12) args.add(b);
        if (count > 13) args.add(a);
        if (count > 14) args.add(0.0f); 
        if (count > 15) args.add(0.0f); 
        return args.toArray();
    }
    
    /**
     * The footer sits 20 pixels above the bottom of the screen area (contentY + 254) and is
     * centered over the grid area at contentX + 138. Each arrow appears only if a page exists in
     * its direction and has a 20 x 12 hover box; method_25402 repeats this geometry.
     */
    private void renderFooter(class_332 graphics, int mouseX, int mouseY, int contentX, int contentY) {
        int screenW = guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        int footerY = contentY + guiHeight - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2 - 20;
        int centerX = contentX + (screenW - SIDEBAR_WIDTH) / 2;
        
        String pageText = String.format("Page %d / %d", currentPage + 1, maxPages);
        graphics.method_25300(field_22793, pageText, centerX, footerY, COLOR_TEXT);
        
        if (currentPage > 0) {
            String leftArrow = "◀";
            int leftX = centerX - 40;
            boolean leftHovered = mouseX >= leftX - 10 && mouseX < leftX + 10 &&
                                  mouseY >= footerY - 2 && mouseY < footerY + 10;
            graphics.method_25303(field_22793, leftArrow, leftX, footerY, leftHovered ? COLOR_ACCENT : COLOR_TEXT_DIM);
        }
        
        if (currentPage < maxPages - 1) {
            String rightArrow = "▶";
            int rightX = centerX + 40;
            boolean rightHovered = mouseX >= rightX - 10 && mouseX < rightX + 10 &&
                                   mouseY >= footerY - 2 && mouseY < footerY + 10;
            graphics.method_25303(field_22793, rightArrow, rightX, footerY, rightHovered ? COLOR_ACCENT : COLOR_TEXT_DIM);
        }
    }
    
    /**
     * Builds the text lines and their colours as two lists matched by index; an empty string
     * becomes a separator in renderCustomTooltip. An entry that is neither photographed nor seen
     * gets only its name line.
     */
    private void renderEntryTooltip(class_332 graphics, int mouseX, int mouseY) {
        if (hoveredEntry == null) return;

        List<String> lines = new ArrayList<>();
        List<Integer> lineColors = new ArrayList<>();

        lines.add(capitalizeFirst(hoveredEntry.species()));
        lineColors.add(COLOR_ACCENT);

        if (hoveredEntry.photographed()) {
            ScoreRank rank = ScoreRank.fromScore(hoveredEntry.bestScore());
            int rankColor = rank.getColor() | 0xFF000000;
            
            lines.add("Best Score: " + hoveredEntry.bestScore() + " (" + rank.getDisplayName() + ")");
            lineColors.add(rankColor);

            lines.add("Total Photos: " + hoveredEntry.totalPhotos());
            lineColors.add(0xFFAADDEE);

            lines.add("Research Level: " + hoveredEntry.researchLevel() + "/5");
            lineColors.add(0xFF9988FF);

            if (hoveredEntry.hasShiny()) {
                lines.add("★ Shiny Captured!");
                lineColors.add(COLOR_SHINY);
            }
            
            // The forms line is skipped when the first discovered form is "default", even if other
            // forms follow it in the list.
            if (!hoveredEntry.discoveredForms().isEmpty() && !hoveredEntry.discoveredForms().get(0).equals("default")) {
                lines.add("Forms: " + String.join(", ", hoveredEntry.discoveredForms()));
                lineColors.add(0xFFFFCC88);
            }

            if (!hoveredEntry.capturedBehaviors().isEmpty()) {
                // The names of all PoseType constants are collected here so each recorded
                // behaviour can be sorted into a pose or an activity.
                Set<String> poseTypeNames = new LinkedHashSet<>();
                for (PoseType poseType : PoseType.values()) {
                    poseTypeNames.add(poseType.name());
                }

                List<String> poses = new ArrayList<>();
                List<String> activities = new ArrayList<>();
                for (String behavior : hoveredEntry.capturedBehaviors()) {
                    // Strips a leading "POKEMON_", then compares in upper case with the pose
                    // names. "walk_fast" is shown as "Walk fast" and counts as a pose only if
                    // WALK_FAST is a PoseType constant; otherwise it goes to activities.
                    String normalized = behavior;
                    if (normalized.startsWith("POKEMON_")) {
                        normalized = normalized.substring("POKEMON_".length());
                    }
                    String upper = normalized.toUpperCase(Locale.ROOT);
                    String formatted = capitalizeFirst(normalized.toLowerCase(Locale.ROOT).replace('_', ' '));
                    if (poseTypeNames.contains(upper)) {
                        poses.add(formatted);
                    } else {
                        activities.add(formatted);
                    }
                }

                if (!poses.isEmpty()) {
                    lines.add("Poses: " + String.join(", ", poses));
                    lineColors.add(0xFF88DDAA);
                }
                if (!activities.isEmpty()) {
                    // Singular or plural label depending on how many activities were found.
                    String label = activities.size() > 1 ? "Activities: " : "Activity: ";
                    lines.add(label + String.join(", ", activities));
                    lineColors.add(0xFFFFAA66);
                }
            }

            lines.add("");
            lineColors.add(COLOR_TEXT);
            lines.add("Left-Click: Dex");
            lineColors.add(COLOR_ACCENT);
            lines.add("Right-Click: Gallery");
            lineColors.add(COLOR_WARNING);
            
        } else if (hoveredEntry.seen()) {
            lines.add("Seen but not photographed");
            lineColors.add(COLOR_TEXT_DIM);
            lines.add("Take a photo to document!");
            lineColors.add(COLOR_TEXT);
        }

        renderCustomTooltip(graphics, lines, lineColors, mouseX, mouseY);
    }

    /**
     * The panel is inset 8 pixels horizontally and 5 vertically. The back button's box (panelX+8,
     * panelY+7, text width + 12 wide, 14 tall) is repeated in method_25402. Layout: a 108-pixel
     * preview at panel +12/+26, an info box and text column to its right, the evolution row 8
     * pixels below the preview, and forms 68 pixels below that.
     */
    private void renderDexView(class_332 graphics, int mouseX, int mouseY, float partialTick, int contentX, int contentY) {
        int screenW = guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        int screenH = guiHeight - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        
        int panelX = contentX + 8;
        int panelY = contentY + 5;
        int panelW = screenW - 16;
        int panelH = screenH - 10;
        
        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, COLOR_SCREEN_DARK);
        graphics.method_49601(panelX, panelY, panelW, panelH, COLOR_ACCENT);
        graphics.method_25294(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, 0x30000000);
        
        String backText = "< Back";
        int backBtnX = panelX + 8;
        int backBtnY = panelY + 7;
        int backBtnW = field_22793.method_1727(backText) + 12;
        int backBtnH = 14;
        boolean backHovered = mouseX >= backBtnX && mouseX < backBtnX + backBtnW && mouseY >= backBtnY && mouseY < backBtnY + backBtnH;
        int btnColor = backHovered ? COLOR_SLOT_HOVER : COLOR_SLOT_EMPTY;
        graphics.method_25294(backBtnX, backBtnY, backBtnX + backBtnW, backBtnY + backBtnH, btnColor);
        graphics.method_25294(backBtnX, backBtnY, backBtnX + backBtnW, backBtnY + 1, 0x30FFFFFF);
        
        if (backHovered) {
            for (int g = 2; g > 0; g--) {
                int alpha = (50 * g) / 2;
                int glowColor = 0x5AB9FF | (alpha << 24);
                graphics.method_25294(backBtnX - g, backBtnY - g, backBtnX + backBtnW + g, backBtnY - g + 1, glowColor);
                graphics.method_25294(backBtnX - g, backBtnY + backBtnH + g - 1, backBtnX + backBtnW + g, backBtnY + backBtnH + g, glowColor);
                graphics.method_25294(backBtnX - g, backBtnY - g, backBtnX - g + 1, backBtnY + backBtnH + g, glowColor);
                graphics.method_25294(backBtnX + backBtnW + g - 1, backBtnY - g, backBtnX + backBtnW + g, backBtnY + backBtnH + g, glowColor);
            }
        }
        
        graphics.method_49601(backBtnX, backBtnY, backBtnW, backBtnH, backHovered ? COLOR_ACCENT : COLOR_BORDER);
        graphics.method_51433(field_22793, backText, backBtnX + 6, backBtnY + 3, backHovered ? COLOR_ACCENT : COLOR_TEXT, false);

        // The back button is drawn before this check so it still works when no entry is set.
        if (dexEntry == null) {
            graphics.method_25300(field_22793, "No entry selected", panelX + panelW / 2, panelY + panelH / 2, COLOR_TEXT_DIM);
            return;
        }
        
        String title = capitalizeFirst(dexEntry.species()) + " Dex";
        int titleX = panelX + panelW / 2 - field_22793.method_1727(title) / 2;
        // Two glow strips behind the title, 1 and 2 pixels wider than the text, with alphas 20 and
        // 40.
        for (int g = 2; g > 0; g--) {
            int alpha = (40 * g) / 2;
            int glowColor = 0x5AB9FF | (alpha << 24);
            graphics.method_25294(titleX - g, panelY + 8, titleX + field_22793.method_1727(title) + g, panelY + 19, glowColor);
        }
        graphics.method_25300(field_22793, title, panelX + panelW / 2, panelY + 9, COLOR_ACCENT);

        int researchLvl = dexEntry.researchLevel();
        // Level 5 gets the success colour, levels 3 and 4 the accent, and lower levels the dim
        // colour.
        int researchColor = researchLvl == 5 ? COLOR_SUCCESS : researchLvl >= 3 ? COLOR_ACCENT : COLOR_TEXT_DIM;
        graphics.method_51433(field_22793, "Research Level " + researchLvl + "/5", panelX + panelW - 105, panelY + 9, researchColor, false);

        int leftX = panelX + 12;
        int topY = panelY + 26;
        int previewSize = 108;

        graphics.method_25294(leftX, topY, leftX + previewSize, topY + previewSize, COLOR_SLOT_EMPTY);
        graphics.method_25294(leftX, topY + previewSize - 2, leftX + previewSize, topY + previewSize, 0x40000000);
        
        if (dexEntry.photographed()) {
            long currentTime = System.currentTimeMillis();
            // Slower than the grid slot glow: sin(t/800) repeats about every 5027 ms, and alpha
            // moves between 30 and 70.
            float breathePhase = (float) Math.sin(currentTime / 800.0) * 0.5f + 0.5f;
            int breatheAlpha = (int) (30 + breathePhase * 40);
            
            for (int g = 2; g > 0; g--) {
                int layerAlpha = breatheAlpha / (3 - g);
                int layerGlow = 0x5AB9FF | (layerAlpha << 24);
                graphics.method_25294(leftX - g, topY - g, leftX + previewSize + g, topY - g + 1, layerGlow);
                graphics.method_25294(leftX - g, topY + previewSize + g - 1, leftX + previewSize + g, topY + previewSize + g, layerGlow);
                graphics.method_25294(leftX - g, topY - g, leftX - g + 1, topY + previewSize + g, layerGlow);
                graphics.method_25294(leftX + previewSize + g - 1, topY - g, leftX + previewSize + g, topY + previewSize + g, layerGlow);
            }
        }
        
        graphics.method_49601(leftX, topY, previewSize, previewSize, dexEntry.photographed() ? COLOR_ACCENT : COLOR_BORDER);

        // The preview uses the shiny aspect if any shiny photo exists and is drawn darkened until
        // the species has been photographed.
        Set<String> previewAspects = dexEntry.hasShiny() ? Set.of("shiny") : Set.of();
        renderDexModel(graphics, leftX, topY, previewSize, dexEntry.species(), previewAspects, partialTick, !dexEntry.photographed());

        int infoX = leftX + previewSize + 10;
        int infoPanelW = 140;
        // The box is 10 pixels taller only when the shiny line at topY + 44 is drawn.
        int infoPanelH = dexEntry.hasShiny() ? 52 : 42;
        graphics.method_25294(infoX - 4, topY, infoX + infoPanelW, topY + infoPanelH, COLOR_SLOT_EMPTY);
        graphics.method_25294(infoX - 4, topY + infoPanelH - 1, infoX + infoPanelW, topY + infoPanelH, 0x40000000);
        graphics.method_25294(infoX - 4, topY, infoX + infoPanelW, topY + 1, 0x20FFFFFF);
        graphics.method_49601(infoX - 4, topY, infoPanelW, infoPanelH, COLOR_BORDER);

        float infoScale = 0.82f;
        ScoreRank rank = ScoreRank.fromScore(dexEntry.bestScore());
        int scoreColor = rank.getColor() | 0xFF000000;
        drawScaledString(graphics, "Best Score: " + dexEntry.bestScore(), infoX, topY + 4, scoreColor, infoScale);
        drawScaledString(graphics, "Total Photos: " + dexEntry.totalPhotos(), infoX, topY + 14, COLOR_TEXT_DIM, infoScale);
        int photoColor = dexEntry.photographed() ? COLOR_SUCCESS : COLOR_WARNING;
        drawScaledString(graphics, "Photographed: " + (dexEntry.photographed() ? "Yes" : "No"), infoX, topY + 24, photoColor, infoScale);
        if (dexEntry.hasShiny()) {
            drawScaledString(graphics, "★ Shiny recorded", infoX, topY + 44, COLOR_SHINY, infoScale);
        }

        int textColumnRightX = panelX + panelW - 12;
        // The text column runs from infoX to 12 pixels inside the panel's right edge; the dex text
        // starts at topY + 54 and the biomes at topY + 100.
        renderDexEntryTextSection(graphics, infoX, topY + 54, textColumnRightX);
        renderDexBiomesInlineSection(graphics, infoX, topY + 100, textColumnRightX);

        int evolutionsY = topY + previewSize + 8;
        renderDexEvolutionSection(graphics, mouseX, mouseY, partialTick, panelX, panelW, evolutionsY);
        int formsY = evolutionsY + 68;
        renderDexFormsSection(graphics, mouseX, mouseY, partialTick, panelX, panelW, formsY);
    }

    /**
     * Locked below research level 4. Shows four 56 x 40 cards per page on a 62-pixel pitch
     * starting at panelX + 28, with arrows at panelX + 12 and panelX + 290 to match the click
     * boxes. dexFormsPage is clamped here every frame, so a stale page number cannot index past
     * the list.
     */
    private void renderDexFormsSection(class_332 graphics, int mouseX, int mouseY, float partialTick, int panelX, int panelW, int sectionY) {
        graphics.method_51433(field_22793, "Forms", panelX + 12, sectionY, COLOR_ACCENT, false);
        int formsHeaderWidth = field_22793.method_1727("Forms");
        for (int i = 0; i < formsHeaderWidth; i++) {
            int alpha = (int) (100 + 80 * Math.sin(i * 0.2));
            int lineColor = 0x5AB9FF | (alpha << 24);
            graphics.method_25294(panelX + 12 + i, sectionY + 9, panelX + 12 + i + 1, sectionY + 10, lineColor);
        }
        drawDiamond(graphics, panelX + 12 + formsHeaderWidth + 4, sectionY + 4, 2, COLOR_ACCENT);
        if (dexEntry.researchLevel() < 4) {
            drawScaledString(graphics, "🔒 Unlock at Research Level 4", panelX + 12, sectionY + 12, COLOR_WARNING, 0.82f);
            return;
        }
        if (dexForms.isEmpty()) {
            graphics.method_51433(field_22793, "No forms available", panelX + 12, sectionY + 15, COLOR_TEXT_DIM, false);
            return;
        }
        int perPage = 4;
        int cardW = 56;
        int cardH = 40;
        int gap = 6;
        int contentY = sectionY + 12;
        // For example nine forms make ceil(9/4) = 3 pages, and the last page shows only index 8.
        int totalPages = Math.max(1, (int) Math.ceil(dexForms.size() / (double) perPage));
        dexFormsPage = Math.max(0, Math.min(dexFormsPage, totalPages - 1));

        int leftArrowX = panelX + 12;
        int arrowY = contentY + 13;
        if (totalPages > 1) {
            graphics.method_51433(field_22793, "◀", leftArrowX, arrowY, dexFormsPage > 0 ? COLOR_TEXT : COLOR_TEXT_DIM, false);
            graphics.method_51433(field_22793, "▶", leftArrowX + 278, arrowY, dexFormsPage < totalPages - 1 ? COLOR_TEXT : COLOR_TEXT_DIM, false);
            graphics.method_51433(field_22793, "Page " + (dexFormsPage + 1) + "/" + totalPages, panelX + panelW - 74, sectionY, COLOR_TEXT_DIM, false);
        }

        int startX = panelX + 28;
        int startIndex = dexFormsPage * perPage;
        for (int i = 0; i < perPage; i++) {
            int index = startIndex + i;
            if (index >= dexForms.size()) break;
            DexFormView form = dexForms.get(index);
            int x = startX + i * (cardW + gap);
            graphics.method_25294(x, contentY, x + cardW, contentY + cardH, COLOR_SLOT_EMPTY);
            graphics.method_49601(x, contentY, cardW, cardH, COLOR_ACCENT);
            renderDexModel(graphics, x, contentY, cardW, dexEntry.species(), form.aspects(), partialTick, false);
            // Form names are cut to 9 characters, so "Galarian Zen" shows as "Galarian…".
            graphics.method_25300(field_22793, trimText(form.formName(), 9), x + cardW / 2, contentY + cardH - 9, COLOR_TEXT_DIM);
        }
    }

    /**
     * Locked below research level 3. Draws the current species, the first listed evolution and
     * that target's own first evolution, on a 94-pixel pitch. Only dexEvolutions.get(0) is drawn,
     * so further branches are not shown. Each condition is the stored text or, when blank, the
     * evolution's method name, cut to 12 characters.
     */
    private void renderDexEvolutionSection(class_332 graphics, int mouseX, int mouseY, float partialTick, int panelX, int panelW, int sectionY) {
        graphics.method_51433(field_22793, "Evolutions", panelX + 12, sectionY, COLOR_ACCENT, false);
        int evolHeaderWidth = field_22793.method_1727("Evolutions");
        for (int i = 0; i < evolHeaderWidth; i++) {
            int alpha = (int) (100 + 80 * Math.sin(i * 0.2));
            int lineColor = 0x5AB9FF | (alpha << 24);
            graphics.method_25294(panelX + 12 + i, sectionY + 9, panelX + 12 + i + 1, sectionY + 10, lineColor);
        }
        drawDiamond(graphics, panelX + 12 + evolHeaderWidth + 4, sectionY + 4, 2, COLOR_ACCENT);
        if (dexEntry.researchLevel() < 3) {
            drawScaledString(graphics, "🔒 Unlock at Research Level 3", panelX + 12, sectionY + 12, COLOR_WARNING, 0.82f);
            return;
        }
        if (dexEvolutions.isEmpty()) {
            graphics.method_51433(field_22793, "No known evolutions", panelX + 12, sectionY + 14, COLOR_TEXT_DIM, false);
            return;
        }
        DexEvolutionView first = dexEvolutions.get(0);
        DexEvolutionView second = dexSecondEvolution;

        int cardW = 56;
        int cardH = 40;
        int contentY = sectionY + 14;
        int firstX = panelX + 14;
        int secondX = firstX + 94;
        int thirdX = secondX + 94;

        // The first node reuses the preview's rule: shiny aspect when a shiny photo exists.
        renderEvolutionNode(graphics, firstX, contentY, cardW, cardH, dexEntry.species(), dexEntry.hasShiny() ? Set.of("shiny") : Set.of(), partialTick);
        renderEvolutionNode(graphics, secondX, contentY, cardW, cardH, first.targetSpecies(), first.targetAspects(), partialTick);
        if (second != null) {
            renderEvolutionNode(graphics, thirdX, contentY, cardW, cardH, second.targetSpecies(), second.targetAspects(), partialTick);
        }

        int arrowY = contentY + 14;
        int firstArrowX = firstX + cardW + 8;
        int secondArrowX = secondX + cardW + 8;
        graphics.method_51433(field_22793, "→", firstArrowX, arrowY, COLOR_TEXT, false);
        if (second != null) {
            graphics.method_51433(field_22793, "→", secondArrowX, arrowY, COLOR_TEXT, false);
        }

        String firstCondition = dexFirstEvolutionCondition.isBlank() ? first.method() : dexFirstEvolutionCondition;
        graphics.method_25300(field_22793, trimText(firstCondition, 12), firstArrowX + 13, arrowY + 10, COLOR_TEXT_DIM);
        if (second != null) {
            String secondCondition = dexSecondEvolutionCondition.isBlank() ? second.method() : dexSecondEvolutionCondition;
            graphics.method_25300(field_22793, trimText(secondCondition, 12), secondArrowX + 13, arrowY + 10, COLOR_TEXT_DIM);
        }
    }

    /**
     * Centers a 28-pixel model area in the card, 4 pixels from its top, and writes the species
     * name 3 pixels below the card, trimmed to 80 pixels.
     */
    private void renderEvolutionNode(class_332 graphics, int x, int y, int w, int h, String species, Set<String> aspects, float partialTick) {
        graphics.method_25294(x, y, x + w, y + h, COLOR_SLOT_EMPTY);
        graphics.method_49601(x, y, w, h, COLOR_BORDER);
        int modelSize = 28;
        int modelX = x + (w - modelSize) / 2;
        int modelY = y + 4;
        renderDexModel(graphics, modelX, modelY, modelSize, species, aspects, partialTick, false);
        graphics.method_25300(field_22793, trimToPixelWidth(capitalizeFirst(species), 80), x + w / 2, y + h + 3, COLOR_TEXT_DIM);
    }

    private void renderDexBiomesSection(class_332 graphics, int panelX, int sectionY) {
        graphics.method_51433(field_22793, "Biomes", panelX + 12, sectionY, COLOR_ACCENT, false);
        if (dexEntry.researchLevel() < 3) {
            graphics.method_51433(field_22793, "Unlock at Research Level 3", panelX + 62, sectionY + 1, COLOR_TEXT_DIM, false);
            return;
        }
        if (dexEntry.recordedBiomes().isEmpty()) {
            graphics.method_51433(field_22793, "No biomes recorded yet", panelX + 12, sectionY + 13, COLOR_TEXT_DIM, false);
            return;
        }
        int maxLines = 3;
        for (int i = 0; i < Math.min(maxLines, dexEntry.recordedBiomes().size()); i++) {
            String biome = beautifyBiomeName(dexEntry.recordedBiomes().get(i));
            graphics.method_51433(field_22793, "- " + trimText(biome, 45), panelX + 12, sectionY + 13 + i * 10, COLOR_TEXT_DIM, false);
        }
    }

    /**
     * Locked below research level 1. Wraps the cached entry lines to max(80, maxX - x) pixels and
     * draws them at 0.82 scale, 8 pixels apart; empty separator lines add only 1 pixel. Lines are
     * drawn at y+14, +22, +30 and +38; the next would be at +46, past y+40, so at most four lines
     * show when there are no separators. Wrapping is measured at full scale, so each line takes at
     * most 0.82 of that width on screen.
     */
    private void renderDexEntryTextSection(class_332 graphics, int x, int y, int maxX) {
        graphics.method_51433(field_22793, "Dex Entry", x, y, COLOR_ACCENT, false);
        int headerWidth = field_22793.method_1727("Dex Entry");
        for (int i = 0; i < headerWidth; i++) {
            int alpha = (int) (100 + 80 * Math.sin(i * 0.2));
            int lineColor = 0x5AB9FF | (alpha << 24);
            graphics.method_25294(x + i, y + 9, x + i + 1, y + 10, lineColor);
        }
        drawDiamond(graphics, x + headerWidth + 4, y + 4, 2, COLOR_ACCENT);

        if (dexEntry.researchLevel() < 1) {
            drawScaledString(graphics, "Unlock at Research Level 1", x, y + 14, COLOR_WARNING, 0.82f);
            return;
        }
        int maxWidth = Math.max(80, maxX - x);
        refreshDexWrappedEntryLines(maxWidth);
        int lineY = y + 14;
        int maxBottomY = y + 40;
        for (String line : dexWrappedEntryLines) {
            if (lineY > maxBottomY) break;
            if (line.isEmpty()) {
                lineY += 1;
                continue;
            }
            drawScaledString(graphics, line, x, lineY, COLOR_TEXT_DIM, 0.82f);
            lineY += 8;
        }
    }

    /**
     * Locked below research level 2. Prefers the top three biomes from the spawn-pool cache and
     * falls back to the first three recorded biomes, made readable. The joined text is trimmed to
     * maxWidth / 0.82 unscaled pixels so that after 0.82 scaling it fits: 150 gives 183. The
     * cached text is reused while the width is unchanged.
     */
    private void renderDexBiomesInlineSection(class_332 graphics, int x, int y, int maxX) {
        String label = "Biomes";
        graphics.method_51433(field_22793, label, x, y, COLOR_ACCENT, false);
        int headerWidth = field_22793.method_1727(label);
        for (int i = 0; i < headerWidth; i++) {
            int alpha = (int) (100 + 80 * Math.sin(i * 0.2));
            int lineColor = 0x5AB9FF | (alpha << 24);
            graphics.method_25294(x + i, y + 9, x + i + 1, y + 10, lineColor);
        }
        drawDiamond(graphics, x + headerWidth + 4, y + 4, 2, COLOR_ACCENT);
        if (dexEntry.researchLevel() < 2) {
            drawScaledString(graphics, "Unlock at Research Level 2", x, y + 14, COLOR_WARNING, 0.82f);
            return;
        }
        List<String> topLocations = getTopSpawnLocationsForSpecies(dexEntry.species(), 3);
        if (topLocations.isEmpty()) {
            topLocations = new ArrayList<>();
            for (String biomeId : dexEntry.recordedBiomes()) {
                if (topLocations.size() >= 3) break;
                topLocations.add(beautifyBiomeName(biomeId));
            }
        }
        if (topLocations.isEmpty()) {
            drawScaledString(graphics, "No biomes recorded", x, y + 14, COLOR_TEXT_DIM, 0.82f);
            return;
        }

        int maxWidth = Math.max(80, maxX - x);
        String trimmed = getDexBiomeDisplayText(maxWidth, topLocations);
        drawScaledString(graphics, trimmed, x, y + 14, COLOR_TEXT_DIM, 0.82f);
    }

    /**
     * Picks the first line that starts with "Lv. "; failing that, at research level 5 the first
     * requirement line; otherwise the method name. Requirements ["Held Item (...)", "Lv. 16"] give
     * "Lv. 16".
     */
    private String selectPrimaryEvolutionCondition(DexEvolutionView evolution) {
        for (String line : evolution.requirementLines()) {
            if (line.startsWith("Lv. ")) return line;
        }
        if (dexEntry != null && dexEntry.researchLevel() >= 5 && !evolution.requirementLines().isEmpty()) {
            return evolution.requirementLines().get(0);
        }
        return evolution.method();
    }

    /**
     * Looks up the species by normalized name, calls getPokedex through reflection and keeps at
     * most three non-null lines, each passed through resolveDexLine. If there is no species, no
     * collection or nothing usable, a single fixed message is returned.
     */
    private List<String> getDexEntryLinesForSpecies(String speciesName) {
        String key = normalizeSpeciesName(speciesName);
        Object speciesObj = speciesByName.get(key);
        if (speciesObj != null) {
            Object pokedexObj = invokeNoArg(speciesObj, "getPokedex");
            if (pokedexObj instanceof Collection<?> pokedexLines && !pokedexLines.isEmpty()) {
                List<String> built = new ArrayList<>();
                for (Object line : pokedexLines) {
                    if (line == null) continue;
                    built.add(resolveDexLine(line.toString()));
                    if (built.size() >= 3) break;
                }
                if (!built.isEmpty()) return built;
            }
        }
        return List.of("No Pokédex entry available.");
    }

    /**
     * Blank input gives "". Strings that look like translation keys (starting with "cobblemon." or
     * "pokemon.", or containing ".desc") are translated; a blank translation falls back to the
     * trimmed raw text.
     */
    private String resolveDexLine(String raw) {
        if (raw == null || raw.isBlank()) return "";
        String key = raw.trim();
        if (key.startsWith("cobblemon.") || key.startsWith("pokemon.") || key.contains(".desc")) {
            String translated = class_2561.method_43471(key).getString();
            if (translated != null && !translated.isBlank()) return translated;
        }
        return key;
    }

    /**
     * Sizes of 100 or more count as the main preview (only the 108-pixel one): for it args[6], the
     * 3.5f slot, becomes 6.8f, and the model moves to y + size*0.34 (36.72 for 108) at scale 5.2.
     * Smaller cards sit 10 pixels down at scale 2.6. Both use depth 150. darken uses the
     * silhouette tint. Failures are ignored and leave the card empty.
     */
    private void renderDexModel(class_332 graphics, int x, int y, int size, String speciesName, Set<String> aspects, float partialTick, boolean darken) {
        boolean pushed = false;
        try {
            String normalizedSpecies = normalizeSpeciesName(speciesName);
            class_2960 speciesId = class_2960.method_60655("cobblemon", normalizedSpecies);
            boolean mainPreview = size >= 100;
            // The key includes the aspect set's hash, so each form of one species keeps its own
            // animation state.
            String stateKey = "dex_" + normalizedSpecies + "_" + aspects.hashCode();
            FloatingState state = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());
            state.setCurrentAspects(aspects);
            
            class_4587 matrices = graphics.method_51448();
            Quaternionf rotation = new Quaternionf();
            rotation.rotationXYZ((float) Math.toRadians(mainPreview ? 12 : 10), (float) Math.toRadians(mainPreview ? 30 : 28), 0);
            
            if (drawProfilePokemonMethod != null) {
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                float r = darken ? 0.1f : 1.0f;
                float g = darken ? 0.1f : 1.0f;
                float b = darken ? 0.15f : 1.0f;
                float a = darken ? 0.5f : 1.0f;
                Object[] args = buildModelRenderArgs(paramCount, speciesId, matrices, rotation, state, partialTick, r, g, b, a);
                if (mainPreview && paramCount > 6) {
                    args[6] = 6.8f;
                }
                
                matrices.method_22903();
                pushed = true;
                if (mainPreview) {
                    matrices.method_22904(x + size / 2.0, y + size * 0.34, 150);
                    matrices.method_22905(5.2f, 5.2f, 1.0f);
                } else {
                    matrices.method_22904(x + size / 2.0, y + 10, 150);
                    matrices.method_22905(2.6f, 2.6f, 1.0f);
                }
                drawProfilePokemonMethod.invoke(null, args);
                matrices.method_22909();
                pushed = false;
            }
        } catch (Exception ignored) {
            if (pushed) {
                try { graphics.method_51448().method_22909(); } catch (Exception popError) {}
            }
        }
    }
    
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Routes a click by mode: the dex view takes every click, then the gallery, then the main
        // screen, which checks tabs, task buttons, sort buttons, footer arrows and finally the
        // hovered slot. The first match returns, so this order decides which element wins where
        // they overlap.
        int contentX = guiLeft + TABLET_BORDER + TABLET_SCREEN_PADDING;
        int contentY = guiTop + TABLET_BORDER + TABLET_SCREEN_PADDING;
        int screenW = guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        
        if (inDexMode) {
            int panelX = contentX + 8;
            int panelY = contentY + 5;
            String backText = "< Back";
            if (mouseX >= panelX + 8 && mouseX < panelX + 8 + field_22793.method_1727(backText) + 12
                    && mouseY >= panelY + 7 && mouseY < panelY + 21) {
                inDexMode = false;
                dexEntry = null;
                return true;
            }
            // Forms paging is active only when forms are shown (research 4 and up) and there is
            // more than one page, that is more than four forms.
            if (dexEntry != null && dexEntry.researchLevel() >= 4 && dexForms.size() > 4) {
                // This repeats renderDexView's layout: topY +26, preview 108, gap 8, then 68. The
                // arrow sits 25 below that.
                int formsY = panelY + 26 + 108 + 8 + 68;
                int arrowY = formsY + 12 + 13;
                // The left arrow's 12 x 12 box at panelX + 12 works only when a previous page
                // exists.
                if (mouseX >= panelX + 12 && mouseX < panelX + 24 && mouseY >= arrowY && mouseY < arrowY + 12 && dexFormsPage > 0) {
                    dexFormsPage--;
                    return true;
                }
                if (mouseX >= panelX + 290 && mouseX < panelX + 302 && mouseY >= arrowY && mouseY < arrowY + 12) {
                    // The last page index: nine forms give ceil(2.25) - 1 = 2.
                    int maxPage = Math.max(1, (int) Math.ceil(dexForms.size() / 4.0)) - 1;
                    if (dexFormsPage < maxPage) {
                        dexFormsPage++;
                        return true;
                    }
                }
            }
            // Returning true here swallows every other click in the dex view, including right
            // clicks and clicks outside the panel.
            return true;
        }
        
        if (inGalleryMode) {
            // While a photo is expanded, any left click only closes it; this check comes before
            // the back button, so a left click on Back first just closes the photo.
            if (button == 0 && expandedPhoto != null) {
                expandedPhoto = null;
                return true;
            }
            
            String backText = "< Back";
            int backX = contentX + 8;
            int backY = contentY + 7;
            if (mouseX >= backX && mouseX < backX + field_22793.method_1727(backText) + 12 &&
                mouseY >= backY && mouseY < backY + 14) {
                // Leaving the gallery clears its photos and selection so the next openGallery
                // starts from an empty state.
                inGalleryMode = false;
                galleryEntry = null;
                galleryPhotos.clear();
                galleryPhotosLoaded = false;
                selectedPhoto = null;
                expandedPhoto = null;
                return true;
            }
            
            // Uses the same box as the Delete button in renderGalleryView and only reacts to a
            // left click while a photo is selected.
            if (button == 0 && selectedPhoto != null) {
                String deleteText = "Delete Photo";
                int deleteWidth = field_22793.method_1727(deleteText) + 20;
                int deleteX = contentX + screenW - deleteWidth - 10;
                int deleteY = contentY + 5;
                int deleteHeight = 16;
                
                if (mouseX >= deleteX && mouseX < deleteX + deleteWidth &&
                    mouseY >= deleteY && mouseY < deleteY + deleteHeight) {
                    deletePhoto(selectedPhoto);
                    return true;
                }
            }
            
            // Repeats renderGalleryView's grid: 4*85 + 3*8 = 364 pixels wide, centered at contentX
            // + (416 - 364) / 2 = contentX + 26, starting 45 pixels below the content top.
            int photoSize = 85;
            int photoPadding = 8;
            int gridCols = 4;
            int gridRows = 2;
            int totalGridWidth = gridCols * photoSize + (gridCols - 1) * photoPadding;
            int gridStartX = contentX + (screenW - totalGridWidth) / 2;
            int gridStartY = contentY + 45;
            
            int photosPerPage = gridCols * gridRows;
            int startIndex = galleryPage * photosPerPage;
            
            for (int row = 0; row < gridRows; row++) {
                for (int col = 0; col < gridCols; col++) {
                    int index = startIndex + row * gridCols + col;
                    int x = gridStartX + col * (photoSize + photoPadding);
                    int y = gridStartY + row * (photoSize + photoPadding);
                    
                    if (index < galleryPhotos.size()) {
                        PhotoData photo = galleryPhotos.get(index);
                        
                        if (mouseX >= x && mouseX < x + photoSize &&
                            mouseY >= y && mouseY < y + photoSize) {
                            // A left click expands the photo; a right click toggles selection. Any
                            // other button is still consumed without a change.
                            if (button == 0) {
                                expandedPhoto = photo;
                            } else if (button == 1) {
                                if (selectedPhoto != null && selectedPhoto.equals(photo)) {
                                    selectedPhoto = null;
                                } else {
                                    selectedPhoto = photo;
                                }
                            }
                            return true;
                        }
                    }
                }
            }
            
            // The gallery footer sits 25 pixels above the bottom and is centered over the full
            // width, matching renderGalleryView rather than the grid footer.
            int footerY = contentY + guiHeight - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2 - 25;
            int centerX = contentX + screenW / 2;
            
            if (galleryPage > 0) {
                int leftX = centerX - 40;
                if (mouseX >= leftX - 10 && mouseX < leftX + 10 &&
                    mouseY >= footerY - 2 && mouseY < footerY + 10) {
                    galleryPage--;
                    selectedPhoto = null;
                    expandedPhoto = null;
                    return true;
                }
            }
            
            if (galleryPage < galleryMaxPages - 1) {
                int rightX = centerX + 40;
                if (mouseX >= rightX - 10 && mouseX < rightX + 10 &&
                    mouseY >= footerY - 2 && mouseY < footerY + 10) {
                    galleryPage++;
                    selectedPhoto = null;
                    expandedPhoto = null;
                    return true;
                }
            }
            
            return super.method_25402(mouseX, mouseY, button);
        }
        
        int tabWidth = 65;
        int tabY = contentY;
        int tabX = contentX + 10;
        // Same tab positions as renderTabs. Changing tab resets to the first page before
        // filtering.
        for (int i = 0; i < tabNames.length; i++) {
            int x = tabX + i * (tabWidth + 3);
            if (mouseX >= x && mouseX < x + tabWidth &&
                mouseY >= tabY && mouseY < tabY + TAB_HEIGHT) {
                currentTab = i;
                currentPage = 0;
                applyFiltersAndSort();
                return true;
            }
        }

        // On the tasks tab, task buttons are checked first; a miss returns false, so the click
        // falls through to the sort buttons and the rest.
        if (currentTab == 4) {
            if (handleTaskClick(mouseX, mouseY, contentX, contentY)) {
                return true;
            }
        }
        
        int sidebarX = getSidebarX(contentX);
        int sortBtnWidth = SIDEBAR_WIDTH - 16;
        for (int i = 0; i < 4; i++) {
            int btnY = sortBtnYPositions[i];
            // btnY > 0 skips buttons the sidebar has not drawn yet; the y values come from
            // renderSidebar, so this box always matches what was last drawn.
            if (btnY > 0 && mouseX >= sidebarX + 8 && mouseX < sidebarX + 8 + sortBtnWidth &&
                mouseY >= btnY && mouseY < btnY + 10) {
                sortMode = i;
                applyFiltersAndSort();
                return true;
            }
        }
        
        // Same geometry as renderFooter. On the tasks tab maxPages is 1 and currentPage 0, so
        // neither arrow reacts there.
        int footerY = contentY + guiHeight - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2 - 20;
        int centerX = contentX + (screenW - SIDEBAR_WIDTH) / 2;
        
        if (currentPage > 0) {
            int leftX = centerX - 40;
            if (mouseX >= leftX - 10 && mouseX < leftX + 10 && 
                mouseY >= footerY - 2 && mouseY < footerY + 10) {
                currentPage--;
                return true;
            }
        }
        
        if (currentPage < maxPages - 1) {
            int rightX = centerX + 40;
            if (mouseX >= rightX - 10 && mouseX < rightX + 10 && 
                mouseY >= footerY - 2 && mouseY < footerY + 10) {
                currentPage++;
                return true;
            }
        }
        
        // hoveredEntry comes from the last grid frame. A left click opens the dex page for any
        // entry; a right click opens the gallery only for photographed species.
        if (hoveredEntry != null) {
            if (button == 0) {
                openDexEntry(hoveredEntry);
                return true;
            } else if (button == 1 && hoveredEntry.photographed()) {
                openGallery(hoveredEntry);
                return true;
            }
        }
        
        return super.method_25402(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up (positive scrollY) goes back one page and scrolling down goes forward, in
        // each view: dex forms, gallery, tasks, then the grid. The dex and gallery views consume
        // the scroll even when the page does not change.
        if (inDexMode) {
            if (dexEntry != null && dexEntry.researchLevel() >= 4 && dexForms.size() > 4) {
                int maxPage = Math.max(0, (int) Math.ceil(dexForms.size() / 4.0) - 1);
                if (scrollY > 0 && dexFormsPage > 0) {
                    dexFormsPage--;
                    return true;
                }
                if (scrollY < 0 && dexFormsPage < maxPage) {
                    dexFormsPage++;
                    return true;
                }
            }
            return true;
        }
        if (inGalleryMode) {
            if (scrollY > 0 && galleryPage > 0) {
                galleryPage--;
                selectedPhoto = null;
                expandedPhoto = null;
                return true;
            } else if (scrollY < 0 && galleryPage < galleryMaxPages - 1) {
                galleryPage++;
                selectedPhoto = null;
                expandedPhoto = null;
                return true;
            }
            return true;
        }
        
        // The tasks page is clamped to 0..tasksMaxPages-1, using the count computed by the last
        // tasks render or click.
        if (currentTab == 4) {
            if (scrollY > 0) {
                tasksPage--;
            } else if (scrollY < 0) {
                tasksPage++;
            }
            tasksPage = Math.min(tasksPage, Math.max(0, tasksMaxPages - 1));
            tasksPage = Math.max(0, tasksPage);
            return true;
        }
        
        if (scrollY > 0 && currentPage > 0) {
            currentPage--;
            return true;
        } else if (scrollY < 0 && currentPage < maxPages - 1) {
            currentPage++;
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }
    
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "MR_MIME" becomes "Mr_mime";
     * null and empty strings are returned as they are.
     */
    private String capitalizeFirst(String str) {
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
    
    /**
     * The render cache is reset before buildDexDetails fills dexResolvedEntries, so the next frame
     * wraps the new species' text rather than reusing the old lines.
     */
    private void openDexEntry(SnapdexEntryData entry) {
        inDexMode = true;
        inGalleryMode = false;
        dexEntry = entry;
        dexFormsPage = 0;
        dexEvolutionPage = 0;
        hoveredEntry = null;
        selectedEntry = entry;
        resetDexRenderCache();
        buildDexDetails(entry);
    }

    /**
     * Clears the previous species' data, then reads entry text, forms, evolutions and a second
     * evolution step through reflection. If something throws partway, whatever was filled so far
     * is kept and the rest stays empty. A species missing from speciesByName gets entry text only.
     */
    private void buildDexDetails(SnapdexEntryData entry) {
        dexForms.clear();
        dexEvolutions.clear();
        dexSecondEvolution = null;
        dexFirstEvolutionCondition = "";
        dexSecondEvolutionCondition = "";
        dexResolvedEntries = getDexEntryLinesForSpecies(entry.species());
        // Looked up by lower-case name, whereas the entry text used the normalized name; both keys
        // were stored by loadAllPokemon.
        Object speciesObj = speciesByName.get(entry.species().toLowerCase());
        if (speciesObj == null) return;
        try {
            Collection<?> forms = asCollection(invokeNoArg(speciesObj, "getForms"));
            LinkedHashSet<String> seenForms = new LinkedHashSet<>();
            for (Object formObj : forms) {
                String formName = asString(invokeNoArg(formObj, "getName"), "default");
                Set<String> aspects = asStringSet(invokeNoArg(formObj, "getAspects"));
                String key = formName.toLowerCase();
                // Forms are deduplicated case-insensitively and the first occurrence is kept, so
                // "Alola" followed by "alola" gives a single card.
                if (seenForms.add(key)) {
                    dexForms.add(new DexFormView(formName, aspects));
                }
            }

            Object standardForm = invokeNoArg(speciesObj, "getStandardForm");
            Collection<?> evolutions = asCollection(invokeNoArg(standardForm, "getEvolutions"));
            for (Object evolutionObj : evolutions) {
                Object result = invokeNoArg(evolutionObj, "getResult");
                String targetSpecies = parseEvolutionTargetSpecies(result);
                // Evolutions whose target cannot be read are skipped rather than shown with a
                // blank name.
                if (targetSpecies == null || targetSpecies.isBlank()) continue;
                Set<String> targetAspects = asStringSet(invokeNoArg(result, "getAspects"));
                // The method name comes from the evolution's class name: "LevelUpEvolution"
                // becomes "Level Up".
                String method = toFriendlyName(evolutionObj.getClass().getSimpleName(), "Evolution");
                List<String> requirements = describeRequirements(evolutionObj);
                dexEvolutions.add(new DexEvolutionView(targetSpecies, targetAspects, method, requirements));
            }
            if (!dexEvolutions.isEmpty()) {
                DexEvolutionView firstEvolution = dexEvolutions.get(0);
                // The second step is the first evolution of the first target's standard form; it
                // is null when that target has none, and then only two nodes are drawn.
                dexSecondEvolution = getFirstEvolutionForSpecies(firstEvolution.targetSpecies());
                dexFirstEvolutionCondition = selectPrimaryEvolutionCondition(firstEvolution);
                if (dexSecondEvolution != null) {
                    dexSecondEvolutionCondition = selectPrimaryEvolutionCondition(dexSecondEvolution);
                }
            }
        } catch (Exception e) {
            CobblemonSnap.LOGGER.debug("SNAP: Failed to build dex details: {}", e.getMessage());
        }
    }

    private void resetDexRenderCache() {
        dexWrappedEntryLines = List.of();
        dexWrappedEntryWidth = -1;
        dexBiomeDisplayText = "";
        dexBiomeDisplayWidth = -1;
    }

    /**
     * Reuses the wrapped lines while the width is the same and the list is not empty. Each entry
     * is followed by an empty separator line, and the last one is removed, so three entries give
     * their lines with two separators between them.
     */
    private void refreshDexWrappedEntryLines(int maxWidth) {
        if (maxWidth == dexWrappedEntryWidth && !dexWrappedEntryLines.isEmpty()) return;
        List<String> wrapped = new ArrayList<>();
        for (String entryLine : dexResolvedEntries) {
            wrapped.addAll(wrapToPixelWidth(entryLine, maxWidth));
            wrapped.add("");
        }
        if (!wrapped.isEmpty() && wrapped.get(wrapped.size() - 1).isEmpty()) {
            wrapped.remove(wrapped.size() - 1);
        }
        dexWrappedEntryLines = wrapped;
        dexWrappedEntryWidth = maxWidth;
    }

    private String getDexBiomeDisplayText(int maxWidth, List<String> topLocations) {
        if (maxWidth == dexBiomeDisplayWidth && !dexBiomeDisplayText.isEmpty()) {
            return dexBiomeDisplayText;
        }
        // Caching by width alone works because the location list stays the same for a species, and
        // openDexEntry clears the cache when the species changes.
        String joined = String.join(", ", topLocations);
        dexBiomeDisplayText = trimToPixelWidth(joined, Math.round(maxWidth / 0.82f));
        dexBiomeDisplayWidth = maxWidth;
        return dexBiomeDisplayText;
    }

    /**
     * Calls a public no-argument method by name. A null target or any failure gives null, which
     * asCollection, asString and asStringSet turn into empty values, so chained lookups end
     * quietly.
     */
    private Object invokeNoArg(Object target, String methodName) {
        if (target == null) return null;
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    private Collection<?> asCollection(Object value) {
        if (value instanceof Collection<?> collection) {
            return collection;
        }
        return List.of();
    }

    /**
     * Skips null items, lower-cases the rest and keeps their order; anything that is not a
     * collection gives an empty set.
     */
    private Set<String> asStringSet(Object value) {
        if (value instanceof Collection<?> collection) {
            LinkedHashSet<String> result = new LinkedHashSet<>();
            for (Object item : collection) {
                if (item != null) result.add(item.toString().toLowerCase());
            }
            return result;
        }
        return Set.of();
    }

    private String asString(Object value, String fallback) {
        if (value == null) return fallback;
        String str = value.toString();
        // Blank text counts as missing, so a form with an empty name shows as the fallback
        // "default".
        return str.isBlank() ? fallback : str;
    }

    /**
     * Reads the result's species, drops any namespace before the first colon and normalizes the
     * rest: "cobblemon:Ivysaur" gives "ivysaur". A missing result or species gives null.
     */
    private String parseEvolutionTargetSpecies(Object result) {
        if (result == null) return null;
        Object speciesObj = invokeNoArg(result, "getSpecies");
        if (speciesObj == null) return null;
        String speciesString = speciesObj.toString();
        if (speciesString.contains(":")) {
            speciesString = speciesString.substring(speciesString.indexOf(':') + 1);
        }
        return normalizeSpeciesName(speciesString);
    }

    /**
     * Turns each requirement object into a line. LevelRequirement becomes "Lv. N" or "Lv. N-M";
     * any other becomes its friendly class name plus at most two of its number, boolean or string
     * fields, as "name=value".
     */
    private List<String> describeRequirements(Object evolutionObj) {
        Object requirementsObj = invokeNoArg(evolutionObj, "getRequirements");
        if (requirementsObj instanceof Collection<?> requirements) {
            List<String> lines = new ArrayList<>();
            for (Object requirement : requirements) {
                if (requirement == null) continue;
                String simpleName = toFriendlyName(requirement.getClass().getSimpleName(), "Requirement");
                String rawName = requirement.getClass().getSimpleName();
                if ("LevelRequirement".equals(rawName)) {
                    int minLevel = readIntValue(requirement, "minLevel", "getMinLevel", 1);
                    int maxLevel = readIntValue(requirement, "maxLevel", "getMaxLevel", Integer.MAX_VALUE);
                    // A max of Integer.MAX_VALUE means no upper bound: min 16 and max 100 give
                    // "Lv. 16-100", min 16 with no max gives "Lv. 16".
                    if (maxLevel != Integer.MAX_VALUE && maxLevel > minLevel) {
                        lines.add("Lv. " + minLevel + "-" + maxLevel);
                    } else {
                        lines.add("Lv. " + minLevel);
                    }
                    continue;
                }
                List<String> details = new ArrayList<>();
                // getDeclaredFields returns fields in no fixed order, so which two fields are
                // shown is not guaranteed; static, synthetic and non-simple fields are skipped.
                for (Field field : requirement.getClass().getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                    try {
                        field.setAccessible(true);
                        Object value = field.get(requirement);
                        if (value == null) continue;
                        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                            details.add(field.getName() + "=" + value);
                        }
                    } catch (Exception ignored) {
                    }
                    if (details.size() >= 2) break;
                }
                if (details.isEmpty()) {
                    lines.add(simpleName);
                } else {
                    lines.add(simpleName + " (" + String.join(", ", details) + ")");
                }
            }
            return lines;
        }
        return List.of();
    }

    /**
     * Tries the public getter first and then the declared field; a non-numeric value or a failure
     * in both gives the fallback.
     */
    private int readIntValue(Object target, String fieldName, String getterName, int fallback) {
        try {
            Method getter = target.getClass().getMethod(getterName);
            Object value = getter.invoke(target);
            if (value instanceof Number number) return number.intValue();
        } catch (Exception ignored) {
        }
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(target);
            if (value instanceof Number number) return number.intValue();
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * Lower-cases the name, drops everything up to the first colon and removes any character other
     * than a-z and 0-9: "cobblemon:Mr. Mime" gives "mrmime", and null gives "".
     */
    private String normalizeSpeciesName(String species) {
        String normalized = species == null ? "" : species.toLowerCase();
        if (normalized.contains(":")) {
            normalized = normalized.substring(normalized.indexOf(':') + 1);
        }
        return normalized.replaceAll("[^a-z0-9]", "");
    }

    /**
     * Removes the suffix once, then puts a space before each capital that follows a lower-case
     * letter: "ItemInteractionEvolution" with suffix "Evolution" gives "Item Interaction".
     * Consecutive capitals stay together.
     */
    private String toFriendlyName(String className, String removeSuffix) {
        String name = className;
        if (name.endsWith(removeSuffix)) {
            name = name.substring(0, name.length() - removeSuffix.length());
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && Character.isLowerCase(name.charAt(i - 1))) {
                out.append(' ');
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Counts characters, not pixels: with a limit of 9, a 12-character name keeps 8 characters and
     * adds "…", giving 9 in total.
     */
    private String trimText(String text, int maxLen) {
        if (text == null) return "";
        if (text.length() <= maxLen) return text;
        return text.substring(0, Math.max(0, maxLen - 1)) + "…";
    }

    /**
     * Text that already fits is returned unchanged. Otherwise characters are added one at a time
     * while the prefix still fits beside the ellipsis, measuring the whole prefix each step.
     */
    private String trimToPixelWidth(String text, int maxWidth) {
        if (field_22793.method_1727(text) <= maxWidth) return text;
        String ellipsis = "…";
        int targetWidth = Math.max(0, maxWidth - field_22793.method_1727(ellipsis));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String next = out.toString() + text.charAt(i);
            if (field_22793.method_1727(next) > targetWidth) break;
            out.append(text.charAt(i));
        }
        return out + ellipsis;
    }

    /**
     * Divides the position by the scale so the scaled text starts at (x, y) on screen: x 100 at
     * 0.82 becomes round(121.95) = 122, which scales back to about 100.
     */
    private void drawScaledString(class_332 graphics, String text, int x, int y, int color, float scale) {
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        pose.method_22905(scale, scale, 1.0f);
        graphics.method_51433(field_22793, text, Math.round(x / scale), Math.round(y / scale), color, false);
        pose.method_22909();
    }

    /**
     * Greedy word wrap by pixel width. Words that fit are joined onto the current line; a word
     * wider than the limit is cut into the longest prefixes that fit, each on its own line. Blank
     * text gives an empty list.
     */
    private List<String> wrapToPixelWidth(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isBlank()) return lines;
        String[] words = text.trim().split("\\s+");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (field_22793.method_1727(candidate) <= maxWidth) {
                current.setLength(0);
                current.append(candidate);
            } else {
                if (!current.isEmpty()) lines.add(current.toString());
                if (field_22793.method_1727(word) <= maxWidth) {
                    current.setLength(0);
                    current.append(word);
                } else {
                    String remaining = word;
                    while (!remaining.isEmpty()) {
                        // cut starts at 1, so at least one character is taken each pass even when
                        // a single character is wider than the limit; this keeps the loop moving.
                        int cut = 1;
                        while (cut < remaining.length() && field_22793.method_1727(remaining.substring(0, cut + 1)) <= maxWidth) {
                            cut++;
                        }
                        lines.add(remaining.substring(0, cut));
                        remaining = remaining.substring(cut);
                    }
                    current.setLength(0);
                }
            }
        }
        if (!current.isEmpty()) lines.add(current.toString());
        return lines;
    }

    /**
     * Drops the namespace, turns underscores into spaces and capitalizes: "minecraft:dark_forest"
     * gives "Dark forest".
     */
    private String beautifyBiomeName(String biomeId) {
        String value = biomeId;
        if (value.contains(":")) {
            value = value.substring(value.indexOf(':') + 1);
        }
        value = value.replace('_', ' ');
        return capitalizeFirst(value);
    }

    /**
     * Builds the spawn cache on first use and returns at most maxCount labels; the result is a
     * view of the cached list, not a copy.
     */
    private List<String> getTopSpawnLocationsForSpecies(String speciesName, int maxCount) {
        ensureSpawnBiomeCache();
        String key = normalizeSpeciesName(speciesName).replace("-", "").replace(" ", "");
        List<String> top = SPAWN_BIOME_TOP_CACHE.getOrDefault(key, List.of());
        if (top.size() <= maxCount) return top;
        return top.subList(0, maxCount);
    }

    /**
     * For each Pokémon spawn detail, weight × percentage × bucket factor is added to every biome
     * that detail allows. Non-positive weights and percentages count as 1. The four best-scoring
     * biomes per species are kept. Example: weight 10, no percentage and bucket "rare" add 10 × 1
     * × 0.35 = 3.5 to each listed biome.
     */
    private void ensureSpawnBiomeCache() {
        if (spawnBiomeCacheBuilt) return;
        // The flag is set before any work, so a build that throws leaves a partial or empty cache
        // that is not rebuilt for the rest of the session.
        spawnBiomeCacheBuilt = true;
        SPAWN_BIOME_TOP_CACHE.clear();
        try {
            SpawnPool spawnPool = CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL();
            Map<String, Map<String, Double>> speciesBiomeScore = new HashMap<>();

            for (SpawnDetail detail : spawnPool.getDetails()) {
                if (!(detail instanceof PokemonSpawnDetail pokemonDetail)) continue;
                String species = pokemonDetail.getPokemon().getSpecies();
                if (species == null || species.isBlank()) continue;
                String speciesKey = normalizeSpeciesName(species).replace("-", "").replace(" ", "");
                float detailWeight = detail.getWeight() > 0 ? detail.getWeight() : 1.0f;
                double percentage = detail.getPercentage() > 0 ? detail.getPercentage() : 1.0;
                double bucketFactor = bucketFactor(detail.getBucket().getName());
                double score = detailWeight * percentage * bucketFactor;

                // Details whose biome set cannot be read add nothing, so a species can end up with
                // no locations and the dex falls back to recorded biomes.
                Set<class_2960> validBiomes = getValidBiomes(detail);
                if (validBiomes.isEmpty()) continue;

                Map<String, Double> biomeScores = speciesBiomeScore.computeIfAbsent(speciesKey, k -> new HashMap<>());
                for (class_2960 biomeId : validBiomes) {
                    String biomeName = formatBiomeLabel(biomeId);
                    biomeScores.merge(biomeName, score, Double::sum);
                }
            }

            for (Map.Entry<String, Map<String, Double>> entry : speciesBiomeScore.entrySet()) {
                List<Map.Entry<String, Double>> sorted = new ArrayList<>(entry.getValue().entrySet());
                sorted.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
                List<String> top = new ArrayList<>();
                for (Map.Entry<String, Double> biome : sorted) {
                    if (top.size() >= 4) break;
                    top.add(biome.getKey());
                }
                SPAWN_BIOME_TOP_CACHE.put(entry.getKey(), top);
            }
        } catch (Exception e) {
            CobblemonSnap.LOGGER.debug("SNAP: Failed to build spawn biome cache: {}", e.getMessage());
        }
    }

    /**
     * Reads the private validBiomes field declared on SpawnDetail by reflection and keeps only
     * items of type class_2960. A missing field or a value that is not a Set gives an empty set.
     */
    private Set<class_2960> getValidBiomes(SpawnDetail detail) {
        try {
            Field biomesField = SpawnDetail.class.getDeclaredField("validBiomes");
            biomesField.setAccessible(true);
            Object value = biomesField.get(detail);
            if (value instanceof Set<?> set) {
                LinkedHashSet<class_2960> result = new LinkedHashSet<>();
                for (Object item : set) {
                    if (item instanceof class_2960 id) result.add(id);
                }
                return result;
            }
        } catch (Exception ignored) {
        }
        return Set.of();
    }

    private double bucketFactor(String bucketName) {
        if (bucketName == null) return 1.0;
        // Case and hyphens are normalized first, so "Ultra-Rare" matches "ultra_rare" and gives
        // 0.15; null and unknown names give 1.0.
        return switch (bucketName.toLowerCase(Locale.ROOT).replace('-', '_')) {
            case "common" -> 1.0;
            case "uncommon" -> 0.6;
            case "rare" -> 0.35;
            case "ultra_rare" -> 0.15;
            default -> 1.0;
        };
    }

    private String formatBiomeLabel(class_2960 biomeId) {
        String namespace = biomeId.method_12836();
        String path = biomeId.method_12832();
        // For the minecraft namespace the biome.minecraft.<path> key is tried, and its result is
        // used only if it differs from the key itself; otherwise the id is made readable by
        // beautifyBiomeName.
        if ("minecraft".equals(namespace)) {
            String translated = class_2561.method_43471("biome.minecraft." + path).getString();
            if (!translated.equals("biome.minecraft." + path)) {
                return translated;
            }
        }
        return beautifyBiomeName(biomeId.toString());
    }

    /**
     * Same reading as in buildDexDetails, but only the first evolution of the target's standard
     * form. Any failure or unreadable target gives null, which leaves the chain at two nodes.
     */
    private DexEvolutionView getFirstEvolutionForSpecies(String speciesName) {
        Object speciesObj = speciesByName.get(normalizeSpeciesName(speciesName));
        if (speciesObj == null) return null;
        try {
            Object standardForm = invokeNoArg(speciesObj, "getStandardForm");
            Collection<?> evolutions = asCollection(invokeNoArg(standardForm, "getEvolutions"));
            if (evolutions.isEmpty()) return null;
            Object evolutionObj = evolutions.iterator().next();
            Object result = invokeNoArg(evolutionObj, "getResult");
            String targetSpecies = parseEvolutionTargetSpecies(result);
            if (targetSpecies == null || targetSpecies.isBlank()) return null;
            Set<String> targetAspects = asStringSet(invokeNoArg(result, "getAspects"));
            String method = toFriendlyName(evolutionObj.getClass().getSimpleName(), "Evolution");
            List<String> requirements = describeRequirements(evolutionObj);
            return new DexEvolutionView(targetSpecies, targetAspects, method, requirements);
        } catch (Exception ignored) {
            return null;
        }
    }
    
    /**
     * Switches to the gallery, clears the old photos and selection, and asks the server for this
     * species' photos. Until setGalleryPhotos runs, the grid shows only empty slots and the
     * subtitle reads "0 Photos".
     */
    public void openGallery(SnapdexEntryData entry) {
        inGalleryMode = true;  
        inDexMode = false;
        galleryEntry = entry;
        galleryPhotos.clear();
        galleryPhotosLoaded = false;
        galleryPage = 0;
        hoveredEntry = null;
        selectedPhoto = null;
        expandedPhoto = null;
        
        ClientPacketHandler.sendToServer(new RequestPhotoGalleryPacket(entry.species()));
    }
    
    /**
     * Sends the delete request and removes the photo from the local list straight away, without
     * waiting for a reply. Pages are recomputed at 8 per page: with 9 photos on page index 1,
     * deleting one leaves 8, so there is 1 page and galleryPage drops to 0.
     */
    private void deletePhoto(PhotoData photo) {
        CobblemonSnap.LOGGER.info("SNAP CLIENT: Requesting deletion of photo {}", photo.photoId());
        ClientPacketHandler.sendToServer(new DeletePhotoPacket(photo.photoId(), photo.species()));
        
        galleryPhotos.remove(photo);
        selectedPhoto = null;
        if (expandedPhoto != null && expandedPhoto.equals(photo)) {
            expandedPhoto = null;
        }
        int photosPerPage = 8;
        galleryMaxPages = Math.max(1, (int) Math.ceil((double) galleryPhotos.size() / photosPerPage));
        if (galleryPage >= galleryMaxPages) {
            galleryPage = Math.max(0, galleryMaxPages - 1);
        }
        
        // Both fields are checked for null before the confirmation message is shown.
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.method_7353(class_2561.method_43470("Photo deleted").method_54663(0xFFAA4A), true);
        }
    }
    
    /**
     * Public entry point for the server's reply. Photos are copied, sorted by total score from
     * highest to lowest, and paged 8 at a time from the first page: 17 photos make 3 pages.
     */
    public void setGalleryPhotos(List<PhotoData> photos) {
        galleryPhotos = new ArrayList<>(photos);
        galleryPhotosLoaded = true;
        
        galleryPhotos.sort((a, b) -> Integer.compare(b.totalScore(), a.totalScore()));
        
        int photosPerPage = 8;
        galleryMaxPages = Math.max(1, (int) Math.ceil((double) photos.size() / photosPerPage));
        galleryPage = 0;
    }
    
    /**
     * Draws the back button and title, then either the expanded photo alone or the Delete button,
     * the 4 x 2 photo grid, the page footer and a tooltip or hint. hoveredPhoto is cleared first
     * and set only while grid cells are drawn.
     */
    private void renderGalleryView(class_332 graphics, int mouseX, int mouseY, float partialTick, int contentX, int contentY) {
        hoveredPhoto = null;
        
        String backText = "< Back";
        int backBtnX = contentX + 8;
        int backBtnY = contentY + 7;
        int backBtnW = field_22793.method_1727(backText) + 12;
        int backBtnH = 14;
        boolean backHovered = mouseX >= backBtnX && mouseX < backBtnX + backBtnW && mouseY >= backBtnY && mouseY < backBtnY + backBtnH;
        
        int btnColor = backHovered ? COLOR_SLOT_HOVER : COLOR_SLOT_EMPTY;
        graphics.method_25294(backBtnX, backBtnY, backBtnX + backBtnW, backBtnY + backBtnH, btnColor);
        graphics.method_25294(backBtnX, backBtnY, backBtnX + backBtnW, backBtnY + 1, 0x30FFFFFF);
        
        if (backHovered) {
            for (int g = 2; g > 0; g--) {
                int alpha = (50 * g) / 2;
                int glowColor = 0x5AB9FF | (alpha << 24);
                graphics.method_25294(backBtnX - g, backBtnY - g, backBtnX + backBtnW + g, backBtnY - g + 1, glowColor);
                graphics.method_25294(backBtnX - g, backBtnY + backBtnH + g - 1, backBtnX + backBtnW + g, backBtnY + backBtnH + g, glowColor);
                graphics.method_25294(backBtnX - g, backBtnY - g, backBtnX - g + 1, backBtnY + backBtnH + g, glowColor);
                graphics.method_25294(backBtnX + backBtnW + g - 1, backBtnY - g, backBtnX + backBtnW + g, backBtnY + backBtnH + g, glowColor);
            }
        }
        
        graphics.method_49601(backBtnX, backBtnY, backBtnW, backBtnH, backHovered ? COLOR_ACCENT : COLOR_BORDER);
        graphics.method_51433(field_22793, backText, backBtnX + 6, backBtnY + 3, backHovered ? COLOR_ACCENT : COLOR_TEXT, false);
        
        if (galleryEntry != null) {
            String title = capitalizeFirst(galleryEntry.species()) + " Gallery";
            int titleX = contentX + (guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2) / 2 - field_22793.method_1727(title) / 2;
            
            long currentTime = System.currentTimeMillis();
            // sin × 0.3 + 0.7 ranges from 0.4 to 1.0, so the glow alpha moves between 24 and 60.
            // The glow copies are drawn one pixel left and right of the title, under it.
            float titleGlowPhase = (float) Math.sin(currentTime / 800.0) * 0.3f + 0.7f;
            int titleGlowAlpha = (int) (60 * titleGlowPhase);
            int titleGlow = 0x5AB9FF | (titleGlowAlpha << 24);
            
            graphics.method_51433(field_22793, title, titleX - 1, contentY + 5, titleGlow, false);
            graphics.method_51433(field_22793, title, titleX + 1, contentY + 5, titleGlow, false);
            
            graphics.method_51433(field_22793, title, titleX, contentY + 5, COLOR_ACCENT, false);
            
            String subtitle = galleryPhotos.size() + " Photo" + (galleryPhotos.size() != 1 ? "s" : "");
            graphics.method_51433(field_22793, subtitle, titleX, contentY + 18, COLOR_TEXT_DIM, false);
        }
        
        if (expandedPhoto != null) {
            renderExpandedGalleryPhoto(graphics, mouseX, mouseY, partialTick, contentX, contentY);
            return;
        }
        
        // The button box here must match the one in method_25402: text width + 20 wide, 16 tall,
        // 10 pixels in from the right edge.
        if (selectedPhoto != null) {
            int screenWidth = guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
            String deleteText = "Delete Photo";
            int deleteWidth = field_22793.method_1727(deleteText) + 20;
            int deleteX = contentX + screenWidth - deleteWidth - 10;
            int deleteY = contentY + 5;
            int deleteHeight = 16;
            boolean deleteHovered = mouseX >= deleteX && mouseX < deleteX + deleteWidth &&
                                   mouseY >= deleteY && mouseY < deleteY + deleteHeight;
            
            int deleteColor = deleteHovered ? 0xFFFF4444 : 0xFFCC3333;
            graphics.method_25294(deleteX, deleteY, deleteX + deleteWidth, deleteY + deleteHeight, deleteColor);
            graphics.method_49601(deleteX, deleteY, deleteWidth, deleteHeight, 0xFFFF0000);
            graphics.method_25300(field_22793, deleteText, deleteX + deleteWidth / 2, deleteY + 4, COLOR_TEXT);
        }
        
        int photoSize = 85;
        int photoPadding = 8;
        int gridCols = 4;
        int gridRows = 2;
        
        int screenWidth = guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        int totalGridWidth = gridCols * photoSize + (gridCols - 1) * photoPadding;
        int gridStartX = contentX + (screenWidth - totalGridWidth) / 2;
        int gridStartY = contentY + 45;
        
        int photosPerPage = gridCols * gridRows;
        int startIndex = galleryPage * photosPerPage;
        
        for (int row = 0; row < gridRows; row++) {
            for (int col = 0; col < gridCols; col++) {
                int index = startIndex + row * gridCols + col;
                int x = gridStartX + col * (photoSize + photoPadding);
                int y = gridStartY + row * (photoSize + photoPadding);
                
                if (index < galleryPhotos.size()) {
                    PhotoData photo = galleryPhotos.get(index);
                    boolean hovered = mouseX >= x && mouseX < x + photoSize && 
                                      mouseY >= y && mouseY < y + photoSize;
                    boolean selected = photo.equals(selectedPhoto);
                    
                    if (hovered) {
                        hoveredPhoto = photo;
                    }
                    
                    renderGalleryPhoto(graphics, x, y, photoSize, photo, hovered, selected, partialTick);
                } else {
                    graphics.method_25294(x, y, x + photoSize, y + photoSize, COLOR_SLOT_EMPTY);
                    graphics.method_49601(x, y, photoSize, photoSize, COLOR_ACCENT);
                    String emptyText = "---";
                    int textWidth = field_22793.method_1727(emptyText);
                    graphics.method_51433(field_22793, emptyText, x + photoSize / 2 - textWidth / 2, y + photoSize / 2 - 4, COLOR_TEXT_DIM, false);
                }
            }
        }
        
        // The footer is drawn only with more than 8 photos, which is also when the click handler's
        // arrows can react.
        if (galleryPhotos.size() > photosPerPage) {
            int footerY = contentY + guiHeight - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2 - 25;
            int centerX = contentX + (guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2) / 2;
            
            String pageText = "Page " + (galleryPage + 1) + " / " + galleryMaxPages;
            graphics.method_25300(field_22793, pageText, centerX, footerY, COLOR_TEXT);
            
            if (galleryPage > 0) {
                String leftArrow = "◀";
                int leftX = centerX - 40;
                boolean leftHovered = mouseX >= leftX - 10 && mouseX < leftX + 10 &&
                                     mouseY >= footerY - 2 && mouseY < footerY + 10;
                graphics.method_25303(field_22793, leftArrow, leftX, footerY, 
                    leftHovered ? COLOR_ACCENT : COLOR_TEXT_DIM);
            }
            
            if (galleryPage < galleryMaxPages - 1) {
                String rightArrow = "▶";
                int rightX = centerX + 40;
                boolean rightHovered = mouseX >= rightX - 10 && mouseX < rightX + 10 &&
                                      mouseY >= footerY - 2 && mouseY < footerY + 10;
                graphics.method_25303(field_22793, rightArrow, rightX, footerY, 
                    rightHovered ? COLOR_ACCENT : COLOR_TEXT_DIM);
            }
        }
        
        // The photo tooltip is hidden while a photo is selected; a hint then follows the mouse 20
        // pixels below it.
        if (hoveredPhoto != null && selectedPhoto == null) {
            renderPhotoTooltip(graphics, mouseX, mouseY);
        } else if (selectedPhoto != null) {
            String hint = "Click Delete button to remove this photo";
            int hintWidth = field_22793.method_1727(hint);
            int hintX = mouseX - hintWidth / 2;
            int hintY = mouseY + 20;
            graphics.method_25294(hintX - 4, hintY - 2, hintX + hintWidth + 4, hintY + 10, 0xE0000000);
            graphics.method_51433(field_22793, hint, hintX, hintY, COLOR_WARNING, false);
        }
    }
    
    /**
     * Fits the photo at a fixed 16:9 ratio into a 396 x 234 area. 396/234 = 1.69 is narrower than
     * 1.78, so the width fills: height (int)(396/1.778) = 222 and offsetY = (234 - 222) / 2 = 6.
     * Without a texture, a 234-pixel square drawn by renderGalleryPhoto is centered instead.
     */
    private void renderExpandedGalleryPhoto(class_332 graphics, int mouseX, int mouseY, float partialTick, int contentX, int contentY) {
        int screenWidth = guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        int screenHeight = guiHeight - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        
        int previewX = contentX + 10;
        int previewY = contentY + 30;
        int previewW = screenWidth - 20;
        int previewH = screenHeight - 40;
        
        graphics.method_25294(previewX, previewY, previewX + previewW, previewY + previewH, COLOR_SLOT_EMPTY);
        graphics.method_49601(previewX, previewY, previewW, previewH, COLOR_ACCENT);
        
        class_2960 photoTexture = PhotoTextureManager.getPhotoTexture(expandedPhoto.photoId());
        if (photoTexture != null) {
            RenderSystem.setShaderTexture(0, photoTexture);
            RenderSystem.enableBlend();
            float imageAspect = 16f / 9f;
            float targetAspect = (float) previewW / previewH;
            
            int renderWidth, renderHeight;
            int offsetX = 0, offsetY = 0;
            
            if (imageAspect > targetAspect) {
                renderWidth = previewW;
                renderHeight = (int) (previewW / imageAspect);
                offsetY = (previewH - renderHeight) / 2;
            } else {
                renderHeight = previewH;
                renderWidth = (int) (previewH * imageAspect);
                offsetX = (previewW - renderWidth) / 2;
            }
            
            graphics.method_25291(photoTexture, 
                previewX + offsetX, previewY + offsetY, 0, 0.0f, 0.0f, 
                renderWidth, renderHeight, renderWidth, renderHeight);
            RenderSystem.disableBlend();
        } else {
            int fallbackSize = Math.min(previewW, previewH);
            int fallbackX = previewX + (previewW - fallbackSize) / 2;
            int fallbackY = previewY + (previewH - fallbackSize) / 2;
            renderGalleryPhoto(graphics, fallbackX, fallbackY, fallbackSize, expandedPhoto, false, false, partialTick);
        }
        
        String hint = "Left click anywhere to close";
        int hintWidth = field_22793.method_1727(hint);
        int hintX = contentX + (screenWidth - hintWidth) / 2;
        int hintY = contentY + screenHeight - 14;
        graphics.method_25294(hintX - 4, hintY - 2, hintX + hintWidth + 4, hintY + 10, 0xC0000000);
        graphics.method_51433(field_22793, hint, hintX, hintY, COLOR_TEXT, false);
    }
    
    /**
     * The background reflects selected, then hovered, then neither. Selected photos get three
     * pulsing rings whose alpha is glowAlpha divided by 1, 2 and 3 from outer to inner, with
     * glowAlpha between 80 and 140 over about 3142 ms. Hovered photos get a single fainter
     * one-pixel ring.
     */
    private void renderGalleryPhoto(class_332 graphics, int x, int y, int size, PhotoData photo, boolean hovered, boolean selected, float partialTick) {
        int bgColor = selected ? 0xFF5A5AFF : (hovered ? COLOR_TAB_ACTIVE : COLOR_SLOT_EMPTY);
        graphics.method_25294(x, y, x + size, y + size, bgColor);
        
        if (selected) {
            long currentTime = System.currentTimeMillis();
            float glowPhase = (float) Math.sin(currentTime / 500.0) * 0.5f + 0.5f;
            int glowAlpha = (int) (80 + glowPhase * 60);
            
            for (int g = 3; g > 0; g--) {
                int layerAlpha = glowAlpha / (4 - g);
                int layerGlow = 0x5AB9FF | (layerAlpha << 24);
                graphics.method_25294(x - g, y - g, x + size + g, y - g + 1, layerGlow);
                graphics.method_25294(x - g, y + size + g - 1, x + size + g, y + size + g, layerGlow);
                graphics.method_25294(x - g, y - g, x - g + 1, y + size + g, layerGlow);
                graphics.method_25294(x + size + g - 1, y - g, x + size + g, y + size + g, layerGlow);
            }
            graphics.method_49601(x, y, size, size, COLOR_ACCENT);
        } else {
            graphics.method_49601(x, y, size, size, COLOR_ACCENT);
            
            if (hovered) {
                long currentTime = System.currentTimeMillis();
                float hoverGlowPhase = (float) Math.sin(currentTime / 400.0) * 0.5f + 0.5f;
                int hoverGlowAlpha = (int) (30 + hoverGlowPhase * 30);
                int hoverGlow = 0x5AB9FF | (hoverGlowAlpha << 24);
                
                graphics.method_25294(x - 1, y - 1, x + size + 1, y, hoverGlow);
                graphics.method_25294(x - 1, y + size, x + size + 1, y + size + 1, hoverGlow);
                graphics.method_25294(x - 1, y, x, y + size, hoverGlow);
                graphics.method_25294(x + size, y, x + size + 1, y + size, hoverGlow);
            }
        }

        class_2960 photoTexture = PhotoTextureManager.getPhotoTexture(photo.photoId());
        if (photoTexture != null) {
            RenderSystem.setShaderTexture(0, photoTexture);
            RenderSystem.enableBlend();
            
            class_1060 textureManager = class_310.method_1551().method_1531();
            textureManager.method_4619(photoTexture);
            
            // With a 16:9 ratio an 85-pixel cell draws the image 85 wide and (int)(85/1.778) = 47
            // tall, offset 19 pixels down.
            float aspectRatio = 16f / 9f;
            int renderWidth, renderHeight;
            int offsetX = 0, offsetY = 0;
            
            if (aspectRatio > 1) {
                renderWidth = size;
                renderHeight = (int) (size / aspectRatio);
                offsetY = (size - renderHeight) / 2;
            } else {
                renderHeight = size;
                renderWidth = (int) (size * aspectRatio);
                offsetX = (size - renderWidth) / 2;
            }
            
            graphics.method_25291(photoTexture,
                x + offsetX, y + offsetY, 0, 0.0f, 0.0f,
                renderWidth, renderHeight, renderWidth, renderHeight);
            RenderSystem.disableBlend();
        } else {
            // With no texture, the species model is drawn instead, keyed by photo id so each photo
            // has its own animation and uses the photo's shiny flag. An exception shows "No
            // Photo"; a missing render method leaves the cell showing only its badges.
            boolean pushed = false;
            try {
                class_2960 speciesId = class_2960.method_60655("cobblemon", normalizeSpeciesName(photo.species()));
                String stateKey = photo.photoId().toString();
                FloatingState state = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());
                Set<String> aspects = photo.isShiny() ? Set.of("shiny") : Set.of();
                state.setCurrentAspects(aspects);

                if (drawProfilePokemonMethod != null) {
                    class_4587 matrices = graphics.method_51448();
                    Quaternionf rotation = new Quaternionf();
                    rotation.rotationXYZ((float) Math.toRadians(13), (float) Math.toRadians(35), 0);
                    
                    int paramCount = drawProfilePokemonMethod.getParameterCount();
                    Object[] args = buildModelRenderArgs(paramCount, speciesId, matrices, rotation, state, partialTick, 1.0f, 1.0f, 1.0f, 1.0f);
                    
                    matrices.method_22903();
                    pushed = true;
                    matrices.method_22904(x + size / 2.0, y + size / 2.0 + 6, 100);
                    matrices.method_22905(2.8f, 2.8f, 1.0f);
                    drawProfilePokemonMethod.invoke(null, args);
                    matrices.method_22909();
                    pushed = false;
                }
            } catch (Exception e) {
                if (pushed) {
                    try { graphics.method_51448().method_22909(); } catch (Exception ignored) {}
                }
                String noPhotoText = "No Photo";
                int textWidth = field_22793.method_1727(noPhotoText);
                graphics.method_51433(field_22793, noPhotoText, x + size / 2 - textWidth / 2, y + size / 2 - 4, 
                    COLOR_TEXT_DIM, false);
            }
        }

        ScoreRank rank = ScoreRank.fromScore(photo.totalScore());
        int rankColor = rank.getColor() | 0xFF000000;
        String scoreText = String.valueOf(photo.totalScore());
        // The badge is 3 pixels wider than the score text and drawn in the rank's colour, forced
        // opaque.
        int scoreWidth = field_22793.method_1727(scoreText) + 3;
        
        graphics.method_25294(x + 2, y + 2, x + 2 + scoreWidth, y + 9, rankColor);
        graphics.method_51433(field_22793, scoreText, x + 3, y + 2, COLOR_TEXT, false);

        if (photo.isShiny()) {
            graphics.method_51433(field_22793, "★", x + size - 9, y + 2, COLOR_SHINY, false);
        }

        if (selected) {
            graphics.method_51433(field_22793, "✓", x + size - 9, y + size - 9, COLOR_ACCENT, false);
        }
    }
    
    private void renderPhotoTooltip(class_332 graphics, int mouseX, int mouseY) {
        List<String> lines = new ArrayList<>();
        List<Integer> lineColors = new ArrayList<>();

        ScoreRank rank = ScoreRank.fromScore(hoveredPhoto.totalScore());
        int rankColor = rank.getColor() | 0xFF000000;
        
        lines.add("Score: " + hoveredPhoto.totalScore() + " (" + rank.getDisplayName() + ")");
        lineColors.add(rankColor);
        lines.add("Distance: " + String.format("%.1f", hoveredPhoto.distance()) + "m");
        lineColors.add(0xFFAADDEE);
        lines.add("Pose: " + capitalizeFirst(hoveredPhoto.poseType()));
        lineColors.add(0xFF9988FF);
        // The activity line is skipped when the value is null, empty or "none" in any case.
        String activity = hoveredPhoto.activity();
        if (activity != null && !activity.isEmpty() && !activity.equalsIgnoreCase("none")) {
            lines.add("Activity: " + capitalizeFirst(activity));
            lineColors.add(0xFFFFCC88);
        }
        if (hoveredPhoto.isFacingCamera()) {
            lines.add("✔ Facing Camera");
            lineColors.add(COLOR_SUCCESS);
        }
        if (hoveredPhoto.isShiny()) {
            lines.add("★ Shiny!");
            lineColors.add(COLOR_SHINY);
        }
        
        lines.add("");
        lineColors.add(COLOR_TEXT);
        lines.add("Left-Click: Expand");
        lineColors.add(COLOR_ACCENT);
        lines.add("Right-Click: Mark for Delete");
        lineColors.add(COLOR_WARNING);

        renderCustomTooltip(graphics, lines, lineColors, mouseX, mouseY);
    }

    /**
     * Called when task data arrives. The page count is reset and recomputed by the next tasks
     * render, which also clamps tasksPage.
     */
    public void onTasksSynced() {
        tasksMaxPages = 1;
        applyFiltersAndSort();
    }

    /**
     * With the fixed sizes, the panel is 416 - 140 - 20 = 256 wide and 302 - 28 - 50 - 30 = 194
     * tall. Four rows share the 182-pixel inner height: (182 - 12) / 4 = 42 pixels per row on a
     * 46-pixel pitch. Progress is clamped to the required amount, and that amount is at least 1,
     * which avoids dividing by zero.
     */
    private void renderTasksPanel(class_332 graphics, int mouseX, int mouseY, int contentX, int contentY) {
        hoveredEntry = null;

        int screenW = guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        int panelX = contentX + 10;
        int panelY = contentY + HEADER_HEIGHT;
        int panelW = screenW - SIDEBAR_WIDTH - 20;
        int panelH = guiHeight - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2 - HEADER_HEIGHT - 30;

        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, COLOR_SCREEN_DARK);
        graphics.method_49601(panelX, panelY, panelW, panelH, COLOR_BORDER);

        int rowPadding = 4;
        int contentHeight = panelH - 12;
        int rowHeight = (contentHeight - rowPadding * 3) / 4;
        int rowStride = rowHeight + rowPadding;
        int tasksPerPage = 4;

        List<TaskDefinition> tasks = ClientPacketHandler.getCachedTaskDefinitions();
        tasksMaxPages = Math.max(1, (int) Math.ceil((double) tasks.size() / tasksPerPage));
        tasksPage = Math.min(tasksPage, Math.max(0, tasksMaxPages - 1));

        int startIndex = tasksPage * tasksPerPage;
        for (int i = 0; i < tasksPerPage; i++) {
            int index = startIndex + i;
            if (index >= tasks.size()) break;

            TaskDefinition def = tasks.get(index);
            int y = panelY + 6 + i * rowStride;
            TaskProgressData progress = ClientPacketHandler.getCachedTaskProgress(def.getId());
            int current = progress != null ? progress.progress() : 0;
            boolean completed = progress != null && progress.completed();
            boolean claimed = progress != null && progress.rewardClaimed();
            TaskTrigger trigger = def.getTrigger();
            int required = Math.max(1, trigger.getAmount());
            int clamped = Math.min(current, required);

            int titleColor = completed ? COLOR_SUCCESS : COLOR_ACCENT;
            graphics.method_51433(field_22793, def.getTitle(), panelX + 8, y, titleColor, false);
            graphics.method_51433(field_22793, def.getDescription(), panelX + 8, y + 10, COLOR_TEXT_DIM, false);

            int barX = panelX + 8;
            int barY = y + 22;
            int barW = panelW - 80;
            int barH = 8;
            graphics.method_25294(barX, barY, barX + barW, barY + barH, COLOR_SLOT_EMPTY);
            graphics.method_25294(barX, barY + barH - 1, barX + barW, barY + barH, 0x40000000);

            // The bar is 256 - 80 = 176 pixels wide; 3 of 10 done fills (int)(176 × 0.3) = 52
            // pixels.
            int fillW = (int) (barW * ((float) clamped / required));
            int fillColor = completed ? COLOR_SUCCESS : COLOR_ACCENT;
            graphics.method_25294(barX, barY, barX + fillW, barY + barH, fillColor);
            if (fillW > 0) {
                graphics.method_25294(barX, barY, barX + fillW, barY + 2, 0x40FFFFFF);
            }
            graphics.method_49601(barX, barY, barW, barH, COLOR_BORDER);

            String progressText = clamped + "/" + required;
            graphics.method_51433(field_22793, progressText, barX + barW + 4, barY - 1, COLOR_TEXT_DIM, false);

            String rewardText = buildRewardText(def.getReward());
            float rewardScale = 0.80f;
            int rewardMaxWidth = panelW - 16;
            // Reward text is trimmed to (256 - 16) / 0.8 = 300 unscaled pixels, which fills the
            // 240-pixel line at 0.8 scale.
            String rewardDisplay = trimToPixelWidth(rewardText, Math.round(rewardMaxWidth / rewardScale));
            drawScaledString(graphics, rewardDisplay, panelX + 8, y + 32, COLOR_TEXT_DIM, rewardScale);

            int buttonW = 52;
            int buttonH = 10;
            int buttonX = panelX + panelW - buttonW - 6;
            int buttonY = y + 1;
            // Only one button per row: "Collect" for an unfinished item-collection task, "Claim"
            // for a finished, unclaimed task, a "Claimed" label once claimed, and nothing
            // otherwise. handleTaskClick tests the same conditions in the same order.
            if (trigger.getType() == TaskTriggerType.COLLECT_ITEM && !completed) {
                boolean hovered = mouseX >= buttonX && mouseX < buttonX + buttonW && mouseY >= buttonY && mouseY < buttonY + buttonH;
                int buttonColor = hovered ? COLOR_ACCENT : COLOR_ACCENT_DARK;
                graphics.method_25294(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, buttonColor);
                graphics.method_25294(buttonX, buttonY, buttonX + buttonW, buttonY + 1, 0x30FFFFFF);

                if (hovered) {
                    for (int g = 2; g > 0; g--) {
                        int alpha = (50 * g) / 2;
                        int glowColor = 0x5AB9FF | (alpha << 24);
                        graphics.method_25294(buttonX - g, buttonY - g, buttonX + buttonW + g, buttonY - g + 1, glowColor);
                        graphics.method_25294(buttonX - g, buttonY + buttonH + g - 1, buttonX + buttonW + g, buttonY + buttonH + g, glowColor);
                        graphics.method_25294(buttonX - g, buttonY - g, buttonX - g + 1, buttonY + buttonH + g, glowColor);
                        graphics.method_25294(buttonX + buttonW + g - 1, buttonY - g, buttonX + buttonW + g, buttonY + buttonH + g, glowColor);
                    }
                }

                graphics.method_49601(buttonX, buttonY, buttonW, buttonH, hovered ? COLOR_ACCENT : COLOR_BORDER);
                graphics.method_25300(field_22793, "Collect", buttonX + buttonW / 2, buttonY + 1, COLOR_TEXT);
            } else if (completed && !claimed) {
                boolean hovered = mouseX >= buttonX && mouseX < buttonX + buttonW && mouseY >= buttonY && mouseY < buttonY + buttonH;
                int buttonColor = hovered ? COLOR_SUCCESS : 0xFF2F7F2F;
                graphics.method_25294(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, buttonColor);
                graphics.method_25294(buttonX, buttonY, buttonX + buttonW, buttonY + 1, 0x30FFFFFF);

                if (hovered) {
                    for (int g = 2; g > 0; g--) {
                        int alpha = (50 * g) / 2;
                        int glowColor = 0x4AFF4A | (alpha << 24);
                        graphics.method_25294(buttonX - g, buttonY - g, buttonX + buttonW + g, buttonY - g + 1, glowColor);
                        graphics.method_25294(buttonX - g, buttonY + buttonH + g - 1, buttonX + buttonW + g, buttonY + buttonH + g, glowColor);
                        graphics.method_25294(buttonX - g, buttonY - g, buttonX - g + 1, buttonY + buttonH + g, glowColor);
                        graphics.method_25294(buttonX + buttonW + g - 1, buttonY - g, buttonX + buttonW + g, buttonY + buttonH + g, glowColor);
                    }
                }

                graphics.method_49601(buttonX, buttonY, buttonW, buttonH, hovered ? COLOR_SUCCESS : COLOR_BORDER);
                graphics.method_25300(field_22793, "Claim", buttonX + buttonW / 2, buttonY + 1, COLOR_TEXT);
            } else if (claimed) {
                graphics.method_25300(field_22793, "Claimed", buttonX + buttonW / 2, buttonY + 1, COLOR_TEXT_DIM);
            }

            // A divider follows each row except the last task in the whole list, 2 pixels below
            // the row: y + 42 + 2 = y + 44.
            if (index < tasks.size() - 1) {
                int dividerY = y + rowHeight + rowPadding / 2;
                graphics.method_25294(panelX + 6, dividerY, panelX + panelW - 6, dividerY + 1, COLOR_BORDER);
            }
        }

        // The task footer sits 4 pixels below the panel, centered on it, with the same arrow boxes
        // as the grid footer.
        if (tasksMaxPages > 1) {
            int footerY = panelY + panelH + 4;
            int centerX = panelX + panelW / 2;
            String pageText = "Page " + (tasksPage + 1) + " / " + tasksMaxPages;
            graphics.method_25300(field_22793, pageText, centerX, footerY, COLOR_TEXT_DIM);

            if (tasksPage > 0) {
                String leftArrow = "◀";
                int leftX = centerX - 40;
                boolean leftHovered = mouseX >= leftX - 10 && mouseX < leftX + 10 &&
                                      mouseY >= footerY - 2 && mouseY < footerY + 10;
                graphics.method_25303(field_22793, leftArrow, leftX, footerY,
                        leftHovered ? COLOR_ACCENT : COLOR_TEXT_DIM);
            }

            if (tasksPage < tasksMaxPages - 1) {
                String rightArrow = "▶";
                int rightX = centerX + 40;
                boolean rightHovered = mouseX >= rightX - 10 && mouseX < rightX + 10 &&
                                       mouseY >= footerY - 2 && mouseY < footerY + 10;
                graphics.method_25303(field_22793, rightArrow, rightX, footerY,
                        rightHovered ? COLOR_ACCENT : COLOR_TEXT_DIM);
            }
        }
    }

    /**
     * Recomputes renderTasksPanel's geometry and page count, checks the page arrows first and then
     * each visible row's button. A hit sends a collect or claim packet and leaves local progress
     * unchanged; what is shown changes only when the cached progress changes. Returns false on a
     * miss so the caller goes on to its other checks.
     */
    private boolean handleTaskClick(double mouseX, double mouseY, int contentX, int contentY) {
        int screenW = guiWidth - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2;
        int panelX = contentX + 10;
        int panelY = contentY + HEADER_HEIGHT;
        int panelW = screenW - SIDEBAR_WIDTH - 20;
        int panelH = guiHeight - TABLET_BORDER * 2 - TABLET_SCREEN_PADDING * 2 - HEADER_HEIGHT - 30;

        int rowPadding = 4;
        int contentHeight = panelH - 12;
        int rowHeight = (contentHeight - rowPadding * 3) / 4;
        int rowStride = rowHeight + rowPadding;
        int tasksPerPage = 4;

        List<TaskDefinition> tasks = ClientPacketHandler.getCachedTaskDefinitions();
        tasksMaxPages = Math.max(1, (int) Math.ceil((double) tasks.size() / tasksPerPage));
        tasksPage = Math.min(tasksPage, Math.max(0, tasksMaxPages - 1));

        if (tasksMaxPages > 1) {
            int footerY = panelY + panelH + 4;
            int centerX = panelX + panelW / 2;
            if (tasksPage > 0) {
                int leftX = centerX - 40;
                if (mouseX >= leftX - 10 && mouseX < leftX + 10 &&
                        mouseY >= footerY - 2 && mouseY < footerY + 10) {
                    tasksPage--;
                    return true;
                }
            }
            if (tasksPage < tasksMaxPages - 1) {
                int rightX = centerX + 40;
                if (mouseX >= rightX - 10 && mouseX < rightX + 10 &&
                        mouseY >= footerY - 2 && mouseY < footerY + 10) {
                    tasksPage++;
                    return true;
                }
            }
        }

        int startIndex = tasksPage * tasksPerPage;
        for (int i = 0; i < tasksPerPage; i++) {
            int index = startIndex + i;
            if (index >= tasks.size()) break;

            TaskDefinition def = tasks.get(index);
            int y = panelY + 6 + i * rowStride;
            TaskProgressData progress = ClientPacketHandler.getCachedTaskProgress(def.getId());
            boolean completed = progress != null && progress.completed();
            boolean claimed = progress != null && progress.rewardClaimed();
            TaskTrigger trigger = def.getTrigger();

            int buttonW = 52;
            int buttonH = 10;
            int buttonX = panelX + panelW - buttonW - 6;
            int buttonY = y + 1;
            if (trigger.getType() == TaskTriggerType.COLLECT_ITEM && !completed) {
                if (mouseX >= buttonX && mouseX < buttonX + buttonW &&
                        mouseY >= buttonY && mouseY < buttonY + buttonH) {
                    ClientPacketHandler.sendToServer(new CollectTaskItemsPacket(def.getId()));
                    return true;
                }
            } else if (completed && !claimed) {
                if (mouseX >= buttonX && mouseX < buttonX + buttonW &&
                        mouseY >= buttonY && mouseY < buttonY + buttonH) {
                    ClientPacketHandler.sendToServer(new ClaimTaskRewardPacket(def.getId()));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Joins item rewards, currency and command rewards with commas. Items that resolveItem maps to
     * class_1802.field_8162 are left out, and a reward with nothing left reads "No rewards".
     */
    private String buildRewardText(TaskReward reward) {
        List<String> parts = new ArrayList<>();
        for (TaskReward.ItemReward itemReward : reward.getItemRewards()) {
            class_1792 item = resolveItem(itemReward.getItemId());
            if (item == class_1802.field_8162) continue;
            String name = new class_1799(item).method_7964().getString();
            parts.add(itemReward.getCount() + "x " + name);
        }
        if (reward.hasCobbleDollars()) {
            parts.add(reward.getCobbleDollars() + " CobbleDollars");
        }
        if (reward.hasCommandRewards()) {
            for (String commandReward : reward.getCommandRewards()) {
                parts.add(buildCommandRewardText(commandReward));
            }
        }
        if (parts.isEmpty()) return "No rewards";
        return String.join(", ", parts);
    }

    /**
     * Strips a leading "/" and a "[server]" or "[player]" prefix (any case). A "give <target>
     * <item> [count]" command with a known item shows as "<count>x <item name> (Cmd)", with the
     * count floored at 1 and 1 when missing or not a number. Any other command is shown as "Cmd: "
     * plus its text, cut to 39 characters and "..." when longer than 42.
     */
    private String buildCommandRewardText(String rawCommand) {
        if (rawCommand == null || rawCommand.isBlank()) return "Command Reward";
        String command = rawCommand.trim();
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }
        String lower = command.toLowerCase(Locale.ROOT);
        if (lower.startsWith("[server]")) {
            command = command.substring("[server]".length()).trim();
        } else if (lower.startsWith("[player]")) {
            command = command.substring("[player]".length()).trim();
        }

        String[] tokens = command.split("\\s+");
        if (tokens.length >= 3 && tokens[0].equalsIgnoreCase("give")) {
            class_1792 item = resolveItem(tokens[2]);
            if (item != class_1802.field_8162) {
                int count = 1;
                if (tokens.length >= 4) {
                    try {
                        count = Math.max(1, Integer.parseInt(tokens[3]));
                    } catch (NumberFormatException ignored) {
                    }
                }
                String name = new class_1799(item).method_7964().getString();
                return count + "x " + name + " (Cmd)";
            }
        }

        if (command.length() > 42) {
            command = command.substring(0, 39) + "...";
        }
        return "Cmd: " + command;
    }

    /**
     * An id that cannot be parsed, or is not registered, gives class_1802.field_8162, which
     * callers treat as "no item".
     */
    private class_1792 resolveItem(String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) return class_1802.field_8162;
        return class_7923.field_41178.method_17966(id).orElse(class_1802.field_8162);
    }
    
    /**
     * Width is the widest line plus 14. Height starts at 5 and adds 13 for the first line, 10 for
     * each other line and 5 for each empty one; seven lines with one empty give 5 + 13 + 30 + 5 +
     * 20 = 73. The tooltip flips left of the cursor when it would pass the right edge and is kept
     * between 4 pixels from the top and the bottom.
     */
    private void renderCustomTooltip(class_332 graphics, List<String> lines, List<Integer> lineColors, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;

        int maxWidth = 0;
        for (String line : lines) {
            int w = field_22793.method_1727(line);
            if (w > maxWidth) maxWidth = w;
        }

        int tooltipWidth = maxWidth + 14;
        int tooltipHeight = 5;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).isEmpty()) {
                tooltipHeight += 5;
            } else if (i == 0) {
                tooltipHeight += 13;
            } else {
                tooltipHeight += 10;
            }
        }

        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - 12;
        if (tooltipX + tooltipWidth > field_22789) tooltipX = mouseX - tooltipWidth - 12;
        if (tooltipY + tooltipHeight > field_22790) tooltipY = field_22790 - tooltipHeight - 4;
        if (tooltipY < 4) tooltipY = 4;

        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        // The depth offset of 400 is above the 100 and 150 used for models, so the tooltip draws
        // over them; the pop at the end removes it.
        pose.method_46416(0f, 0f, 400f);

        for (int g = 3; g >= 1; g--) {
            int alpha = (55 * g) / 3;
            int glowColor = (alpha << 24) | 0x5AB9FF;
            graphics.method_25294(tooltipX - g, tooltipY - g, tooltipX + tooltipWidth + g, tooltipY - g + 1, glowColor);
            graphics.method_25294(tooltipX - g, tooltipY + tooltipHeight + g - 1, tooltipX + tooltipWidth + g, tooltipY + tooltipHeight + g, glowColor);
            graphics.method_25294(tooltipX - g, tooltipY - g + 1, tooltipX - g + 1, tooltipY + tooltipHeight + g - 1, glowColor);
            graphics.method_25294(tooltipX + tooltipWidth + g - 1, tooltipY - g + 1, tooltipX + tooltipWidth + g, tooltipY + tooltipHeight + g - 1, glowColor);
        }

        int shadowColor = 0xB0000000;
        graphics.method_25294(tooltipX - 1, tooltipY - 1, tooltipX + tooltipWidth + 1, tooltipY, shadowColor);
        graphics.method_25294(tooltipX - 1, tooltipY + tooltipHeight, tooltipX + tooltipWidth + 1, tooltipY + tooltipHeight + 1, shadowColor);
        graphics.method_25294(tooltipX - 1, tooltipY, tooltipX, tooltipY + tooltipHeight, shadowColor);
        graphics.method_25294(tooltipX + tooltipWidth, tooltipY, tooltipX + tooltipWidth + 1, tooltipY + tooltipHeight, shadowColor);

        // Background rows shade from the top colour (0x08, 0x0A, 0x16) toward roughly 8, 10 and 12
        // higher at the bottom, at alpha 0xF2.
        for (int y = 0; y < tooltipHeight; y++) {
            float p = (float) y / tooltipHeight;
            int r = (int) (0x08 + 8 * p);
            int g = (int) (0x0A + 10 * p);
            int b = (int) (0x16 + 12 * p);
            graphics.method_25294(tooltipX, tooltipY + y, tooltipX + tooltipWidth, tooltipY + y + 1, 0xF2000000 | (r << 16) | (g << 8) | b);
        }

        // The top edge is a horizontal gradient from 0x5A/0xB9 to 0x3C/0x82 in the first two
        // channels; the bottom edge below uses the same colours at alpha 0xCC.
        for (int i = 0; i < tooltipWidth; i++) {
            float p = (float) i / Math.max(1, tooltipWidth - 1);
            int r = (int) (0x5A - 30 * p);
            int g = (int) (0xB9 - 55 * p);
            int b = 0xFF;
            graphics.method_25294(tooltipX + i, tooltipY, tooltipX + i + 1, tooltipY + 1, 0xFF000000 | (r << 16) | (g << 8) | b);
        }

        for (int i = 0; i < tooltipWidth; i++) {
            float p = (float) i / Math.max(1, tooltipWidth - 1);
            int r = (int) (0x5A - 30 * p);
            int g = (int) (0xB9 - 55 * p);
            int b = 0xFF;
            graphics.method_25294(tooltipX + i, tooltipY + tooltipHeight - 1, tooltipX + i + 1, tooltipY + tooltipHeight, 0xCC000000 | (r << 16) | (g << 8) | b);
        }

        graphics.method_25294(tooltipX, tooltipY + 1, tooltipX + 1, tooltipY + tooltipHeight - 1, COLOR_ACCENT);
        graphics.method_25294(tooltipX + tooltipWidth - 1, tooltipY + 1, tooltipX + tooltipWidth, tooltipY + tooltipHeight - 1, COLOR_ACCENT_DARK);

        int innerBorder = 0x403A7FBF;
        graphics.method_25294(tooltipX + 1, tooltipY + 1, tooltipX + tooltipWidth - 1, tooltipY + 2, innerBorder);
        graphics.method_25294(tooltipX + 1, tooltipY + tooltipHeight - 2, tooltipX + tooltipWidth - 1, tooltipY + tooltipHeight - 1, innerBorder);
        graphics.method_25294(tooltipX + 1, tooltipY + 2, tooltipX + 2, tooltipY + tooltipHeight - 2, innerBorder);
        graphics.method_25294(tooltipX + tooltipWidth - 2, tooltipY + 2, tooltipX + tooltipWidth - 1, tooltipY + tooltipHeight - 2, innerBorder);

        graphics.method_25294(tooltipX + 2, tooltipY + 1, tooltipX + tooltipWidth - 2, tooltipY + 2, 0x20FFFFFF);

        int textY = tooltipY + 3;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // A line with no colour given gets COLOR_TEXT.
            int color = i < lineColors.size() ? lineColors.get(i) : COLOR_TEXT;

            // An empty line draws a wavy separator with a small cross in the middle and advances 5
            // pixels, matching the 5 counted for it in the height.
            if (line.isEmpty()) {
                int sepMidY = textY + 2;
                for (int x = 0; x < tooltipWidth - 8; x++) {
                    int sepAlpha = (int) (50 + 30 * Math.sin(x * 0.25));
                    int sepColor = (sepAlpha << 24) | 0x3A3A4E;
                    graphics.method_25294(tooltipX + 4 + x, sepMidY, tooltipX + 5 + x, sepMidY + 1, sepColor);
                }
                int diamondX = tooltipX + tooltipWidth / 2;
                int diamondColor = 0x555AB9FF;
                graphics.method_25294(diamondX, sepMidY - 1, diamondX + 1, sepMidY + 2, diamondColor);
                graphics.method_25294(diamondX - 1, sepMidY, diamondX + 2, sepMidY + 1, diamondColor);
                textY += 5;
            } else {
                graphics.method_51433(field_22793, line, tooltipX + 6, textY, color, false);
                textY += 10;

                // After the first line a fading underline is drawn and 3 more pixels are added,
                // which is why the height counts 13 for that line.
                if (i == 0) {
                    for (int x = 0; x < tooltipWidth - 4; x++) {
                        float p = (float) x / Math.max(1, tooltipWidth - 5);
                        int sepAlpha = (int) (160 - 120 * p);
                        int sepColor = (sepAlpha << 24) | 0x5AB9FF;
                        graphics.method_25294(tooltipX + 2 + x, textY, tooltipX + 3 + x, textY + 1, sepColor);
                    }
                    textY += 3;
                }
            }
        }

        pose.method_22909();
    }
}
