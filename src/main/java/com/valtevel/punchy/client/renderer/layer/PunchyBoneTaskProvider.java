package com.valtevel.punchy.client.renderer.layer;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderer;

/**
 * Implemented by renderers that need to register custom per-bone tasks
 * against a baked model.
 */
public interface PunchyBoneTaskProvider {

    /**
     * Registers bone tasks for the given renderer and its baked model.
     */
    void registerTasks(GeoRenderer<?, ?, ?> renderer, BakedGeoModel model);
}
