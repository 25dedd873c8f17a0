/*
 * Drives the client-side animation of drawing and releasing a bow across both hands. tick is
 * called repeatedly: it checks whether the local player is using a class_1753 item, starts a
 * charge (load clip on both hands, visual arrow in the other hand), switches to a release clip
 * when use stops, and finishes the release once a world-tick deadline passes. Keyframe labels from
 * the load clip, handled by onKeyframe, swap the arrow stack and hand visibility partway through
 * the clip. The charging and releasing flags, the chosen hands and the saved overrides are
 * instance state shared by these paths, and the public query methods let other code ask which
 * hands are busy or suppressed.
 */
package com.valtevel.punchy.client.bow;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.client.render.UseAnimationSuppressor;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_746;

public final class BowStateMachine {
    /**
     * Every load and release clip is triggered and stopped on this controller; onKeyframe ignores
     * labels from any other controller.
     */
    private static final String CONTROLLER = "Activation";
    private static final String CLIP_LEFT = "bow_load_left";
    private static final String CLIP_RIGHT = "bow_load_right";
    /**
     * Release clip names begin with "transition_to_idle_", which finishRelease checks to decide
     * whether an extra blend to idle is queued.
     */
    private static final String RELEASE_LEFT = "transition_to_idle_bow_load_left";
    private static final String RELEASE_RIGHT = "transition_to_idle_bow_load_right";

    /**
     * startCharge, startRelease, finishRelease and reset never leave charging and releasing both
     * true; both false means idle.
     */
    private boolean charging = false;
    private boolean releasing = false;
    /**
     * World tick at which the release ends; -1 while no release is pending, and tick only compares
     * it when it is positive.
     */
    private long releaseStopTime = -1;
    private class_1268 bowHand = class_1268.field_5808;
    /**
     * Once startCharge runs, this is always the opposite of bowHand.
     */
    private class_1268 arrowHand = class_1268.field_5810;
    /**
     * Single-item projectile copy, or a fallback stack, shown in the arrow hand during the load.
     */
    private class_1799 visualArrowStack = class_1799.field_8037;
    /**
     * Override the arrow hand had before the charge, put back by startRelease and finishRelease.
     */
    private class_1799 savedArrowOverride = class_1799.field_8037;
    /**
     * Records whether this instance holds a UseAnimationSuppressor push, so each push is matched
     * by exactly one pop.
     */
    private boolean suppressingBowSprite = false;
    /**
     * Whether the arrow hand held a non-empty configured item when the charge began; this decides
     * if that hand is hidden and restored around the visual arrow.
     */
    private boolean arrowHandHadItem = false;
    private boolean suppressArrowHandVisibility = false;

    /**
     * True while Select/hand_in plays on the arrow hand after a finished release; cleared by
     * onHandInStopped, the next startCharge or reset.
     */
    private boolean arrowHandInActive = false;
    private boolean suppressArrowHandIdle = false;

    public void tick(PunchyClient client, class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null) {
            reset();
            return;
        }

        // isBow is false when the use stack is null, so the bow branch below needs both flags.
        boolean using = player.method_6115();
        class_1799 useStack = player.method_6030();
        boolean isBow = useStack != null && useStack.method_7909() instanceof class_1753;

        if (!charging && !releasing && using) {
        }

        // Release animation has run its length in world ticks
        if (releasing && releaseStopTime > 0 && player.method_73183().method_75260() >= releaseStopTime) {
            finishRelease(player);
        }

        // While charging or releasing, both arms and hand items are reasserted visible on every
        // call, not just once at startCharge.
        if (charging || releasing) {
            ArmAnimationOverrides.setForceRender(class_1268.field_5808, true);
            ArmAnimationOverrides.setForceRender(class_1268.field_5810, true);
            ArmAnimationOverrides.setHidden(class_1268.field_5808, false);
            ArmAnimationOverrides.setHidden(class_1268.field_5810, false);
            // The arrow hand's item stays hidden only after an arrow_out keyframe set
            // suppressArrowHandVisibility; otherwise both hand items are forced visible.
            if (!suppressArrowHandVisibility || arrowHand != class_1268.field_5810) {
                HandItemOverrides.setHiddenForced(class_1268.field_5810, false);
            }
            if (suppressArrowHandVisibility && arrowHand == class_1268.field_5808) {
                HandItemOverrides.setHiddenForced(class_1268.field_5808, true);
            } else {
                HandItemOverrides.setHiddenForced(class_1268.field_5808, false);
            }
        }

        // Holding field_1904 with a bow configured in either hand suppresses the use sprite before
        // use begins; once nothing is charging, releasing or in use, that suppression is lifted.
        if (mc.field_1690.field_1904.method_1434() && !charging && !releasing) {
            class_1799 main = HandHelper.getConfiguredHandItem(player, class_1268.field_5808);
            class_1799 off = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
            if ((main != null && main.method_7909() instanceof class_1753) || (off != null && off.method_7909() instanceof class_1753)) {
                suppressBowSprite();
            }
        } else if (!using && !charging && !releasing) {
            releaseBowSpriteSuppression();
        }

        // While a bow is in use, a pending release is cut short, then a charge starts; if use
        // moved to the other hand, the old charge is released and a new one starts on the new
        // hand. Returning here keeps the release branch below from firing.
        if (using && isBow) {
            class_1268 activeHand = player.method_6058();
            if (releasing) {
                finishRelease(player);
            }
            if (!charging) {
                startCharge(client, player, activeHand);
            } else if (bowHand != activeHand) {
                startRelease(player);
                startCharge(client, player, activeHand);
            }
            return;
        }

        // Use ended, or the item is not a bow, while charging, so the release clip starts;
        // finishRelease follows on a later call once releaseStopTime passes.
        if (charging) {
            startRelease(player);
        }
    }

    private void startCharge(PunchyClient client, class_746 player, class_1268 hand) {
        charging = true;
        releasing = false;
        bowHand = hand;
        arrowHand = hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;

        // A hand_in still running on the new arrow hand is stopped first so it does not overlap
        // the load clip.
        if (arrowHandInActive) {
            BoneAnimationController.stop(player, arrowHand, "Select", "hand_in");
            arrowHandInActive = false;
            suppressArrowHandVisibility = false;
            HandItemOverrides.setHiddenForced(arrowHand, false);
            ArmAnimationOverrides.setHidden(arrowHand, false);
        }

        if (client != null) {
            client.forceShowOffhandForWater();
        }

        // The visual arrow and the previous override are captured before setOverrideForced
        // replaces the override, so the release can put it back.
        visualArrowStack = createVisualArrowStack(player);
        savedArrowOverride = HandItemOverrides.getOverride(arrowHand);
        class_1799 arrowHandStack = HandHelper.getConfiguredHandItem(player, arrowHand);
        arrowHandHadItem = arrowHandStack != null && !arrowHandStack.method_7960();

        suppressBowSprite();
        String clip = resolveLoadClip(player, bowHand);

        if (client != null) {
            client.stopIdleForHand(player, bowHand);
            client.stopIdleForHand(player, arrowHand);
        }

        HandItemOverrides.setOverrideForced(arrowHand, visualArrowStack);
        HandItemOverrides.setHiddenForced(arrowHand, false);

        class_1799 bowStack = HandHelper.getConfiguredHandItem(player, bowHand);
        HandItemOverrides.setOverrideReference(bowHand, bowStack);
        HandItemOverrides.setHiddenForced(bowHand, false);
        suppressArrowHandVisibility = false;

        ArmAnimationOverrides.setForceRender(arrowHand, true);
        ArmAnimationOverrides.setForceRender(bowHand, true);
        ArmAnimationOverrides.setHidden(arrowHand, false);
        ArmAnimationOverrides.setHidden(bowHand, false);

        // Both hands run the same load clip on the same controller, and the next action is tagged
        // as coming from use on the bow hand.
        AnimatedTool.markNextActionHand(bowHand);
        AnimatedTool.markNextActionFromUse(true);
        PunchyClient.setBowAnimationHold(bowHand, true);
        PunchyClient.setBowAnimationHold(arrowHand, true);

        BoneAnimationController.trigger(player, bowHand, CONTROLLER, clip);
        BoneAnimationController.trigger(player, arrowHand, CONTROLLER, clip);
    }

    private void startRelease(class_746 player) {
        // Acts only while charging, so repeated calls do nothing.
        if (!charging) return;
        charging = false;
        releasing = true;
        String loadClip = resolveLoadClip(player, bowHand);
        String releaseClip = resolveReleaseClip(player, bowHand);
        BoneAnimationController.stop(player, bowHand, CONTROLLER, loadClip);
        BoneAnimationController.stop(player, arrowHand, CONTROLLER, loadClip);
        // An arrow hand that held an item gets its saved override back at once instead of waiting
        // for finishRelease; a null saved override becomes class_1799.field_8037.
        if (arrowHandHadItem) {
            HandItemOverrides.setOverrideForced(arrowHand, savedArrowOverride == null ? class_1799.field_8037 : savedArrowOverride);
            HandItemOverrides.setHiddenForced(arrowHand, false);
        }

        // Idle is held off only for a field_5810 arrow hand that held an item, until finishRelease
        // or onHandInStopped clears it.
        if (arrowHandHadItem && arrowHand == class_1268.field_5810) {
            suppressArrowHandIdle = true;
        }

        suppressArrowHandVisibility = false;

        // A hand with an active swap visual skips the release clip.
        if (!PunchyClient.isSwapVisualActive(bowHand)) {
            BoneAnimationController.trigger(player, bowHand, CONTROLLER, releaseClip);
        }
        if (!PunchyClient.isSwapVisualActive(arrowHand)) {
            BoneAnimationController.trigger(player, arrowHand, CONTROLLER, releaseClip);
        }

        // Duration comes from the bone proxy when it exists, else 0.25 s. Example: 0.25 × 20 = 5,
        // so the release ends 5 ticks later; 0.02 s rounds to 0 and is raised to 1.
        double duration = 0.25;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            duration = proxy.getAnimationDurationSeconds(releaseClip);
        }
        // Seconds to ticks (20 per second), at least one tick
        releaseStopTime = player.method_73183().method_75260() + Math.max(1L, Math.round(duration * 20.0));
    }

    private boolean bowHandInActive = false;

    private void finishRelease(class_746 player) {
        // Runs when the release deadline passes or a new bow use interrupts it; it stops both load
        // clips, restores overrides and arm state, and returns every field to idle.
        if (!releasing && !charging) return;
        String releaseClip = resolveReleaseClip(player, bowHand);
        String loadClip = resolveLoadClip(player, bowHand);
        BoneAnimationController.stop(player, bowHand, CONTROLLER, loadClip);
        BoneAnimationController.stop(player, arrowHand, CONTROLLER, loadClip);
        // Release clips named with this prefix already end at idle; any other name gets an
        // explicit blend queued for both hands.
        if (!releaseClip.startsWith("transition_to_idle_")) {
            BoneSnapshotBridge.queueBlendToIdle(bowHand);
            BoneSnapshotBridge.queueBlendToIdle(arrowHand);
        }

        HandItemOverrides.setOverrideForced(arrowHand, savedArrowOverride == null ? class_1799.field_8037 : savedArrowOverride);
        HandItemOverrides.setOverrideForced(bowHand, class_1799.field_8037);
        PunchyClient.clearSwapBackups(arrowHand);
        PunchyClient.clearSwapBackups(bowHand);

        ArmAnimationOverrides.clear(arrowHand);
        ArmAnimationOverrides.clear(bowHand);

        // If the arrow hand now holds an item, it plays Select/hand_in so the item visibly
        // returns, and isBusy reports that hand until onHandInStopped.
        class_1799 arrowStack = HandHelper.getConfiguredHandItem(player, arrowHand);
        if (arrowStack != null && !arrowStack.method_7960()) {
            BoneSnapshotBridge.queueQuickSnapshot(arrowHand);
            AnimatedTool.markNextActionHand(arrowHand);
            BoneAnimationController.trigger(player, arrowHand, "Select", "hand_in");
            arrowHandInActive = true;
        }
        PunchyClient.setBowAnimationHold(bowHand, false);
        PunchyClient.setBowAnimationHold(arrowHand, false);

        charging = false;
        releasing = false;
        releaseStopTime = -1;
        savedArrowOverride = class_1799.field_8037;
        arrowHandHadItem = false;
        suppressArrowHandVisibility = false;
        suppressArrowHandIdle = false;
        // Sprite suppression is released last, after all other state is idle.
        releaseBowSpriteSuppression();
    }

    private String resolveLoadClip(class_746 player, class_1268 bowHand) {
        // Example: method_6068 equal to class_1306.field_6183 with bowHand field_5808, or
        // field_6182 with field_5810, gives the right clip; every other pairing gives the left
        // one.
        boolean isRightHand = (player.method_6068() == class_1306.field_6183 && bowHand == class_1268.field_5808)
                || (player.method_6068() == class_1306.field_6182 && bowHand == class_1268.field_5810);
        return isRightHand ? CLIP_RIGHT : CLIP_LEFT;
    }

    private String resolveReleaseClip(class_746 player, class_1268 bowHand) {
        // Same pairing as resolveLoadClip, so the load and release clips always share a side.
        boolean isRightHand = (player.method_6068() == class_1306.field_6183 && bowHand == class_1268.field_5808)
                || (player.method_6068() == class_1306.field_6182 && bowHand == class_1268.field_5810);
        return isRightHand ? RELEASE_RIGHT : RELEASE_LEFT;
    }

    // Keyframe labels are ';'-separated instructions, optionally prefixed with "instr:" and bracketed
    public void onKeyframe(String controller, String clip, String label) {
        if (!CONTROLLER.equals(controller)) return;
        // Labels are ignored while idle and for clips without "bow_load", so release clips never
        // toggle the arrow.
        if (!charging && !releasing) return;
        if (!clip.contains("bow_load")) return;
        // Example: "Instr:[Arrow_In]; load_start" is lowercased, split into two parts, stripped of
        // "instr:" and brackets to "arrow_in" and "load_start", so the arrow is shown and sprite
        // suppression is lifted.
        String norm = label.toLowerCase(Locale.ROOT);
        for (String part : norm.split(";")) {
            String t = part.trim();
            if (t.startsWith("instr:")) {
                t = t.substring("instr:".length()).trim();
            }
            t = t.replace("[", "").replace("]", "");
            // arrow_in restores the visual arrow and forces both arms visible; arrow_out clears it
            // and hides the hand only if it held its own item, so an empty hand stays shown.
            if (t.equals("arrow_in") || t.equals("arm_in")) {
                HandItemOverrides.setOverrideForced(arrowHand, visualArrowStack);
                HandItemOverrides.setHiddenForced(arrowHand, false);
                suppressArrowHandVisibility = false;
                ArmAnimationOverrides.setForceRender(arrowHand, true);
                ArmAnimationOverrides.setForceRender(bowHand, true);
                ArmAnimationOverrides.setHidden(arrowHand, false);
                ArmAnimationOverrides.setHidden(bowHand, false);
            } else if (t.equals("arrow_out") || t.equals("arm_out")) {
                HandItemOverrides.setOverrideForced(arrowHand, class_1799.field_8037);
                HandItemOverrides.setHiddenForced(arrowHand, arrowHandHadItem);
                suppressArrowHandVisibility = arrowHandHadItem;
            } else if (t.equals("loadstart") || t.equals("load_start")) {
                releaseBowSpriteSuppression();
            }
        }
    }

    public boolean isBusy(class_1268 hand) {
        // The hand_in flags are checked before the idle test, so a hand stays busy after
        // finishRelease while its hand_in clip plays.
        if (arrowHandInActive && hand == arrowHand) return true;
        if (bowHandInActive && hand == bowHand) return true;
        if (!charging && !releasing) return false;
        return hand == bowHand || hand == arrowHand;
    }

    public boolean isActive() {
        return charging || releasing;
    }

    public void onHandInStopped(class_1268 hand) {
        if (arrowHandInActive && hand == arrowHand) {
            arrowHandInActive = false;
            suppressArrowHandIdle = false;
        }
        if (bowHandInActive && hand == bowHand) {
            bowHandInActive = false;
        }
    }

    public boolean shouldSuppressOffhandRestore() {
        // True only in the charge phase when the arrow hand is field_5810 and held an item.
        return charging && !releasing && arrowHand == class_1268.field_5810 && arrowHandHadItem;
    }

    public boolean shouldSuppressOffhandRender() {
        // Follows the arrow_out keyframe, and only for a field_5810 arrow hand.
        return suppressArrowHandVisibility && arrowHand == class_1268.field_5810;
    }

    public boolean shouldSuppressIdleForHand(class_1268 hand) {
        return suppressArrowHandIdle && hand == arrowHand;
    }

    public void clearArrowHandSuppression() {
        suppressArrowHandVisibility = false;
    }

    private void reset() {
        // Called when there is no player; the player is fetched again through
        // class_310.method_1551 only to stop hand_in clips, and those stops are skipped when it is
        // null.
        charging = false;
        releasing = false;
        releaseStopTime = -1;
        releaseBowSpriteSuppression();
        bowHand = class_1268.field_5808;
        arrowHandHadItem = false;
        suppressArrowHandVisibility = false;
        class_746 local = class_310.method_1551().field_1724;
        if (arrowHandInActive) {
            if (local != null) BoneAnimationController.stop(local, arrowHand, "Select", "hand_in");
            arrowHandInActive = false;
            suppressArrowHandVisibility = false;
            suppressArrowHandIdle = false;
            HandItemOverrides.setHiddenForced(arrowHand, false);
            ArmAnimationOverrides.setHidden(arrowHand, false);
        }
        if (bowHandInActive) {
            if (local != null) BoneAnimationController.stop(local, bowHand, "Select", "hand_in");
            bowHandInActive = false;
        }
        suppressArrowHandIdle = false;
    }



    public void onUseStart(PunchyClient client, class_746 player, class_1268 hand, class_1799 stack) {
    }

    private static class_1799 createVisualArrowStack(class_746 player) {
        // Looks for a projectile with method_18808 on the configured main-hand item, then on
        // method_6079; a found stack is copied with its count set to 1, otherwise a new
        // class_1802.field_8107 stack is returned.
        if (player == null) {
            return new class_1799(class_1802.field_8107);
        }
        class_1799 projectile = player.method_18808(HandHelper.getConfiguredMainHandItem(player));
        if ((projectile == null || projectile.method_7960()) && player != null) {
            projectile = player.method_18808(player.method_6079());
        }
        if (projectile != null && !projectile.method_7960()) {
            projectile = projectile.method_7972();
            projectile.method_7939(1);
        } else {
            projectile = new class_1799(class_1802.field_8107);
        }
        return projectile;
    }

    private void suppressBowSprite() {
        // Repeated calls push only once, keeping the suppressor's push and pop count balanced.
        if (suppressingBowSprite) {
            return;
        }
        UseAnimationSuppressor.push();
        suppressingBowSprite = true;
    }

    private void releaseBowSpriteSuppression() {
        // Pops only if this instance pushed, so extra calls are harmless.
        if (!suppressingBowSprite) {
            return;
        }
        UseAnimationSuppressor.pop();
        suppressingBowSprite = false;
    }
}
