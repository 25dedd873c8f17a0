/*
 * A Mixin-generated getter that returns the int held in field_7545 of class_1661.
 */
package com.valtevel.punchy.mixin.accessor;

import net.minecraft.class_1661;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1661.class)
public interface InventoryAccessor {
	@Accessor("field_7545") int getSelected();
}
