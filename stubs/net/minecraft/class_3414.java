// Stand-in for Minecraft's SoundEvent (intermediary class_3414).
package net.minecraft;

import java.util.Optional;

// comp_3319 = id, comp_3320 = fixed range (empty: range follows the volume).
public record class_3414(class_2960 comp_3319, Optional<Float> comp_3320) {
    // of(id): a variable-range event.
    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id, Optional.empty());
    }

    @Override
    public String toString() {
        return String.valueOf(comp_3319);
    }
}
