// Stand-in for Minecraft's Brain (class_4095).
package net.minecraft;

import java.util.Optional;

public class class_4095<E> {
    private class_4168 activity;

    public Optional<class_4168> method_24538() {
        return Optional.ofNullable(activity);
    }

    /**
     * The game's brain has no such setter.
     */
    public void setActivity(class_4168 activity) {
        this.activity = activity;
    }
}
