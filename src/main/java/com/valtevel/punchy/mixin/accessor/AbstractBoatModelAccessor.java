/*
 * Mixin-generated getters that read two class_630 fields of class_10261, field_54480 and
 * field_54481, which these getters name the left and right paddles.
 */
package com.valtevel.punchy.mixin.accessor;

import net.minecraft.class_10261;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10261.class)
public interface AbstractBoatModelAccessor {
	@Accessor("field_54480") class_630 punchy$getLeftPaddle();
	@Accessor("field_54481") class_630 punchy$getRightPaddle();
}
