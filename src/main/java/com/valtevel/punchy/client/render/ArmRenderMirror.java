package com.valtevel.punchy.client.render;

/**
 * Tracks whether vanilla arm rendering should mirror and render the right hand.
 */
public final class ArmRenderMirror {

	/**
	 * The flag is per thread and false by default, so a begin call on one thread never affects
	 * rendering on another.
	 */
	private static final ThreadLocal<Boolean> FLAG = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private ArmRenderMirror() {
	}

	/**
	 * Must be paired with endRightHand; otherwise every later arm render on this thread stays
	 * mirrored.
	 */
	public static void beginRightHand() {
		FLAG.set(Boolean.TRUE);
	}

	public static void endRightHand() {
		FLAG.set(Boolean.FALSE);
	}

	public static boolean shouldForceRightHand() {
		return Boolean.TRUE.equals(FLAG.get());
	}
}
