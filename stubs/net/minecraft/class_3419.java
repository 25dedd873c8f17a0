// Stand-in for Minecraft's SoundCategory / SoundSource (intermediary class_3419).
package net.minecraft;

public enum class_3419 {
    field_15245("block"),
    field_15248("player");

    public final String name;

    class_3419(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
