// Stand-in for Minecraft's PositionedSoundInstance / SimpleSoundInstance (intermediary class_1109).
package net.minecraft;

import java.util.Locale;

// A sound event played at a point; what the client hands to its sound manager.
public class class_1109 implements class_1113 {
    public final class_3414 sound;
    public final class_3419 category;
    public final float volume;
    public final float pitch;
    public final double x;
    public final double y;
    public final double z;

    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, double x, double y, double z) {
        this.sound = sound;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public class_3419 method_4774() {
        return category;
    }

    @Override
    public class_2960 method_4775() {
        return sound == null ? null : sound.comp_3319();
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s (%s) at %.2f %.2f %.2f volume %.2f pitch %.2f",
                method_4775(), category, x, y, z, volume, pitch);
    }
}
