// Stand-in for Cobblemon's FriendshipUpdatedEvent.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class FriendshipUpdatedEvent {
    private final Pokemon pokemon;
    // Mutable: the Pokémon still holds its old friendship, and listeners may change the value it moves to.
    private int newFriendship;

    public FriendshipUpdatedEvent(Pokemon pokemon, int newFriendship) {
        this.pokemon = pokemon;
        this.newFriendship = newFriendship;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public int getNewFriendship() {
        return newFriendship;
    }

    public void setNewFriendship(int newFriendship) {
        this.newFriendship = newFriendship;
    }
}
