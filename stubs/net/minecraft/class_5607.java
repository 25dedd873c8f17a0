// Stand-in for Minecraft's LayerDefinition / TexturedModelData (intermediary class_5607): a mesh plus its texture size.
package net.minecraft;

public class class_5607 {
    public class_5609 field_27724;
    public int textureWidth;
    public int textureHeight;

    public class_5607(class_5609 mesh, int textureWidth, int textureHeight) {
        this.field_27724 = mesh;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public static class_5607 method_32110(class_5609 mesh, int textureWidth, int textureHeight) {
        return new class_5607(mesh, textureWidth, textureHeight);
    }

    public class_630 method_32109() {
        return field_27724.method_32111().method_32112(textureWidth, textureHeight);
    }
}
