/*
 * Holds the namespaced identifiers for the mod's client-to-server payloads and registers a server
 * receiver for each of the five payload types through Platform.get(). Each registration pairs a
 * payload's ID and CODEC with the matching ServerPacketHandlers method, so the decoded payload and
 * its packet context reach that handler. The payload records build their IDs from these constants,
 * except ImpactAttackPayload, which builds its own from the same namespace and path.
 * registerS2CPackets registers nothing.
 */
package com.valtevel.punchy.networking;

import com.valtevel.punchy.networking.packet.AxeStripPayload;
import com.valtevel.punchy.networking.packet.BlockImpactPayload;
import com.valtevel.punchy.networking.packet.HoeTillPayload;
import com.valtevel.punchy.networking.packet.ImpactAttackPayload;
import com.valtevel.punchy.networking.packet.ShovelPathPayload;
import com.valtevel.punchy.platform.Platform;

import net.minecraft.class_2960;

public class ModMessages {


    // Payload ids used for C2S custom payloads
    public static final class_2960 BLOCK_IMPACT_ID = class_2960.method_60655("punchy", "block_impact");
    public static final class_2960 HOE_TILL_ID = class_2960.method_60655("punchy", "hoe_till");
    public static final class_2960 AXE_STRIP_ID = class_2960.method_60655("punchy", "axe_strip");
    public static final class_2960 IMPACT_ATTACK_ID = class_2960.method_60655("punchy", "impact_attack");
    public static final class_2960 SHOVEL_PATH_ID = class_2960.method_60655("punchy", "shovel_path");


    /**
     * The five calls have no dependency on each other, so their order does not matter.
     */
    public static void registerC2SPackets() {
        Platform.get().registerServerReceiver(
                BlockImpactPayload.ID, BlockImpactPayload.CODEC, ServerPacketHandlers::handleBlockImpact);
        Platform.get().registerServerReceiver(
                HoeTillPayload.ID, HoeTillPayload.CODEC, ServerPacketHandlers::handleHoeTill);
        Platform.get().registerServerReceiver(
                AxeStripPayload.ID, AxeStripPayload.CODEC, ServerPacketHandlers::handleAxeStrip);
        Platform.get().registerServerReceiver(
                ImpactAttackPayload.ID, ImpactAttackPayload.CODEC, ServerPacketHandlers::handleImpactAttack);
        Platform.get().registerServerReceiver(
                ShovelPathPayload.ID, ShovelPathPayload.CODEC, ServerPacketHandlers::handleShovelPath);
    }

    public static void registerS2CPackets() {
        // no server-to-client packets
    }
}
