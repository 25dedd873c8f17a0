package com.valtevel.punchy.client.renderer;

import com.valtevel.punchy.client.render.VanillaProxyContext;
import com.valtevel.punchy.geo.renderer.LeftArmRenderer;
import com.valtevel.punchy.geo.renderer.RightArmRenderer;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Picks the left or right arm renderer for the item based on which hand is currently being drawn.
 */
public class PunchyRenderer {

    private final RightArmRenderer<AnimatedBoneProxy> rightRenderer = new RightArmRenderer<>();
    private final LeftArmRenderer<AnimatedBoneProxy> leftRenderer = new LeftArmRenderer<>();

    public void render(ItemStack stack,
                       ItemDisplayContext ctx,
                       PoseStack matrices,
                       MultiBufferSource vc,
                       int light,
                       int overlay) {
        // Any hand other than OFF_HAND, including null, falls through to the right-arm renderer.
        InteractionHand hand = VanillaProxyContext.getHand();
        if (hand == InteractionHand.OFF_HAND) {
            leftRenderer.renderByItem(stack, ctx, matrices, vc, light, overlay);
        } else {
            rightRenderer.renderByItem(stack, ctx, matrices, vc, light, overlay);
        }
    }
}
