/*
 * Adds per-state fields to each class_10004 through BoatLidState, so the boat renderer and model
 * mixins can pass data between their hooks. The renderer's state hook writes the in-hand flag, vy,
 * the chest-boat flag and a cleared lidApplied. The model step reads these and writes back the
 * chest pose, lid opening, lid velocity and lidApplied.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.client.render.BoatLidState;

import net.minecraft.class_10004;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10004.class)
public class BoatRenderStateMixin implements BoatLidState {
	/**
	 * The springs aim to open the lid only when this is below -0.08, and the paddles stir only
	 * below -0.01.
	 */
	@Unique
	private double punchy$vy;
	@Unique
	private boolean punchy$chestBoat;
	@Unique
	private boolean punchy$inHand;
	/**
	 * Set by the model step after it moves the lid, and cleared by the renderer's state hook.
	 * While it is true, the renderer's HEAD hook leaves the lid alone.
	 */
	@Unique
	private boolean punchy$lidApplied;
	@Unique
	private boolean punchy$chestPoseValid;
	@Unique
	private float punchy$chestX;
	@Unique
	private float punchy$chestY;
	@Unique
	private float punchy$chestZ;
	@Unique
	private float punchy$chestRotX;
	@Unique
	private float punchy$chestRotY;
	@Unique
	private float punchy$chestRotZ;
	/**
	 * Kept between 0 and 1 by both spring steps, where 1 becomes a rotation of -pi/2.
	 */
	@Unique
	private float punchy$lidOpen;
	/**
	 * Velocity per spring step, reversed and scaled by 0.6 when the lid hits 0.
	 */
	@Unique
	private float punchy$lidVel;
	/**
	 * -1 means no override, because both light redirects apply only values of zero or more.
	 */
	@Unique
	private int punchy$light = -1;

	@Override
	public void punchy$setVy(double vy) {
		this.punchy$vy = vy;
	}

	@Override
	public double punchy$getVy() {
		return this.punchy$vy;
	}

	@Override
	public void punchy$setChestBoat(boolean chestBoat) {
		this.punchy$chestBoat = chestBoat;
	}

	@Override
	public boolean punchy$isChestBoat() {
		return this.punchy$chestBoat;
	}

	@Override
	public void punchy$setInHand(boolean inHand) {
		this.punchy$inHand = inHand;
	}

	@Override
	public boolean punchy$isInHand() {
		return this.punchy$inHand;
	}

	@Override
	public void punchy$setLidApplied(boolean lidApplied) {
		this.punchy$lidApplied = lidApplied;
	}

	@Override
	public boolean punchy$isLidApplied() {
		return this.punchy$lidApplied;
	}

	@Override
	public void punchy$setChestPose(float x, float y, float z, float rotX, float rotY, float rotZ) {
		// Storing a pose marks it valid; only setChestPoseValid clears the flag.
		this.punchy$chestPoseValid = true;
		this.punchy$chestX = x;
		this.punchy$chestY = y;
		this.punchy$chestZ = z;
		this.punchy$chestRotX = rotX;
		this.punchy$chestRotY = rotY;
		this.punchy$chestRotZ = rotZ;
	}

	@Override
	public float punchy$getChestX() {
		return this.punchy$chestX;
	}

	@Override
	public float punchy$getChestY() {
		return this.punchy$chestY;
	}

	@Override
	public float punchy$getChestZ() {
		return this.punchy$chestZ;
	}

	@Override
	public float punchy$getChestRotX() {
		return this.punchy$chestRotX;
	}

	@Override
	public float punchy$getChestRotY() {
		return this.punchy$chestRotY;
	}

	@Override
	public float punchy$getChestRotZ() {
		return this.punchy$chestRotZ;
	}

	@Override
	public boolean punchy$isChestPoseValid() {
		return this.punchy$chestPoseValid;
	}

	@Override
	public void punchy$setChestPoseValid(boolean valid) {
		this.punchy$chestPoseValid = valid;
	}

	@Override
	public void punchy$setLidOpen(float open) {
		this.punchy$lidOpen = open;
	}

	@Override
	public float punchy$getLidOpen() {
		return this.punchy$lidOpen;
	}

	@Override
	public void punchy$setLidVel(float vel) {
		this.punchy$lidVel = vel;
	}

	@Override
	public float punchy$getLidVel() {
		return this.punchy$lidVel;
	}

	@Override
	public void punchy$setLight(int light) {
		this.punchy$light = light;
	}

	@Override
	public int punchy$getLight() {
		return this.punchy$light;
	}
}
