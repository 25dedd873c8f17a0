/*
 * Checks impact-timed attack requests on the server and performs the attack when they pass.
 * handleImpact drops a request when timing is off, when the player is method_7325 or method_31481,
 * when sentAt is more than 300 ms old, or when the swing id repeats the player's previous one. It
 * then resolves a target, preferring the hinted entity id and falling back to a raycast along the
 * look vector. LAST_SWING is a concurrent map holding one last swing id per player UUID.
 */
package com.valtevel.punchy.combat;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.networking.packet.ImpactAttackPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1675;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_5134;

/**
 * Server-side validation for impact-timed attacks.
 */
public final class ImpactServer {

    /**
     * Measured as server clock minus the client's sentAt, so clock skew counts toward it; a sentAt
     * in the future gives a negative age and passes.
     */
    private static final long MAX_LATENCY_MS = 300;
    private static final Map<UUID, Integer> LAST_SWING = new ConcurrentHashMap<>();

    private ImpactServer() {
    }

    public static void handleImpact(class_3222 player, ImpactAttackPayload payload) {
        if (!Punchy.USE_IMPACT_TIMING || player.method_7325() || player.method_31481()) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - payload.sentAt() > MAX_LATENCY_MS) {
            return;
        }

        UUID uuid = player.method_5667();
        // put stores the new id before the comparison, so only an immediate repeat is dropped; an
        // id seen two swings earlier is accepted.
        Integer previous = LAST_SWING.put(uuid, payload.swingId());
        if (previous != null && previous == payload.swingId()) {
            return;
        }

        class_1297 target = resolveTarget(player, payload.targetId());
        // The hinted path has already run this check with the same reach, so for it the check is
        // repeated.
        if (target == null || !isValidTarget(player, target)) {
            return;
        }

        player.method_7324(target);
    }

    private static class_1297 resolveTarget(class_3222 player, int hintedId) {
        class_1937 world = player.method_37908();
        // Reach is never below 3.0, even when the attribute reports less.
        double reach = Math.max(3.0D, player.method_45325(class_5134.field_47759));

        if (hintedId >= 0) {
            class_1297 hinted = world.method_8469(hintedId);
            if (isValidTarget(player, hinted, reach)) {
                return hinted;
            }
        }

        return raycastForEntity(player, reach);
    }

    private static boolean isValidTarget(class_3222 player, class_1297 target) {
        double reach = Math.max(3.0D, player.method_45325(class_5134.field_47759));
        return isValidTarget(player, target, reach);
    }

    private static boolean isValidTarget(class_3222 player, class_1297 target, double reach) {
        if (target == null || !target.method_5732() || target == player) {
            return false;
        }

        // Distances are compared squared to avoid a square root; with reach 3.0 the limit is 16.0,
        // which is 4 blocks.
        double maxDistance = (reach + 1.0D) * (reach + 1.0D);
        return player.method_5858(target) <= maxDistance;
    }

    private static class_1297 raycastForEntity(class_3222 player, double reach) {
        class_243 start = player.method_5836(1.0F);
        class_243 look = player.method_5828(1.0F);
        class_243 end = start.method_1019(look.method_1021(reach));
        // The search box is the player's box stretched along the look vector by reach and grown by
        // 1.0 on every side.
        class_238 box = player.method_5829().method_18804(look.method_1021(reach)).method_1014(1.0D);
        class_3966 hit = class_1675.method_18075(
                player,
                start,
                end,
                box,
                (class_1297 entity) -> isValidTarget(player, entity, reach),
                reach * reach
        );

        // Returns null when no valid entity lies along the ray.
        return hit != null ? hit.method_17782() : null;
    }
}
