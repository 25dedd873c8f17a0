/*
 * Forwards an item render call to one of two arm renderers, chosen by the hand that
 * VanillaProxyContext reports.
 */
package com.valtevel.punchy.client.renderer;

import com.valtevel.punchy.client.render.VanillaProxyContext;
import com.valtevel.punchy.geo.renderer.LeftArmRenderer;
import com.valtevel.punchy.geo.renderer.RightArmRenderer;
import com.valtevel.punchy.item.AnimatedBoneProxy;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

public class PunchyRenderer {

    /**
     * Both renderers are created once per PunchyRenderer and reused for every render call.
     */
    private final RightArmRenderer<AnimatedBoneProxy> rightRenderer = new RightArmRenderer<>();
    private final LeftArmRenderer<AnimatedBoneProxy> leftRenderer = new LeftArmRenderer<>();

    public void render(class_1799 stack,
                       class_811 ctx,
                       class_4587 matrices,
                       class_4597 vc,
                       int light,
                       int overlay) {
        class_1268 hand = VanillaProxyContext.getHand();
        // Only class_1268.field_5810 selects the left renderer; any other value, including null,
        // falls through to the right one.
        if (hand == class_1268.field_5810) {
            leftRenderer.renderByItem(stack, ctx, matrices, vc, light, overlay);
        } else {
            rightRenderer.renderByItem(stack, ctx, matrices, vc, light, overlay);
        }
    }
}
