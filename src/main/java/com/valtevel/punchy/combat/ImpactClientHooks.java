/*
 * Sends an attack either directly or as an impact-timed request to the server. When
 * Punchy.USE_IMPACT_TIMING is off, fireAttackImpact passes the target straight to
 * field_1761.method_2918. When it is on, it builds an ImpactAttackPayload holding a fresh swing
 * id, the send time in milliseconds, the hand and the target id, sends it, and then runs the local
 * player calls. SWING_SEQUENCE is shared by every call.
 */
package com.valtevel.punchy.combat;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.networking.packet.ImpactAttackPayload;
import com.valtevel.punchy.platform.ClientPlatform;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_310;

/**
 * Client-side hooks that power the impact-timing combat system.
 */
public final class ImpactClientHooks {

    /**
     * Atomic, so concurrent callers never receive the same swing id.
     */
    private static final AtomicInteger SWING_SEQUENCE = new AtomicInteger();

    private ImpactClientHooks() {
    }

    public static void fireAttackImpact(class_1297 target, class_1268 actionHand) {
        class_310 client = class_310.method_1551();

        // Does nothing until the client, its player and field_1761 all exist.
        if (client == null || client.field_1724 == null || client.field_1761 == null) {
            return;
        }

        if (!Punchy.USE_IMPACT_TIMING) {
            // Without impact timing, a null target means no attack is made at all.
            if (target != null) {
                client.field_1761.method_2918(client.field_1724, target);
            }

            return;
        }

        // The hand falls back to the player's method_6058, and then to field_5808 if that is also
        // null.
        class_1268 hand = actionHand != null ? actionHand : client.field_1724.method_6058();
        if (hand == null) {
            hand = class_1268.field_5808;
        }

        int swingId = nextSwingId();
        long sentAt = System.currentTimeMillis();
        // A target id of -1 gives the server no hint, so it must raycast instead.
        int targetId = target != null ? target.method_5628() : -1;
        ImpactAttackPayload payload = new ImpactAttackPayload(swingId, sentAt, hand, targetId);
        ClientPlatform.get().sendToServer(payload);

        // Any exception from these local calls is swallowed; the payload has already been sent
        // either way.
        try {
            client.field_1724.method_7350();

            client.field_1724.method_23667(hand, true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Increments and wraps, so the first call returns 1 and the id after Integer.MAX_VALUE is 1
     * again, never 0 or negative.
     */
    private static int nextSwingId() {
        return SWING_SEQUENCE.updateAndGet(current -> current == Integer.MAX_VALUE ? 1 : current + 1);
    }
}
