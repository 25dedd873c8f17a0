// Stand-in for Minecraft's GameRenderer (intermediary class_757): owns the camera and the first-person hand renderer.
package net.minecraft;

public class class_757 {
    public class_310 field_4015;
    public class_4184 field_18765 = new class_4184();
    public class_759 field_4012;
    // What the last rendered frame submitted (set by renderFrame).
    public class_11659.Recording lastFrame;

    public class_757(class_310 client) {
        this(client, new class_759(client, null, null));
    }

    public class_757(class_310 client, class_759 heldItemRenderer) {
        this.field_4015 = client;
        this.field_4012 = heldItemRenderer;
    }

    // getCamera
    public class_4184 method_19418() {
        return field_18765;
    }

    // Host entry point for one frame: places the camera at the player's eyes, renders the first-person
    // hands into a fresh recording collector, then flushes it (deferred model/part rendering) and keeps it.
    public class_11659.Recording renderFrame(float tickDelta) {
        class_4597.class_4598 buffers = field_4015.method_22940() != null ? field_4015.method_22940().method_23000() : null;
        class_11659.Recording frame = new class_11659.Recording(buffers);
        class_746 player = field_4015.field_1724;
        if (player != null) {
            field_18765.update(player, tickDelta);
            renderHand(frame, tickDelta);
        }
        frame.flush();
        lastFrame = frame;
        return frame;
    }

    // renderHand: the first-person hands in view space, lit by the light at the player's eyes.
    public void renderHand(class_11659 queue, float tickDelta) {
        class_746 player = field_4015.field_1724;
        if (player == null || field_4012 == null) {
            return;
        }
        class_4587 matrices = new class_4587();
        field_4012.method_22976(tickDelta, matrices, queue, player, lightAtEyes(player));
        if (matrices.depth() != 1) {
            throw new IllegalStateException("Pose stack not balanced after rendering the hands: depth " + matrices.depth());
        }
    }

    private static int lightAtEyes(class_746 player) {
        class_1937 world = player.method_37908();
        if (world == null) {
            return class_765.field_32767;
        }
        class_2338 pos = class_2338.method_49637(player.method_23317(), player.method_23320(), player.method_23321());
        int block = world.method_8314(class_1944.field_9282, pos);
        int sky = world.method_8314(class_1944.field_9284, pos);
        return class_765.method_23687(Math.max(0, Math.min(15, block)), Math.max(0, Math.min(15, sky)));
    }
}
