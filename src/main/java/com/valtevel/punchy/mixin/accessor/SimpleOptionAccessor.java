/*
 * Returns field_37868 of class_7172 as a plain Object, so callers must cast it themselves.
 */
package com.valtevel.punchy.mixin.accessor;

import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_7172.class)
public interface SimpleOptionAccessor {
    @Accessor("field_37868")
    Object punchy$getRawValue();
}
