// Stand-in for Minecraft's MeshDefinition / ModelData (intermediary class_5609): holds the root part definition.
package net.minecraft;

import java.util.ArrayList;

public class class_5609 {
    public class_5610 field_27723 = new class_5610(new ArrayList<>(), class_5603.field_27701);

    public class_5610 method_32111() {
        return field_27723;
    }
}
