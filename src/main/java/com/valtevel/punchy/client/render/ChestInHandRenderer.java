/*
 * Draws a held chest-like block item by building a block entity for the item's block, filling a
 * render state from its renderer and submitting it. For class_11959 states, tryRender sets light
 * and eases the lid open through a per-hand spring while the player falls. handleEnderChestEffects
 * then plays sounds when an ender-chest stack starts or stops falling. Camera details are reached
 * by trying public method and field names through reflection. All animation and sound bookkeeping
 * sits in static maps keyed by hand.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.mixin.accessor.ChestRenderStateAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.EnumMap;

import net.minecraft.class_11659;
import net.minecraft.class_11954;
import net.minecraft.class_11959;
import net.minecraft.class_12075;
import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2336;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2531;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2611;
import net.minecraft.class_2646;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4739;
import net.minecraft.class_746;
import net.minecraft.class_824;
import net.minecraft.class_827;

public final class ChestInHandRenderer {
    private static final class_2338 ORIGIN = class_2338.field_10980;
    private static final EnumMap<class_1268, Float> ENDER_OPEN = new EnumMap<>(class_1268.class);
    /**
     * Per-hand spring state for smoothLidOpen: the opening from 0 to 1 and its velocity.
     */
    private static final EnumMap<class_1268, Float> LID_OPEN = new EnumMap<>(class_1268.class);
    private static final EnumMap<class_1268, Float> LID_VEL = new EnumMap<>(class_1268.class);
    /**
     * Per hand, the world tick of the last ender sound and whether the previous call saw falling.
     * Together they detect when a fall starts and ends.
     */
    private static final EnumMap<class_1268, Long> ENDER_SOUND_TICK = new EnumMap<>(class_1268.class);
    private static final EnumMap<class_1268, Boolean> ENDER_FALLING = new EnumMap<>(class_1268.class);

    private ChestInHandRenderer() { }

    /**
     * Returns false for non-chest stacks, a null camera, no client or dispatcher, or no render
     * state. States other than class_11959 are still submitted, just without lid or light changes.
     */
    public static boolean tryRender(class_1799 stack, class_1268 hand, class_4587 matrices, class_11659 queue, int light, class_12075 camera) {
        if (!isChest(stack)) {
            return false;
        }
        if (camera == null) {
            return false;
        }
        class_2680 state = chestState(stack);
        if (state == null) {
            return false;
        }
        class_2586 blockEntity = createBlockEntity(state);
        if (blockEntity == null) {
            return false;
        }
        class_310 client = class_310.method_1551();
        if (client == null) {
            return false;
        }
        // Without a world the block entity stays detached, but rendering still goes ahead.
        class_1937 level = client.field_1687;
        if (level != null) {
            blockEntity.method_31662(level);
        }

        class_824 dispatcher = client.method_31975();
        if (dispatcher == null) {
            return false;
        }
        class_11954 renderState = null;
        try {
            class_827<class_2586, class_11954> renderer = dispatcher.method_3550(blockEntity);
            if (renderer != null) {
                renderState = renderer.method_74335();
                if (renderState != null) {
                    // The camera position is found by trying three method names in order, falling
                    // back to class_243.field_1353. Any failure in this block is ignored and
                    // leaves renderState possibly null.
                    Object camPosObj = callCamera(client.field_1773.method_19418(), "getPos", "getCameraPos", "getPosition");
                    class_243 camPos = camPosObj instanceof class_243 pos ? pos : class_243.field_1353;
                    renderer.method_74331(blockEntity, renderState, 0.0F, camPos, null);
                }
            }
        } catch (Throwable ignored) {
        }
        if (renderState == null) {
            return false;
        }
        if (renderState instanceof class_11959 chestState) {
            chestState.field_62676 = light;
            float angle = ChestLidRenderer.currentAngle(hand);
            // Turns the lid angle into a fraction of a right angle: π/4 gives 0.5, and negative
            // angles give 0.
            float openFraction = Math.max(0.0F, angle) / (float) (Math.PI / 2);
            float targetOpen = 0.0F;
            PunchyClient.jumpSpringPose(hand);
            double vy = 0.0;
            if (client.field_1724 != null) {
                vy = client.field_1724.method_18798().field_1351;
            }
            // The lid only opens while the player is airborne and falling.
            boolean falling = vy < -0.08 && (client.field_1724 == null || !client.field_1724.method_24828());
            float open;
            // When falling, the target is the larger of that fraction and -vy × 0.6 + 0.01,
            // clamped to 0..1. For example, vy = -0.5 with angle π/4 gives max(0.5, 0.31) = 0.5.
            // Otherwise the stored opening is zeroed and targetOpen stays 0.
            if (falling) {
                float fallBoost = (float) (-vy) * 0.6F + 0.01F;
                targetOpen = class_3532.method_15363(Math.max(openFraction, fallBoost), 0.0F, 1.0F);
                open = smoothLidOpen(hand, targetOpen);
            } else {
                LID_OPEN.put(hand, 0.0F);
                open = 0.0F;
            }
            ((ChestRenderStateAccessor) chestState).punchy$setOpen(open);
            handleEnderChestEffects(stack, hand, targetOpen, vy);
        }
        dispatcher.method_3555(renderState, matrices, queue, camera);
        return true;
    }

    public static boolean isChestStack(class_1799 stack) {
        return isChest(stack);
    }

    /**
     * Returns the given state when it is non-null, and null only when there is no client.
     * Otherwise it fills a new class_12075 with the camera's position, rotation and block position
     * through public fields found by name. Each failed copy is skipped, so the result may be only
     * partly filled.
     */
    public static class_12075 ensureCameraState(class_12075 camera) {
        if (camera != null) {
            return camera;
        }
        class_310 client = class_310.method_1551();
        if (client == null) {
            return null;
        }
        class_12075 fallback = new class_12075();
        try {
            class_4184 cam = client.field_1773.method_19418();
            Object pos = callCamera(cam, "getPos", "getCameraPos", "getPosition");
            Object rot = callCamera(cam, "getRotation", "rotation");
            Object blockPos = callCamera(cam, "getBlockPos");
            if (pos != null) {
                setField(fallback, "pos", pos);
                setField(fallback, "entityPos", pos);
            }
            if (rot != null) {
                setField(fallback, "orientation", rot);
            }
            if (blockPos != null) {
                setField(fallback, "blockPos", blockPos);
            }
            setField(fallback, "initialized", Boolean.TRUE);
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    /**
     * Only public fields are found, and any lookup or assignment error is ignored.
     */
    private static void setField(Object target, String field, Object value) {
        if (target == null || field == null) {
            return;
        }
        try {
            Field f = target.getClass().getField(field);
            f.set(target, value);
        } catch (Throwable ignored) {
        }
    }

    // Returns the result of the first no-arg method that exists on the camera.
    private static Object callCamera(Object cam, String... names) {
        // Null or empty names are skipped, and only public no-arg methods are found. A method that
        // exists but returns null still ends the search with null.
        if (cam == null || names == null) {
            return null;
        }
        for (String name : names) {
            if (name == null || name.isEmpty()) {
                continue;
            }
            try {
                Method m = cam.getClass().getMethod(name);
                return m.invoke(cam);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Accepts only non-empty block items whose block is a class_4739, class_2336 or class_2531.
     * chestState repeats the same check.
     */
    private static boolean isChest(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (!(stack.method_7909() instanceof class_1747 blockItem)) {
            return false;
        }
        class_2248 block = blockItem.method_7711();
        return block instanceof class_4739 || block instanceof class_2336 || block instanceof class_2531;
    }

    private static boolean isEnderChestStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (!(stack.method_7909() instanceof class_1747 blockItem)) {
            return false;
        }
        return blockItem.method_7711() instanceof class_2336;
    }

    private static class_2680 chestState(class_1799 stack) {
        if (!(stack.method_7909() instanceof class_1747 blockItem)) {
            return null;
        }
        class_2248 block = blockItem.method_7711();
        if (!(block instanceof class_4739) && !(block instanceof class_2336) && !(block instanceof class_2531)) {
            return null;
        }
        return block.method_9564();
    }

    /**
     * The checks run in this order, the first match picks the block entity class, and every entity
     * is placed at ORIGIN.
     */
    private static class_2586 createBlockEntity(class_2680 state) {
        class_2248 block = state.method_26204();
        if (block instanceof class_2336) {
            return new class_2611(ORIGIN, state);
        }
        if (block instanceof class_2531) {
            return new class_2646(ORIGIN, state);
        }
        if (block instanceof class_4739) {
            return new class_2595(ORIGIN, state);
        }
        return null;
    }

    /**
     * Here falling means vy < -0.01, looser than the lid's -0.08. A sound plays only when the
     * falling state changes, and only if none has played on that hand yet or more than 2 ticks
     * have passed; a last sound at tick 100 blocks tick 102 and allows 103. The tick is 0 without
     * a world. The falling state is stored even when the sound is held back.
     */
    private static void handleEnderChestEffects(class_1799 stack, class_1268 hand, float open, double vy) {
        if (!isEnderChestStack(stack)) {
            ENDER_OPEN.put(hand, 0.0F);
            ENDER_FALLING.put(hand, Boolean.FALSE);
            return;
        }
        boolean falling = vy < -0.01;
        boolean wasFalling = ENDER_FALLING.getOrDefault(hand, Boolean.FALSE);
        long tick = class_310.method_1551().field_1687 != null ? class_310.method_1551().field_1687.method_75260() : 0L;
        long lastSound = ENDER_SOUND_TICK.getOrDefault(hand, Long.MIN_VALUE);
        boolean cooledDown = lastSound == Long.MIN_VALUE || tick - lastSound > 2L;
        if (falling && !wasFalling && cooledDown) {
            playEnderSound(true);
            ENDER_SOUND_TICK.put(hand, tick);
        } else if (!falling && wasFalling && cooledDown) {
            playEnderSound(false);
            ENDER_SOUND_TICK.put(hand, tick);
        }
        ENDER_FALLING.put(hand, falling);
        ENDER_OPEN.put(hand, open);
    }

    /**
     * Plays at the player's position, choosing the first sound for opening and the second for
     * closing, with float arguments 0.5 and 1.0. Does nothing without a client, player or world.
     */
    private static void playEnderSound(boolean open) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        class_746 player = client.field_1724;
        client.field_1687.method_8486(
            player.method_23317(),
            player.method_23318(),
            player.method_23321(),
            open ? class_3417.field_14952 : class_3417.field_15206,
            class_3419.field_15248,
            0.5F,
            1.0F,
            false);
    }

    // Damped spring moving the lid toward the target opening.
    private static float smoothLidOpen(class_1268 hand, float target) {
        // The same spring as the boat lid, kept on this class's own maps. Velocity gains (target −
        // current) × 0.025 and is scaled by 0.58. From rest toward 0.5: accel 0.0125, vel 0.00725.
        // The result is clamped to 0..1, and a value under 0.005 snaps to rest when the target is
        // under 0.01.
        float current = LID_OPEN.getOrDefault(hand, 0.0F);
        float vel = LID_VEL.getOrDefault(hand, 0.0F);
        float stiffness = 0.025F;
        float damping = 0.58F;
        float accel = (target - current) * stiffness;
        vel += accel;
        vel *= damping;
        float next = current + vel;
        if (next < 0.0F) {
            next = 0.0F;
            vel = -vel * 0.35F;
        }
        if (next > 1.0F) {
            next = 1.0F;
            vel = 0.0F;
        }
        if (Math.abs(next) < 0.005F && Math.abs(target) < 0.01F) {
            next = 0.0F;
            vel = 0.0F;
        }
        LID_OPEN.put(hand, next);
        LID_VEL.put(hand, vel);
        return next;
    }
}
