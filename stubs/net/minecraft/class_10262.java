// Stand-in for Minecraft's AbstractBoatRenderer (intermediary class_10262).
package net.minecraft;

import org.joml.Quaternionf;

public class class_10262 extends class_897<class_10255, class_10004> {
    public class_10261 model;
    public class_1921 renderType;

    public class_10262(class_898 dispatcher, class_10261 model, class_2960 texture) {
        super(dispatcher);
        this.model = model;
        this.renderType = new class_1921("entity_cutout_no_cull", texture);
    }

    // getModel
    protected class_583<class_10004> method_64517() {
        return model;
    }

    @Override
    public class_10004 method_55269() {
        return new class_10004();
    }

    @Override
    public void method_62354(class_10255 boat, class_10004 state, float tickDelta) {
        method_64518(boat, state, tickDelta);
    }

    // updateRenderState for boats.
    public void method_64518(class_10255 boat, class_10004 state, float tickDelta) {
        super.method_62354(boat, state, tickDelta);
        // Only yaw is extracted; Minecraft also copies hurt, bubble and paddle state.
        state.field_53274 = boat.method_5705(tickDelta);
    }

    @Override
    public void method_3936(class_10004 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        method_64519(state, matrices, queue, camera);
    }

    // render for boats: turned to the boat's yaw, model space flipped upright, then the model is submitted.
    public void method_64519(class_10004 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        matrices.method_22903();
        matrices.method_46416(0.0F, 0.375F, 0.0F);
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180.0F - state.field_53274)));
        // Unlike Minecraft, no hurt wobble, bubble tilt or closing 90-degree yaw turn, and no
        // water mask.
        matrices.method_22905(-1.0F, -1.0F, 1.0F);
        queue.method_73489(method_64517(), state, matrices, renderType, state.field_61820, class_4608.field_21444, -1,
                null);
        matrices.method_22909();
        super.method_3936(state, matrices, queue, camera);
    }
}
