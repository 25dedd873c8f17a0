// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): renderers registered by entity class.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_898 {
    // Renderers by entity class; a lookup walks up the entity's superclasses.
    public Map<Class<?>, class_897<?, ?>> renderers = new LinkedHashMap<>();
    public class_4184 field_4686;
    public class_1297 field_4678;

    // Host helper: registers the renderer for an entity class (and its subclasses without their own).
    public <E extends class_1297> void register(Class<E> entityClass, class_897<? super E, ?> renderer) {
        renderers.put(entityClass, renderer);
    }

    // getRenderer; null when nothing is registered for the entity's class.
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T, ?> method_3953(T entity) {
        return (class_897<? super T, ?>) rendererFor(entity.getClass());
    }

    private class_897<?, ?> rendererFor(Class<?> type) {
        // The game keys renderers by entity type, with no superclass fallback.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            class_897<?, ?> renderer = renderers.get(c);
            if (renderer != null) {
                return renderer;
            }
        }
        return null;
    }

    // configure: the camera and the entity under the crosshair for this frame.
    public void method_3941(class_4184 camera, class_1297 targetedEntity) {
        this.field_4686 = camera;
        this.field_4678 = targetedEntity;
    }

    // getAndUpdateRenderState; null when the entity has no renderer.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E extends class_1297> class_10017 method_72977(E entity, float tickDelta) {
        class_897 renderer = method_3953(entity);
        if (renderer == null) {
            return null;
        }
        return renderer.method_62425(entity, tickDelta);
    }

    // render: the state's renderer submits it at (x, y, z) relative to the current pose.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_72976(class_10017 state, class_12075 camera, double x, double y, double z,
            class_4587 matrices, class_11659 queue) {
        class_897 renderer = state.entityClass == null ? null : rendererFor(state.entityClass);
        if (renderer == null) {
            return;
        }
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_3936(state, matrices, queue, camera);
        matrices.method_22909();
    }
}
