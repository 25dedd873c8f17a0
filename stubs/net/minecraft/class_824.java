// Stand-in for Minecraft's BlockEntityRenderDispatcher (intermediary class_824): renderers registered by block entity class.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_824 {
    public Map<Class<?>, class_827<?, ?>> renderers = new LinkedHashMap<>();

    // Host helper: registers the renderer for a block entity class (and its subclasses without their own).
    public <E extends class_2586> void register(Class<E> blockEntityClass, class_827<? super E, ?> renderer) {
        renderers.put(blockEntityClass, renderer);
    }

    private class_827<?, ?> rendererFor(Class<?> type) {
        // The game keys renderers by block entity type, with no superclass fallback.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            class_827<?, ?> renderer = renderers.get(c);
            if (renderer != null) {
                return renderer;
            }
        }
        return null;
    }

    // get; null when nothing is registered for the block entity's class.
    @SuppressWarnings("unchecked")
    public <E extends class_2586, S extends class_11954> class_827<E, S> method_3550(E blockEntity) {
        return (class_827<E, S>) rendererFor(blockEntity.getClass());
    }

    // render (submit) a state extracted by one of the registered renderers.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <S extends class_11954> void method_3555(S state, class_4587 matrices, class_11659 queue,
            class_12075 camera) {
        class_827 renderer = state.blockEntityClass == null ? null : rendererFor(state.blockEntityClass);
        if (renderer != null) {
            renderer.method_3569(state, matrices, queue, camera);
        }
    }
}
