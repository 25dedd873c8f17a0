/*
 * Draws the held stack, rendered the vanilla way, on an anchor bone of a GeckoLib item model in
 * first person, so the real stack follows the animated hand. addPerBoneRender registers a per-bone
 * task that runs each frame. The task reads the hand and original stack from VanillaProxyContext,
 * fills a fresh item render state through the client item renderer and resets its layer
 * transforms. It then stacks camera tilt, spring, idle, sneak, sway, arm and tool-tuning
 * transforms on the pose stack before submitting the item. Item-pivot and spring-pivot values are
 * also written back to VanillaProxyContext per hand. A static identity map keeps each info bone's
 * first-seen pose as a baseline, and static per-hand flags decide when an item gets sampled for
 * logging.
 */
package com.valtevel.punchy.client.renderer.layer;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.debug.AnchorDebugProbe;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.AxolotlBucketAnimator;
import com.valtevel.punchy.client.render.BoatInHandRenderer;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.ChestLidAnimator;
import com.valtevel.punchy.client.render.FluidBucketAnimator;
import com.valtevel.punchy.client.render.HandSwayPhysics;
import com.valtevel.punchy.client.render.MinecartInHandRenderer;
import com.valtevel.punchy.client.render.RenderSneakSuppressor;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.client.render.ToolKindResolver;
import com.valtevel.punchy.client.render.ToolTuning;
import com.valtevel.punchy.client.render.UseAnimationSuppressor;
import com.valtevel.punchy.client.render.VanillaProxyContext;
import com.valtevel.punchy.mixin.accessor.ItemStackRenderStateAccessor;
import com.valtevel.punchy.mixin.accessor.ItemStackRenderStateLayerAccessor;
import com.valtevel.punchy.util.ProxyItemHelper;

import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_11566;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_804;
import net.minecraft.class_811;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.internal.PerBoneRender;
import software.bernie.geckolib.renderer.internal.RenderPassInfo;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * T must be both a class_1792 and GeoAnimatable so the layer can attach to a GeoItemRenderer for
 * that item. Each instance serves one anchor bone, so one model can carry several instances with
 * different kinds, hand gates or stack filters.
 */
public class VanillaFirstPersonItemLayer<T extends class_1792 & GeoAnimatable> extends GeoRenderLayer<T, GeoItemRenderer.RenderData, GeoRenderState> {
    /**
     * Small marker stacks, drawn at 0.12 scale only when Punchy.DEBUG_POSITION is on. This one
     * marks the tool rotation pivot and the next one marks the spring pivot.
     */
    private static final class_1799 DEBUG_PIVOT_MARKER = new class_1799(class_1802.field_8197);
    private static final class_1799 SPRING_PIVOT_MARKER = new class_1799(class_1802.field_8737);

    /**
     * The kind given to a layer is only a default: ToolKindResolver may return another kind for
     * the actual stack. resolveArmKind maps these constants by name onto
     * PlayerArmModelLayer.ToolKind, so a constant with no same-named counterpart there falls back
     * to AXE for the arm profile.
     */
    public enum ToolKind {AXE, PICKAXE, HOE, SWORD, SHOVEL, SHIELD, BLOCK, TORCH, LANTERN, FLOWER_PENDULUM, CREATURE_BUCKET, MINECART, BOAT, BUTTON_PLATE, TRAPDOOR, CARPET, BED, BOW, ARROW, CROSSBOW, SPYGLASS, FLINT, FOOD, SHUBBA_DUCK, MACE, TRIDENT, FISHING_ROD, REDSTONE, INGREDIENT}

    /**
     * Bone the render task attaches to; if the model lacks it, addPerBoneRender registers nothing
     * for this layer.
     */
    private final String anchorBoneName;
    /**
     * Bone whose animated rotation, translation and pivot drive the item placement; it is the same
     * as the anchor unless a separate name is given.
     */
    private final String infoBoneName;
    private final ToolKind kind;
    /**
     * Three states: null renders for either hand, TRUE only for the field_5810 hand, FALSE only
     * for the field_5808 hand. It is boxed so that "no gate" is distinct from both sides.
     */
    private final Boolean leftHandGate;
    /**
     * Checked after the proxy and force-render gate, so it can only narrow which stacks are drawn.
     */
    private final Predicate<class_1799> stackFilter;
    /**
     * Per-hand log bookkeeping shared by every instance. The empty flags re-arm when that hand
     * holds a non-empty stack; the non-empty flags and last ids reset when it is empty.
     */
    private static boolean loggedEmptyItemMain = false;
    private static boolean loggedEmptyItemOff = false;
    private static boolean loggedNonEmptyItemMain = false;
    private static boolean loggedNonEmptyItemOff = false;
    private static class_2960 lastLoggedItemMainId = null;
    private static class_2960 lastLoggedItemOffId = null;

    /**
     * Shorthand for an AXE-kind layer whose anchor and info bone are the same, with no hand gate
     * and no stack filter.
     */
    public VanillaFirstPersonItemLayer(GeoItemRenderer<T> renderer, String boneName) {
        this(renderer, boneName, boneName, ToolKind.AXE, null, null);
    }

    public VanillaFirstPersonItemLayer(GeoItemRenderer<T> renderer, String boneName, ToolKind kind) {
        this(renderer, boneName, boneName, kind, null, null);
    }

    /**
     * leftArm is boxed into the hand gate, so this overload and the later ones always restrict
     * rendering to one hand.
     */
    public VanillaFirstPersonItemLayer(GeoItemRenderer<T> renderer, String boneName, ToolKind kind, boolean leftArm) {
        this(renderer, boneName, boneName, kind, leftArm, null);
    }

    public VanillaFirstPersonItemLayer(GeoItemRenderer<T> renderer, String boneName, ToolKind kind, boolean leftArm, Predicate<class_1799> stackFilter) {
        this(renderer, boneName, boneName, kind, leftArm, stackFilter);
    }

    public VanillaFirstPersonItemLayer(GeoItemRenderer<T> renderer, String anchorBoneName, String infoBoneName, ToolKind kind, boolean leftArm, Predicate<class_1799> stackFilter) {
        this(renderer, anchorBoneName, infoBoneName, kind, Boolean.valueOf(leftArm), stackFilter);
    }

    /**
     * All public overloads end here. A null infoBoneName is replaced by the anchor name and a null
     * filter by an accept-all predicate, so later code can use both fields without null checks.
     */
    private VanillaFirstPersonItemLayer(GeoItemRenderer<T> renderer, String anchorBoneName, String infoBoneName, ToolKind kind, Boolean leftHandGate, Predicate<class_1799> stackFilter) {
        super(renderer);
        this.anchorBoneName = anchorBoneName;
        this.infoBoneName = infoBoneName == null ? anchorBoneName : infoBoneName;
        this.kind = kind;
        this.leftHandGate = leftHandGate;
        this.stackFilter = stackFilter == null ? (stack) -> true : stackFilter;
    }

    /**
     * Looks up the anchor once per pass and hands GeckoLib a task bound to that bone. The
     * info-bone lookup reuses the anchor Optional when both names match. The task runs later
     * against the bone's current frame snapshot, so all pose math happens at submit time rather
     * than here.
     */
    public void addPerBoneRender(final RenderPassInfo<GeoRenderState> renderPassInfo, final BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> perBoneRenderConsumer) {
        final Optional<GeoBone> anchorOpt = renderPassInfo.model().getBone(this.anchorBoneName);
        if (anchorOpt.isEmpty()) {
            return;
        }
        // This Optional is empty when the model has no bone with the info name; the task then
        // falls back to the anchor bone itself.
        final Optional<GeoBone> localInfoOpt = this.infoBoneName.equals(this.anchorBoneName) ? anchorOpt : renderPassInfo.model().getBone(this.infoBoneName);

        perBoneRenderConsumer.accept(anchorOpt.get(), new PerBoneRender<GeoRenderState>() {
            public void submitRenderTask(RenderPassInfo<GeoRenderState> renderPassInfo, GeoBone bone, class_11659 nodeCollector) {
                renderPassInfo.renderState();
                class_4587 poseStack = renderPassInfo.poseStack();
                renderPassInfo.cameraState();
                int packedLight = renderPassInfo.packedLight();
                renderPassInfo.packedOverlay();

                // Hand gating comes first. A null hand fails any non-null gate, because null
                // equals neither hand constant, so a gated layer draws nothing when no hand is
                // set.
                class_1268 hand = VanillaProxyContext.getHand();
                if (VanillaFirstPersonItemLayer.this.leftHandGate != null) {
                    if (VanillaFirstPersonItemLayer.this.leftHandGate && hand != class_1268.field_5810) {
                        return;
                    }
                    if (!VanillaFirstPersonItemLayer.this.leftHandGate && hand != class_1268.field_5808) {
                        return;
                    }
                }
                // After gating, a missing hand is treated as field_5808, and left means the
                // field_5810 hand. left chooses the transform constant, mirrors the spring pivot X
                // and picks mirrored tuning profiles.
                class_1268 effectiveHand = (hand == null) ? class_1268.field_5808 : hand;
                boolean left = effectiveHand == class_1268.field_5810;
                class_310 mc = class_310.method_1551();
                // A missing original stack becomes the shared field_8037 stack, so the checks
                // below always get a stack to test.
                class_1799 original = VanillaProxyContext.getOriginal();
                if (original == null) {
                    original = class_1799.field_8037;
                }
                // Nothing is drawn unless the stack needs a proxy or ArmAnimationOverrides forces
                // rendering for this hand. Without a client instance this gate is skipped, but the
                // mc null check below still returns before anything is drawn.
                boolean forceRender = ArmAnimationOverrides.isForceRender(effectiveHand);
                if (mc != null && !ProxyItemHelper.requiresProxy(original) && !forceRender) {
                    return;
                }
                // The log flags update even for stacks the filter rejects next, so a hand
                // switching between empty and non-empty re-arms the matching log either way.
                if (original.method_7960()) {
                    resetNonEmptyItemLog(effectiveHand);
                } else {
                    clearEmptyItemLog(effectiveHand);
                }
                if (!VanillaFirstPersonItemLayer.this.stackFilter.test(original)) {
                    return;
                }
                if (mc == null) return;

                class_10442 itemRenderer = mc.method_65386();
                // A fresh render state is made for every submit, and filling it from the original
                // stack draws the vanilla item model rather than a GeckoLib mesh.
                class_10444 stackState = new class_10444();
                class_811 transform = left ? class_811.field_4321 : class_811.field_4322;
                class_638 level = mc.field_1687;
                class_1309 player = mc.field_1724;

                // The holder reports the origin as its position, the client level and local
                // player, and the player's field_6283 value (0 without a player) for its remaining
                // getter.
                final class_243 entityPos = class_243.field_1353;

                class_11566 holder = new class_11566() {
                    public class_1937 method_73183() {
                        return level;
                    }

                    public class_243 method_73189() {
                        return entityPos;
                    }

                    public float method_73188() {
                        return player != null ? player.field_6283 : 0.0f;
                    }

                    @Override
                    public class_1309 method_72393() {
                        return player;
                    }
                };
                
                // For bow-like or crossbow stacks in a hand that PunchyClient marks as suppressed,
                // UseAnimationSuppressor is pushed while the state is filled. The finally keeps
                // push and pop paired even if the renderer throws.
                boolean freezeVanillaUse = shouldFreezeVanillaUse(original, effectiveHand);
                if (freezeVanillaUse) {
                    UseAnimationSuppressor.push();
                }
                try {
                    itemRenderer.method_65598(stackState, original, transform, level, holder, 0);
                } finally {
                    if (freezeVanillaUse) {
                        UseAnimationSuppressor.pop();
                    }
                }
                // Layer transforms are reset to field_4284 so that only this method's pose stack
                // places the item. The three animators then adjust the state for their specific
                // items.
                neutralizeDisplayTransforms(stackState);
                AxolotlBucketAnimator.apply(original, stackState, effectiveHand);
                ChestLidAnimator.apply(original, stackState, effectiveHand);
                FluidBucketAnimator.apply(original, stackState, effectiveHand);
                // Sneak suppression is pushed for the whole transform and submit section. The
                // finally pops it on every exit, including the early return after a boat or
                // minecart has been drawn.
                RenderSneakSuppressor.push();
                try {
                    // The kind is resolved from the actual stack and the layer's default. Tuning
                    // uses that kind and the side, and override adds a per-hand rotation on top.
                    ToolKind resolvedKind = ToolKindResolver.resolveItemKind(original, VanillaFirstPersonItemLayer.this.kind);
                    ToolTuning.Profile tuning = ToolTuning.resolveProfile(original, resolvedKind, left);
                    ToolAnimationOverrides.RotationOffset override = ToolAnimationOverrides.rotationOffset(effectiveHand);

                    // The registry id is used only to decide whether this frame samples the item
                    // for logging.
                    class_2960 itemId = class_7923.field_41178.method_10221(original.method_7909());
                    boolean logItemSample = shouldLogItemSample(effectiveHand, itemId);
                    ProxyItemHelper.requiresProxy(original);

                    // Spring Pose
                    PunchyClient.JumpSpringPose pose = PunchyClient.jumpSpringPose(effectiveHand);
                    // The spring pivot X is mirrored for the left hand, so a pivot X of 0.1
                    // becomes -0.1 there. VanillaProxyContext receives the raw pivotX with the Y
                    // and Z values, and it is cleared when all three local values are zero.
                    PunchyClient.JumpSpringPivot pivot = PunchyClient.jumpSpringPivot();
                    float pivotX = pivot.x();
                    float pivotXValue = left ? -pivotX : pivotX;
                    float pivotYValue = pivot.y();
                    float pivotZValue = pivot.z();
                    boolean hasSpringPivot = pivotXValue != 0 || pivotYValue != 0 || pivotZValue != 0;
                    if (hasSpringPivot) {
                        VanillaProxyContext.setSpringPivot(effectiveHand, pivotX, pivotYValue, pivotZValue);
                    } else {
                        VanillaProxyContext.clearSpringPivot(effectiveHand);
                    }

                    // Baseline Calculation
                    GeoBone infoBone = localInfoOpt.orElse(bone);
                    
                    // Blend state from BoneSnapshotBridge is written into the snapshots before
                    // they are read, so both the baseline and the per-frame deltas see the blended
                    // pose. The info bone is updated separately only when it is a different bone
                    // from the anchor.
                    BoneSnapshotBridge.applyCurrentBlendToSnapshot(effectiveHand, bone.name(), bone.frameSnapshot);
                    if (infoBone != bone) {
                        BoneSnapshotBridge.applyCurrentBlendToSnapshot(effectiveHand, infoBone.name(), infoBone.frameSnapshot);
                    }

                    // The first submit for a given info bone object records its snapshot rotation
                    // and translation, and its pivot offset from the anchor, as the rest pose.
                    // Later frames subtract this, so only movement since that first frame shifts
                    // the item. The map is static, so all layers share one entry per bone object.
                    Baseline baseline = BASELINES.computeIfAbsent(infoBone, b ->
                            new Baseline(
                                    b.frameSnapshot.getRotX(),
                                    b.frameSnapshot.getRotY(),
                                    b.frameSnapshot.getRotZ(),
                                    b.pivotX() - bone.pivotX(), b.pivotY() - bone.pivotY(), b.pivotZ() - bone.pivotZ(),
                                    b.frameSnapshot.getTranslateX(), b.frameSnapshot.getTranslateY(), b.frameSnapshot.getTranslateZ()
                            )
                    );

                    // The stored and current pivot offsets are divided by 16; for example, an info
                    // bone 4 units above the anchor gives 0.25. pivotDelta is how far that offset
                    // has moved since the baseline, so it is zero while the pivots match the
                    // recorded ones.
                    float pivotDiffX = (baseline.diffX / 16.0f);
                    float pivotDiffY = (baseline.diffY / 16.0f);
                    float pivotDiffZ = (baseline.diffZ / 16.0f);

                    float infoDiffX = (infoBone.pivotX() - bone.pivotX()) / 16.0f;
                    float infoDiffY = (infoBone.pivotY() - bone.pivotY()) / 16.0f;
                    float infoDiffZ = (infoBone.pivotZ() - bone.pivotZ()) / 16.0f;

                    float pivotDeltaX = infoDiffX - pivotDiffX;
                    float pivotDeltaY = infoDiffY - pivotDiffY;
                    float pivotDeltaZ = infoDiffZ - pivotDiffZ;

                    // Translation since the baseline, on the same 1/16 scale. A snapshot Y of 6
                    // against a baseline Y of 2 gives an animPosY of 0.25.
                    float animPosX = (infoBone.frameSnapshot.getTranslateX() - baseline.posX) / 16.0f;
                    float animPosY = (infoBone.frameSnapshot.getTranslateY() - baseline.posY) / 16.0f;
                    float animPosZ = (infoBone.frameSnapshot.getTranslateZ() - baseline.posZ) / 16.0f;

                    // The baseOff copies keep the tuning offset; the lantern branch below sets
                    // offX, offY and offZ from them.
                    float offX = tuning.offX;
                    float offY = tuning.offY;
                    float offZ = tuning.offZ;
                    float baseOffX = offX;
                    float baseOffY = offY;
                    float baseOffZ = offZ;
                    // Extra roll from the arm layer's spring. It is added to the spring roll about
                    // field_40718 further down.
                    float boneExtraZ = PlayerArmModelLayer.springExtraZ(effectiveHand);

                    // The total rotation in radians is animated delta plus tuning plus override.
                    // For example, a delta of 0.1, a tuning of 0.2 and an override of 0 give 0.3
                    // rad, about 17.2 degrees. The degree copies below are only derived values and
                    // drive no transform.
                    float baseRotX = infoBone.frameSnapshot.getRotX() - baseline.rotX;
                    float baseRotY = infoBone.frameSnapshot.getRotY() - baseline.rotY;
                    float baseRotZ = infoBone.frameSnapshot.getRotZ() - baseline.rotZ;
                    float rotXRad = baseRotX + tuning.rotXRad() + override.rotXRad();
                    float rotYRad = baseRotY + tuning.rotYRad() + override.rotYRad();
                    float rotZRad = baseRotZ + tuning.rotZRad() + override.rotZRad();
                    float rotX = (float)Math.toDegrees(rotXRad);
                    float rotY = (float)Math.toDegrees(rotYRad);
                    float rotZ = (float)Math.toDegrees(rotZRad);

                    float baseRotXDeg = (float)Math.toDegrees(baseRotX);
                    float baseRotYDeg = (float)Math.toDegrees(baseRotY);
                    float baseRotZDeg = (float)Math.toDegrees(baseRotZ);
                    float tuningRotXDeg = (float)Math.toDegrees(tuning.rotXRad());
                    float tuningRotYDeg = (float)Math.toDegrees(tuning.rotYRad());
                    float tuningRotZDeg = (float)Math.toDegrees(tuning.rotZRad());
                    float overrideRotXDeg = (float)Math.toDegrees(override.rotXRad());
                    float overrideRotYDeg = (float)Math.toDegrees(override.rotYRad());
                    float overrideRotZDeg = (float)Math.toDegrees(override.rotZRad());

                    // Tuning scale is applied last, after every translation, so it does not scale
                    // the offsets themselves.
                    float scale = tuning.scale;
                    float tuningPivotX = tuning.pivotX;
                    float tuningPivotY = tuning.pivotY;
                    float tuningPivotZ = tuning.pivotZ;

                    // Lanterns and flower pendulums also get a swing pose from
                    // PunchyClient.lanternPhysics, applied after the tool rotations. A null pose
                    // leaves them placed like any other kind.
                    boolean isLantern = resolvedKind == ToolKind.LANTERN || resolvedKind == ToolKind.FLOWER_PENDULUM;
                    PunchyClient.LanternPose lanternPose = null;
                    if (isLantern) {
                        lanternPose = PunchyClient.lanternPhysics(effectiveHand);
                        if (lanternPose != null) {
                            offX = baseOffX;
                            offY = baseOffY;
                            offZ = baseOffZ;
                        }
                    }

                    // A pivot component counts only when its magnitude is above 0.0001, which
                    // filters float noise. When either pivot is active, their sum is published per
                    // hand to VanillaProxyContext; otherwise the item pivot is cleared. For
                    // example, a delta of (0, 0.25, 0) plus a tuning pivot of (0.1, 0, 0)
                    // publishes (0.1, 0.25, 0).
                    boolean rearrangeInfoPivot = (Math.abs(pivotDeltaX) > 0.0001f || Math.abs(pivotDeltaY) > 0.0001f || Math.abs(pivotDeltaZ) > 0.0001f);
                    boolean rearrangeAuthoredPivot = Math.abs(tuningPivotX) > 0.0001f || Math.abs(tuningPivotY) > 0.0001f || Math.abs(tuningPivotZ) > 0.0001f;
                    if (!rearrangeInfoPivot && !rearrangeAuthoredPivot) {
                        VanillaProxyContext.clearItemPivot(effectiveHand);
                    } else {
                        float pivotDeltaXValue = rearrangeInfoPivot ? pivotDeltaX : 0;
                        float pivotDeltaYValue = rearrangeInfoPivot ? pivotDeltaY : 0;
                        float pivotDeltaZValue = rearrangeInfoPivot ? pivotDeltaZ : 0;
                        float itemPivotX = pivotDeltaXValue + (rearrangeAuthoredPivot ? tuningPivotX : 0);
                        float itemPivotY = pivotDeltaYValue + (rearrangeAuthoredPivot ? tuningPivotY : 0);
                        float itemPivotZ = pivotDeltaZValue + (rearrangeAuthoredPivot ? tuningPivotZ : 0);
                        VanillaProxyContext.setItemPivot(effectiveHand, itemPivotX, itemPivotY, itemPivotZ);
                    }
                    if (!rearrangeInfoPivot && !rearrangeAuthoredPivot) {
                        VanillaProxyContext.clearItemPivot(effectiveHand);
                    } else {
                        float pivotDeltaXValue = rearrangeInfoPivot ? pivotDeltaX : 0;
                        float pivotDeltaYValue = rearrangeInfoPivot ? pivotDeltaY : 0;
                        float pivotDeltaZValue = rearrangeInfoPivot ? pivotDeltaZ : 0;
                        float itemPivotX = pivotDeltaXValue + (rearrangeAuthoredPivot ? tuningPivotX : 0);
                        float itemPivotY = pivotDeltaYValue + (rearrangeAuthoredPivot ? tuningPivotY : 0);
                        float itemPivotZ = pivotDeltaZValue + (rearrangeAuthoredPivot ? tuningPivotZ : 0);
                        VanillaProxyContext.setItemPivot(effectiveHand, itemPivotX, itemPivotY, itemPivotZ);
                    }
                    boolean hasOffset = offX != 0 || offY != 0 || offZ != 0;

                    // Camera tilt is the first transform on the pose stack, so it turns everything
                    // that follows, including springs, sway and the item. The tilt offset is
                    // skipped when its method_1027 value is at most 1.0E-6.
                    float tiltRad = PunchyClient.cameraTiltRadians(effectiveHand);
                    if (tiltRad != 0) {
                        poseStack.method_22907(class_7833.field_40714.rotation(tiltRad));
                    }
                    class_243 tiltOffset = PunchyClient.cameraTiltOffset(effectiveHand);
                    if (tiltOffset.method_1027() > 1.0E-6) {
                        poseStack.method_22904(tiltOffset.method_10216(), tiltOffset.method_10214(), tiltOffset.method_10215());
                    }
                    float tiltRotXDeg = (float)Math.toDegrees(tiltRad);

                    // The spring pose values are in radians and feed rotation() directly; the
                    // degree copies drive no transform.
                    float springPivotRotX = pose.rotX();
                    float springPivotRotZ = pose.rotZ();
                    float springPivotOffY = pose.offY();
                    float springRotXDeg = (float)Math.toDegrees(springPivotRotX);
                    float springRotZDeg = (float)Math.toDegrees(springPivotRotZ);

                    // Spring rotations turn about the spring pivot: translate to it, rotate about
                    // field_40714 and then field_40718, and translate back. With a pivot of (0,
                    // 0.2, 0), a roll swings the item around a point 0.2 above the current origin
                    // instead of around the origin.
                    if (hasSpringPivot) {
                        poseStack.method_46416(pivotXValue, pivotYValue, pivotZValue);
                    }
                    // The marker is drawn between push and pop so its 0.12 scale does not carry
                    // into the item transform.
                    if (Punchy.DEBUG_POSITION && hasSpringPivot) {
                        poseStack.method_22903();
                        poseStack.method_22905(0.12F, 0.12F, 0.12F);
                        class_10444 pivotState = new class_10444();
                        itemRenderer.method_65598(pivotState, SPRING_PIVOT_MARKER, transform, level, holder, 0);
                        int markerLight = resolveLight(level, player, packedLight);
                        pivotState.method_65604(poseStack, nodeCollector, markerLight, class_4608.field_21444, 0);
                        poseStack.method_22909();
                    }
                    if (springPivotRotX != 0) {
                        poseStack.method_22907(class_7833.field_40714.rotation(springPivotRotX));
                    }
                    float springRollSum = springPivotRotZ + boneExtraZ;
                    if (springRollSum != 0) {
                        poseStack.method_22907(class_7833.field_40718.rotation(springRollSum));
                    }
                    if (hasSpringPivot) {
                        poseStack.method_46416(-pivotXValue, -pivotYValue, -pivotZValue);
                    }
                    // The spring's vertical offset comes after the pivot translation is undone, so
                    // it moves the item without changing the rotation centre.
                    if (springPivotOffY != 0) {
                        poseStack.method_46416(0, springPivotOffY, 0);
                    }

                    // Idle spring rotations go in X, Y, Z order about the current origin, followed
                    // by the idle vertical offset.
                    PunchyClient.IdleSpringPose idlePose = PunchyClient.idleSpringPose(effectiveHand);
                    if (idlePose.rotX() != 0) {
                        poseStack.method_22907(class_7833.field_40714.rotation(idlePose.rotX()));
                    }
                    if (idlePose.rotY() != 0) {
                        poseStack.method_22907(class_7833.field_40716.rotation(idlePose.rotY()));
                    }
                    if (idlePose.rotZ() != 0) {
                        poseStack.method_22907(class_7833.field_40718.rotation(idlePose.rotZ()));
                    }

                    if (idlePose.offY() != 0) {
                        poseStack.method_46416(0, idlePose.offY(), 0);
                    }

                    // Sneak and sway are plain translations. Sway X moves along the third axis and
                    // sway Y along the second, and sway roll is in degrees about field_40718.
                    float sneakOffset = PunchyClient.sneakOffset(effectiveHand);
                    if (sneakOffset != 0.0) {
                        poseStack.method_46416(0, sneakOffset, 0);
                    }
                    HandSwayPhysics sway = HandSwayPhysics.get();
                    float swayX = sway.getX(effectiveHand);
                    float swayY = sway.getY(effectiveHand);
                    float swayRoll = sway.getRoll(effectiveHand);
                    if (swayX != 0 || swayY != 0 || swayRoll != 0) {
                        poseStack.method_46416(0, swayY, swayX);
                        if (swayRoll != 0) {
                            poseStack.method_22907(class_7833.field_40718.rotationDegrees(swayRoll));
                        }
                    }

                    // Elasticity and inertia write straight into the pose stack, so their place in
                    // this order matters: they act on all transforms above and carry into all
                    // below.
                    sway.applyElasticity(poseStack, original);
                    sway.applyMotionInertia(poseStack);

                    // Arm profile values apply in this order: offset, then X, Y and Z rotations in
                    // degrees, then a uniform scale. A null profile leaves the pose unchanged.
                    // Unlike tuning scale, arm scale also scales the later pivot and offset
                    // translations.
                    ArmToolTuning.Profile armProfile = ArmToolTuning.resolveProfile(original, resolveArmKind(original), left);
                    float armOffX = 0.0f;
                    float armOffY = 0.0f;
                    float armOffZ = 0.0f;
                    float armRotX = 0.0f;
                    float armRotY = 0.0f;
                    float armRotZ = 0.0f;
                    float armScale = 1.0f;
                    if (armProfile != null) {
                        armOffX = armProfile.offX;
                        armOffY = armProfile.offY;
                        armOffZ = armProfile.offZ;
                        if (armOffX != 0 || armOffY != 0 || armOffZ != 0) {
                            poseStack.method_46416(armOffX, armOffY, armOffZ);
                        }
                        armRotX = armProfile.rotX;
                        armRotY = armProfile.rotY;
                        armRotZ = armProfile.rotZ;
                        if (armRotX != 0) {
                            poseStack.method_22907(class_7833.field_40714.rotationDegrees(armRotX));
                        }
                        if (armRotY != 0) {
                            poseStack.method_22907(class_7833.field_40716.rotationDegrees(armRotY));
                        }
                        if (armRotZ != 0) {
                            poseStack.method_22907(class_7833.field_40718.rotationDegrees(armRotZ));
                        }
                        armScale = armProfile.scale;
                        if (armScale != 1.0f) {
                            poseStack.method_22905(armScale, armScale, armScale);
                        }
                    }
                    // Pivot shift for the tool rotations. The pose is translated by the info-bone
                    // delta and the authored pivot, rotated, and then both translations are undone
                    // in reverse order, so the tool rotations turn about that combined point.
                    if (rearrangeInfoPivot) {
                        poseStack.method_46416(pivotDeltaX, pivotDeltaY, pivotDeltaZ);
                    }
                    if (rearrangeAuthoredPivot) {
                        poseStack.method_46416(tuningPivotX, tuningPivotY, tuningPivotZ);
                    }
                    // This debug marker sits at the tool rotation pivot and is drawn before the
                    // rotations.
                    if (Punchy.DEBUG_POSITION) {
                        poseStack.method_22903();
                        poseStack.method_22905(0.12F, 0.12F, 0.12F);
                        class_10444 pivotState = new class_10444();
                        itemRenderer.method_65598(pivotState, DEBUG_PIVOT_MARKER, transform, level, holder, 0);
                        int markerLight = resolveLight(level, player, packedLight);
                        pivotState.method_65604(poseStack, nodeCollector, markerLight, class_4608.field_21444, 0);
                        poseStack.method_22909();
                    }
                    // Tool rotations apply in Z, X, Y order; for combined angles, a different
                    // order gives a different final orientation.
                    if (rotZRad != 0) {
                        poseStack.method_22907(class_7833.field_40718.rotation(rotZRad));
                    }
                    if (rotXRad != 0) {
                        poseStack.method_22907(class_7833.field_40714.rotation(rotXRad));
                    }
                    if (rotYRad != 0) {
                        poseStack.method_22907(class_7833.field_40716.rotation(rotYRad));
                    }

                    // The lantern swing comes after the tool rotations, Z before X, inside the
                    // same pivot shift.
                    if (lanternPose != null) {
                        if (lanternPose.rotZ() != 0) {
                            poseStack.method_22907(class_7833.field_40718.rotation(lanternPose.rotZ()));
                        }
                        if (lanternPose.rotX() != 0) {
                            poseStack.method_22907(class_7833.field_40714.rotation(lanternPose.rotX()));
                        }
                    }

                    // Because countedPos adds back each pivot that was just undone, the two
                    // translations in the rotated frame sum to animPos plus off. For example, a
                    // tuning pivot Y of 0.1, an animPosY of 0.25 and an offY of -0.05 translate by
                    // -0.1 and then by 0.3, a net of 0.2.
                    float countedPosX = animPosX;
                    float countedPosY = animPosY;
                    float countedPosZ = animPosZ;
                    if (rearrangeAuthoredPivot) {
                        poseStack.method_46416(-tuningPivotX, -tuningPivotY, -tuningPivotZ);
                        countedPosX += tuningPivotX;
                        countedPosY += tuningPivotY;
                        countedPosZ += tuningPivotZ;
                    }
                    if (rearrangeInfoPivot) {
                        poseStack.method_46416(-pivotDeltaX, -pivotDeltaY, -pivotDeltaZ);
                        countedPosX += pivotDeltaX;
                        countedPosY += pivotDeltaY;
                        countedPosZ += pivotDeltaZ;
                    }

                    countedPosX += offX;
                    countedPosY += offY;
                    countedPosZ += offZ;
                    if (countedPosX != 0 || countedPosY != 0 || countedPosZ != 0) {
                        poseStack.method_46416(countedPosX, countedPosY, countedPosZ);
                    }
                    if (logItemSample) {
                        String itemIdString = itemId == null ? "unknown" : itemId.toString();
                    }
                    // Tuning scale is uniform and comes after every translation, so it sizes the
                    // item about its final origin.
                    if (scale != 1.0f) {
                        poseStack.method_22905(scale, scale, scale);
                    }

                    // The probe samples the final item matrix on each frame while a level exists.
                    if (mc.field_1687 != null) {
                        AnchorDebugProbe.sampleItem(effectiveHand, poseStack.method_23760(), mc.field_1687.method_75260());
                    }
                    // resolveLight may replace the pass light with a value computed from the world
                    // at the player's eyes.
                    int renderLight = resolveLight(level, player, packedLight);
                    // Boats and minecarts draw as entities in hand; true means the item was drawn.
                    if (BoatInHandRenderer.tryRender(original, effectiveHand, poseStack, nodeCollector, renderLight, renderPassInfo.cameraState())
                            || MinecartInHandRenderer.tryRender(original, effectiveHand, poseStack, nodeCollector, renderLight, renderPassInfo.cameraState())) {
                        return;
                    }
                    // Only stacks that neither the boat nor the minecart renderer has drawn are
                    // submitted from the filled state, with overlay field_21444.
                    stackState.method_65604(poseStack, nodeCollector, renderLight, class_4608.field_21444, 0);
                } finally {
                    RenderSneakSuppressor.pop();
                }
            }
        });
    }

    /**
     * Keyed by bone object identity rather than name, and shared by every layer instance; it is
     * written only from the render task.
     */
    private static final IdentityHashMap<GeoBone, Baseline> BASELINES = new IdentityHashMap<>();

    /**
     * Rotations are in radians. diff is the info bone's pivot minus the anchor's at capture time,
     * and pos is the snapshot translation.
     */
    private record Baseline(float rotX, float rotY, float rotZ, float diffX, float diffY, float diffZ, float posX, float posY, float posZ) {
    }

    /**
     * Works through the mixin accessors, so a state or layer without the accessor interface is
     * left unchanged. Only the first activeLayerCount layers are visited, bounded by the array
     * length. Transforms that are null or already equal to field_4284 are not touched.
     */
    private static void neutralizeDisplayTransforms(class_10444 state) {
        if (!(state instanceof ItemStackRenderStateAccessor accessor)) {
            return;
        }
        class_10444.class_10446[] layers = accessor.punchy$layers();
        int layerCount = accessor.punchy$activeLayerCount();
        if (layers == null || layerCount <= 0) {
            return;
        }
        for (int i = 0; i < layerCount && i < layers.length; i++) {
            class_10444.class_10446 rawLayer = layers[i];
            if (!(rawLayer instanceof ItemStackRenderStateLayerAccessor layerAccessor)) {
                continue;
            }
            class_804 transform = layerAccessor.punchy$transform();
            if (transform != null && transform != class_804.field_4284) {
                layerAccessor.punchy$setTransform(class_804.field_4284);
            }
        }
    }

    /**
     * A light that is non-positive or exactly 15728880 is recomputed from the world. With a level
     * and player, block and sky light at the block holding the eye position are each clamped to
     * 0..15, with sky reduced by method_8594, and then packed with method_23687. For example, a
     * block light of 20 clamps to 15, and a sky light of 3 minus 5 clamps to 0. Without a level or
     * player it returns 15728880. Any other value passes through unchanged.
     */
    private static int resolveLight(class_1937 level, class_1309 player, int fallbackLight) {
        if (fallbackLight <= 0 || fallbackLight == 15728880) {
            if (level != null && player != null) {
                class_243 eye = player.method_33571();
                class_2338 pos = class_2338.method_49637(eye.field_1352, eye.field_1351, eye.field_1350);
                int blockLight = class_3532.method_15340(level.method_8314(class_1944.field_9282, pos), 0, 15);
                int skyLight = class_3532.method_15340(level.method_8314(class_1944.field_9284, pos) - level.method_8594(), 0, 15);
                return class_765.method_23687(blockLight, skyLight);
            }
            return 15728880;
        }
        return fallbackLight;
    }

    /**
     * Returns true only for a non-empty stack in a hand that PunchyClient marks as bow-suppressed,
     * and then only when the use action is field_8953 or the item is a class_1753 or class_1764.
     */
    private static boolean shouldFreezeVanillaUse(class_1799 stack, class_1268 hand) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (!PunchyClient.isBowHandSuppressed(hand)) {
            return false;
        }
        if (stack.method_7976() == class_1839.field_8953) {
            return true;
        }
        class_1792 item = stack.method_7909();
        return item instanceof class_1753 || item instanceof class_1764;
    }

    /**
     * Called when this hand holds an empty stack. It forgets the last sampled item, so the next
     * non-empty stack samples again.
     */
    private static void resetNonEmptyItemLog(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            loggedNonEmptyItemOff = false;
            lastLoggedItemOffId = null;
        } else {
            loggedNonEmptyItemMain = false;
            lastLoggedItemMainId = null;
        }
    }

    /**
     * Called when this hand holds a non-empty stack. It re-arms the one-shot empty-hand flag for
     * that hand.
     */
    private static void clearEmptyItemLog(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            loggedEmptyItemOff = false;
        } else {
            loggedEmptyItemMain = false;
        }
    }

    /**
     * One-shot per hand: returns true the first time it runs after its flag is cleared, then false
     * until clearEmptyItemLog re-arms it.
     */
    private static boolean shouldLogEmptyItem(class_1268 hand) {
        boolean left = hand == class_1268.field_5810;
        boolean logged = left ? loggedEmptyItemOff : loggedEmptyItemMain;
        if (!logged) {
            if (left) {
                loggedEmptyItemOff = true;
            } else {
                loggedEmptyItemMain = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Samples when the hand has not sampled since its last reset or when the item id has changed.
     * Holding the same item returns true once, and switching to another item returns true again.
     * Objects.equals copes with null ids.
     */
    private static boolean shouldLogItemSample(class_1268 hand, class_2960 itemId) {
        boolean left = hand == class_1268.field_5810;
        class_2960 last = left ? lastLoggedItemOffId : lastLoggedItemMainId;
        boolean logged = left ? loggedNonEmptyItemOff : loggedNonEmptyItemMain;
        boolean shouldLog = !logged || !Objects.equals(last, itemId);
        if (shouldLog) {
            if (left) {
                loggedNonEmptyItemOff = true;
                lastLoggedItemOffId = itemId;
            } else {
                loggedNonEmptyItemMain = true;
                lastLoggedItemMainId = itemId;
            }
        }
        return shouldLog;
    }

    /**
     * Maps this layer's kind onto the arm layer's enum by name. A null kind or a name with no
     * match falls back to AXE, and the caught exception is ignored.
     */
    private PlayerArmModelLayer.ToolKind resolveArmKind(class_1799 stack) {
        ToolKind itemKind = ToolKindResolver.resolveItemKind(stack, this.kind);
        if (itemKind != null) {
            try {
                return PlayerArmModelLayer.ToolKind.valueOf(itemKind.name());
            } catch (IllegalArgumentException e) {
            }
        }
        return PlayerArmModelLayer.ToolKind.AXE;
    }
}
