/*
 * Client-to-server payload carrying the position a player clicked for tap mining, handled by
 * ServerPacketHandlers.handleBlockImpact; its ID wraps ModMessages.BLOCK_IMPACT_ID and its CODEC
 * encodes only that position through class_2338.field_48404.
 */
package com.valtevel.punchy.networking.packet;

import com.valtevel.punchy.networking.ModMessages;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record BlockImpactPayload(class_2338 pos) implements class_8710 {
    public static final class_8710.class_9154<BlockImpactPayload> ID = new class_8710.class_9154<>(ModMessages.BLOCK_IMPACT_ID);
    public static final class_9139<class_2540, BlockImpactPayload> CODEC = class_9139.method_56434(
            class_2338.field_48404, BlockImpactPayload::pos, BlockImpactPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
