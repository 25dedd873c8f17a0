/*
 * Tracks each player's partial mining of blocks hit by repeated clicks and breaks a block once its
 * accumulated progress reaches 1.0. Three HashMaps, keyed by player UUID and then by position,
 * hold the progress, the tick of the last click and the breaker id used for the progress overlay.
 * onClick is reached from the queued packet handler; it adds progress and redraws the overlay, or
 * breaks the block. tickWorld walks the world's players, drops entries whose block is now air or
 * whose last click is RESET_TICKS old, and clears everything while the feature is off.
 */
package com.valtevel.punchy.server;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.util.HandHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class TapMiningManager {
    private static final Map<UUID, Map<class_2338, Double>> PROGRESS = new HashMap<>();
    private static final Map<UUID, Map<class_2338, Integer>> BREAKER_IDS = new HashMap<>();
    private static final Map<UUID, Map<class_2338, Long>> LAST_CLICK_TICKS = new HashMap<>();
    /**
     * Each click is credited as if the block had been mined for this many ticks.
     */
    private static final int CLICK_TICKS = 5;
    /**
     * tickWorld discards an entry once 100 or more ticks have passed since its last click.
     */
    private static final long RESET_TICKS = 100;

    private TapMiningManager() {
    }

    public static void onClick(class_3222 player, class_3218 world, class_2338 pos) {
        if (!Punchy.TAP_MINING_ENABLED) return;
        if (player == null || world == null || pos == null) return;

        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) return;

        // Creative instant break
        if (player.method_31549().field_7477) {
            // Progress and overlay are cleared before removal; this break passes false where the
            // survival break below passes true.
            clearProgress(world, player, pos);
            world.method_8651(pos, false, player);
            return;
        }

        double deltaPerTick = state.method_26165(player, world, pos);
        // A non-positive per-tick value ignores the click before any map entry is created.
        if (deltaPerTick <= 0) return;

        // For example, a delta of 0.0625 with multiplier 1.0 adds 0.3125 per click, so progress
        // goes 0.3125, 0.625 and 0.9375 (stages 3, 6, 9), and the fourth click caps at 1.0 and
        // breaks the block.
        double add = deltaPerTick * CLICK_TICKS * Punchy.MINING_SPEED_MULTIPLIER;
        long nowTick = world.method_8510();
        Map<class_2338, Double> map = PROGRESS.computeIfAbsent(player.method_5667(), k -> new HashMap<>());
        Map<class_2338, Long> lastClick = LAST_CLICK_TICKS.computeIfAbsent(player.method_5667(), k -> new HashMap<>());

        double prev = map.getOrDefault(pos, 0.0);
        double progress = Math.min(1.0, prev + add);
        if (progress >= 1.0) {
            clearProgress(world, player, pos);
            // Order is clear progress, break the block, then damage the main-hand item by one.
            world.method_8651(pos, true, player);
            HandHelper.getConfiguredMainHandItem(player).method_7970(1, player, class_1304.field_6173);
        } else {
            map.put(pos, progress);
            // Only a click that leaves progress below 1.0 refreshes the last-click tick that
            // tickWorld compares with RESET_TICKS.
            lastClick.put(pos, nowTick);
            // Stage is progress times ten rounded down and clamped to 0..9; for 0.45 it is 4.
            int stage = Math.min(9, Math.max(0, (int)Math.floor(progress * 10.0)));
            int id = getBreakerId(player, pos);
            world.method_8517(id, pos, stage);
        }
    }

    public static void tickWorld(class_3218 world) {
        if (!Punchy.TAP_MINING_ENABLED) {
            // Clearing runs on every call while the flag is off, removing all three maps and the
            // overlays of each player in this world.
            for (class_3222 player : world.method_18456()) clearPlayerProgress(world, player);
            return;
        }
        long nowTick = world.method_8510();
        for (class_3222 player : world.method_18456()) {
            Map<class_2338, Double> map = PROGRESS.get(player.method_5667());
            if (map == null || map.isEmpty()) continue;
            Map<class_2338, Long> lastClick = LAST_CLICK_TICKS.get(player.method_5667());
            Iterator<Map.Entry<class_2338, Double>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<class_2338, Double> entry = it.next();
                class_2338 pos = entry.getKey();
                double prog = entry.getValue();
                class_2680 state = world.method_8320(pos);
                if (state.method_26215()) {
                    endProgressOverlay(world, player, pos);
                    if (lastClick != null) lastClick.remove(pos);
                    it.remove();
                    continue;
                }
                // A missing last-click record counts as a click now, so that entry survives this
                // pass.
                long lastTick = (lastClick != null) ? lastClick.getOrDefault(pos, nowTick) : nowTick;
                if (nowTick - lastTick >= RESET_TICKS) {
                    endProgressOverlay(world, player, pos);
                    if (lastClick != null) lastClick.remove(pos);
                    it.remove();
                    continue;
                }
                if (prog >= 1.0) {
                    endProgressOverlay(world, player, pos);
                    if (lastClick != null) lastClick.remove(pos);
                    it.remove();
                    world.method_8651(pos, true, player);
                    HandHelper.getConfiguredMainHandItem(player).method_7970(1, player, class_1304.field_6173);
                } else {
                    // Otherwise the overlay is resent on each tick at the current stage.
                    int stage = Math.min(9, Math.max(0, (int) Math.floor(prog * 10.0)));
                    int id = getBreakerId(player, pos);
                    world.method_8517(id, pos, stage);
                }
            }
        }
    }

    /**
     * Overlays are ended only for positions that still have a breaker id; the progress and
     * last-click maps are dropped whole.
     */
    private static void clearPlayerProgress(class_3218 world, class_3222 player) {
        if (player == null) return;
        Map<class_2338, Integer> ids = BREAKER_IDS.remove(player.method_5667());
        if (ids != null) {
            ids.forEach((pos, id) -> world.method_8517(id, pos, -1));
        }
        PROGRESS.remove(player.method_5667());
        LAST_CLICK_TICKS.remove(player.method_5667());
    }

    private static void clearProgress(class_3218 world, class_3222 player, class_2338 pos) {
        if (player == null || pos == null) return;
        Map<class_2338, Double> map = PROGRESS.get(player.method_5667());
        if (map != null) map.remove(pos);
        Map<class_2338, Long> lastClick = LAST_CLICK_TICKS.get(player.method_5667());
        if (lastClick != null) lastClick.remove(pos);
        endProgressOverlay(world, player, pos);
    }

    private static void endProgressOverlay(class_3218 world, class_3222 player, class_2338 pos) {
        // Sending stage -1 ends the overlay; getBreakerId may create an id here just to end it,
        // and clearBreakerId then forgets it.
        int id = getBreakerId(player, pos);
        world.method_8517(id, pos, -1);
        clearBreakerId(player, pos);
    }

    // Derives a breaker id per player and position that never equals the player's own entity id
    private static int getBreakerId(class_3222 player, class_2338 pos) {
        Map<class_2338, Integer> ids = BREAKER_IDS.computeIfAbsent(player.method_5667(), k -> new HashMap<>());
        Integer id = ids.get(pos);
        if (id != null) return id;
        // The id depends only on the UUID hash and the position hash, so it is the same again
        // after being forgotten, and two positions can still yield the same id.
        int newId = 0x40000000 ^ player.method_5667().hashCode() ^ pos.hashCode();
        // XOR with a non-zero mask always changes the value, so the result can no longer equal the
        // entity id it matched.
        if (newId == player.method_5628()) newId ^= 0x1FFFFF;
        ids.put(pos, newId);
        return newId;
    }

    private static void clearBreakerId(class_3222 player, class_2338 pos) {
        Map<class_2338, Integer> ids = BREAKER_IDS.get(player.method_5667());
        if (ids != null) ids.remove(pos);
    }
}
