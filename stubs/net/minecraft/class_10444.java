// Stand-in for Minecraft's ItemStackRenderState (intermediary class_10444): the layers an item model resolved to, submitted when rendered.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.joml.Vector3f;

public class class_10444 {
    public class_811 displayContext = class_811.field_4315;
    public int field_55339;
    public class_10446[] field_55340 = new class_10446[]{new class_10446()};
    // What the model resolved to (e.g. "minecraft:item/bow_pulling_0"); shown in recorded submissions.
    public String modelDescription = "";

    // clear: keeps the layer objects for reuse but marks none active.
    public void method_65597() {
        displayContext = class_811.field_4315;
        modelDescription = "";
        for (int i = 0; i < field_55339; i++) {
            field_55340[i].method_65612();
        }
        field_55339 = 0;
    }

    public class_10446 method_65601() {
        if (field_55339 == field_55340.length) {
            class_10446[] grown = Arrays.copyOf(field_55340, field_55340.length * 2);
            for (int i = field_55339; i < grown.length; i++) {
                grown[i] = new class_10446();
            }
            field_55340 = grown;
        }
        return field_55340[field_55339++];
    }

    // render: submits every active layer, each with its own display transform applied.
    public void method_65604(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor) {
        for (int i = 0; i < field_55339; i++) {
            field_55340[i].render(this, matrices, queue, light, overlay, outlineColor);
        }
    }

    // Stand-in for ItemStackRenderState.FoilType (class_10445). Constant names are plain: the mod names none.
    public enum class_10445 {
        NONE,
        STANDARD,
        SPECIAL
    }

    // Stand-in for ItemStackRenderState.LayerRenderState (class_10446).
    public static class class_10446 {
        public List<class_777> quads = new ArrayList<>();
        public class_1921 field_55347;
        public class_10445 field_55348 = class_10445.NONE;
        public int[] field_55349 = new int[0];
        public class_804 field_56967 = class_804.field_4284;
        public boolean field_56965;
        public class_1058 field_56966;
        public Supplier<Vector3f[]> field_56968;
        public class_10515<Object> specialModelType;
        public Object specialModelData;

        public void method_65612() {
            quads.clear();
            field_55347 = null;
            field_55348 = class_10445.NONE;
            field_55349 = new int[0];
            field_56967 = class_804.field_4284;
            field_56965 = false;
            field_56966 = null;
            field_56968 = null;
            specialModelType = null;
            specialModelData = null;
        }

        public int[] method_65613(int count) {
            if (field_55349.length != count) {
                field_55349 = new int[count];
            }
            return field_55349;
        }

        public void method_65615(class_10445 glint) {
            this.field_55348 = glint;
        }

        @SuppressWarnings("unchecked")
        public <T> void method_65617(class_10515<T> renderer, T data) {
            this.specialModelType = (class_10515<Object>) renderer;
            this.specialModelData = data;
        }

        public void method_67992(class_1921 layer) {
            this.field_55347 = layer;
        }

        public void method_67993(class_804 transform) {
            this.field_56967 = transform;
        }

        public void method_67994(class_1058 particle) {
            this.field_56966 = particle;
        }

        public void method_67995(Supplier<Vector3f[]> vector) {
            this.field_56968 = vector;
        }

        public void method_67996(boolean useLight) {
            this.field_56965 = useLight;
        }

        public List<class_777> method_67997() {
            return quads;
        }

        public void render(class_10444 owner, class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor) {
            class_811 context = owner.displayContext;
            matrices.method_22903();
            // Minecraft then shifts the pose by -0.5 on each axis to centre the model; this stub
            // leaves that shift out.
            field_56967.method_3500(context.method_29998(), matrices);
            if (specialModelType != null) {
                specialModelType.method_65694(specialModelData, context, matrices, queue, light, overlay,
                        field_55348 != class_10445.NONE, outlineColor);
            } else if (field_55347 != null) {
                queue.method_73480(matrices, context, light, overlay, outlineColor, field_55349, quads,
                        field_55347, field_55348);
            }
            matrices.method_22909();
        }
    }
}
