/*
 * A Mixin-generated getter that returns the class_1299 held in field_54469 of class_1749, typed
 * with a wildcard.
 */
package com.valtevel.punchy.mixin.accessor;

import net.minecraft.class_1299;
import net.minecraft.class_1749;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1749.class)
public interface BoatItemAccessor {
	@Accessor("field_54469") class_1299<?> punchy$getEntityType();
}
