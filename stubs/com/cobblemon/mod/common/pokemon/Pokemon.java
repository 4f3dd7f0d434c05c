// Stand-in for Cobblemon's Pokemon.
package com.cobblemon.mod.common.pokemon;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.class_3222;

public class Pokemon {
    private final Species species;
    private FormData form;
    private boolean shiny;
    /**
     * Neither field has a setter, so every Pokémon here stays genderless at level 1, while
     * Cobblemon's Pokemon lets both be set.
     */
    private Gender gender = Gender.GENDERLESS;
    private int level = 1;
    // Live set: the host adds aspects such as "mega" or "dynamax".
    private final Set<String> aspects = new LinkedHashSet<>();
    private class_3222 ownerPlayer;
    private int friendship;

    public Pokemon(Species species) {
        this.species = species;
        // A new Pokémon takes its species' base form until told otherwise.
        this.form = species.getStandardForm();
    }

    public Species getSpecies() {
        return species;
    }

    public FormData getForm() {
        return form;
    }

    public void setForm(FormData form) {
        this.form = form;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public Gender getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    // Null for a wild Pokémon.
    public class_3222 getOwnerPlayer() {
        return ownerPlayer;
    }

    public void setOwnerPlayer(class_3222 ownerPlayer) {
        this.ownerPlayer = ownerPlayer;
    }

    public int getFriendship() {
        return friendship;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }
}
