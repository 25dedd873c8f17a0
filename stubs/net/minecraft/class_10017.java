// Stand-in for Minecraft's EntityRenderState (intermediary class_10017): what an entity renderer extracted for one frame.
package net.minecraft;

public class class_10017 {
    // Which entity class the state was extracted from (the dispatcher picks the renderer by it).
    public Class<?> entityClass;
    public double x;
    public double y;
    public double z;
    public int field_61820 = class_765.field_32767;
}
