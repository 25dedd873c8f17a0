/*
 * Drives the client-side shield raise and release animations from the player's shield-use state,
 * checked once per tick. tick starts the rise clip on the visual hand when blocking begins and
 * restarts it if that hand changes. When blocking stops, it plays a timed release clip while a
 * copy of the raised stack is forced to render in that hand. The fields raising, shieldHand,
 * releaseHand, releaseStopTime and visualShieldStack carry this state between calls. Release
 * cleanup runs when its deadline passes or the shield leaves that hand, onKeyframe hides the item
 * at the release clip's hide_item label, and isBusy reports which hand is taken.
 */
package com.valtevel.punchy.client.shield;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_310;
import net.minecraft.class_746;

public final class ShieldStateMachine {
  private static final String CONTROLLER = "Shield";
  private static final String RISE_CLIP = "rise_shield";
  private static final String RELEASE_CLIP = "rise_shield_release";

  private boolean raising = false;
  private class_1268 shieldHand = class_1268.field_5810;
  /**
   * A value of -1 means no release is pending; otherwise it is the absolute tick at which
   * stopRelease runs.
   */
  private long releaseStopTime = -1L;
  private class_1268 releaseHand = null;
  /**
   * A copy of the stack taken when the raise started, shown during the release clip and reset to
   * empty by stopRelease.
   */
  private class_1799 visualShieldStack = class_1799.field_8037;

  public void onKeyframe(String controller, String clip, String label) {
    if (!CONTROLLER.equals(controller)) {
      return;
    }
    // Labels match case-insensitively and lose an "instr:" prefix, so "INSTR: hide_item" and
    // "hide_item" both match.
    String normalized = label == null ? "" : label.toLowerCase(Locale.ROOT);
    if (normalized.startsWith("instr:")) {
      normalized = normalized.substring("instr:".length()).trim();
    }
    if (RELEASE_CLIP.equals(clip) && "hide_item".equals(normalized)) {
      if (releaseHand != null) {
        HandItemOverrides.setHidden(releaseHand, true);
      }
    }
  }

  public void tick(PunchyClient client, class_310 minecraft) {
    class_746 player = minecraft.field_1724;
    if (player == null) {
      reset(null);
      return;
    }

    // The check for a positive value skips the -1 sentinel, so only a scheduled release can expire
    // here.
    if (releaseStopTime > 0L && player.method_73183().method_75260() >= releaseStopTime) {
      stopRelease(player);
    }
    // Ends a release early once a shield is no longer configured in that hand.
    if (releaseHand != null && !isShieldInHand(player, releaseHand)) {
      stopRelease(player);
    }

    // Both hands are checked on every tick, so a shield override outlives its shield by at most
    // one tick.
    clearStaleOverride(player, class_1268.field_5808);
    clearStaleOverride(player, class_1268.field_5810);

    boolean using = player.method_6115();
    class_1799 useStack = player.method_6030();
    boolean isShield = useStack != null && useStack.method_7909() instanceof class_1819;

    if (using && isShield) {
      class_1268 activeHand = player.method_6058();
      class_1268 visualHand = resolveVisualHand(player, activeHand);
      if (!raising) {
        startRaise(client, player, visualHand, useStack);
      } else if (visualHand != shieldHand) {
        stopRaise(client, player);
        startRaise(client, player, visualHand, useStack);
      }
      return;
    }

    if (raising) {
      stopRaise(client, player);
    }
  }

  /**
   * When the main arm is not field_6183, the hands swap: field_5808 becomes field_5810 and
   * anything else, null included, becomes field_5808.
   */
  private class_1268 resolveVisualHand(class_746 player, class_1268 activeHand) {
    if (player == null) {
      return activeHand == null ? class_1268.field_5808 : activeHand;
    }
    if (player.method_6068() != class_1306.field_6183) {
      return activeHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
    }
    return activeHand == null ? class_1268.field_5808 : activeHand;
  }

  private void startRaise(PunchyClient client, class_746 player, class_1268 hand, class_1799 stack) {
    // A stack that needs no proxy leaves raising false, so tick tries again on each later tick.
    if (hand == null || !ProxyItemHelper.requiresProxy(stack)) {
      return;
    }
    // Raising on a hand that is still releasing ends that release first, so its overrides don't
    // stay on top of the new raise.
    if (releaseHand != null && releaseHand == hand) {
      stopRelease(player);
    }
    raising = true;
    shieldHand = hand;
    visualShieldStack = stack.method_7972();
    if (client != null) {
      client.interruptSelectForAction(player);
      client.interruptAttackForShield(player, hand);
    }
    // Both calls refer to the next animation, so they must come before trigger.
    BoneSnapshotBridge.queueSnapshotForNextAnimation(hand);
    AnimatedTool.markNextActionHand(hand);
    BoneAnimationController.trigger(player, hand, CONTROLLER, RISE_CLIP);
    if (client != null) {
      client.stopIdleForHand(player, hand);
    }
  }

  private void stopRaise(PunchyClient client, class_746 player) {
    raising = false;
    BoneAnimationController.stop(player, shieldHand, CONTROLLER, RISE_CLIP);
    playRelease(player, shieldHand);
    // With shieldHand null, isBusy finds no raising hand until the next startRaise.
    shieldHand = null;
  }

  private void playRelease(class_746 player, class_1268 hand) {
    if (player == null || hand == null) {
      return;
    }
    releaseHand = hand;
    // With an empty copy, no override is set and the clip plays over whatever the hand already
    // shows.
    if (!visualShieldStack.method_7960()) {
      HandItemOverrides.setOverride(hand, visualShieldStack);
      HandItemOverrides.setHidden(hand, false);
      ArmAnimationOverrides.setForceRender(hand, true);
    }
    AnimatedTool.markNextActionHand(hand);
    BoneAnimationController.trigger(player, hand, CONTROLLER, RELEASE_CLIP);
    // Defaults to 0.25 s, or 5 ticks, when there is no proxy or the reported duration is not
    // positive; a 0.01 s clip rounds to 0 and is raised to 1 tick.
    double seconds = 0.25;
    AnimatedBoneProxy proxy = Punchy.boneProxy();
    if (proxy != null) {
      double duration = proxy.getAnimationDurationSeconds(RELEASE_CLIP);
      if (duration > 0.0) {
        seconds = duration;
      }
    }
    // Convert seconds to game ticks (20 per second), at least one tick
    releaseStopTime = player.method_73183().method_75260()
        + Math.max(1L, Math.round(seconds * 20.0));
  }

  private void stopRelease(class_746 player) {
    if (releaseHand != null) {
      BoneAnimationController.stop(player, releaseHand, CONTROLLER, RELEASE_CLIP);
      BoneSnapshotBridge.queueBlendToIdle(releaseHand);
      HandItemOverrides.setLocked(releaseHand, false);
      HandItemOverrides.clear(releaseHand);
      ArmAnimationOverrides.clear(releaseHand);
    }
    releaseStopTime = -1L;
    releaseHand = null;
    visualShieldStack = class_1799.field_8037;
  }

  private boolean isShieldInHand(class_746 player, class_1268 hand) {
    if (player == null || hand == null) {
      return false;
    }
    class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
    return stack != null && stack.method_7909() instanceof class_1819;
  }

  private void clearStaleOverride(class_746 player, class_1268 hand) {
    if (player == null || hand == null) {
      return;
    }
    class_1799 override = HandItemOverrides.getOverride(hand);
    // Only shield overrides are checked, so overrides of other items are left alone.
    if (override == null || override.method_7960() || !(override.method_7909() instanceof class_1819)) {
      return;
    }
    class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
    if (stack == null || !(stack.method_7909() instanceof class_1819)) {
      HandItemOverrides.setLocked(hand, false);
      HandItemOverrides.clear(hand);
      ArmAnimationOverrides.clear(hand);
    }
  }

  /**
   * Used when there is no player; it drops both the raise and release state and sets shieldHand
   * back to field_5810.
   */
  private void reset(class_746 player) {
    raising = false;
    stopRelease(player);
    shieldHand = class_1268.field_5810;
  }

  /**
   * True when the hand, after HandHelper.resolve, is the hand being raised or the hand being
   * released.
   */
  public boolean isBusy(class_1268 hand) {
    if (hand == null) {
      return false;
    }
    class_1268 resolved = HandHelper.resolve(hand);
    if (raising && resolved == shieldHand) {
      return true;
    }
    return releaseHand != null && resolved == releaseHand;
  }

}
