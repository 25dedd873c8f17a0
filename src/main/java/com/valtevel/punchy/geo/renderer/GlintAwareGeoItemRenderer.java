/*
 * Extends GeckoLib's item renderer with three behaviours. It gives each player-and-hand pair its
 * own animation instance id, so the two hands keep separate animation state. It marks the render
 * state with a glint when either of the local player's configured hand items is this item and
 * passes the stack's glint test. When skipBaseMesh is on, it hides every model bone before
 * drawing, so only the added render layers appear. The flag is set once by subclasses and read on
 * every render pass.
 */
package com.valtevel.punchy.geo.renderer;

import com.valtevel.punchy.client.render.VanillaProxyContext;
import com.valtevel.punchy.client.render.anim.BoneAnimationIds;
import com.valtevel.punchy.util.HandHelper;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.internal.BoneSnapshots;
import software.bernie.geckolib.renderer.internal.RenderPassInfo;

public class GlintAwareGeoItemRenderer<T extends class_1792 & GeoAnimatable> extends GeoItemRenderer<T> {
    /**
     * Read on every pass in adjustModelBonesForRender; false keeps GeckoLib's normal full-model
     * drawing.
     */
    private boolean skipBaseMesh = false;

    public GlintAwareGeoItemRenderer(GeoModel<T> model) {
        super(model);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public GlintAwareGeoItemRenderer<T> setSkipBaseMesh(boolean skip) {
        skipBaseMesh = skip;
        return this;
    }

    public boolean isSkipBaseMesh() {
        return skipBaseMesh;
    }

    @Override
    public long getInstanceId(T animatable, GeoItemRenderer.RenderData renderData) {
        class_1268 hand = VanillaProxyContext.getHand();
        class_1309 owner = renderData.itemOwner() != null ? renderData.itemOwner().method_72393() : null;
        // A hand published by VanillaProxyContext plus a player owner gives an id from
        // BoneAnimationIds.compute. A missing hand, a null owner or a non-player owner all fall
        // back to GeckoLib's default id.
        if (hand != null && owner instanceof class_1657 player) {
            return BoneAnimationIds.compute(player, hand);
        }
        return super.getInstanceId(animatable, renderData);
    }

    @Override
    public void captureDefaultRenderState(T animatable, GeoItemRenderer.RenderData renderData, GeoRenderState state, float partialTick) {
        super.captureDefaultRenderState(animatable, renderData, state, partialTick);

        boolean hasGlint = false;
        class_310 client = class_310.method_1551();
        // Without a client or a local player nothing is checked, and the glint stays false.
        if (client != null && client.field_1724 != null) {
            for (class_1268 hand : class_1268.values()) {
                class_1799 stack = HandHelper.getConfiguredHandItem(client.field_1724, hand);
                // A stack counts only if it is non-empty, holds this exact item instance and
                // passes its glint test. The first matching hand wins and the loop stops.
                if (!stack.method_7960() && stack.method_7909() == animatable && stack.method_7958()) {
                    hasGlint = true;
                    break;
                }
            }
        }

        // Both tickets get the same value, so the glint and enchanted flags can never disagree.
        state.addGeckolibData(DataTickets.HAS_GLINT, hasGlint);
        state.addGeckolibData(DataTickets.IS_ENCHANTED, hasGlint);
    }

    /**
     * Does nothing unless skipBaseMesh is set. Otherwise every top-level bone and all of its
     * descendants are marked as skipped for this pass.
     */
    public void adjustModelBonesForRender(RenderPassInfo<GeoRenderState> renderPassInfo, BoneSnapshots snapshots) {
        if (!skipBaseMesh) {
            return;
        }
        for (GeoBone bone : renderPassInfo.model().topLevelBones()) {
            skipBoneTree(bone, snapshots);
        }
    }

    private void skipBoneTree(GeoBone bone, BoneSnapshots snapshots) {
        // ifPresent leaves bones without a snapshot untouched, and the recursion still visits
        // their children, so nested bones are hidden at any depth.
        snapshots.ifPresent(bone.name(), snapshot -> snapshot.skipRender(true));
        for (GeoBone child : bone.children()) {
            skipBoneTree(child, snapshots);
        }
    }
}
