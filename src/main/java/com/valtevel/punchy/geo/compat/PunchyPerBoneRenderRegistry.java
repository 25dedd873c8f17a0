/*
 * Attaches a per-bone task to a render state: it gets or creates the task group for the given
 * renderer through PunchyPerBoneRenderTasks.get, then appends the task under the bone. Several
 * tasks for one bone accumulate in the order they are registered.
 */
package com.valtevel.punchy.geo.compat;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;

public final class PunchyPerBoneRenderRegistry {

    private PunchyPerBoneRenderRegistry() {
    }

    public static <R extends GeoRenderState> void register(
            GeoRenderer<?, ?, R> renderer,
            R renderState,
            GeoBone bone,
            PunchyPerBoneRender<R> task) {
        var forRenderer = PunchyPerBoneRenderTasks.get(renderer, renderState);
        forRenderer.addTask(bone, task);
    }
}
