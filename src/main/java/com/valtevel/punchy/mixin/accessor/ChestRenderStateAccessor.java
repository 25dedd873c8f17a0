package com.valtevel.punchy.mixin.accessor;

import net.minecraft.class_11959;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setters for the open and angle fields of the chest render state.
 */
@Mixin(class_11959.class)
public interface ChestRenderStateAccessor {
	/**
	 * Writes straight into the render state's fields, overriding whatever the renderer computed.
	 */
	@Accessor("field_62694") void punchy$setOpen(float value);
	@Accessor("field_62695") void punchy$setAngle(float value);
}
