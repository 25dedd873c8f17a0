// Stand-in for Minecraft's PartDefinition / ModelPartData (intermediary class_5610): a tree of part definitions.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5610 {
    public List<class_630.class_628> cuboids;
    public class_5603 transform;
    public Map<String, class_5610> children = new LinkedHashMap<>();

    public class_5610(List<class_630.class_628> cuboids, class_5603 transform) {
        this.cuboids = cuboids;
        this.transform = transform;
    }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(new ArrayList<>(builder.cuboids), transform);
        // A child added under a name already in use replaces the old one outright here, so the old
        // one's children are lost. Minecraft's version copies the replaced part's children onto
        // the new part.
        children.put(name, child);
        return child;
    }

    // Bakes this definition and its children into a new ModelPart tree.
    public class_630 method_32112(int textureWidth, int textureHeight) {
        Map<String, class_630> parts = new LinkedHashMap<>();
        for (Map.Entry<String, class_5610> entry : children.entrySet()) {
            parts.put(entry.getKey(), entry.getValue().method_32112(textureWidth, textureHeight));
        }
        List<class_630.class_628> baked = new ArrayList<>();
        for (class_630.class_628 cuboid : cuboids) {
            baked.add(cuboid.copy());
        }
        class_630 part = new class_630(baked, parts);
        part.method_33425(transform);
        part.field_37937 = transform;
        return part;
    }
}
