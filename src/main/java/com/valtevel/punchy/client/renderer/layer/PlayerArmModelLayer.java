/*
 * Draws a player-skinned arm mesh at a named bone of a GeckoLib item model by queuing a model
 * submission for it. addPerBoneRender looks up the bone and registers a per-bone task. At submit
 * time that task reads the hand and original stack published by VanillaProxyContext and decides
 * whether this arm applies. It then resolves a skin texture and stacks camera tilt, jump spring,
 * idle bob, sneak, sway and per-tool plus global tuning transforms onto the pose stack before
 * submitting the arm. A static per-hand cache smooths the jump-spring Z roll across frames, and
 * springExtraZ reads it back.
 */
package com.valtevel.punchy.client.renderer.layer;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.debug.AnchorDebugProbe;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.HandSwayPhysics;
import com.valtevel.punchy.client.render.MatrixOverrideModelPart;
import com.valtevel.punchy.client.render.PunchyArmMeshes;
import com.valtevel.punchy.client.render.RenderSneakSuppressor;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.client.render.ToolKindResolver;
import com.valtevel.punchy.client.render.VanillaProxyContext;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import java.util.EnumMap;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.class_1068;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_630;
import net.minecraft.class_746;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_7920;
import net.minecraft.class_7923;
import net.minecraft.class_8685;

import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.internal.PerBoneRender;
import software.bernie.geckolib.renderer.internal.RenderPassInfo;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Brazo/mano del jugador renderizado directamente desde los mallas vanilla del modelo humanoide del jugador,
 * usando submitModel().
 */
public class PlayerArmModelLayer<T extends class_1792 & GeoAnimatable>
	extends GeoRenderLayer<T, GeoItemRenderer.RenderData, GeoRenderState> {

	/**
	 * Arm tuning categories. resolveArmKind matches an item's resolved kind to these by constant
	 * name, so a name that is absent here falls back to the layer's configured kind.
	 */
	public enum ToolKind {
		AXE, PICKAXE, HOE, SWORD, SHOVEL, SHIELD, BLOCK, BLOCK_DOUBLE, FOOD, BOW, BOW_DOUBLE, CROSSBOW,
		CROSSBOW_DOUBLE, SHUBBA_DUCK, MACE, TRIDENT, TORCH, LANTERN, BOAT, BUTTON_PLATE, TRAPDOOR, CARPET, BED, ARROW,
		SPYGLASS, FLINT, FISHING_ROD, REDSTONE, INGREDIENT, MINECART, CREATURE_BUCKET, FLOWER_PENDULUM
	}

	private static long lastLogTick = -9999;
	private static class_5498 lastPerspective = null;
	private static long rearmAtTick = -1;

	private final String boneName;
	private final boolean leftArm;
	private final ToolKind kind;
	private final boolean matchContextHand;
	private final boolean requireOffhandItem;
	private final Predicate<class_1799> originalFilter;

	/**
	 * Smoothed extra Z roll per hand, carried between frames so each frame can ease toward a new
	 * target. All layer instances share it, and both hands start at 0.
	 */
	private static final EnumMap<class_1268, Float> extraZCache = new EnumMap<>(class_1268.class);
	static {
		extraZCache.put(class_1268.field_5808, 0.0f);
		extraZCache.put(class_1268.field_5810, 0.0f);
	}

	/**
	 * A null hand is read as class_1268.field_5808, and a hand that has never been written yields
	 * 0.
	 */
	static float springExtraZ(class_1268 hand) {
		return extraZCache.getOrDefault(hand == null ? class_1268.field_5808 : hand, 0.0f);
	}

	/**
	 * Defaults to the right arm, the AXE kind, following the proxy context hand, and accepting any
	 * stack.
	 */
	public PlayerArmModelLayer(GeoItemRenderer<T> renderer, String boneName) {
		this(renderer, boneName, false, ToolKind.AXE, true, true, stack -> true);
	}

	public PlayerArmModelLayer(GeoItemRenderer<T> renderer, String boneName, boolean leftArm) {
		this(renderer, boneName, leftArm, ToolKind.AXE, true, true, stack -> true);
	}

	public PlayerArmModelLayer(GeoItemRenderer<T> renderer, String boneName, ToolKind kind) {
		this(renderer, boneName, false, kind, true, true, stack -> true);
	}

	public PlayerArmModelLayer(GeoItemRenderer<T> renderer, String boneName, boolean leftArm, ToolKind kind) {
		this(renderer, boneName, leftArm, kind, true, true, stack -> true);
	}

	/**
	 * A null originalFilter is replaced by one that accepts every stack, so the render task can
	 * call test without a null check.
	 */
	public PlayerArmModelLayer(GeoItemRenderer<T> renderer, String boneName, boolean leftArm, ToolKind kind,
							   boolean matchContextHand, boolean requireOffhandItem, Predicate<class_1799> originalFilter) {
		super(renderer);
		this.boneName = boneName;
		this.leftArm = leftArm;
		this.kind = kind;
		this.matchContextHand = matchContextHand;
		this.requireOffhandItem = requireOffhandItem;
		this.originalFilter = originalFilter == null ? stack -> true : originalFilter;
	}

	/**
	 * An empty or null stack, or one the resolver cannot classify, keeps the constructor kind.
	 * Otherwise the resolver's kind is matched by constant name, so SWORD maps to SWORD. A name
	 * missing from this enum makes valueOf throw, and that case also falls back.
	 */
	private ToolKind resolveArmKind(class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			return kind;
		}
		VanillaFirstPersonItemLayer.ToolKind itemKind = ToolKindResolver.resolveItemKind(stack, null);
		if (itemKind == null) {
			return kind;
		}
		try {
			return ToolKind.valueOf(itemKind.name());
		} catch (IllegalArgumentException ignored) {
			// Vanilla enum tiene nombres diferentes o extra; caer a kind
			return kind;
		}
	}

	/**
	 * A positive incoming light other than 15728880 is kept as is. Otherwise light is sampled at
	 * the block holding the entity's eye: block light is clamped to 0..15, sky light is reduced by
	 * method_8594 and clamped, and both are packed with method_23687. With no entity or level the
	 * result is 15728880.
	 */
	private static int resolveArmLight(class_310 client, class_1309 entity, int fallback) {
		if (fallback > 0 && fallback != 15728880) {
			return fallback;
		}
		if (entity == null) {
			return 15728880;
		}
		class_1937 level = entity.method_73183();
		if (level == null) {
			return 15728880;
		}
		class_243 eye = entity.method_33571();
		class_2338 pos = class_2338.method_49637(eye.field_1352, eye.field_1351, eye.field_1350);
		int block = level.method_8314(class_1944.field_9282, pos);
		block = class_3532.method_15340(block, 0, 15);
		int sky = level.method_8314(class_1944.field_9284, pos) - level.method_8594();
		sky = class_3532.method_15340(sky, 0, 15);
		return class_765.method_23687(block, sky);
	}

	/**
	 * A model without a bone named boneName gets no task, so no arm is drawn for it.
	 */
	@Override
	public void addPerBoneRender(RenderPassInfo<GeoRenderState> renderPassInfo,
								 BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> consumer) {
		Optional<GeoBone> opt = renderPassInfo.model().getBone(boneName);
		if (opt.isEmpty()) return;
		GeoBone target = opt.get();
		consumer.accept(target, new PerBoneRender<>() {
			@Override
			public void submitRenderTask(RenderPassInfo<GeoRenderState> renderPassInfo, GeoBone bone, class_11659 queue) {
				renderPassInfo.renderState();
				class_4587 matrices = renderPassInfo.poseStack();
				renderPassInfo.cameraState();
				int light = renderPassInfo.packedLight();
				int overlay = renderPassInfo.packedOverlay();
				int texture = 0; // no se usa con submitModel

				// Returns before any pose stack push, so nothing has to be unwound on this path.
				class_310 client = class_310.method_1551(); if (client == null || client.field_1724 == null) return;
				class_746 player = client.field_1724;
				class_1268 contextHand = VanillaProxyContext.getHand();
				// When matchContextHand is set, only a call whose context hand equals this layer's
				// side goes on, and a null context hand also returns here. When it is not set, the
				// layer's own side is used.
				class_1268 expectedHand = leftArm ? class_1268.field_5810 : class_1268.field_5808;
				// Si dependemos de contexto, ignorar llamadas no correspondientes a este brazo
				if (matchContextHand && contextHand != expectedHand) return;
				// Renderizar por ambas manos cuando se solicita (sin depender de contexto)
				class_1268 renderHand = matchContextHand ? contextHand : expectedHand;
				if (renderHand == null) {
					renderHand = expectedHand;
				}
				// An absent original is treated as the empty stack. A stack that does not need a
				// proxy ends the task, so the arm is only drawn for proxied items.
				class_1799 original = VanillaProxyContext.getOriginal();
				class_1799 filterStack = original == null ? class_1799.field_8037 : original;
				if (client.field_1724 != null && !ProxyItemHelper.requiresProxy(filterStack)) {
					return;
				}
				// Force-render lets a hand skip both the empty-stack check for
				// class_1268.field_5810 and originalFilter.
				boolean forceRender = ArmAnimationOverrides.isForceRender(renderHand);

				class_1268 logicalContext = VanillaProxyContext.getLogicalHand();
				class_1268 logicalRender = logicalContext != null ? logicalContext : renderHand;
				if (renderHand == class_1268.field_5810 && !forceRender && filterStack.method_7960()) {
					return;
				}
				if (!forceRender && !originalFilter.test(filterStack)) {
					return;
				}

				// Pendulum flowers and the two items checked here count as lantern-like, which
				// selects a lantern physics pose below.
				boolean pendulumFlower = ToolKindResolver.isPendulumFlower(filterStack);
				boolean baseLantern = !filterStack.method_7960()
					&& (filterStack.method_31574(net.minecraft.class_1802.field_16539)
						|| filterStack.method_31574(net.minecraft.class_1802.field_22016));
				boolean lanternLike = pendulumFlower || baseLantern;
				// Only the perspective class_5498.field_26664 draws the arm. Any other perspective
				// records itself and resets rearmAtTick before returning.
				class_5498 perspective = client.field_1690.method_31044();
				if (perspective != class_5498.field_26664) {
					lastPerspective = perspective;
					rearmAtTick = -1;
					return;
				}
				lastPerspective = perspective;
				// Resolve skin texture
				net.minecraft.class_2960 skinTex = null;
				boolean slim = false;

				// The override texture wins only when the player skin is turned off. Otherwise the
				// player's skin supplies both the texture and the slim flag that picks the mesh.
				if (!Punchy.ARM_USE_PLAYER_SKIN && Punchy.ARM_SKIN_OVERRIDE != null) {
					skinTex = Punchy.ARM_SKIN_OVERRIDE;
				} else {
					class_8685 skin = player.method_52814();
					if (skin != null) {
						slim = skin.comp_1629() == class_7920.field_41122;
						if (skin.comp_1626() != null) {
							skinTex = skin.comp_1626().comp_3627();
						}
					}
				}

				// Fallback to Steve/Alex if we couldn't resolve from the player's skin
				if (skinTex == null) {
					// Falls back to method_4649 first, and then to a built-in path chosen by the
					// slim flag.
					net.minecraft.class_2960 def = class_1068.method_4649();
					if (def != null) {
						skinTex = def;
					}
					if (skinTex == null) {
						skinTex = net.minecraft.class_2960.method_60655("minecraft", slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
					}
				}

				if (skinTex == null) {
					return;
				}

				// Each push here is paired with the outer finally, which also pops the sneak
				// suppressor, so an exception in the transform chain leaves neither unbalanced.
				matrices.method_22903();
				RenderSneakSuppressor.push();
				try {
					// Usar la mano que estamos renderizando actualmente (renderHand)
					boolean useLeft = renderHand == class_1268.field_5810;
					// The mesh is shared, so its rotation fields are saved and zeroed here and
					// restored in the inner finally. The full matrix override set below carries
					// the whole transform.
					class_630 arm = PunchyArmMeshes.arm(slim, useLeft);
					// Zeroear pose del modelo
					float savedPitch = arm.field_3654;
					float savedYaw = arm.field_3675;
					float savedRoll = arm.field_3674;
					arm.field_3654 = 0.0f; arm.field_3675 = 0.0f; arm.field_3674 = 0.0f;

					PunchyClient.LanternPose lanternPose = lanternLike ? PunchyClient.lanternPhysics(renderHand) : null;

					// Offsets configurables por herramienta y globales del brazo
					class_1799 heldStack = player != null ? HandHelper.getConfiguredHandItem(player, renderHand) : class_1799.field_8037;
					// Tool and global tuning are summed per component; a tool offX of 0.1 plus a
					// global 0.05 gives 0.15. The tool profile comes from the stack in the
					// configured hand, not from the proxy original.
					ToolKind effectiveKind = resolveArmKind(heldStack);
					ArmToolTuning.Profile toolProf = ArmToolTuning.resolveProfile(heldStack, effectiveKind, leftArm);
					ArmMeshTuning.Profile meshProf = ArmMeshTuning.getGlobal(leftArm);
					float offX = toolProf.offX + meshProf.offX;
					float offY = toolProf.offY + meshProf.offY;
					float offZ = toolProf.offZ + meshProf.offZ;
					float rotX = toolProf.rotX + meshProf.rotX;
					float rotY = toolProf.rotY + meshProf.rotY;
					float rotZ = toolProf.rotZ + meshProf.rotZ;

					// Aplicar camera tilt (inclinación por cambio de cámara)
					float camTilt = PunchyClient.cameraTiltRadians(renderHand);
					if (camTilt != 0.0f) {
						matrices.method_22907(class_7833.field_40714.rotation(camTilt));
					}

					class_243 camOffset = PunchyClient.cameraTiltOffset(renderHand);
					if (camOffset.method_1027() > 1.0e-6) {
						matrices.method_22904(camOffset.method_10216(), camOffset.method_10214(), camOffset.method_10215());
					}

					PunchyClient.JumpSpringPose spring = PunchyClient.jumpSpringPose(renderHand);
					// Spring rotations turn about a configurable point: translate to it, rotate,
					// translate back. X is mirrored for the left arm, and an all-zero pivot skips
					// both translations.
					PunchyClient.JumpSpringPivot pivot = PunchyClient.jumpSpringPivot();
					float springPivotX = pivot.x();
					if (leftArm) springPivotX = -springPivotX;
					float springPivotY = pivot.y();
					float springPivotZ = pivot.z();
					boolean hasSpringPivot = springPivotX != 0f || springPivotY != 0f || springPivotZ != 0f;
					if (hasSpringPivot) {
						matrices.method_46416(springPivotX, springPivotY, springPivotZ);
					}
					// Pitch del salto y compensación Z suavizada según el desplazamiento vertical
					float rotX_anim = spring.rotX();
					float rotZ_anim = spring.rotZ();
					float offY_anim = spring.offY();
						// The target roll is a tenth of the spring pitch, shifted by 0.10 while
						// the spring Y offset is above 0.02 or below -0.02. Each frame moves 15%
						// of the way from the cached value, so a cached 0 and a target of 0.2 give
						// 0.03, then 0.0555.
						float desiredExtraZ = rotX_anim * 0.1f;
							float defExtraZ = 0.10f;
							if (offY_anim > 0.02f) {
								desiredExtraZ += defExtraZ;
							} else if (offY_anim < -0.02f) {
								desiredExtraZ -= defExtraZ;
							}
						float prevExtraZ = extraZCache.getOrDefault(renderHand, 0f);
						float extraZ = class_3532.method_16439(0.15f, prevExtraZ, desiredExtraZ);
						// The value is stored and published together, so springExtraZ and the
						// proxy context see the same smoothed roll this frame.
						extraZCache.put(renderHand, extraZ);
						// Publicar al contexto de proxy
						VanillaProxyContext.setBoneExtraZ(renderHand, extraZ);
					if (rotX_anim != 0f) matrices.method_22907(class_7833.field_40714.rotation(rotX_anim));
						// Aplicar extraZ (recuperación) y Z del swing
						float totalZRot = rotZ_anim + extraZ;
						// The smoothed extra roll is added to the spring's own Z roll, and both
						// are applied as one rotation inside the pivot translation pair.
						if (totalZRot != 0) matrices.method_22907(class_7833.field_40718.rotation(totalZRot));
					if (hasSpringPivot) {
						matrices.method_46416(-springPivotX, -springPivotY, -springPivotZ);
					}
					// The spring Y offset is applied after the pivot translation pair has closed.
					if (offY_anim != 0) {
						matrices.method_46416(0, offY_anim, 0);
					}

					// ===== OSCILACIÓN: Efecto sutil de flotación constante =====
					PunchyClient.IdleSpringPose idle = PunchyClient.idleSpringPose(renderHand);
					
					// Aplicar rotaciones con su peso configurado
									if (idle.rotX() != 0f) {
										matrices.method_22907(class_7833.field_40714.rotation(idle.rotX()));
									}
									if (idle.rotY() != 0f) {
										matrices.method_22907(class_7833.field_40716.rotation(idle.rotY()));
									}
									if (idle.rotZ() != 0f) {
										matrices.method_22907(class_7833.field_40718.rotation(idle.rotZ()));
									}
					
					// Aplicar movimiento Y
					if (idle.offY() != 0f) {
						matrices.method_46416(0f, idle.offY(), 0f);
					}

					// Sneak offset mirror hand (brazo)
					float sneakOff = PunchyClient.sneakOffset(renderHand);
					if (sneakOff != 0f) {
						matrices.method_46416(0f, sneakOff, 0f);
					}

					// Sway de mano
					HandSwayPhysics sway = HandSwayPhysics.get();
					float swayX = sway.getX(renderHand);
					float swayY = sway.getY(renderHand);
					float swayRoll = sway.getRoll(renderHand);

					// Sway X drives the Z translation and sway Y drives Y, while roll is given in
					// degrees. When all three are zero the block is skipped.
					if (swayX != 0f || swayY != 0f || swayRoll != 0f) {
						// Eje Y: arriba/abajo del brazo
						// Eje Z: afuera/adentro del brazo
						matrices.method_46416(0f, swayY, swayX);
						if (swayRoll != 0f) {
							matrices.method_22907(class_7833.field_40718.rotationDegrees(swayRoll));
						}
					}

					// Aplicar offsets explícitos (global + por-herramienta)
					if (offX != 0f || offY != 0f || offZ != 0f) {
						matrices.method_46416(offX, offY, offZ);
					}
					// The order matters: tuning X, then the override offsets converted from
					// radians to degrees, then tuning Y and Z. Reordering these rotations changes
					// the final orientation.
					if (rotX != 0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(rotX));
						ToolAnimationOverrides.RotationOffset overrideOffset = ToolAnimationOverrides.rotationOffset(renderHand);
					float overrideRotX = (float) Math.toDegrees(overrideOffset.rotXRad());
					float overrideRotY = (float) Math.toDegrees(overrideOffset.rotYRad());
					float overrideRotZ = (float) Math.toDegrees(overrideOffset.rotZRad());
					if (overrideRotX != 0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(overrideRotX));
					if (overrideRotY != 0f) matrices.method_22907(class_7833.field_40716.rotationDegrees(overrideRotY));
					if (overrideRotZ != 0f) matrices.method_22907(class_7833.field_40718.rotationDegrees(overrideRotZ));
					if (rotY != 0f) matrices.method_22907(class_7833.field_40716.rotationDegrees(rotY));
					if (rotZ != 0f) matrices.method_22907(class_7833.field_40718.rotationDegrees(rotZ));
					// Escala uniforme combinada
					float s = toolProf.scale + (meshProf.scale - 1.0f);
					if (s != 1.0f) matrices.method_22905(s, s, s);

					// Renderizar el brazo con la skin (sin mezclar con la herramienta)
					class_1799 ph = (player!=null)? HandHelper.getConfiguredHandItem(player, renderHand) : class_1799.field_8037;
					net.minecraft.class_2960 phId = ph.method_7960()?null: class_7923.field_41178.method_10221(ph.method_7909());
					String phStr = phId==null? "empty" : phId.toString();
					boolean proxyRequired = ProxyItemHelper.requiresProxy(ph);
					boolean stackEmpty = original == null || original.method_7960();
					// Forzar la transform con override de matriz completa
					Matrix4f override = new Matrix4f(matrices.method_23760().method_23761());
					((MatrixOverrideModelPart)(Object)arm).punchy$setOverrideMatrix(override);
					// The current pose matrix is copied into the mesh's override before submission
					// and cleared in finally, so the shared mesh does not keep this frame's
					// transform for other renders.
					try {
						// Light is resolved per submission from the pass light. The debug probe
						// samples the arm pose only while a world is loaded.
						int resolvedLight = resolveArmLight(client, player, light);
						queue.method_73491(arm, matrices, class_12249.method_75994(skinTex), resolvedLight, overlay, null);
						if (client.field_1687 != null) {
							AnchorDebugProbe.sampleArm(renderHand, matrices.method_23760(), client.field_1687.method_75260());
						}
					} finally {
						((MatrixOverrideModelPart)(Object)arm).punchy$setOverrideMatrix(null);
						// Restaurar estado original para evitar side-effects en otros renderizados
						arm.field_3654 = savedPitch; arm.field_3675 = savedYaw; arm.field_3674 = savedRoll;
					}
				} finally {
					RenderSneakSuppressor.pop();
					matrices.method_22909();
				}
			}
		});
	}
}
