// Stand-in for Minecraft's BlockState (intermediary class_2680).
package net.minecraft;

import java.util.Map;

public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> properties,
                      Map<Map<class_2769<?>, Comparable<?>>, class_2680> siblings) {
        super(block, properties, siblings);
    }

    @Override
    protected class_2680 createSibling(Map<class_2769<?>, Comparable<?>> properties) {
        return new class_2680(owner, properties, siblings);
    }
}
