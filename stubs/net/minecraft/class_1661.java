// Stand-in for Minecraft's PlayerInventory (class_1661).
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    // Slots 0..35 are the main inventory (0..8 the hotbar); slot 36 is the off hand.
    private static final int MAIN = 36;

    public final class_1657 field_7546;
    public int field_7545;
    /**
     * Unlike the game's 41 slots, there are no armour slots and the off hand is not at 40.
     */
    private final class_1799[] slots = new class_1799[MAIN + 1];

    public class_1661(class_1657 player) {
        this.field_7546 = player;
        Arrays.fill(slots, class_1799.field_8037);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack == null ? class_1799.field_8037 : stack;
    }

    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = slots[slot];
        int n = Math.min(amount, stack.method_7947());
        if (n <= 0) {
            return class_1799.field_8037;
        }
        class_1799 removed = new class_1799(stack.method_7909(), n);
        stack.method_7934(n);
        if (stack.method_7960()) {
            slots[slot] = class_1799.field_8037;
        }
        return removed;
    }

    // The main hand is the selected hotbar slot (0..8).
    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? slots[field_7545] : class_1799.field_8037;
    }

    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        class_1792 item = stack.method_7909();
        // Tops up same-item stacks from slot 0 on; the game also compares the stacks' data and
        // tries the held and off-hand slots first.
        for (class_1799 slot : slots) {
            if (!slot.method_7960() && slot.method_7909() == item) {
                int moved = Math.min(stack.method_7947(), slot.method_7914() - slot.method_7947());
                if (moved > 0) {
                    slot.method_7939(slot.method_7947() + moved);
                    stack.method_7934(moved);
                }
                if (stack.method_7960()) {
                    return true;
                }
            }
        }
        for (int i = 0; i < MAIN; i++) {
            if (slots[i].method_7960()) {
                int moved = Math.min(stack.method_7947(), item.method_7882());
                slots[i] = new class_1799(item, moved);
                stack.method_7934(moved);
                if (stack.method_7960()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int method_18861(class_1792 item) {
        int count = 0;
        for (class_1799 slot : slots) {
            if (slot.method_7909() == item) {
                count += slot.method_7947();
            }
        }
        return count;
    }
}
