// Stand-in for Minecraft's Inventory / PlayerInventory (intermediary class_1661).
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    public static final int OFF_HAND_SLOT = 40;

    public final class_1657 field_7546; // player
    public int field_7545; // selectedSlot (hotbar 0-8)
    // 0-35 main (0-8 hotbar), 36-39 armor, 40 off hand
    public final class_1799[] slots = new class_1799[41];

    public class_1661(class_1657 player) {
        this.field_7546 = player;
        Arrays.fill(slots, class_1799.field_8037);
    }

    // getStack
    public class_1799 method_5438(int slot) {
        if (slot < 0 || slot >= slots.length) return class_1799.field_8037;
        class_1799 stack = slots[slot];
        return stack != null ? stack : class_1799.field_8037;
    }

    // setStack (mixin target)
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= slots.length) return;
        slots[slot] = stack != null ? stack : class_1799.field_8037;
    }
}
