// Stand-in for GeckoLib's RenderPassInfo (software.bernie.geckolib.renderer.internal.RenderPassInfo).
package software.bernie.geckolib.renderer.internal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;

import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;

/** Everything about one render of one animatable: state, pose stack, model, collector, light. */
public class RenderPassInfo<R extends GeoRenderState> {
    @FunctionalInterface
    public interface BoneUpdater<R extends GeoRenderState> {
        void update(RenderPassInfo<R> renderPass, BoneSnapshots snapshots);
    }

    public final GeoRenderer<?, ?, R> renderer;
    public final R renderState;
    public final class_4587 poseStack;
    public final BakedGeoModel model;
    public final class_12075 cameraState;
    public final class_11659 nodeCollector;
    public final int packedLight;
    public final int packedOverlay;
    public final int renderColor;
    public final List<BoneUpdater<R>> boneUpdaters = new ArrayList<>();

    public RenderPassInfo(GeoRenderer<?, ?, R> renderer, R renderState, class_4587 poseStack, BakedGeoModel model,
            class_12075 cameraState, class_11659 nodeCollector, int packedLight, int packedOverlay, int renderColor) {
        this.renderer = renderer;
        this.renderState = renderState;
        this.poseStack = poseStack;
        this.model = model;
        this.cameraState = cameraState;
        this.nodeCollector = nodeCollector;
        this.packedLight = packedLight;
        this.packedOverlay = packedOverlay;
        this.renderColor = renderColor;
    }

    public R renderState() {
        return renderState;
    }

    public class_4587 poseStack() {
        return poseStack;
    }

    public BakedGeoModel model() {
        return model;
    }

    public class_12075 cameraState() {
        return cameraState;
    }

    public class_11659 nodeCollector() {
        return nodeCollector;
    }

    public int packedLight() {
        return packedLight;
    }

    public int packedOverlay() {
        return packedOverlay;
    }

    public int renderColor() {
        return renderColor;
    }

    public void addBoneUpdater(BoneUpdater<R> updater) {
        boneUpdaters.add(updater);
    }

    public void runBoneUpdaters(BoneSnapshots snapshots) {
        for (BoneUpdater<R> updater : new ArrayList<>(boneUpdaters)) {
            updater.update(this, snapshots);
        }
    }
}
