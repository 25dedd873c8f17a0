// Stand-in for Minecraft's EntityGetter / EntityView (intermediary class_1924).
package net.minecraft;

import java.util.List;

public interface class_1924 {
    // getPlayers
    List<? extends class_1657> method_18456();
}
