package com.valtevel.punchy.mixin;

import com.valtevel.punchy.client.render.MinecartLightState;

import net.minecraft.class_10045;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores a light level on the minecart render state {@link class_10045}.
 */
@Mixin(class_10045.class)
public class MinecartRenderStateMixin implements MinecartLightState {

	/**
	 * Minus one marks that no light level has been stored yet.
	 */
	@Unique
	private int punchy$light = -1;

	/**
	 * Written by the renderer and read back later through the MinecartLightState interface.
	 */
	@Override
	public void punchy$setLight(int light) { this.punchy$light = light; }

	@Override
	public int punchy$getLight() { return this.punchy$light; }
}
