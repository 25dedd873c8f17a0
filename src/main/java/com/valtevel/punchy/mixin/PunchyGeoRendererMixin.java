/*
 * At the head of applyRenderLayers, runs the per-bone render tasks queued for this renderer in the
 * render state's PER_BONE_TASKS data. For each bone, the pose stack is pushed, rebuilt from the
 * root bone down to that bone, and rotated by the camera anchor yaw and pitch when an anchor
 * applies. It is then handed to each queued task along with one shared collector and camera
 * snapshot, and popped. Camera tilt is disabled for the whole loop. Afterwards the renderer's
 * entry is cleared and removed, so queued tasks run once.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.geo.compat.PunchyCameraRenderState;
import com.valtevel.punchy.geo.compat.PunchyCompatDataTickets;
import com.valtevel.punchy.geo.compat.PunchyPerBoneRender;
import com.valtevel.punchy.geo.compat.PunchyPerBoneRenderTasks;
import com.valtevel.punchy.geo.compat.PunchySubmitNodeCollector;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;
import software.bernie.geckolib.util.RenderUtil;

@Mixin(GeoRenderer.class)
public interface PunchyGeoRendererMixin<T extends GeoAnimatable, O, R extends GeoRenderState> {
    @Inject(method = "applyRenderLayers(Lsoftware/bernie/geckolib/renderer/base/GeoRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lsoftware/bernie/geckolib/cache/object/BakedGeoModel;Lnet/minecraft/client/renderer/RenderType;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V", at = @At(value = "HEAD"))
    private void punchy$runPerBoneTasks(R renderState, class_4587 poseStack, BakedGeoModel model, @Nullable class_1921 renderType, class_4597 bufferSource, @Nullable class_4588 buffer, int packedLight, int packedOverlay, int renderColor, CallbackInfo ci) {
        GeoRenderer<?, ?, R> self = (GeoRenderer<?, ?, R>) (Object) this;
        PunchyPerBoneRenderTasks tasksContainer = renderState.getGeckolibData(PunchyCompatDataTickets.PER_BONE_TASKS);
        if (tasksContainer == null) {
            return;
        }

        Map<GeoRenderer<?, ?, ?>, PunchyPerBoneRenderTasks.ForRenderer<?>> tasks = tasksContainer.map();
        // Tasks are keyed by renderer instance. The cast is unchecked and relies on whoever filled
        // the map pairing each renderer with tasks of its render-state type.
        PunchyPerBoneRenderTasks.ForRenderer<R> forRenderer = (PunchyPerBoneRenderTasks.ForRenderer<R>) tasks.get(self);

        if (forRenderer == null || forRenderer.isEmpty()) {
            return;
        }

        // One collector wrapping bufferSource and one camera snapshot are shared by every task in
        // this pass.
        PunchySubmitNodeCollector collector = new PunchySubmitNodeCollector(bufferSource);
        PunchyCameraRenderState cameraState = PunchyCameraRenderState.capture();

        // Closing in finally restores tilt even if a task throws. A checked exception from close
        // is rethrown wrapped in RuntimeException.
        AutoCloseable tiltGuard = PunchyClient.pushDisableCameraTilt();
        try {
            for (Map.Entry<GeoBone, List<PunchyPerBoneRender<R>>> entry : forRenderer) {
                GeoBone bone = entry.getKey();
                // The push and pop bracket each bone so one bone's transforms do not carry into
                // the next bone or into the rest of applyRenderLayers.
                poseStack.method_22903();

                // Transform the poseStack to the bone's render position
                applyBoneTransform(poseStack, bone);
                applyBoneAnchorRotation(poseStack, bone);

                for (PunchyPerBoneRender<R> task : entry.getValue()) {
                    task.submitRenderTask(renderState, poseStack, bone, collector, cameraState, packedLight, packedOverlay, renderColor);
                }
                poseStack.method_22909();
            }
        } finally {
            try {
                tiltGuard.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Reached only when no task threw. Clearing and removing make the queue one-shot, so a
        // later pass finds no entry for this renderer until new tasks are queued.
        forRenderer.clear();
        tasks.remove(self);
    }

    /**
     * Collects the bone and every ancestor, reverses the list so the root comes first, then
     * applies prepMatrixForBone in that order. For a chain root>arm>hand, the calls go root, arm,
     * hand, composing parent transforms before child ones.
     */
    private static void applyBoneTransform(class_4587 poseStack, GeoBone bone) {
        ObjectArrayList<GeoBone> poses = new ObjectArrayList<>();
        GeoBone currentBone = bone;
        poses.add(currentBone);
        while (currentBone.getParent() != null) {
            currentBone = currentBone.getParent();
            poses.add(currentBone);
        }

        Collections.reverse(poses);

        for (GeoBone poseBone : poses) {
            RenderUtil.prepMatrixForBone(poseStack, poseBone);
        }
    }

    /**
     * Does nothing when neither the bone nor any ancestor is an anchor. Yaw is negated for the
     * right anchor so the two sides turn mirror-wise, and a zero angle skips its rotation.
     */
    private static void applyBoneAnchorRotation(class_4587 poseStack, GeoBone bone) {
        GeoBone anchor = findBoneAnchor(bone);
        if (anchor == null) {
            return;
        }

        float yaw = PunchyClient.cameraAnchorYawRadiansRaw();
        if (yaw != 0.0f) {
            if ("bone_anchor_right".equals(anchor.getName())) {
                yaw = -yaw;
            }
            poseStack.method_22907(class_7833.field_40714.rotation(yaw));
        }

        float pitch = PunchyClient.cameraAnchorPitchRadiansRaw();
        if (pitch != 0.0f) {
            poseStack.method_22907(class_7833.field_40718.rotation(pitch));
        }
    }

    /**
     * Walks from the bone itself up through its parents and returns the nearest bone named as a
     * left or right anchor. It returns null once the root is passed without a match.
     */
    private static GeoBone findBoneAnchor(GeoBone bone) {
        GeoBone current = bone;
        while (current != null) {
            String name = current.getName();
            if (name != null && (name.equals("bone_anchor_right") || name.equals("bone_anchor_left"))) {
                return current;
            }
            current = current.getParent();
        }
        return null;
    }
}
