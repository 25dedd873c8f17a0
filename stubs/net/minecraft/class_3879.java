// Stand-in for Minecraft's Model (intermediary class_3879): a tree of parts under one root, posed from a render state.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_3879<S> {
    public class_630 root;
    public List<class_630> allParts;

    public class_3879(class_630 root) {
        this.root = root;
        this.allParts = new ArrayList<>();
        collect(root, allParts);
    }

    private static void collect(class_630 part, List<class_630> out) {
        out.add(part);
        for (class_630 child : part.field_3661.values()) {
            collect(child, out);
        }
    }

    // setAngles: starts from the baked pose; subclasses pose their parts from the state after this.
    public void method_2819(S state) {
        for (class_630 part : allParts) {
            part.method_41923();
        }
    }
}
