// Stand-in for Minecraft's RenderType / RenderLayer (intermediary class_1921): a named layer, optionally bound to a texture.
package net.minecraft;

import java.util.Objects;

public class class_1921 {
    public String name;
    public class_2960 texture;

    public class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1921 other && Objects.equals(name, other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "(" + texture + ")";
    }
}
