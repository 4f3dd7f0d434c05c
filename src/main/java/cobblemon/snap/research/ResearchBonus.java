package cobblemon.snap.research;

import cobblemon.snap.data.PlayerSnapData;

/**
 * Research bonuses unlocked by the number of species photographed; the Snapdex sidebar lists the
 * same ids and thresholds.
 */
public enum ResearchBonus {
    CATCH_RATE_1("catch_rate_1", 10, 1.05f),
    CATCH_RATE_2("catch_rate_2", 25, 1.10f),
    CATCH_RATE_3("catch_rate_3", 50, 1.15f),
    SHINY_ODDS_1("shiny_odds_1", 15, 0.25f),
    SHINY_ODDS_2("shiny_odds_2", 35, 0.50f),
    SHINY_ODDS_3("shiny_odds_3", 75, 1.00f),
    EXP_BOOST_1("exp_boost_1", 55, 1.10f),
    EXP_BOOST_2("exp_boost_2", 90, 1.20f),
    FRIENDSHIP_BOOST("friendship_boost", 65, 1.20f);

    private final String id;
    private final int requiredSpecies;
    private final float value;

    ResearchBonus(String id, int requiredSpecies, float value) {
        this.id = id;
        this.requiredSpecies = requiredSpecies;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public int getRequiredSpecies() {
        return requiredSpecies;
    }

    public boolean isUnlockedFor(PlayerSnapData data) {
        return data.getSpeciesPhotographed() >= requiredSpecies;
    }

    /**
     * Tiers do not stack: the highest unlocked shiny tier is the whole bonus (0 when none).
     */
    public static float getTotalShinyBonus(PlayerSnapData data) {
        return highestUnlockedValue(data, "shiny_odds_", 0f);
    }

    /**
     * Value of the best unlocked tier whose id starts with the prefix, or the fallback.
     */
    static float highestUnlockedValue(PlayerSnapData data, String idPrefix, float fallback) {
        float best = fallback;
        for (ResearchBonus bonus : values()) {
            if (bonus.id.startsWith(idPrefix) && bonus.isUnlockedFor(data)) {
                best = Math.max(best, bonus.value);
            }
        }
        return best;
    }
}
