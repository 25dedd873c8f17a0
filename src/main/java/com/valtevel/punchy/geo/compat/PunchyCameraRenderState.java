/*
 * Camera state with no fields; capture always returns the single shared EMPTY instance.
 */
package com.valtevel.punchy.geo.compat;

public final class PunchyCameraRenderState {

    public static final PunchyCameraRenderState EMPTY = new PunchyCameraRenderState();

    private PunchyCameraRenderState() {
    }

    public static PunchyCameraRenderState capture() {
        return EMPTY;
    }
}
