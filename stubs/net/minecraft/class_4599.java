// Stand-in for Minecraft's RenderBuffers / BufferBuilderStorage (intermediary class_4599).
package net.minecraft;

public class class_4599 {
    public class_4597.class_4598 field_20958 = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() {
        return field_20958;
    }
}
