/*
 * Shows every photo of one species as a paged grid of four columns by two rows, sorted by score.
 * Each cell draws the species model, a score badge and a shiny mark, and hovering a cell shows a
 * details tooltip. method_25426 asks the server for the photos unless they are already loaded.
 * setPhotos later fills the list, sorts it and resets to the first page, and until then the screen
 * draws a loading message. The model-drawing method is looked up once by reflection and cached in
 * static fields for all instances; if the lookup fails, cells are drawn without models. Pages
 * change by arrow clicks or scrolling, and closing the screen reopens the parent.
 */
package cobblemon.snap.client;

import cobblemon.snap.data.PhotoData;
import cobblemon.snap.network.RequestPhotoGalleryPacket;
import cobblemon.snap.network.SnapdexEntryData;
import cobblemon.snap.scoring.ScoreRank;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.joml.Quaternionf;

/**
 * Screen showing all photos for a specific Pokemon species.
 */
public class PhotoGalleryScreen extends class_437 {

    /**
     * Screen reopened by method_25419 when this gallery closes.
     */
    private final class_437 parent;
    private final SnapdexEntryData entry;
    private List<PhotoData> photos = new ArrayList<>();
    /**
     * Separates "not yet received" from "received but empty", and stops method_25426 from sending
     * the request again once photos have arrived.
     */
    private boolean photosLoaded = false;

    // GUI dimensions
    private static final int PHOTO_SIZE = 120;
    /**
     * The cell stride is 120 + 10 = 130 px. Four columns starting 20 px in span 4*130-10 = 510 px,
     * which fits the 570 px panel. Two rows starting at HEADER_HEIGHT 60 end at y offset 310,
     * above the pagination line at 350.
     */
    private static final int PHOTO_PADDING = 10;
    private static final int COLS = 4;

    // GUI layout
    private static final int HEADER_HEIGHT = 60;

    // Colors
    private static final int COLOR_BG = 0xEE0A0A12;
    private static final int COLOR_PANEL = 0xFF1A1A22;
    private static final int COLOR_PANEL_DARK = 0xFF0F0F15;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TEXT_DIM = 0xFF9999AA;
    private static final int COLOR_ACCENT = 0xFF5AB9FF;
    private static final int COLOR_BORDER = 0xFF3A3A4E;
    private static final int COLOR_SHINY = 0xFFFFD700;
    private static final int COLOR_PHOTO_BG = 0xFF252530;

    private int guiLeft;
    private int guiTop;
    private int guiWidth;
    private int guiHeight;

    // Pagination
    private int currentPage = 0;
    /**
     * Stays 0 until setPhotos runs, which always raises it to at least 1.
     */
    private int maxPages = 0;

    // Hover state
    private PhotoData hoveredPhoto = null;

    // Cobblemon model rendering via reflection
    private static Method drawProfilePokemonMethod = null;
    /**
     * Static, so the result is shared by all instances. Once either field is set, initReflection
     * never searches again.
     */
    private static boolean reflectionFailed = false;
    /**
     * One FloatingState per photo id, reused on every frame so each cell keeps its own state
     * between frames.
     */
    private Map<String, FloatingState> pokemonStates = new HashMap<>();

    public PhotoGalleryScreen(class_437 parent, SnapdexEntryData entry) {
        super(class_2561.method_43470("Photo Gallery"));
        this.parent = parent;
        this.entry = entry;
        initReflection();
    }

    /**
     * Set photos list (called when server responds).
     */
    public void setPhotos(List<PhotoData> photos) {
        // The list is copied, so sorting does not reorder the caller's list.
        this.photos = new ArrayList<>(photos);
        this.photosLoaded = true;
        // Sort by score descending
        this.photos.sort((a, b) -> Integer.compare(b.totalScore(), a.totalScore()));
        // Calculate max pages
        int photosPerPage = COLS * 2; // 4 columns, 2 rows
        // For example, 9 photos give ceil(9/8) = 2 pages. 0 photos give max(1, 0) = 1, so the page
        // text never reads "/ 0".
        this.maxPages = Math.max(1, (int) Math.ceil((double) photos.size() / photosPerPage));
        this.currentPage = 0;
    }

    private void initReflection() {
        // Skips the lookup once it has already succeeded or failed.
        if (drawProfilePokemonMethod != null || reflectionFailed) return;
        try {
            Class<?> utilsClass = Class.forName("com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt");
            for (Method m : utilsClass.getDeclaredMethods()) {
                if (m.getName().equals("drawProfilePokemon")) {
                    Class<?>[] params = m.getParameterTypes();
                    // Takes the first drawProfilePokemon whose first parameter is class_2960.
                    // getDeclaredMethods returns methods in no fixed order, so if several
                    // overloads match, which one is chosen is not defined. buildModelRenderArgs
                    // adapts its arguments to whichever is chosen.
                    if (params.length > 0 && params[0] == class_2960.class) {
                        drawProfilePokemonMethod = m;
                        drawProfilePokemonMethod.setAccessible(true);
                        break;
                    }
                }
            }
            // No matching method found, so mark the lookup failed and stop retries.
            if (drawProfilePokemonMethod == null) {
                reflectionFailed = true;
            }
        } catch (Exception e) {
            reflectionFailed = true;
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.guiWidth = 570;
        this.guiHeight = 390;
        // Centers the fixed 570x390 panel. On a window narrower or shorter than that, guiLeft or
        // guiTop turns negative and the panel overflows the edges.
        this.guiLeft = (this.field_22789 - guiWidth) / 2;
        this.guiTop = (this.field_22790 - guiHeight) / 2;

        // The request is sent only while no photos have arrived and method_1562() is non-null.
        // Without that check nothing is requested and the screen keeps showing "Loading
        // photos...".
        if (!photosLoaded && this.field_22787 != null && this.field_22787.method_1562() != null) {
            ClientPacketHandler.sendToServer(new RequestPhotoGalleryPacket(entry.species()));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draw order sets layering: later fills paint over earlier ones.
        method_25420(context, mouseX, mouseY, delta);

        // Main panel
        context.method_25294(guiLeft, guiTop, guiLeft + guiWidth, guiTop + guiHeight, COLOR_PANEL);

        // Top border accent
        context.method_25294(guiLeft, guiTop, guiLeft + guiWidth, guiTop + 2, COLOR_ACCENT);

        // Border
        context.method_49601(guiLeft, guiTop, guiWidth, guiHeight, COLOR_BORDER);

        renderHeader(context);

        // Three states: still waiting for the server, loaded with no photos, or loaded with photos
        // to show.
        if (!photosLoaded) {
            context.method_25300(field_22793, "Loading photos...",
                guiLeft + guiWidth / 2, guiTop + guiHeight / 2, COLOR_TEXT_DIM);
        } else if (photos.isEmpty()) {
            context.method_25300(field_22793, "No photos captured yet",
                guiLeft + guiWidth / 2, guiTop + guiHeight / 2, COLOR_TEXT_DIM);
        } else {
            renderPhotoGrid(context, mouseX, mouseY, delta);
            renderPagination(context, mouseX, mouseY);
        }

        // Footer with back button hint
        context.method_25300(field_22793, "[ESC] Back to Snapdex",
            guiLeft + guiWidth / 2, guiTop + guiHeight - 20, COLOR_TEXT_DIM);

        // Render tooltip last (on top)
        if (hoveredPhoto != null) {
            renderPhotoTooltip(context, mouseX, mouseY);
        }
    }

    private void renderHeader(class_332 context) {
        String title = capitalizeFirst(entry.species()) + " Gallery";
        context.method_25300(field_22793, title,
            guiLeft + guiWidth / 2, guiTop + 15, COLOR_ACCENT);

        // Plural agreement, e.g. "1 Photo Captured" but "0 Photos Captured".
        String subtitle = photos.size() + " Photo" + (photos.size() != 1 ? "s" : "") + " Captured";
        context.method_25300(field_22793, subtitle,
            guiLeft + guiWidth / 2, guiTop + 30, COLOR_TEXT_DIM);
    }

    private void renderPhotoGrid(class_332 context, int mouseX, int mouseY, float delta) {
        // Cleared every frame, so the tooltip shows only while the cursor is over a drawn cell
        // this frame.
        hoveredPhoto = null;

        int gridStartX = guiLeft + 20;
        int gridStartY = guiTop + HEADER_HEIGHT;

        int photosPerPage = COLS * 2;
        // For example, currentPage 1 starts at index 8.
        int startIndex = currentPage * photosPerPage;

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < COLS; col++) {
                int index = startIndex + row * COLS + col;
                // The break only leaves the column loop, but the next row's indices are larger
                // still, so that row ends at once too.
                if (index >= photos.size()) break;

                int x = gridStartX + col * (PHOTO_SIZE + PHOTO_PADDING);
                int y = gridStartY + row * (PHOTO_SIZE + PHOTO_PADDING);

                PhotoData photo = photos.get(index);
                // Half-open bounds cover exactly 120 px, so the 10 px gaps between cells hover
                // nothing.
                boolean hovered = mouseX >= x && mouseX < x + PHOTO_SIZE
                    && mouseY >= y && mouseY < y + PHOTO_SIZE;

                if (hovered) {
                    hoveredPhoto = photo;
                }

                renderPhoto(context, x, y, photo, hovered, delta);
            }
        }
    }

    private void renderPhoto(class_332 context, int x, int y, PhotoData photo, boolean hovered, float delta) {
        // Background
        int bgColor = hovered ? 0xFF3A3A55 : COLOR_PHOTO_BG;
        context.method_25294(x, y, x + PHOTO_SIZE, y + PHOTO_SIZE, bgColor);

        // Border
        context.method_49601(x, y, PHOTO_SIZE, PHOTO_SIZE, COLOR_BORDER);

        // Render Pokemon model using Cobblemon's renderer
        boolean pushed = false;
        // pushed records whether a matrix push is outstanding, so the catch pops exactly once and
        // only when needed.
        try {
            // Builds the model id from namespace "cobblemon" and the lowercased species, e.g.
            // "Pikachu" becomes cobblemon:pikachu.
            class_2960 speciesId = class_2960.method_60655("cobblemon", photo.species().toLowerCase());
            String stateKey = photo.photoId().toString();
            FloatingState state = pokemonStates.computeIfAbsent(stateKey, k -> new FloatingState());
            // Shiny photos render with the "shiny" aspect; all others render with no aspects.
            Set<String> aspects = photo.isShiny() ? Set.of("shiny") : Set.of();
            state.setCurrentAspects(aspects);

            class_4587 matrices = context.method_51448();
            matrices.method_22903();
            pushed = true;
            // Moves the origin to the cell center, 10 px lower, at z 100, then scales x and y by
            // 5.
            matrices.method_22904(x + PHOTO_SIZE / 2.0, y + PHOTO_SIZE / 2.0 + 10, 100.0);
            matrices.method_22905(5F, 5F, 1F);

            Quaternionf rotation = new Quaternionf();
            // Fixed tilt of 13 degrees about X and 35 degrees about Y, the same for every cell.
            rotation.rotationXYZ((float) Math.toRadians(13), (float) Math.toRadians(35), 0);

            // If reflection failed, nothing is drawn here, but the push and pop still pair up.
            if (drawProfilePokemonMethod != null) {
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                Object[] args = buildModelRenderArgs(paramCount, speciesId, matrices, rotation, state, delta);
                // Static invocation with a null receiver. Any exception, including a wrong
                // argument count, lands in the catch below.
                drawProfilePokemonMethod.invoke(null, args);
            }

            matrices.method_22909();
            pushed = false;
        } catch (Exception e) {
            // Model rendering failed; the model is skipped. The push made above is popped so the
            // stack stays balanced for the rest of the frame.
            if (pushed) {
                context.method_51448().method_22909();
            }
        }

        // Score overlay (top-left) with rank color
        ScoreRank rank = ScoreRank.fromScore(photo.totalScore());
        // ORing in 0xFF000000 forces full alpha. For example, an RGB color 0x4AFF4A becomes
        // 0xFF4AFF4A, while a color that already has full alpha is unchanged.
        int rankColor = rank.getColor() | 0xFF000000;
        String scoreText = String.valueOf(photo.totalScore());
        // The badge starts at x+2 and the text at x+5, so the extra 6 px leaves 3 px of padding on
        // each side of the number.
        int scoreWidth = field_22793.method_1727(scoreText) + 6;
        context.method_25294(x + 2, y + 2, x + 2 + scoreWidth, y + 12, rankColor);
        context.method_51433(field_22793, scoreText, x + 5, y + 3, COLOR_TEXT, false);

        // Shiny indicator (top-right)
        if (photo.isShiny()) {
            context.method_51433(field_22793, "★", x + PHOTO_SIZE - 12, y + 2, COLOR_SHINY, false);
        }
    }

    private void renderPagination(class_332 context, int mouseX, int mouseY) {
        int centerX = guiLeft + guiWidth / 2;
        // The pagination line sits 40 px above the panel bottom, clear of the ESC hint at 20 px.
        int footerY = guiTop + guiHeight - 40;

        // Page indicator
        String pageText = "Page " + (currentPage + 1) + " / " + maxPages;
        context.method_25300(field_22793, pageText, centerX, footerY, COLOR_TEXT);

        // Navigation buttons
        if (currentPage > 0) {
            String leftArrow = "◀";
            // The hit box is 20 px wide around leftX and 12 px tall. method_25402 repeats these
            // bounds, so the two must change together.
            int leftX = centerX - 40;
            boolean leftHovered = mouseX >= leftX - 10 && mouseX < leftX + 10
                && mouseY >= footerY - 2 && mouseY < footerY + 10;
            context.method_25303(field_22793, leftArrow, leftX, footerY,
                leftHovered ? COLOR_ACCENT : COLOR_TEXT_DIM);
        }

        // The right arrow is hidden and inactive on the last page, e.g. with maxPages 1 neither
        // arrow appears.
        if (currentPage < maxPages - 1) {
            String rightArrow = "▶";
            int rightX = centerX + 40;
            boolean rightHovered = mouseX >= rightX - 10 && mouseX < rightX + 10
                && mouseY >= footerY - 2 && mouseY < footerY + 10;
            context.method_25303(field_22793, rightArrow, rightX, footerY,
                rightHovered ? COLOR_ACCENT : COLOR_TEXT_DIM);
        }
    }

    private void renderPhotoTooltip(class_332 context, int mouseX, int mouseY) {
        List<class_2561> lines = new ArrayList<>();

        ScoreRank rank = ScoreRank.fromScore(hoveredPhoto.totalScore());
        lines.add(class_2561.method_43470("Score: " + hoveredPhoto.totalScore() + " (" + rank.getDisplayName() + ")"));
        // Rounds to one decimal, e.g. 12.345 shows as "12.3m". String.format uses the default
        // locale, so the separator may be a comma.
        lines.add(class_2561.method_43470("Distance: " + String.format("%.1f", hoveredPhoto.distance()) + "m"));
        // capitalizeFirst returns null for null input, and string concatenation then shows "Pose:
        // null".
        lines.add(class_2561.method_43470("Pose: " + capitalizeFirst(hoveredPhoto.poseType())));
        lines.add(class_2561.method_43470("Activity: " + capitalizeFirst(hoveredPhoto.activity())));

        if (hoveredPhoto.isShiny()) {
            lines.add(class_2561.method_43470("★ Shiny!").method_54663(COLOR_SHINY));
        }

        context.method_51437(field_22793, lines, Optional.empty(), mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Recomputes the same arrow positions as renderPagination, so clicks land only where the
        // arrows are drawn.
        int centerX = guiLeft + guiWidth / 2;
        int footerY = guiTop + guiHeight - 40;

        // Check left arrow
        if (currentPage > 0) {
            int leftX = centerX - 40;
            if (mouseX >= leftX - 10 && mouseX < leftX + 10
                && mouseY >= footerY - 2 && mouseY < footerY + 10) {
                // Reachable only while the left arrow is visible, so the page never drops below 0.
                currentPage--;
                return true;
            }
        }

        // Check right arrow
        if (currentPage < maxPages - 1) {
            int rightX = centerX + 40;
            if (mouseX >= rightX - 10 && mouseX < rightX + 10
                && mouseY >= footerY - 2 && mouseY < footerY + 10) {
                currentPage++;
                return true;
            }
        }

        // Clicks outside both arrows go to the superclass handler.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // A positive vertical amount moves to the previous page and a negative one to the next. At
        // either end the event passes to the superclass.
        if (verticalAmount > 0 && currentPage > 0) {
            currentPage--;
            return true;
        } else if (verticalAmount < 0 && currentPage < maxPages - 1) {
            currentPage++;
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Fills arguments by position: the first six are always added, and fixed extras are appended
     * for each further parameter the chosen overload declares, up to 16 in all. With fewer than
     * six parameters the array is still six long; invoke then throws, and renderPhoto's catch
     * handles it.
     */
    private Object[] buildModelRenderArgs(int count, class_2960 speciesId, class_4587 matrices, Quaternionf rotation, FloatingState state, float delta) {
        List<Object> args = new ArrayList<>();
        args.add(speciesId);
        args.add(matrices);
        args.add(rotation);
        args.add(PoseType.PROFILE);
        args.add(state);
        args.add(delta);
        if (count > 6) args.add(3.5F);
        if (count > 7) args.add(true);
        if (count > 8) args.add(false);
        if (count > 9) args.add(false);
        if (count > 10) args.add(1F);
        if (count > 11) args.add(1F);
        if (count > 12) args.add(1F);
        if (count > 13) args.add(1F);
        if (count > 14) args.add(0F);
        if (count > 15) args.add(0F);
        return args.toArray();
    }

    /**
     * Escape and close reopen the Snapdex parent instead of leaving all screens.
     */
    @Override
    public void method_25419() {
        // Return to the parent screen
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Same rule as the packet handler's helper, e.g. "SLEEP" becomes "Sleep". Null and empty input
     * pass through unchanged.
     */
    private String capitalizeFirst(String str) {
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
}
