/*
 * Wraps a buffer source so per-bone tasks can fetch vertex buffers by render type or draw a model
 * part with a given pose, light and overlay.
 */
package com.valtevel.punchy.geo.compat;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;

public final class PunchySubmitNodeCollector {

    private final class_4597 buffers;

    public PunchySubmitNodeCollector(class_4597 buffers) {
        this.buffers = buffers;
    }

    public class_4588 getBuffer(class_1921 type) {
        return buffers.getBuffer(type);
    }

    public class_4597 bufferSource() {
        return buffers;
    }

    public void submitModelPart(class_630 part, class_4587 poseStack, class_1921 type,
            int packedLight, int packedOverlay, @Nullable class_4588 consumer) {
        // An explicit consumer wins and type is then ignored; when consumer is null, a buffer is
        // fetched for type.
        class_4588 target = consumer != null ? consumer : buffers.getBuffer(type);
        part.method_22698(poseStack, target, packedLight, packedOverlay);
    }
}
