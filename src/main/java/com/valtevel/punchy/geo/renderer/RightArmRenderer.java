/*
 * Right-hand mirror of the left renderer: the model is built with false, and both layers attach to
 * the right-side bones. The item layer's boolean argument is false where the left renderer passes
 * true. Both layers accept every stack, and the base mesh is hidden.
 */
package com.valtevel.punchy.geo.renderer;

import com.valtevel.punchy.client.renderer.layer.PlayerArmModelLayer;
import com.valtevel.punchy.client.renderer.layer.VanillaFirstPersonItemLayer;
import com.valtevel.punchy.geo.model.SharedBoneModel;
import com.valtevel.punchy.item.AnimatedBoneProxy;

public class RightArmRenderer<T extends AnimatedBoneProxy> extends GlintAwareGeoItemRenderer<T> {
    public RightArmRenderer() {
        super(new SharedBoneModel<>(false));
        withRenderLayer(new PlayerArmModelLayer<>(this, "bone_anchor_right", false, PlayerArmModelLayer.ToolKind.BLOCK, true, true, stack -> true));
        withRenderLayer(new VanillaFirstPersonItemLayer<>(
            this,
            "item_anchor_base_right",
            "item_anchor_point_right",
            VanillaFirstPersonItemLayer.ToolKind.BLOCK,
            false,
            stack -> true
        ));
        // Hides every model bone at render time, leaving only the arm and item layers visible.
        setSkipBaseMesh(true);
    }
}
