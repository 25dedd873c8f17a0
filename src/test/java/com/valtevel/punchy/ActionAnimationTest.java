/*
 * Drives the first-person clips through the shared Game host and checks what the host prints for
 * each client tick. Most tests reset the session to a preset, play driver lines and search the
 * printed output for clip triggers, stops and ends. The randomizer test calls AnimationRandomizer
 * directly without the host. The jump and lantern checks also read PunchyClient's spring and
 * lantern poses. Those springs step in real time, so the tests that read them pace their ticks
 * with real sleeps.
 */
package com.valtevel.punchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.valtevel.punchy.item.AnimationRandomizer;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;

/** First-person clips per client tick: mining, melee per item kind, hotbar select, idle, walk, jump and mace fall. */
class ActionAnimationTest {
    /**
     * Captures the clip name after "clip Activation: trigger" up to the next whitespace;
     * activationClips collects every match in output order.
     */
    private static final Pattern ACTIVATION = Pattern.compile("clip Activation: trigger (\\S+)");
    /**
     * The main hand, used to read the lantern, walk spring and jump spring poses for that hand.
     */
    private static final class_1268 MAIN = class_1268.field_5808;

    @Test
    void miningLoopsTheToolClipWhileHeldAndStopsOnRelease() {
        Game.reset("Vanilla");
        String held = Game.play("give main minecraft:iron_axe", "block 0 64 2 minecraft:oak_log", "look block 0 64 2", "tick 10",
                "press attack", "tick 25");
        // Counts matches by splitting. A limit of -1 keeps a trailing empty part, so "a X b X"
        // split on X gives three parts, which is two matches. Two or more triggers over 25 held
        // ticks show that the clip loops.
        assertTrue(held.split("clip Activation: trigger sway_sideways", -1).length - 1 >= 2, held);
        assertFalse(held.contains("clip Activation: stop"), held);
        String released = Game.play("release attack", "tick 20");
        assertTrue(released.contains("clip Activation: stop sway_sideways"), released);
        assertFalse(released.contains("clip Activation: trigger"), released);
        // Vanilla mining: the clips play, but no impact payload is sent.
        assertFalse((held + released).contains("BlockImpactPayload"), held + released);

        // The block breaks the vanilla way, on the client (no block behind it within reach).
        String broken = Game.play("give main minecraft:iron_pickaxe", "block 0 64 3 minecraft:stone", "look block 0 64 3", "tick 10",
                "press attack", "tick 40", "release attack", "tick 5");
        assertTrue(broken.contains("[client] block broken Block{minecraft:stone} at 0 64 3"), broken);
        assertFalse(broken.contains("BlockImpactPayload"), broken);
    }

    @Test
    void tapMiningUnderPunchyaSendsABlockImpactOnEachImpactKeyframe() {
        Game.reset("Punchya");
        String out = Game.play("give main minecraft:iron_pickaxe", "block 0 64 2 minecraft:stone", "look block 0 64 2", "tick 10",
                "press attack", "tick 40", "release attack", "tick 20");
        // Each impact keyframe line ends in ":impact", so this counts impact keyframes. The next
        // assertion requires exactly one payload per keyframe.
        int impacts = out.split(":impact\n", -1).length - 1;
        assertTrue(impacts >= 2, out);
        assertEquals(impacts, out.split("payload sent BlockImpactPayload", -1).length - 1, out);
        assertTrue(out.contains("block broken Block{minecraft:stone} at 0 64 2 (drops)"), out);
    }

    @Test
    void clipChosenPerItemKindOnABlockAndOnAnEntity() {
        Game.reset("Vanilla");
        Game.play("block 0 64 2 minecraft:stone", "look block 0 64 2");
        // Each row holds an item id and the clip name expected first. Only the first activation
        // clip is compared, as a prefix, so a suffix after the expected name still passes.
        String[][] onBlock = {{"minecraft:iron_axe", "sway_sideways"}, {"minecraft:iron_shovel", "sway_digging_right"},
                {"minecraft:iron_pickaxe", "sway_forward"}, {"minecraft:iron_hoe", "sway_forward"}, {"minecraft:iron_sword", "mining_right"},
                {"minecraft:dirt", "mining_block_right"}, {"minecraft:air", "mining_right"}};
        for (String[] c : onBlock) {
            // A two-tick press, then 30 ticks so the clip can run out before the next row gives a
            // new item.
            String out = Game.play("give main " + c[0], "tick 10", "press attack", "tick 2", "release attack", "tick 30");
            assertTrue(activationClips(out).get(0).startsWith(c[1]), c[0] + "\n" + out);
        }

        String spawned = Game.play("entity zombie 0.5 64 2.5");
        // Takes the entity id from the spawn line: the text after "zombie'/" (8 characters) up to
        // the next comma, so "zombie'/42, ..." yields "42".
        String id = spawned.substring(spawned.indexOf("zombie'/") + 8, spawned.indexOf(',', spawned.indexOf("zombie'/")));
        Game.play("look entity " + id);
        String[][] onEntity = {{"minecraft:trident", "trident_attack_right"}, {"minecraft:mace", "attack_mace_right"},
                {"minecraft:iron_spear", "spear_attack_right"}, {"minecraft:iron_pickaxe", "attack_right"},
                {"minecraft:air", "punch_attack_right"}};
        for (String[] c : onEntity) {
            // A tap must trigger exactly one activation clip on an entity, unlike the held press
            // used on the block.
            String out = Game.play("give main " + c[0], "tick 10", "tap attack", "tick 30");
            assertEquals(List.of(c[1]), activationClips(out), c[0] + "\n" + out);
        }
        // An empty hand swinging at nothing plays the mining clip.
        String air = Game.play("look air", "tap attack", "tick 30");
        assertEquals(List.of("mining_right"), activationClips(air), air);
    }

    @Test
    void swordAttackClipsRarelyRepeatInARow() {
        Game.reset("Vanilla");
        Game.play("give main minecraft:iron_sword", "tick 10");
        List<String> clips = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            clips.addAll(activationClips(Game.play("tap attack", "tick 20")));
        }
        // Twenty taps with 20 ticks each must give exactly one clip per tap.
        assertEquals(20, clips.size(), clips.toString());
        assertEquals(Set.of("attack_right", "attack_2_right", "attack_3_right"), Set.copyOf(clips));
        // Counts adjacent pairs in the sequence that name the same clip.
        int repeats = 0;
        for (int i = 1; i < clips.size(); i++) {
            repeats += clips.get(i).equals(clips.get(i - 1)) ? 1 : 0;
        }
        // A pick equal to the previous clip is redrawn up to four times (a repeat is 1 in 81); without it a third would repeat.
        assertTrue(repeats <= 3, clips.toString());
    }

    @Test
    void miningRandomizerKeepsTheBaseVariantMostOfTheTime() {
        // An empty stack is used because these calls only pick among clip names.
        class_1799 stack = class_1799.field_8037;
        // With no previous clip, or a clip that has no numbered variants, the name passed in comes
        // back unchanged.
        assertEquals("mining", AnimationRandomizer.nextMiningClip(stack, null));
        assertEquals("mining", AnimationRandomizer.nextMiningClip(stack, "mining"));
        assertEquals("sway_digging", AnimationRandomizer.nextMiningClip(stack, "sway_digging"));

        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < 3000; i++) {
            // The same current clip, "sway_forward_3", is passed on every draw, so only the
            // randomizer's own odds shape the counts.
            counts.merge(AnimationRandomizer.nextMiningClip(stack, "sway_forward_3"), 1, Integer::sum);
        }
        assertEquals(Set.of("sway_forward", "sway_forward_2", "sway_forward_3"), counts.keySet());
        // 80% the base, otherwise any of the three: 86.7% the base (2600 of 3000), 6.7% each other.
        assertTrue(counts.get("sway_forward") > 2450 && counts.get("sway_forward") < 2750, counts.toString());

        Set<String> sideways = new HashSet<>();
        Set<String> attacks = new HashSet<>();
        // 400 draws per family are enough for each of the three variants to show up.
        for (int i = 0; i < 400; i++) {
            sideways.add(AnimationRandomizer.nextMiningClip(stack, "sway_sideways_2"));
            attacks.add(AnimationRandomizer.nextMiningClip(stack, "attack_3"));
        }
        assertEquals(Set.of("sway_sideways", "sway_sideways_2", "sway_sideways_3"), sideways);
        assertEquals(Set.of("attack", "attack_2", "attack_3"), attacks);
    }

    @Test
    void hotbarSelectLowersThenRaisesAndAnEmptyOffhandStaysLowered() {
        Game.reset("Vanilla");
        Game.play("give main minecraft:iron_sword", "tick 10");
        String out = Game.play("slot 1", "tick");
        // The slot change lowers the hand in the same tick, and the raise must not have started
        // yet.
        assertTrue(out.contains("clip Select: trigger hand_out_right") && !out.contains("hand_in"), out);
        String in = Game.play("tick 10");
        // Within the next 10 ticks the raise clip both starts and finishes.
        assertTrue(in.contains("clip Select: trigger hand_in_right") && in.contains("clip Select: end hand_in_right"), in);

        Game.play("give off minecraft:torch", "tick 20");
        String offOut = Game.play("give off minecraft:air", "tick 20");
        // With the offhand emptied, the lowering clip starts but never reports an end within 20
        // ticks, so the hand stays lowered.
        assertTrue(offOut.contains("clip Select: trigger hand_out_left") && !offOut.contains("end hand_out_left"), offOut);
        String offIn = Game.play("give off minecraft:torch", "tick");
        // Giving an item back stops the held lowering clip and starts the raise in a single tick.
        assertTrue(offIn.contains("clip Select: stop hand_out_left") && offIn.contains("clip Select: trigger hand_in_left"), offIn);
    }

    @Test
    void idleLanternWalkJumpSpringsAndMaceFallCharge() throws InterruptedException {
        Game.reset("Vanilla");
        // The saved config may have jump physics off (the lantern and springs need it on).
        boolean jumpPhysics = Punchy.JUMP_PHYSICS_ENABLED;
        Punchy.JUMP_PHYSICS_ENABLED = true;
        try {
            playIdleWalkJumpAndFall();
        } finally {
            Punchy.JUMP_PHYSICS_ENABLED = jumpPhysics;
        }
    }

    private static void playIdleWalkJumpAndFall() throws InterruptedException {
        Game.play("give main minecraft:lantern");
        // Idle clips and the lantern swing need real elapsed time, so these are paced ticks rather
        // than one "tick 15".
        String idle = realTimeTicks(15);
        assertTrue(idle.contains("clip Activation: trigger idle_lantern_right"), idle);
        // The lantern hangs at its own default offset, not at the global item pose.
        String pose = Game.play("show tuning");
        assertTrue(pose.contains("minecraft:lantern LANTERN scale=1.000 off=0.000,-0.080,0.000"), pose);
        // Looking straight up, the lantern swings back toward the view pitch.
        assertTrue(PunchyClient.lanternPhysics(MAIN).rotX() < -0.3F, String.valueOf(PunchyClient.lanternPhysics(MAIN)));
        Game.play("press forward");
        String walk = realTimeTicks(5);
        assertTrue(walk.contains("clip Walk: trigger walk_lantern_right"), walk);
        assertTrue(PunchyClient.walkSpringPose(MAIN).rotZ() != 0F, String.valueOf(PunchyClient.walkSpringPose(MAIN)));
        String stopped = Game.play("release forward", "tick");
        assertTrue(stopped.contains("clip Walk: stop walk_lantern_right"), stopped);
        Game.play("give main minecraft:iron_sword");
        realTimeTicks(20);
        // After switching to the sword and 20 paced ticks, the lantern pose has decayed to exactly
        // ZERO.
        assertEquals(PunchyClient.LanternPose.ZERO, PunchyClient.lanternPhysics(MAIN));

        Game.play("tap jump");
        float highest = 0F;
        float lowest = 0F;
        boolean jumped = false;
        // The spring offset is sampled over 25 paced ticks. Both extremes start at 0, so each must
        // move past ±0.01 on its own to pass.
        for (int i = 0; i < 25; i++) {
            realTimeTicks(1);
            jumped |= PunchyClient.isJumpActive();
            highest = Math.max(highest, PunchyClient.jumpSpringPose(MAIN).offY());
            lowest = Math.min(lowest, PunchyClient.jumpSpringPose(MAIN).offY());
        }
        // The jump lifts the hand, the landing pushes it down.
        assertTrue(jumped && highest > 0.01F && lowest < -0.01F, highest + " " + lowest);

        // The mace is held while the player is put in the air for 40 ticks. The fall charge clip
        // must play, and the landing clip must not appear yet.
        String fall = Game.play("give main minecraft:mace", "tick 10", "state air 2", "tick 40");
        assertTrue(fall.contains("clip FallCharge: trigger attack_mace_charge_right"), fall);
        assertFalse(fall.contains("idle_stop"), fall);
        String landed = Game.play("tick 20");
        // The next 20 ticks must bring the landing, which switches the fall charge clip to the
        // stop clip.
        assertTrue(landed.contains("clip FallCharge: trigger idle_stop_right"), landed);
    }

    /**
     * Returns the names of every activation trigger in the output, in order, with repeats kept.
     */
    private static List<String> activationClips(String out) {
        List<String> clips = new ArrayList<>();
        Matcher m = ACTIVATION.matcher(out);
        while (m.find()) {
            clips.add(m.group(1));
        }
        return clips;
    }

    // The springs and the lantern step in real time (60 Hz steps from System.nanoTime), so each tick is given a frame's time.
    private static String realTimeTicks(int n) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++) {
            out.append(Game.play("tick"));
            // Sleeping 20 ms is longer than one 60 Hz step of about 16.7 ms, so every tick
            // advances the springs by at least one step.
            Thread.sleep(20);
        }
        return out.toString();
    }
}
