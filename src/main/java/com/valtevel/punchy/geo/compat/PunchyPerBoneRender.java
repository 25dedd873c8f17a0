/*
 * A per-bone render task, registered through PunchyPerBoneRenderRegistry and stored in
 * PunchyPerBoneRenderTasks, that receives the render state, pose stack, bone, node collector,
 * camera state, packed light, packed overlay and a color.
 */
package com.valtevel.punchy.geo.compat;

import net.minecraft.class_4587;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.base.GeoRenderState;

@FunctionalInterface
public interface PunchyPerBoneRender<R extends GeoRenderState> {

    void submitRenderTask(R renderState, class_4587 poseStack, GeoBone bone,
            PunchySubmitNodeCollector nodeCollector,
            PunchyCameraRenderState cameraState,
            int packedLightCoords, int packedOverlayCoords, int renderColor);
}
