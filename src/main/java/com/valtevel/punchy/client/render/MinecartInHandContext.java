/*
 * Tracks a nesting depth for each thread, together with a vertical velocity and a TNT offset. push
 * and pop are meant to be paired. pop never takes the depth below zero and clears both values
 * whenever the depth ends at zero.
 */
package com.valtevel.punchy.client.render;

public final class MinecartInHandContext {
	private static final ThreadLocal<State> STATE = ThreadLocal.withInitial(State::new);

	private MinecartInHandContext() {
	}

	public static void push() {
		STATE.get().depth++;
	}

	public static void pop() {
		State s = STATE.get();
		s.depth = Math.max(0, s.depth - 1);
		if (s.depth == 0) {
			s.vy = 0.0;
			s.tntOffset = 0.0f;
		}
	}

	public static boolean isActive() {
		return STATE.get().depth > 0;
	}

	/**
	 * Setters ignore depth; a value set with nothing pushed lasts until the next pop.
	 */
	public static void setVy(double vy) {
		STATE.get().vy = vy;
	}

	public static double getVy() {
		return STATE.get().vy;
	}

	public static void setTntOffset(float offset) {
		STATE.get().tntOffset = offset;
	}

	public static float getTntOffset() {
		return STATE.get().tntOffset;
	}

	private static final class State {
		int depth;
		double vy;
		float tntOffset;
	}
}
