// Stand-in for Minecraft's BlockEntityRenderer (intermediary class_827).
package net.minecraft;

public interface class_827<T extends class_2586, S extends class_11954> {
    // createRenderState
    S method_74335();

    // updateRenderState: by default records which block entity class the state came from.
    default void method_74331(T blockEntity, S state, float tickDelta, class_243 cameraPos,
            class_11683.class_11792 crumbling) {
        // The game also fills in position, block state and light here, but this stub does not.
        state.blockEntityClass = blockEntity.getClass();
    }

    // render (submit)
    void method_3569(S state, class_4587 matrices, class_11659 queue, class_12075 camera);
}
