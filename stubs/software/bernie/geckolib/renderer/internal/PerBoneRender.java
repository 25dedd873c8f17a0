// Stand-in for GeckoLib's PerBoneRender (software.bernie.geckolib.renderer.internal.PerBoneRender).
package software.bernie.geckolib.renderer.internal;

import net.minecraft.class_11659;

import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.renderer.base.GeoRenderState;

/** A task a render layer attaches to a bone; run with the pose stack moved to that bone. */
@FunctionalInterface
public interface PerBoneRender<R extends GeoRenderState> {
    void submitRenderTask(RenderPassInfo<R> renderPassInfo, GeoBone bone, class_11659 renderTasks);
}
