// Stand-in for GeckoLib's GeoItemRenderer (software.bernie.geckolib.renderer.GeoItemRenderer).
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11566;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.event.item.GeoItemPreRenderEvent;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;
import software.bernie.geckolib.renderer.internal.BoneSnapshots;
import software.bernie.geckolib.renderer.internal.RenderPassInfo;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Renders a GeckoLib item. Nothing is drawn: submit(...) captures the render state, runs one
 * animation step of the stack's instance (all its controllers), resets the bone poses, fires
 * GeoItemPreRenderEvent, runs adjustModelBonesForRender and the bone updaters, then render(...)
 * -> defaultRender(...) -> applyRenderLayers(...) calls the layers, which submit to the collector.
 */
public class GeoItemRenderer<T extends class_1792 & GeoAnimatable> implements GeoRenderer<T, GeoItemRenderer.RenderData, GeoRenderState> {
    public record RenderData(class_1799 itemStack, class_811 renderPerspective, class_11566 itemOwner) {
    }

    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T, RenderData, GeoRenderState>> renderLayers = new ArrayList<>();

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T, RenderData, GeoRenderState>> getRenderLayers() {
        return renderLayers;
    }

    public GeoItemRenderer<T> withRenderLayer(GeoRenderLayer<T, RenderData, GeoRenderState> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    // Which animation instance (manager) a render of this stack drives.
    public long getInstanceId(T animatable, RenderData renderData) {
        return GeoItem.getId(renderData.itemStack());
    }

    public void captureDefaultRenderState(T animatable, RenderData renderData, GeoRenderState state, float partialTick) {
        state.addGeckolibData(DataTickets.ITEM, animatable);
        state.addGeckolibData(DataTickets.ITEMSTACK, renderData.itemStack());
        state.addGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE, renderData.renderPerspective());
        state.addGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID, getInstanceId(animatable, renderData));
        state.addGeckolibData(DataTickets.PARTIAL_TICK, partialTick);
        state.addGeckolibData(DataTickets.TICK, animatable.getTick(renderData) + partialTick);
        state.addGeckolibData(DataTickets.HAS_GLINT, renderData.itemStack().method_7958());
    }

    /**
     * Renders one stack (per frame). cameraState may be null (an empty one is used); packedColor is
     * ARGB. Does nothing for an empty or non-GeckoLib stack or when the model file is missing.
     */
    @SuppressWarnings("unchecked")
    public void submit(class_1799 stack, class_811 displayContext, class_11566 owner, class_4587 poseStack,
            class_11659 nodeCollector, class_12075 cameraState, int packedLight, int packedOverlay, int packedColor) {
        if (stack == null || stack.method_7960() || !(stack.method_7909() instanceof GeoAnimatable)) {
            return;
        }
        T animatable = (T) stack.method_7909();
        RenderData renderData = new RenderData(stack, displayContext, owner);
        GeoRenderState state = new GeoRenderState.Impl();
        captureDefaultRenderState(animatable, renderData, state, RenderUtil.getPartialTick());
        BakedGeoModel bakedModel = model.getBakedModel(model.getModelResource(state));
        // Null only because this stub's getBakedModel returns it; GeckoLib's would have thrown
        // already.
        if (bakedModel == null) {
            return;
        }
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(state.getGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID));
        manager.update(animatable, model, state.getGeckolibData(DataTickets.TICK));
        bakedModel.resetSnapshots();

        RenderPassInfo<GeoRenderState> pass = new RenderPassInfo<>(this, state, poseStack, bakedModel,
                cameraState != null ? cameraState : new class_12075(), nodeCollector, packedLight, packedOverlay, packedColor);
        state.addGeckolibData(DataTickets.RENDER_PASS, pass);
        if (!GeoItemPreRenderEvent.EVENT.invoker().handle(new GeoItemPreRenderEvent<>(this, pass))) {
            return;
        }
        BoneSnapshots snapshots = BoneSnapshots.of(bakedModel);
        adjustModelBonesForRender(pass, snapshots);
        pass.runBoneUpdaters(snapshots);
        render(state, poseStack, currentBufferSource());
    }

    /**
     * For the item renderer / host: renders the stack with its GeckoLib renderer if it has one
     * (GeoRenderProvider.of(stack)); false when the stack is not a GeckoLib item with a renderer.
     */
    public static boolean submitIfGeo(class_1799 stack, class_811 displayContext, class_11566 owner, class_4587 poseStack,
            class_11659 nodeCollector, class_12075 cameraState, int packedLight, int packedOverlay) {
        GeoItemRenderer<?> renderer = GeoRenderProvider.of(stack).getGeoItemRenderer();
        if (renderer == null) {
            return false;
        }
        renderer.submit(stack, displayContext, owner, poseStack, nodeCollector, cameraState, packedLight, packedOverlay, 0xFFFFFFFF);
        return true;
    }

    // GeckoLib 4 style entry (the mod's PunchyRenderer): the client player is the owner; the layers
    // submit into a fresh recording collector over the given buffer source.
    public void renderByItem(class_1799 stack, class_811 displayContext, class_4587 poseStack, class_4597 bufferSource,
            int packedLight, int packedOverlay) {
        class_310 client = class_310.method_1551();
        class_11566 owner = client == null ? null : client.field_1724;
        submit(stack, displayContext, owner, poseStack, new class_11659.Recording(bufferSource), null, packedLight, packedOverlay, 0xFFFFFFFF);
    }

    // Target of GeoItemRendererGlintMixin (TAIL): the render of a captured state.
    public void render(GeoRenderState state, class_4587 poseStack, class_4597 bufferSource) {
        class_1921 renderType = getRenderType(state, getTextureLocation(state));
        defaultRender(state, poseStack, bufferSource, renderType, null);
    }

    /**
     * Records the model as one "geckolib_model" submission (model id, hidden bones, what each
     * controller plays) - the model has no geometry - then runs the layer pass in a pushed pose.
     */
    public void defaultRender(GeoRenderState state, class_4587 poseStack, class_4597 bufferSource, class_1921 renderType, class_4588 buffer) {
        RenderPassInfo<?> pass = state.getGeckolibData(DataTickets.RENDER_PASS);
        if (pass == null) {
            return;
        }
        poseStack.method_22903();
        if (pass.nodeCollector() != null) {
            pass.nodeCollector().submitRecord("geckolib_model", describe(state, pass), poseStack, pass.packedLight());
        }
        applyRenderLayers(state, poseStack, pass.model(), renderType, bufferSource, buffer, pass.packedLight(), pass.packedOverlay(), pass.renderColor());
        poseStack.method_22909();
    }

    @SuppressWarnings("unchecked")
    protected String describe(GeoRenderState state, RenderPassInfo<?> pass) {
        StringBuilder text = new StringBuilder().append(model.getModelResource(state));
        long hidden = pass.model().bonesByName.values().stream().filter(bone -> bone.frameSnapshot.isSkipRender()).count();
        text.append(" bones=").append(pass.model().bonesByName.size()).append(" hidden=").append(hidden);
        T animatable = (T) state.getGeckolibData(DataTickets.ITEM);
        Long instanceId = state.getGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID);
        if (animatable != null && instanceId != null) {
            text.append(" instance=").append(Long.toHexString(instanceId)).append(" playing=[");
            String separator = "";
            for (AnimationController<T> controller : animatable.getAnimatableInstanceCache().<T>getManagerForId(instanceId).getAnimationControllers().values()) {
                if (controller.getCurrentAnimation() != null) {
                    text.append(separator).append(controller.getName()).append(':').append(controller.getCurrentAnimationName())
                            .append(String.format(java.util.Locale.ROOT, "@%.1f", controller.getAnimationTick()));
                    separator = ", ";
                }
            }
            text.append(']');
        }
        return text.toString();
    }

    // The client's main buffer source, handed to render(...) on the submit path (null without a client).
    protected class_4597 currentBufferSource() {
        class_310 client = class_310.method_1551();
        return client == null || client.method_22940() == null ? null : client.method_22940().method_23000();
    }
}
