package com.valtevel.punchy.client.render;

import com.valtevel.punchy.util.OffhandMirrorGuard;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_742;

/**
 * Callback de mirror para a mão off.
 *
 * <p>Quando o guard {@link OffhandMirrorGuard#shouldRenderMirror} aceita o player,
 * limpa a mão off no {@link VanillaProxyContext} e retorna stack vazio para essa mão;
 * caso contrário devolve o stack atual sem alteração.
 */
public final class MirrorOffhandLayer {

    private MirrorOffhandLayer() {
    }

    public static class_1799 mirror(class_742 player, class_1268 hand, class_1799 current) {
        // Only the off hand is mirrored; the main-hand stack is always passed through unchanged.
        if (hand != class_1268.field_5810)
            return current;
        if (player == null)
            return current;
        if (!OffhandMirrorGuard.shouldRenderMirror(player))
            return current;
        // Clearing the off hand in the proxy context and returning an empty stack must go
        // together, or the item would still show through another path.
        VanillaProxyContext.clearHand(class_1268.field_5810);
        return class_1799.field_8037;
    }
}
