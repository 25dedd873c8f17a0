// Stand-in for GeckoLib's GeoRenderer (software.bernie.geckolib.renderer.base.GeoRenderer).
package software.bernie.geckolib.renderer.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.internal.BoneSnapshots;
import software.bernie.geckolib.renderer.internal.PerBoneRender;
import software.bernie.geckolib.renderer.internal.RenderPassInfo;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/** A renderer of GeckoLib animatables: model, render layers, and the layer pass of a render. */
public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    GeoModel<T> getGeoModel();

    List<GeoRenderLayer<T, O, R>> getRenderLayers();

    default class_2960 getTextureLocation(R renderState) {
        return getGeoModel().getTextureResource(renderState);
    }

    default class_1921 getRenderType(R renderState, class_2960 texture) {
        return class_12249.method_75994(texture);
    }

    // Called each render after the animations ran, before the bone updaters; change bone poses here.
    default void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots) {
    }

    /**
     * The layer pass (PunchyGeoRendererMixin injects at its HEAD): every layer, in order, attaches
     * its per-bone tasks, which then run with the pose stack moved to their bone; then every layer
     * submits its own render task. model is the pass's model (typed by the old class the mixin names).
     */
    @SuppressWarnings("unchecked")
    default void applyRenderLayers(R renderState, class_4587 poseStack, software.bernie.geckolib.cache.object.BakedGeoModel model,
            class_1921 renderType, class_4597 bufferSource, class_4588 buffer, int packedLight, int packedOverlay, int renderColor) {
        RenderPassInfo<R> pass = (RenderPassInfo<R>) renderState.getGeckolibData(DataTickets.RENDER_PASS);
        if (pass == null) {
            return;
        }
        List<Map.Entry<GeoBone, PerBoneRender<R>>> boneTasks = new ArrayList<>();
        List<String> taskLayers = new ArrayList<>();
        for (GeoRenderLayer<T, O, R> layer : getRenderLayers()) {
            layer.addPerBoneRender(pass, (bone, task) -> {
                boneTasks.add(Map.entry(bone, task));
                taskLayers.add(layer.getClass().getSimpleName());
            });
        }
        try {
            for (int i = 0; i < boneTasks.size(); i++) {
                Map.Entry<GeoBone, PerBoneRender<R>> entry = boneTasks.get(i);
                // Tagging each task with its layer's class name is this stub's own step; GeckoLib
                // runs the layer tasks without such a tag.
                net.minecraft.class_11659.Recording.LAYER.set(taskLayers.get(i));
                poseStack.method_22903();
                RenderUtil.prepMatrixForBoneAndParents(poseStack, entry.getKey());
                entry.getValue().submitRenderTask(pass, entry.getKey(), pass.nodeCollector());
                poseStack.method_22909();
            }
            for (GeoRenderLayer<T, O, R> layer : getRenderLayers()) {
                net.minecraft.class_11659.Recording.LAYER.set(layer.getClass().getSimpleName());
                layer.submitRenderTask(pass, pass.nodeCollector());
            }
        } finally {
            net.minecraft.class_11659.Recording.LAYER.remove();
        }
    }
}
