// Stand-in for Minecraft's DustParticleEffect / DustParticleOptions (intermediary class_2390).
package net.minecraft;

import java.util.Locale;

public class class_2390 implements class_2394 {
    public final int color; // 0xRRGGBB
    public final float scale;

    public class_2390(int color, float scale) {
        this.color = color;
        // The scale is stored as given here, while Minecraft clamps it to the range 0.01 to 4.0.
        this.scale = scale;
    }

    @Override
    public class_2396<class_2390> method_10295() {
        return class_2398.field_11212;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s #%06X scale %.2f", method_10295(), color & 0xFFFFFF, scale);
    }
}
