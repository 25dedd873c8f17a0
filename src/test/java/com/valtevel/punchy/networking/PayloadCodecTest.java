/*
 * Encodes each network payload into a fresh buffer, decodes a second buffer built from those
 * bytes, and requires an equal value with no bytes left over.
 */
package com.valtevel.punchy.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtevel.punchy.networking.packet.AxeStripPayload;
import com.valtevel.punchy.networking.packet.BlockImpactPayload;
import com.valtevel.punchy.networking.packet.HoeTillPayload;
import com.valtevel.punchy.networking.packet.ImpactAttackPayload;
import com.valtevel.punchy.networking.packet.ShovelPathPayload;
import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_9139;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static <T> void roundTrip(class_9139<class_2540, T> codec, T payload) {
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        // Decoding reads a new buffer over the written bytes, so the reader starts at zero; zero
        // readable bytes afterwards shows the decoder reads exactly what the encoder wrote.
        class_2540 received = new class_2540(buf.toByteArray());
        assertEquals(payload, codec.decode(received));
        assertEquals(0, received.readableBytes());
    }

    @Test
    void everyPayloadDecodesToTheSameValues() {
        // A negative x and a z above three million keep the check away from small, positive
        // coordinates.
        class_2338 pos = new class_2338(-12, 70, 3_000_001);
        roundTrip(BlockImpactPayload.CODEC, new BlockImpactPayload(pos));
        roundTrip(HoeTillPayload.CODEC, new HoeTillPayload(pos));
        roundTrip(AxeStripPayload.CODEC, new AxeStripPayload(pos));
        roundTrip(ShovelPathPayload.CODEC, new ShovelPathPayload(pos));
        // The long is above the int range, so it must survive as a full 64-bit value.
        roundTrip(ImpactAttackPayload.CODEC, new ImpactAttackPayload(42, 1_700_000_000_123L, class_1268.field_5810, 7));
        // The payload type's id must equal the id registered in ModMessages.
        assertEquals(ModMessages.IMPACT_ATTACK_ID, ImpactAttackPayload.ID.comp_2242());
    }
}
