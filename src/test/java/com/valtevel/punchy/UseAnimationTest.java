/*
 * Drives the game through the Game harness with scripted input lines and checks the log text that
 * each Game.play call returns for clip triggers and stops, keyframe instructions, sounds and
 * particles. Game.reset starts each scenario, and later play calls in the same test continue from
 * the state the earlier ones left, so the order of calls matters. Some checks read
 * HandItemOverrides and ToolAnimationOverrides directly. Two tests reach private members by
 * reflection: PunchyClient.resolveRightClickClip, and AnimatedTool's keyframe handlers, which
 * dispatch and invoke call with a hand-built KeyFrameEvent on Punchy.boneProxy(). Tests that
 * change shared static state, the next action hand and Punchy.SOUND_RATE, restore it in finally
 * blocks.
 */
package com.valtevel.punchy;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.item.AnimatedTool;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animation.state.KeyFrameEvent;
import software.bernie.geckolib.cache.animation.keyframeevent.CustomInstructionKeyframeData;
import software.bernie.geckolib.cache.animation.keyframeevent.KeyFrameData;
import software.bernie.geckolib.cache.animation.keyframeevent.SoundKeyframeData;

/** Right-click use, eating, ranged charges, spyglass, shield and the keyframes their clips fire. */
class UseAnimationTest {
    /**
     * Hand constants passed to the override classes, to BoneAnimationController and to
     * markNextActionHand; MAIN is also the value markNextActionHand is set back to after the
     * keyframe test.
     */
    private static final class_1268 MAIN = class_1268.field_5808;
    private static final class_1268 OFF = class_1268.field_5810;

    @Test
    void rightClickPlaysTheItemsClipOnABlockAndInTheAir() {
        Game.reset("Vanilla");
        String flint = Game.play("give main minecraft:flint_and_steel", "tick 20", "look block 0 63 2", "tap use", "tick 30");
        assertTrue(flint.contains("clip Activation: trigger flint_and_steel_right"), flint);
        assertTrue(flint.contains("clip Activation: trigger flint_and_steel_left"), flint);
        assertTrue(flint.contains("instruction@48.0:spark"), flint);

        // There is no look command here, so the aim left by the previous play is kept when the
        // bucket is used.
        String bucket = Game.play("give main minecraft:water_bucket", "tick 20", "tap use", "tick 20");
        assertTrue(bucket.contains("clip Activation: trigger bucket_throw_right"), bucket);

        // look air comes first, so the snowball takes the in-air path, which gives sway_throw as
        // in the inAir table below.
        String snowball = Game.play("look air", "give main minecraft:snowball", "tick 20", "tap use", "tick 20");
        assertTrue(snowball.contains("clip Activation: trigger sway_throw_right"), snowball);

        // An empty hand on a block that takes the click, such as a chest, plays insert.
        String chest = Game.play("give main minecraft:air", "block 1 64 2 minecraft:chest", "look block 1 64 2", "tick 20", "tap use", "tick 20");
        assertTrue(chest.contains("clip Activation: trigger insert_right"), chest);

        // The brush loops while use is held and stops when it is released; mining then plays again.
        String brush = Game.play("give main minecraft:brush", "look block 0 63 2", "tick 20", "press use", "tick 20", "release use", "tick 30");
        // Trigger and stop must both appear in this one log, because the press, the 20 held ticks
        // and the release are all in the same play.
        assertTrue(brush.contains("clip Activation: trigger usebrush_right") && brush.contains("clip Activation: stop usebrush_right"), brush);
        String mining = Game.play("give main minecraft:iron_pickaxe", "tick 20", "press attack", "tick 5", "release attack", "tick 20");
        assertTrue(mining.contains("clip Activation: trigger sway_forward"), mining);
    }

    @Test
    void eatingPlaysTheConsumeClipUntilReleased() {
        Game.reset("Vanilla");
        // Use stays held across this play; the release comes in a separate play, so this log shows
        // only the trigger and the next one the stop.
        String eat = Game.play("give main minecraft:bread", "tick 20", "press use", "tick 10");
        assertTrue(eat.contains("clip Consume: trigger eat_food_right"), eat);
        String done = Game.play("release use", "tick 20");
        assertTrue(done.contains("clip Consume: stop eat_food_right"), done);
        // A potion uses the same Consume controller but the drink_food clip.
        String drink = Game.play("give main minecraft:potion", "tick 20", "press use", "tick 5", "release use", "tick 20");
        assertTrue(drink.contains("clip Consume: trigger drink_food_right"), drink);
    }

    @Test
    void rangedChargesPlayTheirLoadAndReleaseClips() {
        Game.reset("Vanilla");
        // The bow sprite is held back until the bow clip's can_start_animation keyframe.
        String draw = Game.play("give main minecraft:bow", "tick 20", "press use", "tick", "show using");
        assertTrue(draw.contains("clip BowLoad: trigger bow_load_bow_hand_right")
                && draw.contains("clip BowLoad: trigger bow_load_arrow_hand_left"), draw);
        assertTrue(draw.contains("using item false"), draw);
        // Five more ticks pass the keyframe: using turns true, arrow_in is logged at 3.0, and
        // idle_stop must not appear while use is still held.
        String drawn = Game.play("tick 5", "show using");
        assertTrue(drawn.contains("can_start_animation") && drawn.contains("instruction@3.0:arrow_in"), drawn);
        assertTrue(drawn.contains("using item true"), drawn);
        assertFalse(drawn.contains("idle_stop"), drawn);
        // During the draw the off hand carries an override item, which must match
        // class_1802.field_8107.
        assertTrue(HandItemOverrides.getOverride(OFF).method_31574(class_1802.field_8107));
        // Releasing the bow plays idle_stop_right on the BowLoad controller.
        assertTrue(Game.play("release use", "tick 20").contains("clip BowLoad: trigger idle_stop_right"));

        // The arrow hand shows its own item again after the load and release.
        String crossbow = Game.play("give off minecraft:torch", "give main minecraft:crossbow", "tick 20", "press use", "tick 25",
                "release use", "tick 20", "show render");
        assertTrue(crossbow.contains("clip CrossbowLoad: trigger crossbow_load_crossbow_hand_right"), crossbow);
        assertTrue(crossbow.contains(":arrow_in") && crossbow.contains(":arrow_out"), crossbow);
        assertTrue(crossbow.contains("item [minecraft:item/torch]") && !HandItemOverrides.isHidden(OFF), crossbow);

        // The release hides the trident and shows it again before the clip is stopped.
        String trident = Game.play("give off minecraft:air", "give main minecraft:trident", "tick 20", "press use", "tick 20",
                "release use", "tick 20");
        assertTrue(trident.contains("clip Trident: trigger trident_throw_right")
                && trident.contains("clip Trident: trigger trident_throw_release_right"), trident);
        // hide is where the release clip's instruction lines start; hide_item and show_item are
        // searched only from there on, so the hide-before-show order is checked within the release
        // alone.
        int hide = trident.indexOf("trident_throw_release: instruction@");
        assertTrue(hide > 0 && trident.indexOf(":hide_item", hide) < trident.indexOf(":show_item", hide), trident);
        // After the release clip the main hand must no longer be hidden.
        assertFalse(HandItemOverrides.isHidden(MAIN), trident);

        String spear = Game.play("give main minecraft:iron_spear", "tick 20", "press use", "tick 20", "release use", "tick 20");
        // The spear plays a hold clip on press and a release clip on release, both on the
        // SpearCharge controller.
        assertTrue(spear.contains("clip SpearCharge: trigger spear_hold_right")
                && spear.contains("clip SpearCharge: trigger spear_release_right"), spear);
    }

    @Test
    void spyglassPlaysItsClip() {
        Game.reset("Vanilla");
        String out = Game.play("give main minecraft:spyglass", "tick 20", "press use", "tick 3", "release use", "tick 20");
        // The press triggers usespyglass_right, and releasing use later in the same play triggers
        // idle_stop_right on the Spyglass controller.
        assertTrue(out.contains("clip Spyglass: trigger usespyglass_right"), out);
        assertTrue(out.contains("clip Spyglass: trigger idle_stop_right"), out);
    }

    @Test
    void spyglassZoomWaitsForUseNow() {
        Game.reset("Vanilla");
        Game.play("give main minecraft:spyglass", "tick 20");
        // A use_now outside a spyglass use allows nothing.
        dispatch("use_now");
        // One tick after the press, zoom is still false and no use_now has been logged, so the
        // stray use_now sent before the press was not kept.
        String first = Game.play("press use", "tick", "show spyglass");
        assertTrue(first.contains("spyglass zoom false") && !first.contains("use_now"), first);
        // The second tick brings the clip's use_now keyframe, and only then does zoom turn on.
        String zoomed = Game.play("tick", "show spyglass");
        assertTrue(zoomed.contains(":use_now") && zoomed.contains("spyglass zoom true"), zoomed);
        // Each new use waits for its own use_now.
        String again = Game.play("release use", "tick 20", "press use", "tick", "show spyglass", "release use", "tick 20");
        assertTrue(again.contains("spyglass zoom false"), again);
    }

    @Test
    void shieldRisesAndTakesAHit() {
        Game.reset("Vanilla");
        String raised = Game.play("give main minecraft:shield", "tick 20", "press use", "tick 5");
        assertTrue(raised.contains("clip Shield: trigger rise_shield_right"), raised);
        // Taking 1 damage while the shield is raised fires the ShieldImpact clip.
        assertTrue(Game.play("hurt 1", "tick").contains("clip ShieldImpact: trigger shield_hit_right"));
        // Health is set back to 20 directly on the driver's player, so the damage does not carry
        // into the release step.
        Game.driver().player.health = 20.0F;
        assertTrue(Game.play("release use", "tick 20").contains("clip Shield: trigger idle_stop_right"));
    }

    @Test
    void clipKeyframesReachTheirHandlersAndSoundsPlay() {
        Game.reset("Vanilla");
        String inspect = Game.play("give main minecraft:diamond_sword", "tick 20", "tap inspect", "tick 20");
        // Inspecting a sword plays a clip whose sound keyframe is printed as a client sound played
        // on the player.
        assertTrue(inspect.contains("[client] sound minecraft:item.armor.equip_generic (player)"), inspect);

        String mining = Game.play("give main minecraft:iron_axe", "tick 20", "look block 0 63 2", "press attack", "tick 3");
        assertTrue(mining.contains(":rotate_in"), mining);
        // Three ticks into mining with an axe, rotate_in has run and the main hand's Z offset is
        // -50 degrees, about -0.8727 radians, compared within 1e-4.
        assertEquals(Math.toRadians(-50), ToolAnimationOverrides.rotationOffset(MAIN).rotZRad(), 1e-4);
    }

    @Test
    void rightClickClipFollowsTheItemKind() throws ReflectiveOperationException {
        // invoke is given null as its receiver, so the method is static; it takes the stack and
        // whether a block is aimed at, and returns the clip key without the _right or _left suffix
        // seen in the logs.
        Method resolve = PunchyClient.class.getDeclaredMethod("resolveRightClickClip", class_1799.class, boolean.class);
        resolve.setAccessible(true);
        // Each row is an item id and the clip expected on a block; flint_and_steel gives its own
        // clip here but insert in the air, while brush gives usebrush in both tables.
        String[][] onBlock = {
            {"air", "insert"}, {"flint_and_steel", "flint_and_steel"}, {"bucket", "bucket_fill"},
            {"lava_bucket", "bucket_throw"}, {"axolotl_bucket", "bucket_throw"}, {"brush", "usebrush"},
            {"pig_spawn_egg", "insert"}, {"oak_planks", "insert"}, {"lead", "insert"},
            {"iron_pickaxe", "sway_forward"}, {"iron_shovel", "sway_digging"}, {"egg", "sway_throw"}, {"diamond", "insert"},
        };
        String[][] inAir = {
            {"air", "mining"}, {"shield", "rise_shield"}, {"fishing_rod", "fishing"}, {"bow", "attack"},
            {"crossbow", "attack"}, {"snowball", "sway_throw"}, {"ender_pearl", "sway_throw"},
            {"experience_bottle", "sway_throw"}, {"splash_potion", "sway_throw"}, {"trident", "sway_throw"},
            {"brush", "usebrush"}, {"iron_axe", "sway_sideways"}, {"oak_planks", "insert"}, {"lead", "insert"},
            {"bread", "mining"}, {"flint_and_steel", "insert"},
        };
        // Runs every row of both tables; air uses the empty-stack constant, and every other id is
        // looked up in the item registry as a minecraft id.
        for (boolean block : new boolean[] {true, false}) {
            for (String[] c : block ? onBlock : inAir) {
                class_1799 stack = c[0].equals("air") ? class_1799.field_8037
                        : new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(c[0])), 1);
                // The failure message names the item and whether it was the block case or the air
                // case.
                assertEquals(c[1], resolve.invoke(null, stack, block), c[0] + (block ? " on a block" : " in the air"));
            }
        }
    }

    @Test
    void keyframeInstructionsDoTheirWork() {
        Game.reset("Vanilla");
        // A stick goes to the off hand, and markNextActionHand(OFF) sends the instructions that
        // follow to that hand.
        Game.play("give off minecraft:stick", "tick 20");
        try {
            AnimatedTool.markNextActionHand(OFF);
            // The bracketed spelling still sets a Z offset on the off hand, here +50 degrees,
            // opposite in sign to the main-hand value in the mining test.
            dispatch("[Rotete_In;]");
            assertEquals(Math.toRadians(50), ToolAnimationOverrides.rotationOffset(OFF).rotZRad(), 1e-4);
            dispatch("rotate_out");
            assertFalse(ToolAnimationOverrides.hasOverride(OFF));

            // show_item gives the hand back the visibility it had before hide_item.
            boolean hidden = HandItemOverrides.isHidden(OFF);
            dispatch("hide_item");
            assertTrue(HandItemOverrides.isHidden(OFF));
            dispatch("show_item");
            assertEquals(hidden, HandItemOverrides.isHidden(OFF));

            // arm_in gives the off hand the flint and steel proxy; arm_out puts its own item back.
            dispatch("arm_in");
            assertTrue(HandItemOverrides.getOverride(OFF).method_31574(class_1802.field_8884));
            dispatch("arm_out");
            assertFalse(HandItemOverrides.hasOverride(OFF));

            // Each spark throws its particles by chance (about 4 in 5), so a few sparks are struck.
            for (int i = 0; i < 20; i++) {
                dispatch("spark");
            }
            assertTrue(events().contains("[client] particle minecraft:electric_spark"));

            // going_to_land freezes that hand's jump clip until the jump ends.
            dispatch("going_to_land");
            // The off hand's clip is jump_left; its speed reads 0.0 until a full jump is pressed,
            // released and ticked out.
            assertEquals(0.0, PunchyClient.jumpSpeedForClip("jump_left"));
            Game.play("press jump", "tick", "release jump", "tick 20");
            assertNotEquals(0.0, PunchyClient.jumpSpeedForClip("jump_left"));

            // An unknown instruction does nothing.
            dispatch("flip_trident");
            dispatch("no_such_instruction");
            assertAll(() -> assertFalse(ToolAnimationOverrides.hasOverride(OFF)), () -> assertEquals(hidden, HandItemOverrides.isHidden(OFF)));
        } finally {
            // Runs even when an assertion fails, so tests run later still send their actions to
            // the main hand.
            AnimatedTool.markNextActionHand(MAIN);
        }

        // A sound id without a namespace is punchy's; the pitch follows SOUND_RATE, clamped to 0.25..2.
        double rate = Punchy.SOUND_RATE;
        try {
            // 3.0 lies above the clamp range and must print pitch 2.00; 0.1 lies below it and must
            // print pitch 0.25. SOUND_RATE is static, so the finally block puts the old rate back.
            Punchy.SOUND_RATE = 3.0;
            invoke("onSoundKeyframe", new SoundKeyframeData(0, "swing"));
            Punchy.SOUND_RATE = 0.1;
            invoke("onSoundKeyframe", new SoundKeyframeData(0, "minecraft:item.armor.equip_generic"));
            String sounds = events();
            assertTrue(sounds.contains("sound punchy:swing (player)") && sounds.contains("pitch 2.00"), sounds);
            assertTrue(sounds.contains("sound minecraft:item.armor.equip_generic (player)") && sounds.contains("pitch 0.25"), sounds);
        } finally {
            Punchy.SOUND_RATE = rate;
        }
    }

    @Test
    void anEmptyOrUnknownClipKeyPlaysNothing() {
        Game.reset("Vanilla");
        var player = Game.driver().player;
        // Empty, blank, null and unknown keys are each sent to all three entry points; none may
        // log a clip or an error.
        for (String clip : new String[] {"", "  ", null, "no_such_clip"}) {
            BoneAnimationController.triggerActivation(player, MAIN, clip);
            BoneAnimationController.trigger(player, OFF, "Consume", clip);
            BoneAnimationController.stop(player, MAIN, "Activation", clip);
        }
        // A known clip key on a controller name that does not exist must also play nothing.
        BoneAnimationController.trigger(player, MAIN, "NoSuchController", "attack");
        assertEquals(0.0, Punchy.boneProxy().getAnimationDurationSeconds(""));
        assertFalse(Punchy.boneProxy().hasAnimation("no_such_clip_right"));
        // Five ticks are played afterwards, so any clip queued by the calls above would show up in
        // this log.
        String out = Game.play("tick 5");
        assertFalse(out.contains("clip "), out);
        assertFalse(out.contains("error"), out);
    }

    /** What the handlers called outside the driver's lines caused, as the host prints it. */
    private static String events() {
        // tick 0 advances no ticks, so the returned log holds only what the handlers printed since
        // the previous play.
        return Game.play("tick 0");
    }

    private static void dispatch(String instruction) {
        // Wraps the instruction in custom-instruction keyframe data at time 0 and hands it to
        // AnimatedTool's private onCustomInstruction handler.
        invoke("onCustomInstruction", new CustomInstructionKeyframeData(0, instruction));
    }

    private static void invoke(String handler, KeyFrameData data) {
        // The handler is looked up as a private AnimatedTool method taking a KeyFrameEvent, and is
        // called on Punchy.boneProxy(), which also serves as the event's animatable, with time 0.0
        // and null as the third argument.
        try {
            Method method = AnimatedTool.class.getDeclaredMethod(handler, KeyFrameEvent.class);
            method.setAccessible(true);
            method.invoke(Punchy.boneProxy(), new KeyFrameEvent<>(Punchy.boneProxy(), 0.0, null, data));
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown as AssertionError, so a missing or renamed handler
            // fails the test.
            throw new AssertionError(e);
        }
    }
}
