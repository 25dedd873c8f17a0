/*
 * Client-to-server payload carrying one position for an axe-strip request; its ID wraps
 * ModMessages.AXE_STRIP_ID and its CODEC writes and reads only that position through
 * class_2338.field_48404, the record accessor and constructor.
 */
package com.valtevel.punchy.networking.packet;

import com.valtevel.punchy.networking.ModMessages;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record AxeStripPayload(class_2338 pos) implements class_8710 {
    public static final class_8710.class_9154<AxeStripPayload> ID = new class_8710.class_9154<>(ModMessages.AXE_STRIP_ID);
    public static final class_9139<class_2540, AxeStripPayload> CODEC = class_9139.method_56434(
            class_2338.field_48404, AxeStripPayload::pos, AxeStripPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
