/*
 * Derives a long id per player and hand. With no player it is the hand ordinal; otherwise
 * method_5667's two halves are mixed and cut to 56 bits, and the ordinal fills the top byte.
 */
package com.valtevel.punchy.client.render.anim;

import net.minecraft.class_1268;
import net.minecraft.class_1657;

public final class BoneAnimationIds {
    private BoneAnimationIds() {}

    public static long compute(class_1657 player, class_1268 hand) {
        if (player == null) {
            return hand.ordinal();
        }
        long most = player.method_5667().getMostSignificantBits();
        long least = player.method_5667().getLeastSignificantBits();
        long mix = most ^ (least << 1);
        return (mix & 0x00FF_FFFF_FFFF_FFFFL) ^ ((long) hand.ordinal() << 56);
    }
}
