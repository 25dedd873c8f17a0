/*
 * Handles the mod's block-tool and combat payloads on the server. Each public handler reads the
 * payload fields and the sending player from the context, then defers all world work through
 * context.queue, so world reads and writes happen only inside the queued task. The block handlers
 * pass canModifyBlock before any change. The tilling, stripping and path handlers then replace the
 * block state, play a sound and damage the configured main-hand item by one. Tap-mining clicks go
 * on to TapMiningManager and impact attacks to ImpactServer.
 */
package com.valtevel.punchy.networking;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.combat.ImpactServer;
import com.valtevel.punchy.networking.packet.AxeStripPayload;
import com.valtevel.punchy.networking.packet.BlockImpactPayload;
import com.valtevel.punchy.networking.packet.HoeTillPayload;
import com.valtevel.punchy.networking.packet.ImpactAttackPayload;
import com.valtevel.punchy.networking.packet.ShovelPathPayload;
import com.valtevel.punchy.platform.PlatformServices;
import com.valtevel.punchy.server.TapMiningManager;
import com.valtevel.punchy.util.AxeStripHelper;
import com.valtevel.punchy.util.HandHelper;

import net.minecraft.class_1304;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class ServerPacketHandlers {

    public static void handleBlockImpact(BlockImpactPayload payload, PlatformServices.ServerPacketContext context) {
        class_2338 pos = payload.pos();
        class_3222 player = context.player();

        context.queue(() -> {
            // The flag is read when the queued task runs, not when the packet arrives, so a toggle
            // in between is honoured.
            if (!Punchy.TAP_MINING_ENABLED) return;
            class_3218 world = (class_3218) player.method_37908();
            if (!canModifyBlock(player, world, pos)) return;
            TapMiningManager.onClick(player, world, pos);
        });
    }

    // Applies the same reach and build permission rules as vanilla block interaction
    private static boolean canModifyBlock(class_3222 player, class_3218 world, class_2338 pos) {
        // A null world or pos counts as refused, so callers never pass nulls on; otherwise both
        // remaining checks must return true.
        if (world == null || pos == null) return false;
        return player.method_56093(pos, 1.0) && world.method_8505(player, pos);
    }
    // Packet Handler for Hoe use
    public static void handleHoeTill(HoeTillPayload payload, PlatformServices.ServerPacketContext context) {
        class_2338 pos = payload.pos();
        class_3222 player = context.player();

        context.queue(() -> {
            class_3218 world = (class_3218) player.method_37908();
            if (world == null) return;

            if (!canModifyBlock(player, world, pos)) return;

            // Only till when the block above is air
            class_2338 above = pos.method_10084();
            if (!world.method_8320(above).method_26215()) return;

            class_2680 state = world.method_8320(pos);
            // Coarse dirt turns into dirt, other soils into farmland
            if (state.method_27852(class_2246.field_10253)) {
                // Both branches play the same sound and apply one point of main-hand damage; only
                // the replacement state differs.
                world.method_8501(pos, class_2246.field_10566.method_9564());
                world.method_8396(null, pos, class_3417.field_14846, class_3419.field_15245, 1.0F, 1.0F);
                HandHelper.getConfiguredMainHandItem(player).method_7970(1, player, class_1304.field_6173);
            } else if (state.method_27852(class_2246.field_10219)
                    || state.method_27852(class_2246.field_10566)
                    || state.method_27852(class_2246.field_10194)
                    || state.method_27852(class_2246.field_28685)) {
                // A block matching neither branch is left as it is, with no sound and no tool
                // damage.
                world.method_8501(pos, class_2246.field_10362.method_9564());
                world.method_8396(null, pos, class_3417.field_14846, class_3419.field_15245, 1.0F, 1.0F);
                HandHelper.getConfiguredMainHandItem(player).method_7970(1, player, class_1304.field_6173);
            }
        });
    }

    // Packet Handler for axe use
    public static void handleAxeStrip(AxeStripPayload payload, PlatformServices.ServerPacketContext context) {
        class_2338 pos = payload.pos();
        class_3222 player = context.player();

        context.queue(() -> {
            class_3218 world = (class_3218) player.method_37908();
            if (world == null) return;

            if (!canModifyBlock(player, world, pos)) return;

            class_2680 state = world.method_8320(pos);

            // Copper handling is tried first and returns early, so a block that tryCopper accepts
            // is never also passed to getStrippedState.
            AxeStripHelper.CopperResult copper = AxeStripHelper.tryCopper(state);
            if (copper != null) {
                // The copper result supplies both the new state and its own sound, while the strip
                // branch below always plays one fixed sound.
                world.method_8501(pos, copper.state());
                world.method_8396(null, pos, copper.sound(), class_3419.field_15245, 1.0F, 1.0F);
                HandHelper.getConfiguredMainHandItem(player).method_7970(1, player, class_1304.field_6173);
                return;
            }

            class_2680 stripped = AxeStripHelper.getStrippedState(state);
            // A null result means getStrippedState has no replacement for this state, so nothing
            // changes and the tool is not damaged.
            if (stripped != null) {
                world.method_8501(pos, stripped);
                world.method_8396(null, pos, class_3417.field_14675, class_3419.field_15245, 1.0F, 1.0F);
                HandHelper.getConfiguredMainHandItem(player).method_7970(1, player, class_1304.field_6173);
            }
        });
    }

    // Shovel path packet
    public static void handleShovelPath(ShovelPathPayload payload, PlatformServices.ServerPacketContext context) {
        class_2338 pos = payload.pos();
        class_3222 player = context.player();

        context.queue(() -> {
            class_3218 world = (class_3218) player.method_37908();
            if (world == null) return;
            if (!canModifyBlock(player, world, pos)) return;

            // As with tilling, the block above must be air; the four accepted types include
            // field_10253, which handleHoeTill converts to a different state.
            class_2338 above = pos.method_10084();
            if (!world.method_8320(above).method_26215()) return;

            class_2680 state = world.method_8320(pos);
            if (state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566) || state.method_27852(class_2246.field_10253) || state.method_27852(class_2246.field_28685)) {
                world.method_8501(pos, class_2246.field_10194.method_9564());
                world.method_8396(null, pos, class_3417.field_14616, class_3419.field_15245, 1.0F, 1.0F);
                // Only this handler catches failures while damaging the item; the block change and
                // sound have already happened by then, so any Throwable there is swallowed after
                // the world is changed.
                try {
                    HandHelper.getConfiguredMainHandItem(player).method_7970(1, player, class_1304.field_6173);
                } catch (Throwable ignored) {
                }
            }
        });
    }


    // Packet Handler for impact combat
    public static void handleImpactAttack(ImpactAttackPayload payload, PlatformServices.ServerPacketContext context) {
        // No payload field is checked here; the whole payload goes to ImpactServer.handleImpact
        // together with the player.
        class_3222 player = context.player();

        context.queue(() -> {
            // queued on server thread
            ImpactServer.handleImpact(player, payload);
        });
    }
}
