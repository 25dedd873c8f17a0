// Stand-in for Minecraft's Fluid (intermediary class_3611).
package net.minecraft;

public class class_3611 {
    public String name;

    public class_3611(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
