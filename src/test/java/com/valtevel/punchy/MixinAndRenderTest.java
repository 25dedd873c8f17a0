/*
 * Tests drive a scripted game host through `Game`. `Game.reset("Vanilla")` starts a scenario, and
 * `Game.play` runs text commands and returns a log that the assertions search for clip triggers,
 * render lines and state reports. Other checks reach past the script into `Game.driver()`, set
 * player fields, call player, model and renderer methods directly, and read the results. The
 * driver is shared state across the tests, so perspective changes are restored to `field_26664` in
 * `finally` blocks. Suppressor pushes are always popped, and health and sneaking are set back
 * after use.
 */
package com.valtevel.punchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevel.punchy.client.render.RenderSneakSuppressor;
import com.valtevel.punchy.client.render.ToolKindResolver;
import com.valtevel.punchy.client.render.UseAnimationSuppressor;
import com.valtevel.punchy.client.renderer.layer.PlayerArmModelLayer;
import com.valtevel.punchy.client.renderer.layer.VanillaFirstPersonItemLayer.ToolKind;
import host.game.Driver;
import net.minecraft.class_10017;
import net.minecraft.class_10034;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2846;
import net.minecraft.class_2879;
import net.minecraft.class_2960;
import net.minecraft.class_5498;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_572;
import net.minecraft.class_7923;
import net.minecraft.class_897;
import org.junit.jupiter.api.Test;

/** Water movement clips and the mixins seen through the host: swing, use, render, offhand guard; the item kinds. */
class MixinAndRenderTest {
    /**
     * Looks up the identifier parsed by `class_2960.method_60654` in `class_7923.field_41178` and
     * wraps the result with a count of 1, so each table entry below becomes a single-item stack.
     */
    private static class_1799 stack(String id) {
        return new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(id)), 1);
    }

    /**
     * Writes the mode into the shared client's `field_1690`; every caller puts back `field_26664`,
     * the mode the other assertions run in.
     */
    private static void perspective(class_5498 mode) {
        Game.driver().client.field_1690.method_31043(mode);
    }

    @Test
    void fallingIntoWaterSwimmingAndWalkingOnWater() {
        Game.reset("Vanilla");
        // Air at height 63 and water at height 50, with the player set airborne at -0.5 for three
        // ticks, must fire both the one-shot right-hand clip and the looping left-hand clip.
        String fall = Game.play("block 0 63 0 minecraft:air", "block 0 50 0 minecraft:water", "state air -0.5", "tick 3");
        assertTrue(fall.contains("clip FallingWater: trigger falling_in_water_right"), fall);
        assertTrue(fall.contains("clip FallingWaterLoop: trigger falling_in_water_loop_left"), fall);
        // Each `play` result is checked only for the clip its own commands should trigger, so the
        // swim, strafe and surface steps build on the state left by the fall.
        String swim = Game.play("state underwater", "press forward", "tick 5");
        assertTrue(swim.contains("clip Swimming: trigger swiming_right"), swim);
        String strafe = Game.play("release forward", "press left", "tick 5");
        assertTrue(strafe.contains("clip SwimStrafe: trigger swiming_left_right"), strafe);
        // Forty ticks pass with no key held before the state turns to water, and only then is the
        // walk-on-water clip expected within ten ticks.
        String surface = Game.play("release left", "tick 40", "state water", "tick 10");
        assertTrue(surface.contains("clip WalkOnWater: trigger walk_on_water_right"), surface);
    }

    @Test
    void swingOfAProxyHandIsHiddenInFirstPerson() {
        Game.reset("Vanilla");
        String out = Game.play("tap attack", "tick 2", "show swing");
        // The swing is registered (`swinging true`) while its progress reads 0.00, which is how
        // the hiding shows up in the log.
        assertTrue(out.contains("swing progress 0.00 swinging true"), out);
    }

    @Test
    void useIsGatedWhileTheSpriteIsSuppressedAndCaptured() {
        Game.reset("Vanilla");
        // Arrows go in the off hand so the bow can load, and 20 ticks pass before `use` is
        // pressed.
        String bow = Game.play("give main minecraft:bow", "give off minecraft:arrow 16", "tick 20", "press use", "tick", "show using");
        assertTrue(bow.contains("clip BowLoad: trigger bow_load_bow_hand_right"), bow);
        // The load clip plays while both the player and the item model report no use, because the
        // rig has taken the use over.
        assertTrue(bow.contains("using item false item-model using false"), bow);

        Game.reset("Vanilla");
        String spyglass = Game.play("give main minecraft:spyglass", "tick 20", "press use", "tick", "show spyglass");
        // The use captured at interactItem plays the right-click clip.
        assertTrue(spyglass.contains("clip Activation: trigger insert_right"), spyglass);
        assertTrue(spyglass.contains("spyglass zoom false"), spyglass);
        String zoom = Game.play("tick 30", "show spyglass");
        // Thirty ticks later the zoom turns on only together with the clip's `use_now` instruction
        // at 7.0.
        assertTrue(zoom.contains("instruction@7.0:use_now") && zoom.contains("spyglass zoom true"), zoom);

        Game.reset("Vanilla");
        Game.play("give off minecraft:shield", "tick 20", "press use", "tick 5");
        Driver d = Game.driver();
        String hit = Game.play("hurt 1");
        d.player.field_6235 = 0; // no hurt time seen, so only the damage event reports the hit
        hit += Game.play("tick");
        assertTrue(hit.contains("clip ShieldImpact: trigger shield_hit_left"), hit);
        // Restores full health on the shared driver after the scripted hit.
        d.player.health = 20.0F;
    }

    @Test
    void heldItemsRenderThroughTheArmAndItemLayers() {
        Game.reset("Vanilla");
        String empty = Game.play("show render");
        assertTrue(empty.contains("geckolib_model punchy:bone_anchor") && empty.contains("entity_translucent(minecraft:textures/entity/player/wide/steve.png)"), empty);
        assertFalse(empty.contains("player_arm"), empty);
        String sword = Game.play("give main minecraft:diamond_sword", "tick 15", "show render");
        assertTrue(sword.contains("item [minecraft:item/diamond_sword] quads=2 field_4322"), sword);
        String minecart = Game.play("give main minecraft:minecart", "tick 15", "show render");
        assertTrue(minecart.contains("model class_583 state=class_10045"), minecart);
        String chestBoat = Game.play("give main minecraft:oak_chest_boat", "tick 15", "show render");
        assertTrue(chestBoat.contains("model class_10261") && chestBoat.contains("chest class_2595 open="), chestBoat);

        // A render state of the wrong type is rebuilt instead of failing the frame.
        Driver d = Game.driver();
        // A one-element array lets the anonymous renderer count its calls, since a captured local
        // cannot be reassigned.
        int[] calls = {0};
        class_897<class_1297, class_10017> renderer = new class_897<>(d.client.entityRenderDispatcher) {
            @Override
            public void method_62354(class_1297 entity, class_10017 state, float tickDelta) {
                // The first call fails with a `ClassCastException`, and every later call delegates
                // to the normal update.
                if (calls[0]++ == 0) {
                    throw new ClassCastException("stale state");
                }
                super.method_62354(entity, state, tickDelta);
            }
        };
        // `method_62425` must recover from the first failure and return a state built for the
        // player's own class.
        assertSame(d.player.getClass(), renderer.method_62425(d.player, 1.0F).entityClass);
    }

    @Test
    void offhandGuardLocksNothing() {
        Game.reset("Vanilla");
        Driver d = Game.driver();
        String out = Game.play("give off minecraft:shield", "give main minecraft:stick", "show tuning");
        assertTrue(out.contains("field_5810 1 minecraft:shield"), out);
        // The packet goes straight to the server player's `field_13987` handler with action
        // `field_12969` and null position and direction. Afterwards `method_6047` reports the
        // shield that was put in the off hand, so the hands were exchanged without being blocked.
        d.serverPlayer.field_13987.method_12066(new class_2846(class_2846.class_2847.field_12969, null, null));
        assertEquals("minecraft:shield", class_7923.field_41178.method_10221(d.player.method_6047().method_7909()).toString());
        // The `field_6171` slot also stays writable: the apple set here is what `method_6079`
        // reads back.
        d.player.method_5673(class_1304.field_6171, stack("minecraft:apple"));
        assertEquals("minecraft:apple", class_7923.field_41178.method_10221(d.player.method_6079().method_7909()).toString());
    }

    @Test
    void mixinGatesHoldOnlyInTheirCase() {
        Game.reset("Vanilla");
        Driver d = Game.driver();
        // Swing progress is 0 only for a proxy hand in first person.
        d.player.field_6251 = d.player.field_6229 = 0.5F;
        assertEquals(0.0F, d.player.method_6055(1.0F));
        perspective(class_5498.field_26665);
        try {
            // In the `field_26665` mode the same fields give the raw 0.5.
            assertEquals(0.5F, d.player.method_6055(1.0F));
        } finally {
            perspective(class_5498.field_26664);
        }
        // A re-swing in the first half of a swing is ignored and sends nothing.
        int sent = d.player.field_3944.sentPackets.size();
        // A swing from rest; with `field_6279` then forced to 1 the next call changes nothing, and
        // at 3 the swing restarts at -1. The counter therefore ends at -1 and exactly two
        // `class_2879` packets are sent, from the first and third calls.
        d.player.method_6104(class_1268.field_5808);
        d.player.field_6279 = 1;
        d.player.method_6104(class_1268.field_5808);
        assertEquals(1, d.player.field_6279);
        d.player.field_6279 = 3;
        d.player.method_6104(class_1268.field_5808);
        assertEquals(-1, d.player.field_6279);
        assertEquals(2, d.player.field_3944.sentPackets.subList(sent, d.player.field_3944.sentPackets.size()).stream()
                .filter(p -> p instanceof class_2879).count());

        // Biped arms and body keep no swing in first person.
        class_5609 mesh = new class_5609();
        for (String part : new String[] {"body", "right_arm", "left_arm"}) {
            // Only body and the two arms are added, each a 2x2x2 cuboid from -1,-1,-1 with the
            // `field_27701` transform, on a 64x64 texture.
            mesh.method_32111().method_32117(part, class_5606.method_32108().method_32097(-1, -1, -1, 2, 2, 2), class_5603.field_27701);
        }
        class_572<class_10034> biped = new class_572<>(class_5607.method_32110(mesh, 64, 64).method_32109());
        class_10034 pose = new class_10034();
        pose.armSwing = 0.7F;
        biped.method_17087(pose);
        // With `armSwing` at 0.7, the right arm's `field_3654` stays 0 in first person and becomes
        // -0.7 in the other mode.
        assertEquals(0.0F, biped.field_3401.field_3654);
        perspective(class_5498.field_26665);
        try {
            biped.method_17087(pose);
            assertEquals(-0.7F, biped.field_3401.field_3654);
        } finally {
            perspective(class_5498.field_26664);
        }

        // isUsingItem and the use-duration / crossbow-pull properties read false / 0 only while suppressed.
        Game.play("give main minecraft:crossbow");
        d.player.method_6019(class_1268.field_5808);
        class_1799 crossbow = d.player.method_6047();
        // Push and pop are paired through `finally` so the suppression cannot leak into later
        // assertions or tests.
        UseAnimationSuppressor.push();
        try {
            assertFalse(d.player.method_6115());
            assertEquals(0.0F, d.client.itemModelManager.useDuration.method_65644(crossbow, d.world, d.player, 0));
            assertEquals(0.0F, d.client.itemModelManager.crossbowPull.method_65644(crossbow, d.world, d.player, 0));
            perspective(class_5498.field_26665);
            // Even while suppression is pushed, the other perspective still sees the real use.
            assertTrue(d.player.method_6115());
        } finally {
            perspective(class_5498.field_26664);
            UseAnimationSuppressor.pop();
        }
        assertTrue(d.player.method_6115());
        // After the pop the real values come back, with the use-duration property reading 1.0
        // here.
        assertEquals(1.0F, d.client.itemModelManager.useDuration.method_65644(crossbow, d.world, d.player, 0));
        d.player.method_6021();

        // The sneak pose is off only while the rig renders.
        d.player.sneaking = true;
        RenderSneakSuppressor.push();
        try {
            // Inside the push, both `method_5715` and `method_18276` must read false although
            // `sneaking` is true.
            assertFalse(d.player.method_5715() || d.player.method_18276());
        } finally {
            RenderSneakSuppressor.pop();
        }
        // Outside the rig render the log shows both sneaking and the sneak pose. The flag is
        // cleared only after the log is captured, so the shared player is left standing.
        String shown = Game.play("show sneaking");
        d.player.sneaking = false;
        assertTrue(shown.contains("sneaking true sneak pose true"), shown);
    }

    @Test
    void itemKindsPerItem() {
        // Each row pairs an item id with the name of the expected item-layer kind, and `valueOf`
        // fails the test if that name is not a constant.
        String[][] kinds = {
            {"minecraft:diamond_sword", "SWORD"}, {"minecraft:iron_axe", "AXE"}, {"minecraft:wooden_pickaxe", "PICKAXE"},
            {"minecraft:iron_shovel", "SHOVEL"}, {"minecraft:iron_hoe", "HOE"}, {"minecraft:apple", "FOOD"},
            {"minecraft:lantern", "LANTERN"}, {"minecraft:pink_petals", "FLOWER_PENDULUM"},
            {"minecraft:axolotl_bucket", "CREATURE_BUCKET"}, {"minecraft:minecart", "MINECART"}, {"minecraft:oak_boat", "BOAT"},
            {"minecraft:bow", "BOW"}, {"minecraft:arrow", "ARROW"}, {"minecraft:fishing_rod", "FISHING_ROD"},
            {"minecraft:crossbow", "CROSSBOW"}, {"minecraft:trident", "TRIDENT"}, {"minecraft:shield", "SHIELD"},
            {"minecraft:spyglass", "SPYGLASS"}, {"minecraft:flint_and_steel", "FLINT"}, {"minecraft:mace", "MACE"},
            {"minecraft:torch", "TORCH"}, {"minecraft:stone_button", "BUTTON_PLATE"}, {"minecraft:stone", "BLOCK"},
            {"minecraft:redstone", "REDSTONE"}, {"minecraft:stick", "INGREDIENT"},
        };
        for (String[] kind : kinds) {
            // The item id is the failure message, so a mismatch names the item that resolved
            // wrongly; the second argument is null throughout.
            assertEquals(ToolKind.valueOf(kind[1]), ToolKindResolver.resolveItemKind(stack(kind[0]), null), kind[0]);
        }
        assertNull(ToolKindResolver.resolveItemKind(null, null));

        assertEquals(PlayerArmModelLayer.ToolKind.SWORD, ToolKindResolver.resolveArmKind(stack("minecraft:diamond_sword"), null));
        assertEquals(PlayerArmModelLayer.ToolKind.FOOD, ToolKindResolver.resolveArmKind(stack("minecraft:apple"), null));
        // The arm layer resolves differently from the item layer: pink petals become `BLOCK` there
        // instead of `FLOWER_PENDULUM`, and a stick has no arm kind at all.
        assertEquals(PlayerArmModelLayer.ToolKind.BLOCK, ToolKindResolver.resolveArmKind(stack("minecraft:pink_petals"), null));
        assertNull(ToolKindResolver.resolveArmKind(stack("minecraft:stick"), null));

        // Leaf litter is not in the table above, yet it counts as a pendulum flower. The null case
        // is cast so the call picks the `class_1799` overload.
        assertTrue(ToolKindResolver.isPendulumFlower(stack("minecraft:leaf_litter")));
        assertFalse(ToolKindResolver.isPendulumFlower(stack("minecraft:lantern")));
        assertFalse(ToolKindResolver.isPendulumFlower((class_1799) null));
    }
}
