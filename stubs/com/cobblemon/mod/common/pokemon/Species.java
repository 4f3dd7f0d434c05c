// Stand-in for Cobblemon's Species.
package com.cobblemon.mod.common.pokemon;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Species {
    private final String name;
    private final int nationalPokedexNumber;
    // Live collections: the host adds labels (e.g. "legendary"), extra forms and Pokédex lines (text or
    // language keys) straight to them.
    private final Set<String> labels = new LinkedHashSet<>();
    private final List<FormData> forms = new ArrayList<>();
    private final List<String> pokedex = new ArrayList<>();
    private final FormData standardForm = new FormData("Normal");

    public Species(String name, int nationalPokedexNumber) {
        this.name = name;
        this.nationalPokedexNumber = nationalPokedexNumber;
        // The base form is listed too, so a species without alternate forms still shows one form.
        forms.add(standardForm);
    }

    public String getName() {
        return name;
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public List<FormData> getForms() {
        return forms;
    }

    public List<String> getPokedex() {
        return pokedex;
    }

    public FormData getStandardForm() {
        return standardForm;
    }
}
