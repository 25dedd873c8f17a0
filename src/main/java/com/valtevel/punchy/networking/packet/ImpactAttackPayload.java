/*
 * Client-to-server payload for one impact attack, holding a swing id, a send time, the hand used
 * and a target id. The CODEC encodes the four fields in declaration order, and
 * ServerPacketHandlers passes the decoded record whole to ImpactServer.
 */
package com.valtevel.punchy.networking.packet;

import net.minecraft.class_1268;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ImpactAttackPayload(int swingId, long sentAt, class_1268 hand, int targetId) implements class_8710 {
    public static final class_8710.class_9154<ImpactAttackPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("punchy", "impact_attack"));
    /**
     * The hand travels as its enum ordinal and is rebuilt by indexing class_1268.values(), so an
     * ordinal outside that array makes decoding throw an index exception.
     */
    public static final class_9139<class_2540, ImpactAttackPayload> CODEC = class_9139.method_56905(
            class_9135.field_48550, ImpactAttackPayload::swingId,
            class_9135.field_54505, ImpactAttackPayload::sentAt,
            class_9135.method_56375(idx -> class_1268.values()[idx], Enum::ordinal), ImpactAttackPayload::hand,
            class_9135.field_48550, ImpactAttackPayload::targetId, ImpactAttackPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

}
