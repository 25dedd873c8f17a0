// Stand-in for Minecraft's AbstractMinecartRenderer (intermediary class_925).
package net.minecraft;

public class class_925<T extends class_1688, S extends class_10045> extends class_897<T, S> {
    public class_583<S> model;
    public class_1921 renderType;

    public class_925(class_898 dispatcher, class_583<S> model, class_2960 texture) {
        super(dispatcher);
        this.model = model;
        this.renderType = new class_1921("entity_cutout_no_cull", texture);
    }

    @SuppressWarnings("unchecked")
    @Override
    public S method_55269() {
        return (S) new class_10045();
    }

    @Override
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        method_4063(state, matrices, queue, camera);
    }

    // render for minecarts: the cart body, flipped upright like every entity model.
    public void method_4063(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        matrices.method_22903();
        matrices.method_46416(0.0F, 0.375F, 0.0F);
        // Unlike the game, no yaw, pitch or hurt wobble is applied here, and the carried block is
        // not drawn.
        matrices.method_22905(-1.0F, -1.0F, 1.0F);
        queue.method_73489(model, state, matrices, renderType, state.field_61820, class_4608.field_21444, -1, null);
        matrices.method_22909();
        super.method_3936(state, matrices, queue, camera);
    }

    // renderBlock: submits the block carried in the cart (e.g. TNT, a chest).
    protected void method_4064(S state, class_2680 blockState, class_4587 matrices, class_11659 queue, int light) {
        queue.submitRecord("block", String.valueOf(blockState), matrices, light);
    }
}
