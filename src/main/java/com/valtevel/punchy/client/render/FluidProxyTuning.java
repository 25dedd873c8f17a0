/*
 * Keeps one mutable placement profile per proxy kind, which FluidBucketRenderer reads on every
 * proxy draw. get returns the stored Profile itself, so changing its public fields or replacing it
 * through apply takes effect on the next draw. reset restores the built-in values. All three kinds
 * start with a Y offset of 0.06, no rotation and a scale of 0.58.
 */
package com.valtevel.punchy.client.render;

import java.util.EnumMap;

public final class FluidProxyTuning {
	public enum Kind {
		WATER,
		LAVA,
		MILK
	}

	/**
	 * Offsets are translations and rotations are in degrees, applied Z, then X, then Y; scale is
	 * uniform. The renderer skips any component equal to 0, or to 1 for scale.
	 */
	public static final class Profile {
		public float offX;
		public float offY;
		public float offZ;
		public float rotX;
		public float rotY;
		public float rotZ;
		public float scale;

		public Profile(float offX, float offY, float offZ, float rotX, float rotY, float rotZ, float scale) {
			this.offX = offX;
			this.offY = offY;
			this.offZ = offZ;
			this.rotX = rotX;
			this.rotY = rotY;
			this.rotZ = rotZ;
			this.scale = scale;
		}
	}

	private static final EnumMap<Kind, Profile> PROFILES = new EnumMap<>(Kind.class);

	static {
		PROFILES.put(Kind.WATER, new Profile(0.0f, 0.06f, 0.0f, 0.0f, 0.0f, 0.0f, 0.58f));
		PROFILES.put(Kind.LAVA, new Profile(0.0f, 0.06f, 0.0f, 0.0f, 0.0f, 0.0f, 0.58f));
		PROFILES.put(Kind.MILK, new Profile(0.0f, 0.06f, 0.0f, 0.0f, 0.0f, 0.0f, 0.58f));
	}

	private FluidProxyTuning() {
	}

	public static Profile get(Kind kind) {
		return PROFILES.get(kind);
	}

	/**
	 * A null kind or profile is ignored, so this cannot clear a kind; the caller's object is
	 * stored as given.
	 */
	public static void apply(Kind kind, Profile next) {
		if (kind == null || next == null) {
			return;
		}
		PROFILES.put(kind, next);
	}

	/**
	 * Stores a new Profile, so objects returned earlier by get no longer affect rendering.
	 */
	public static void reset(Kind kind) {
		if (kind == null) {
			return;
		}
		switch (kind) {
			case WATER -> PROFILES.put(kind, new Profile(0.0f, 0.06f, 0.0f, 0.0f, 0.0f, 0.0f, 0.58f));
			case LAVA -> PROFILES.put(kind, new Profile(0.0f, 0.06f, 0.0f, 0.0f, 0.0f, 0.0f, 0.58f));
			case MILK -> PROFILES.put(kind, new Profile(0.0f, 0.06f, 0.0f, 0.0f, 0.0f, 0.0f, 0.58f));
		}
	}

}
