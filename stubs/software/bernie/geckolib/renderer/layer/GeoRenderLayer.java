// Stand-in for GeckoLib's GeoRenderLayer (software.bernie.geckolib.renderer.layer.GeoRenderLayer).
package software.bernie.geckolib.renderer.layer;

import java.util.function.BiConsumer;

import net.minecraft.class_11659;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;
import software.bernie.geckolib.renderer.internal.PerBoneRender;
import software.bernie.geckolib.renderer.internal.RenderPassInfo;

/** An extra render step of a renderer, called by it in the order the layers were added. */
public abstract class GeoRenderLayer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    protected final GeoRenderer<T, O, R> renderer;

    public GeoRenderLayer(GeoRenderer<T, O, R> renderer) {
        this.renderer = renderer;
    }

    // Attach tasks to bones: consumer.accept(bone, task).
    public void addPerBoneRender(RenderPassInfo<R> renderPassInfo, BiConsumer<GeoBone, PerBoneRender<R>> consumer) {
    }

    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, class_11659 renderTasks) {
    }
}
