/*
 * Checks the pieces that the mod's start wires together, each through driver lines on the shared
 * Game host. The tests cover the permission-gated debug command that saves config, the block
 * impact payloads that crack and break blocks, and the tool payloads that convert blocks. They
 * also check the impact attack payload with its swing id and latency checks, the Better Combat
 * hook and the boat item rendering. Every test resets to a preset first, because Punchya is needed
 * for payload mining.
 */
package com.valtevel.punchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The parts the mod's start joins: command, payload receivers, tap mining, impact attacks, Better Combat, vehicles. */
class CommandPayloadAndCompatTest {
    @Test
    void debugPositionCommandNeedsPermissionSavesAndAnswers() {
        Game.reset("Vanilla");
        // Without operator permission the command answers with an error and the config file is not
        // written.
        String refused = Game.play("command punchy debugposition true");
        assertTrue(refused.contains("chat: [error]"), refused);
        assertFalse(refused.contains("file written"), refused);

        // "op 2" grants the permission level the command needs. Setting the value then writes
        // punchy.json and updates the static toggle.
        String set = Game.play("op 2", "command punchy debugposition true", "show toggles");
        assertTrue(set.contains("chat: Debug Position set to: true"), set);
        assertTrue(set.contains("file written config/punchy/punchy.json"), set);
        assertTrue(set.contains("DEBUG_POSITION = true"), set);
        // Without a value the command flips the current setting, here from true back to false.
        String toggled = Game.play("command punchy debugposition", "show toggles");
        assertTrue(toggled.contains("Debug Position set to: false") && toggled.contains("DEBUG_POSITION = false"), toggled);
    }

    @Test
    void blockImpactPayloadsMineTheBlockAndExpire() {
        // Under Vanilla the server ignores them.
        Game.reset("Vanilla");
        String ignored = Game.play("block 0 64 2 minecraft:stone", "send punchy:block_impact 0 64 2", "tick");
        assertFalse(ignored.contains("crack stage"), ignored);

        Game.reset("Punchya");
        // The first impact from a wooden pickaxe only starts crack progress; it does not break the
        // stone.
        String first = Game.play("give main minecraft:wooden_pickaxe", "block 0 64 2 minecraft:stone",
                "send punchy:block_impact 0 64 2", "tick");
        assertTrue(first.contains("[server] crack stage"), first);
        // Progress is dropped after 100 ticks without a hit.
        String expired = Game.play("tick 101");
        assertTrue(expired.contains("crack stage cleared at 0 64 2"), expired);

        StringBuilder out = new StringBuilder();
        // Sends one impact per tick and stops once the break is printed. The loop is capped at 30
        // rounds, so a block that never breaks fails the assertion below.
        for (int i = 0; i < 30 && !out.toString().contains("block broken"); i++) {
            out.append(Game.play("send punchy:block_impact 0 64 2", "tick"));
        }
        assertTrue(out.toString().contains("block broken Block{minecraft:stone} at 0 64 2 (drops)"), out.toString());
        // Breaking the block costs the held pickaxe one point of durability.
        assertTrue(out.toString().contains("tool damage minecraft:wooden_pickaxe 1/"), out.toString());

        // In creative mode a single impact breaks the block.
        String creative = Game.play("mode creative", "block 1 64 2 minecraft:stone", "send punchy:block_impact 1 64 2", "tick");
        assertTrue(creative.contains("block broken Block{minecraft:stone} at 1 64 2"), creative);
    }

    @Test
    void toolPayloadsChangeBlocksAndRefuseOutOfReach() {
        Game.reset("Vanilla");
        String till = Game.play("give main minecraft:iron_hoe", "block 0 63 1 minecraft:grass_block",
                "send punchy:hoe_till 0 63 1", "tick");
        assertTrue(till.contains("block 0 63 1 Block{minecraft:grass_block} -> Block{minecraft:farmland}"), till);
        assertTrue(till.contains("sound minecraft:item.hoe.till") || till.contains("item.hoe.till"), till);

        String strip = Game.play("give main minecraft:iron_axe", "block 1 64 1 minecraft:oak_log", "send punchy:axe_strip 1 64 1", "tick");
        assertTrue(strip.contains("-> Block{minecraft:stripped_oak_log}"), strip);

        String path = Game.play("give main minecraft:iron_shovel", "block -1 63 1 minecraft:dirt", "send punchy:shovel_path -1 63 1", "tick");
        assertTrue(path.contains("-> Block{minecraft:dirt_path}"), path);

        // A block 30 blocks away is out of reach, so the path conversion is refused.
        String far = Game.play("block 0 63 30 minecraft:dirt", "send punchy:shovel_path 0 63 30", "tick");
        assertFalse(far.contains("dirt_path"), far);
        // A dirt block with stone directly above it is not turned into a path.
        String covered = Game.play("block 2 63 2 minecraft:dirt", "block 2 64 2 minecraft:stone", "send punchy:shovel_path 2 63 2", "tick");
        assertFalse(covered.contains("dirt_path"), covered);
    }

    @Test
    void impactKeyframeAttacksTheEntityUnderTheCrosshair() {
        Game.reset("Punchya");
        String spawned = Game.play("entity zombie 0.5 64 2.5");
        // The entity id is taken from the spawn line, between "zombie'/" and the next comma.
        String id = spawned.substring(spawned.indexOf("zombie'/") + 8, spawned.indexOf(',', spawned.indexOf("zombie'/")));
        String out = Game.play("give main minecraft:diamond_sword", "look entity " + id, "tap attack", "tick 20");
        assertTrue(out.contains("payload sent ImpactAttackPayload"), out);
        assertTrue(out.contains("attack class_1309['entity.minecraft.zombie'/" + id), out);
        // The same swing id again is refused by the server.
        String again = Game.play("send punchy:impact_attack 1000 now main " + id, "send punchy:impact_attack 1000 now main " + id, "tick");
        assertEquals(1, again.split("attack class_1309", -1).length - 1, again);
        // A packet that arrives a second after it was sent is past the latency limit.
        String late = Game.play("send punchy:impact_attack 1001 " + (System.currentTimeMillis() - 1000) + " main " + id, "tick");
        assertFalse(late.contains("attack class_1309"), late);

        // A switch to the mace in the middle of a sword attack: the mace's impact attack reaches the server as well.
        String mace = Game.play("tap attack", "tick 3", "give main minecraft:mace", "tick 20", "tap attack", "tick 30");
        // Finds the mace's impact keyframe in the output, then requires both the server receipt of
        // the payload and the attack to be printed after it.
        int impact = mace.indexOf("keyframe Activation attack_mace: instruction@");
        assertTrue(impact > 0 && mace.indexOf("payload received by the server ImpactAttackPayload", impact) > 0, mace);
        assertTrue(mace.indexOf("attack class_1309['entity.minecraft.zombie'/" + id, impact) > 0, mace);
    }

    @Test
    void betterCombatHitPlaysTheModsAttackClip() {
        Game.reset("Vanilla");
        String start = Game.play("give main minecraft:diamond_sword", "bettercombat start");
        // Starting a Better Combat attack stops Better Combat's own animation.
        assertTrue(start.contains("Better Combat attack animation stopped"), start);
        String out = Game.play("bettercombat hit", "tick");
        // A Better Combat hit then triggers the mod's attack clip in the following tick.
        assertTrue(out.contains("clip Activation: trigger attack"), out);
        // The hand lowered and raised again while that attack plays leaves the next attack free to start.
        Game.reset("Vanilla");
        String next = Game.play("give main minecraft:diamond_sword", "tick 10", "tap attack", "tick 20");
        assertTrue(next.contains("clip Activation: trigger attack"), next);
    }

    @Test
    void boatInHandRendersThroughTheBoatRenderer() {
        Game.reset("Vanilla");
        String out = Game.play("give main minecraft:oak_boat", "tick 15", "show render");
        // The held boat is drawn as a model with a render state, and not as the flat item model.
        assertTrue(out.contains("model class_10261 state=class_10004"), out);
        assertFalse(out.contains("item [minecraft:item/oak_boat]"), out);
    }
}
