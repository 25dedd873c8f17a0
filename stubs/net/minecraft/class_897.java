// Stand-in for Minecraft's EntityRenderer (intermediary class_897): extracts a render state from an entity and submits it.
package net.minecraft;

public class class_897<T extends class_1297, S extends class_10017> {
    public class_898 field_4676;

    public class_897(class_898 dispatcher) {
        this.field_4676 = dispatcher;
    }

    // createRenderState
    @SuppressWarnings("unchecked")
    public S method_55269() {
        return (S) new class_10017();
    }

    // updateRenderState
    public void method_62354(T entity, S state, float tickDelta) {
        state.entityClass = entity.getClass();
        // This stub takes the current position and ignores tickDelta, while the game interpolates
        // from the previous tick.
        state.x = entity.method_23317();
        state.y = entity.method_23318();
        state.z = entity.method_23321();
    }

    // getAndUpdateRenderState
    public S method_62425(T entity, float tickDelta) {
        S state = method_55269();
        method_62354(entity, state, tickDelta);
        return state;
    }

    // render: a plain entity renderer has no model of its own, so it submits nothing.
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
    }
}
