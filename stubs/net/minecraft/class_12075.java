// Stand-in for Minecraft's CameraRenderState (intermediary class_12075): the camera as captured for a frame.
package net.minecraft;

import org.joml.Quaternionf;

public class class_12075 {
    public class_2338 blockPos;
    public class_243 pos = class_243.field_1353;
    public boolean initialized;
    public class_243 entityPos = class_243.field_1353;
    public Quaternionf orientation = new Quaternionf();

    public class_12075() {
    }
}
