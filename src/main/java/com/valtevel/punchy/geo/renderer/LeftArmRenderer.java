/*
 * Left-hand renderer: it builds the shared bone model in left mode and adds an arm layer on
 * bone_anchor_left and a first-person item layer on the left item anchors. Both layers accept
 * every stack, and the base mesh is hidden.
 */
package com.valtevel.punchy.geo.renderer;

import com.valtevel.punchy.client.renderer.layer.PlayerArmModelLayer;
import com.valtevel.punchy.client.renderer.layer.VanillaFirstPersonItemLayer;
import com.valtevel.punchy.geo.model.SharedBoneModel;
import com.valtevel.punchy.item.AnimatedBoneProxy;

public class LeftArmRenderer<T extends AnimatedBoneProxy> extends GlintAwareGeoItemRenderer<T> {
    public LeftArmRenderer() {
        super(new SharedBoneModel<>(true));
        withRenderLayer(new PlayerArmModelLayer<>(this, "bone_anchor_left", true, PlayerArmModelLayer.ToolKind.BLOCK, true, true, stack -> true));
        withRenderLayer(new VanillaFirstPersonItemLayer<>(
            this,
            "item_anchor_base_left",
            "item_anchor_point_left",
            VanillaFirstPersonItemLayer.ToolKind.BLOCK,
            true,
            stack -> true
        ));
        // With this flag set, adjustModelBonesForRender skips every model bone, so only the two
        // layers draw.
        setSkipBaseMesh(true);
    }
}
