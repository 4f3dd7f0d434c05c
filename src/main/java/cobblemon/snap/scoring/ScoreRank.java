package cobblemon.snap.scoring;

/**
 * Rank names for photo scores; colours are plain RGB and callers add the alpha they need.
 */
public enum ScoreRank {
    OKAY(0, "Okay", 0xAAAAAA),
    GOOD(200, "Good", 0x55FF55),
    GREAT(400, "Great", 0x55AAFF),
    EXCELLENT(600, "Excellent", 0xAA55FF),
    MASTERPIECE(800, "Masterpiece", 0xFFD700);

    private final int minScore;
    private final String displayName;
    private final int color;

    ScoreRank(int minScore, String displayName, int color) {
        this.minScore = minScore;
        this.displayName = displayName;
        this.color = color;
    }

    /**
     * The highest rank whose threshold the score reaches; anything below 200 (negatives too) is Okay.
     */
    public static ScoreRank fromScore(int score) {
        ScoreRank result = OKAY;
        for (ScoreRank rank : values()) {
            if (score >= rank.minScore) {
                result = rank;
            }
        }
        return result;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getColor() {
        return color;
    }
}
