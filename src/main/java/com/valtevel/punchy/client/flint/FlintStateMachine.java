/*
 * Plays the flint and steel activation clip in a second hand as well as the one using the item.
 * onUseStart picks the opposite hand, saves that hand's item override and hidden flag, puts a
 * fixed flint and steel stack in it and triggers the same clip there. Keyframes from the
 * Activation controller then keep or end that proxy and spawn sparks, and finalizeCleanup restores
 * the saved override and hidden flag. tick keeps the proxy hand forced to render while it is
 * active.
 */
package com.valtevel.punchy.client.flint;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.item.AnimatedTool;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_746;

public class FlintStateMachine {

    private static final String FLINT_STEEL_CLIP = "flint_and_steel";
    /**
     * One shared stack is handed to every proxy override.
     */
    private static final class_1799 FLINT_AND_STEEL_PROXY_STACK = new class_1799(class_1802.field_8884);
    private static final String CONTROLLER = "Activation";

    private boolean dualActive = false;
    private class_1268 proxyHand = null;
    /**
     * The override and hidden flag the proxy hand had before beginProxy, restored by
     * finalizeCleanup.
     */
    private class_1799 savedOverride = class_1799.field_8037;
    private boolean savedHidden = false;
    /**
     * Set by requestCleanup, cleared by an "arm_in" keyframe, and acted on when the proxy hand's
     * clip stops.
     */
    private boolean cleanupPending = false;

    public void onUseStart(class_746 player, class_1268 hand, String clip) {
        if (player == null || hand == null || !FLINT_STEEL_CLIP.equals(clip)) {
            return;
        }
        class_1268 other = hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        // beginProxy is skipped when the proxy already sits on this hand, so the proxy stack is
        // never saved as the value to restore.
        if (!dualActive || proxyHand != other) {
            beginProxy(other);
        }
        AnimatedTool.markNextActionHand(other);
        AnimatedTool.markNextActionFromUse(true);
        PunchyClient.getInstance().stopIdleForHand(player, other);
        BoneAnimationController.triggerActivation(player, other, FLINT_STEEL_CLIP);
    }

    public void onKeyframe(String controller, String clip, String raw) {
        if (!CONTROLLER.equals(controller)) {
            return;
        }
        // A null label becomes empty and the "instr:" prefix is stripped before matching, so
        // "INSTR: spark" reaches handleSpark.
        String label = raw == null ? "" : raw.toLowerCase(Locale.ROOT);
        if (label.startsWith("instr:")) {
            label = label.substring("instr:".length()).trim();
        }
        if (FLINT_STEEL_CLIP.equals(clip)) {
            switch (label) {
                case "arm_in" -> handleArmIn();
                case "arm_out" -> handleArmOut();
                case "spark" -> handleSpark();
                default -> {
                }
            }
        }
    }

    public void onAnimationStop(class_1268 hand, String clip) {
        // Restores the hand only for this clip on the proxy hand, and only if a cleanup was
        // requested and not cancelled by "arm_in".
        if (cleanupPending && hand == proxyHand && FLINT_STEEL_CLIP.equals(clip)) {
            finalizeCleanup(false);
        }
    }

    public boolean isActive() {
        return dualActive;
    }

    public boolean isProxyHand(class_1268 hand) {
        return dualActive && hand == proxyHand;
    }

    public void tick(PunchyClient client, class_310 mc) {
        if (dualActive && proxyHand != null) {
            ArmAnimationOverrides.setForceRender(proxyHand, true);
        }
    }

    public void reset() {
        // Forced cleanup restores the saved state even without a pending request.
        finalizeCleanup(true);
    }

    private void beginProxy(class_1268 other) {
        if (other == null) {
            return;
        }
        proxyHand = other;
        class_1799 previous = HandItemOverrides.getOverride(other);
        savedOverride = previous == null ? class_1799.field_8037 : previous.method_7972();
        savedHidden = HandItemOverrides.isHidden(other);
        HandItemOverrides.setHidden(other, false);
        HandItemOverrides.setOverride(other, FLINT_AND_STEEL_PROXY_STACK);
        dualActive = true;
        cleanupPending = false;
        ArmAnimationOverrides.setForceRender(other, true);
    }

    private void requestCleanup(class_746 player) {
        if (!dualActive || proxyHand == null || cleanupPending) {
            return;
        }
        cleanupPending = true;
    }

    private void finalizeCleanup(boolean force) {
        // With no active proxy there is nothing to restore, so only the pending flag is cleared.
        if (!dualActive || proxyHand == null) {
            cleanupPending = false;
            return;
        }
        if (!force && !cleanupPending) {
            return;
        }
        HandItemOverrides.setOverride(proxyHand, savedOverride);
        HandItemOverrides.setHidden(proxyHand, savedHidden);
        dualActive = false;
        proxyHand = null;
        savedOverride = class_1799.field_8037;
        savedHidden = false;
        cleanupPending = false;
    }

    private void handleArmIn() {
        if (proxyHand == null) {
            return;
        }
        cleanupPending = false;
    }

    private void handleArmOut() {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        requestCleanup(player);
        // The forced call restores the hand right away at "arm_out", so a later onAnimationStop
        // finds the proxy inactive and does nothing.
        finalizeCleanup(true);
    }

    private void handleSpark() {
        spawnSparks();
    }

    private void spawnSparks() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        class_746 player = client.field_1724;
        if (player == null || player.method_73183() == null) {
            return;
        }
        class_243 look = player.method_5828(1.0f);
        class_243 up = new class_243(0.0, 1.0, 0.0);
        // The sideways vector comes from look and vertical; when method_1027 of it is at most 1e-6
        // a fixed x axis is used instead, before method_1029 is applied.
        class_243 sideVec = look.method_1036(up);
        if (sideVec.method_1027() <= 1.0e-6) {
            sideVec = new class_243(1.0, 0.0, 0.0);
        }
        sideVec = sideVec.method_1029();
        class_1268 actionHand = AnimatedTool.currentActionHand();
        // Sparks sit 0.5 along the look vector, 0.25 to one side, negative for field_5810, and 0.3
        // below the point method_5836 returns.
        double sideOffset = actionHand == class_1268.field_5810 ? -0.25 : 0.25;
        class_243 offset = look.method_1021(0.5).method_1019(sideVec.method_1021(sideOffset));
        class_243 base = player.method_5836(1.0f).method_1019(offset).method_1031(0.0, -0.3, 0.0);

        class_5819 random = player.method_59922();
        class_1937 level = player.method_73183();
        int tinyColor = 0x66CCFF;
        class_2390 tinySpark = new class_2390(tinyColor, 0.10f);

        // Each of 4 tries emits with chance 0.33, about 1.3 emissions per spark on average, each
        // emission placing two particles at the same point. Position jitter of ±0.1 is scaled by
        // 0.6 to ±0.06, and velocity of look times 0.20 ±0.05 is scaled by 1.9 to look times 0.38
        // ±0.095.
        for (int i = 0; i < 4; i++) {
            double dx = (random.method_43058() - 0.5) * 0.20;
            double dy = (random.method_43058() - 0.5) * 0.20;
            double dz = (random.method_43058() - 0.5) * 0.20;
            double vx = look.field_1352 * 0.20 + (random.method_43058() - 0.5) * 0.10;
            double vy = look.field_1351 * 0.20 + (random.method_43058() - 0.5) * 0.10;
            double vz = look.field_1350 * 0.20 + (random.method_43058() - 0.5) * 0.10;
            if (random.method_43058() < 0.33) {
                level.method_8406(class_2398.field_29644, base.field_1352 + dx * 0.6, base.field_1351 + dy * 0.6, base.field_1350 + dz * 0.6, vx * 1.9, vy * 1.9, vz * 1.9);
                level.method_8406(tinySpark, base.field_1352 + dx * 0.6, base.field_1351 + dy * 0.6, base.field_1350 + dz * 0.6, vx * 1.9, vy * 1.9, vz * 1.9);
            }
        }
    }
}
