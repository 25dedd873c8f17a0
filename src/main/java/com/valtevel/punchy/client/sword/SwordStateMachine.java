/*
 * Picks the next sword attack clip each time onSwing runs, keeping a combo position and a
 * last-swing tick for each class_1268 value. onSwing returns early unless a player exists and the
 * held stack passes PunchyClient.isSwordItem. It then maps the hand through
 * client.resolveVisualHand, restarts at the first clip after a long enough pause, stops the
 * current activation, plays the chosen clip and records the new state under the visual hand. reset
 * puts every entry back to zero.
 */
package com.valtevel.punchy.client.sword;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.BoneAnimationController;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Cycles through the sword attack clips per hand, restarting the combo after a pause between swings.
 */
public final class SwordStateMachine {

    /**
     * Grows by one per swing and is only set back to zero by a pause or reset; the modulo below
     * picks the clip, so index 4 plays SWORD_CLIPS[1], "attack_2".
     */
    private final Map<class_1268, Integer> comboIndex = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> lastAttackTick = new EnumMap<>(class_1268.class);

    private static final String[] SWORD_CLIPS = {"attack", "attack_2", "attack_3"};
    private static final int COMBO_RESET_TICKS = 20;

    public SwordStateMachine() {
        for (class_1268 hand : class_1268.values()) {
            comboIndex.put(hand, 0);
            lastAttackTick.put(hand, 0L);
        }
    }

    public void onSwing(PunchyClient client, class_1268 hand) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }

        class_1799 held = player.method_5998(hand);
        if (!PunchyClient.isSwordItem(held)) {
            return;
        }

        class_1268 visualHand = client.resolveVisualHand(player, hand);
        long now = player.method_73183().method_75260();

        long lastTick = lastAttackTick.getOrDefault(visualHand, 0L);
        int index = comboIndex.getOrDefault(visualHand, 0);
        // The gap must be over 20 ticks to restart the combo: last 100 and now 121 gives 21, so it
        // restarts at "attack"; now 120 gives 20, so the combo continues.
        if (now - lastTick > COMBO_RESET_TICKS) {
            index = 0;
        }

        // Interrupt whatever is currently playing on this hand before starting the new attack.
        BoneAnimationController.stopActivation(player, visualHand, "");
        String next = SWORD_CLIPS[index % SWORD_CLIPS.length];
        PunchyClient.setTransitionOverride(visualHand, 0);
        BoneAnimationController.triggerActivation(player, visualHand, next);

        // Both maps are keyed by the visual hand, not the raw hand, so the lookups above find the
        // state written here.
        comboIndex.put(visualHand, index + 1);
        lastAttackTick.put(visualHand, now);
        client.onSwordAttackStarted(visualHand, next);
    }

    public void reset() {
        for (class_1268 hand : class_1268.values()) {
            comboIndex.put(hand, 0);
            lastAttackTick.put(hand, 0L);
        }
    }
}
