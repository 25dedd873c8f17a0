// Stand-in for Minecraft's CubeListBuilder / ModelPartBuilder (intermediary class_5606): collects cuboids with their texture offset.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    public List<class_630.class_628> cuboids = new ArrayList<>();
    public int textureX;
    public int textureY;

    public static class_5606 method_32108() {
        return new class_5606();
    }

    public class_5606 method_32101(int u, int v) {
        this.textureX = u;
        this.textureY = v;
        return this;
    }

    public class_5606 method_32097(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
        cuboids.add(new class_630.class_628(textureX, textureY, x, y, z, sizeX, sizeY, sizeZ));
        return this;
    }
}
