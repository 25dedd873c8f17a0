/*
 * Draws the lid quads that ChestLidAnimator moved into their own layers, tilting them about the
 * chest hinge by an angle from a per-hand spring. Each draw call steps that hand's spring from the
 * jump pose, camera drift and the player's vertical motion. It then pushes the pose, rotates the
 * matrix and submits the quads through the collector. Spring state lives in a static map between
 * frames, so the lid eases toward each new target instead of snapping to it.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.PunchyClient;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10444;
import net.minecraft.class_10515;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * Индивидуально рендерит слои крышки сундука, позволяет применять своё
 * вращение с учётом тряски камеры и руки.
 */
public final class ChestLidRenderer implements class_10515<ChestLidRenderer.LayerData> {
    public record LayerData(class_1268 hand,
                            class_1921 renderType,
                            class_10444.class_10445 foilType,
                            int[] tintLayers,
                            List<class_777> quads) {}

    /**
     * This is the shared instance that ChestLidAnimator attaches to every lid layer.
     */
    static final ChestLidRenderer INSTANCE = new ChestLidRenderer();

    /**
     * Holds one spring per hand, created on first use and kept for the life of the class.
     */
    private static final EnumMap<class_1268, ChestLidPhysics> PHYSICS = new EnumMap<>(class_1268.class);
    private static final float PIVOT_X = 0.0f;
    /**
     * These are the hinge coordinates in model space; the lid turns around (0, 0.703125,
     * 0.859375).
     */
    private static final float PIVOT_Y = 0.703125f;
    private static final float PIVOT_Z = 0.859375f;

    private ChestLidRenderer() {}

    @Override
    public void method_65694(@Nullable LayerData data,
                              class_811 context,
                              class_4587 poseStack,
                              class_11659 collector,
                              int light,
                              int overlay,
                              boolean foilActive,
                              int seed) {
        if (data == null || data.renderType == null)
            return;
        List<class_777> quads = data.quads();
        if (quads == null || quads.isEmpty())
            return;

        // A null hand falls back to class_1268.field_5808, the same default that stateFor uses.
        class_1268 hand = data.hand == null ? class_1268.field_5808 : data.hand;
        ChestLidPhysics physics = stateFor(hand);
        PunchyClient.JumpSpringPose pose = PunchyClient.jumpSpringPose(hand);
        PunchyClient.CameraDrift drift = PunchyClient.cameraDrift();
        // The spring advances one step per call, so its speed depends on how often this method
        // runs for that hand.
        physics.update(pose, drift, hand);

        float tilt = physics.getAngle();

        // Pushing and popping keep the lid rotation from leaking into later layers drawn with the
        // same pose stack.
        poseStack.method_22903();
        applyLidRotation(poseStack, tilt);
        collector.method_73480(poseStack, context, light, overlay, seed,
                data.tintLayers(), quads, data.renderType(), data.foilType());
        poseStack.method_22909();
    }

    public void method_72175(Consumer<Vector3fc> consumer) {
        // Экстенты не добавляются.
    }

    @Override
    @Nullable
    public LayerData method_65695(class_1799 stack) {
        // Lid data comes only from the LayerData that ChestLidAnimator supplies when it adds the
        // layer, never from the stack.
        return null;
    }

    /**
     * The lid angle the hand's spring reached on the last render, in radians.
     */
    public static float currentAngle(class_1268 hand) {
        // Returns the angle stored by the last update, or 0 when this call has just created the
        // hand's spring.
        return stateFor(hand).getAngle();
    }

    private static ChestLidPhysics stateFor(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        return PHYSICS.computeIfAbsent(resolved, h -> new ChestLidPhysics());
    }

    // Поворот крышки вокруг шарнира, совпадающего с моделью сундука.
    private static void applyLidRotation(class_4587 stack, float angle) {
        if (angle == 0.0f)
            return;
        // Translating to the hinge, rotating about the class_7833.field_40714 axis and translating
        // back turns the quads around the hinge rather than the model origin.
        stack.method_46416(PIVOT_X, PIVOT_Y, PIVOT_Z);
        stack.method_22907(class_7833.field_40714.rotation(angle));
        stack.method_46416(-PIVOT_X, -PIVOT_Y, -PIVOT_Z);
    }

    private static final class ChestLidPhysics {
        private final SpringAxis axis = new SpringAxis(0.15f, 0.87f, 0.55f);
        private float angle;

        // Обновляет угол пружины: учитываем прыжок, сдвиг камеры и падение.
        void update(PunchyClient.JumpSpringPose pose, PunchyClient.CameraDrift drift, class_1268 hand) {
            if (pose == null) {
                // With no pose, the spring relaxes toward 0.
                angle = axis.update(0.0f);
                return;
            }

            // For example, offY -0.1 with rotX 0 and pitch 0 gives 0.24; during a jump this
            // becomes 0.6; falling at vy -0.5 then gives max(0.6, 0.3) = 0.6, which is inside the
            // final clamp.
            float target = -pose.offY() * 2.4f - pose.rotX() * 0.35f + drift.pitchDeg() * 0.001f;
            if (PunchyClient.isJumpActive() && target > 0.0f) {
                // Во время прыжка усиливаем положительный наклон крышки.
                target *= 2.5f;
            }

            class_746 player = class_310.method_1551().field_1724;
            if (player != null) {
                double vy = player.method_18798().field_1351;
                if (vy < -0.01) {
                    // When falling faster than 0.01, the target is raised to at least 0.6 times
                    // the fall speed.
                    target = Math.max(target, (float) (-vy) * 0.6f);
                } else if (vy > 0.01) {
                    // Creative flying should keep chest lid closed (no upward boost).
                    boolean creativeFlying = player.method_31549().field_7479 && player.method_68878();
                    // When both player flags are set, upward motion cannot open the lid; otherwise
                    // rising gives a target of at least 0.45 times the upward speed.
                    if (creativeFlying) {
                        target = Math.min(target, 0.0f);
                    } else {
                        target = Math.max(target, (float) vy * 0.45f);
                    }
                }
            }

            // При посадке крышка должна как можно быстрее закрыться.
            // Ограничиваем цель угла сверху нулём.
            if (PunchyClient.isLanding(hand)) {
                target = Math.min(target, 0.0f);
            }

            // The spring always receives a target within [-0.9, 1.0].
            target = class_3532.method_15363(target, -0.9f, 1.0f);
            angle = axis.update(target);
        }

        float getAngle() {
            return angle;
        }
    }

    private static final class SpringAxis {
        private final float stiffness;
        private final float damping;
        private final float maxVelocity;
        private float value;
        private float velocity;

        SpringAxis(float stiffness, float damping, float maxVelocity) {
            this.stiffness = stiffness;
            this.damping = damping;
            this.maxVelocity = maxVelocity;
        }

        float update(float target) {
            // Each step uses acceleration proportional to the remaining distance, then clamps
            // velocity to ±maxVelocity, damps it and adds it to the value. Starting at 0 with
            // target 1, velocity becomes 0.15, then 0.1305 after damping, so the value is 0.1305.
            float accel = (target - value) * stiffness;
            velocity += accel;
            velocity = class_3532.method_15363(velocity, -maxVelocity, maxVelocity);
            velocity *= damping;
            value += velocity;
            float delta = target - value;
            // Once the value has passed the target, velocity and the remaining delta differ in
            // sign and velocity is cut to 32%, which damps overshoot quickly.
            if (Math.signum(velocity) != Math.signum(delta)) {
                velocity *= 0.32f;
            }
            // Snapping when both distance and speed drop below 0.003 lets the value settle exactly
            // on the target instead of creeping toward it.
            if (Math.abs(delta) < 0.003f && Math.abs(velocity) < 0.003f) {
                value = target;
                velocity = 0.0f;
            }
            return value;
        }
    }
}
