/*
 * Draws a held boat item by building a boat entity, turning it into a render state and submitting
 * it through a dispatcher, scaled by SCALE and turned half around. tryRender is the entry point.
 * It takes per-hand entities from BoatCache and keeps the BoatInHandContext flag set for the whole
 * draw. For chest boats it calls renderChestInBoat, which builds a chest block entity and stacks
 * boat, chest-pose and tuning-profile transforms on it. Lid opening and spring velocity live in
 * static per-hand maps, so each hand animates on its own across frames.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.mixin.accessor.BoatItemAccessor;
import com.valtevel.punchy.mixin.accessor.ChestRenderStateAccessor;

import java.util.EnumMap;

import net.minecraft.class_10004;
import net.minecraft.class_10017;
import net.minecraft.class_10255;
import net.minecraft.class_10256;
import net.minecraft.class_11659;
import net.minecraft.class_11954;
import net.minecraft.class_11959;
import net.minecraft.class_12075;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1749;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_824;
import net.minecraft.class_827;
import net.minecraft.class_898;

public final class BoatInHandRenderer {
    /**
     * One cache per hand, created lazily, so the two hands can hold different boats without
     * rebuilding entities every frame.
     */
    private static final EnumMap<class_1268, BoatCache> CACHE = new EnumMap<>(class_1268.class);
    /**
     * Per-hand lid opening (0 to 1) and spring velocity, carried between frames by smoothChestLid
     * and zeroed by resetChestLid.
     */
    private static final EnumMap<class_1268, Float> CHEST_LID_OPEN = new EnumMap<>(class_1268.class);
    private static final EnumMap<class_1268, Float> CHEST_LID_VEL = new EnumMap<>(class_1268.class);
    /**
     * A uniform scale and a half turn in radians, applied before the boat is submitted. The chest
     * inherits both because it is drawn inside the same pushed matrix.
     */
    private static final float SCALE = 0.6F;
    private static final float ROT_Y = (float)Math.PI;

    private BoatInHandRenderer() { }

    public static boolean isBoatStack(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7909() instanceof class_1749;
    }

    /**
     * Returns false, drawing nothing, when the item is not a class_1749, no world is loaded, no
     * entity can be built or no render state comes out. Returns true once the boat has been
     * submitted.
     */
    public static boolean tryRender(class_1799 stack,
                                    class_1268 hand,
                                    class_4587 matrices,
                                    class_11659 queue,
                                    int light,
                                    class_12075 camera) {
        if (!(stack.method_7909() instanceof class_1749 boatItem)) {
            return false;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) {
            return false;
        }
        BoatCache cache = CACHE.computeIfAbsent(hand, h -> new BoatCache());
        class_10255 boat = cache.resolve(boatItem, stack, client);
        if (boat == null) {
            return false;
        }
        // renderBoat may be a plain boat standing in for a chest boat. boat stays the logical
        // entity and decides below whether a chest is drawn.
        class_10255 renderBoat = cache.getRenderBoat();
        if (renderBoat == null) {
            return false;
        }

        // Both entities get 0, the player's vertical velocity component, 0. renderChestInBoat
        // reads that value back from boat as the falling speed that drives the lid.
        if (client.field_1724 != null) {
            boat.method_18800(0.0, client.field_1724.method_18798().field_1351, 0.0);
            renderBoat.method_18800(0.0, client.field_1724.method_18798().field_1351, 0.0);
        }

        class_898 dispatcher = client.method_1561();
        if (dispatcher == null) {
            return false;
        }

        // The flag is cleared in finally, so it is reset even on the early return when no render
        // state is produced.
        BoatInHandContext.push();
        try {
            dispatcher.method_3941(client.field_1773.method_19418(), renderBoat);
            class_10017 renderState = dispatcher.method_72977(renderBoat, 0.0F);
            if (renderState == null) {
                return false;
            }
            if (renderState instanceof BoatLidState lidState) {
                lidState.punchy$setLight(light);
            }
            renderState.field_61820 = light;

            // The push comes after that early return and the pop after the chest, so the stack
            // stays balanced and the scale and half turn never reach the caller.
            matrices.method_22903();
            matrices.method_22905(SCALE, SCALE, SCALE);
            matrices.method_22907(class_7833.field_40716.rotation(ROT_Y));
            dispatcher.method_72976(renderState, camera, 0.0D, 0.0D, 0.0D, matrices, queue);
            // Checked on the logical boat, not renderBoat, because a chest boat is drawn as its
            // plain counterpart and would otherwise lose its chest.
            if (boat instanceof class_10256) {
                ChestProxyTuning.Kind chestKind = resolveChestProxyKind(stack);
                renderChestInBoat(hand, boat, renderState, matrices, queue, camera, client, chestKind, light);
            }
            matrices.method_22909();
        } finally {
            BoatInHandContext.pop();
        }
        return true;
    }

    private static final class BoatCache {
        private class_1792 lastItem;
        private class_10255 boat;
        private class_10255 renderBoat;

        class_10255 resolve(class_1749 boatItem, class_1799 stack, class_310 client) {
            class_1792 item = stack.method_7909();
            // A cache hit needs both the same item and a built boat. If creation failed earlier,
            // boat is null and the next call tries again.
            if (boat != null && lastItem == item) {
                return boat;
            }
            lastItem = item;
            class_1299<?> type = resolveBoatEntityType(boatItem);
            if (type == null) {
                boat = null;
                renderBoat = null;
                return null;
            }
            boat = type.method_5883(client.field_1687, class_3730.field_16462) instanceof class_10255 created
                ? created
                : null;
            if (boat != null) {
                boat.method_5814(0.0, 0.0, 0.0);
                boat.method_36456(180.0F);
            }
            renderBoat = resolveRenderBoat(client, boatItem, boat);
            return boat;
        }

        class_10255 getRenderBoat() {
            return renderBoat != null ? renderBoat : boat;
        }

        // Chest boats are drawn as their plain counterpart; the chest is rendered separately.
        private class_10255 resolveRenderBoat(class_310 client, class_1749 boatItem, class_10255 source) {
            // If the base type cannot be found or built, the chest boat itself is returned and
            // drawn with its own model.
            if (source instanceof class_10256) {
                class_1299<?> baseType = resolveBaseBoatType(resolveBoatEntityType(boatItem));
                if (baseType != null) {
                    class_10255 baseBoat = baseType.method_5883(client.field_1687, class_3730.field_16462) instanceof class_10255 created
                        ? created
                        : null;
                    if (baseBoat != null) {
                        baseBoat.method_5814(0.0, 0.0, 0.0);
                        baseBoat.method_36456(180.0F);
                        return baseBoat;
                    }
                }
            }
            return source;
        }
    }

    private static class_1299<?> resolveBoatEntityType(class_1749 boatItem) {
        if (boatItem == null) {
            return null;
        }
        return ((BoatItemAccessor) boatItem).punchy$getEntityType();
    }

    /**
     * Maps a chest variant to its plain type by registry id, keeping the namespace. For example,
     * oak_chest_boat becomes oak_boat and bamboo_chest_raft becomes bamboo_raft. Any other path
     * gives null.
     */
    private static class_1299<?> resolveBaseBoatType(class_1299<?> type) {
        if (type == null) {
            return null;
        }
        class_2960 id = class_7923.field_41177.method_10221(type);
        if (id == null) {
            return null;
        }
        String path = id.method_12832();
        String basePath = null;
        if (path.endsWith("_chest_boat")) {
            basePath = path.replace("_chest_boat", "_boat");
        } else if (path.endsWith("_chest_raft")) {
            basePath = path.replace("_chest_raft", "_raft");
        }
        if (basePath == null) {
            return null;
        }
        class_2960 baseId = class_2960.method_60655(id.method_12836(), basePath);
        class_1299<?> baseType = class_7923.field_41177.method_63535(baseId);
        if (baseType == null) {
            return null;
        }
        // The looked-up entry is accepted only if its own id equals the requested one, so an entry
        // registered under a different id is rejected.
        class_2960 resolved = class_7923.field_41177.method_10221(baseType);
        return baseId.equals(resolved) ? baseType : null;
    }

    /**
     * Draws a fresh chest block entity on the held chest boat, placed by the boat transforms, the
     * chest pose and a ChestProxyTuning profile. Returns quietly when no world, dispatcher, chest
     * render state or profile is available. Any failure while filling the state is swallowed, and
     * the type check then skips drawing.
     */
    private static void renderChestInBoat(class_1268 hand,
                                          class_10255 boat,
                                          class_10017 boatRenderState,
                                          class_4587 matrices,
                                          class_11659 queue,
                                          class_12075 camera,
                                          class_310 client,
                                          ChestProxyTuning.Kind chestKind,
                                          int light) {
        if (client == null || client.field_1687 == null) {
            return;
        }
        class_824 dispatcher = client.method_31975();
        if (dispatcher == null) {
            return;
        }
        class_2680 state = class_2246.field_10034.method_9564();
        class_2586 blockEntity = new class_2595(class_2338.field_10980, state);
        blockEntity.method_31662(client.field_1687);
        class_11954 blockRenderState = null;
        try {
            class_827<class_2586, class_11954> renderer = dispatcher.method_3550(blockEntity);
            if (renderer != null) {
                blockRenderState = renderer.method_74335();
                if (blockRenderState != null) {
                    renderer.method_74331(blockEntity, blockRenderState, 0.0F, class_243.field_1353, null);
                }
            }
        } catch (Throwable ignored) {
        }
        if (!(blockRenderState instanceof class_11959 chestState)) {
            return;
        }
        chestState.field_62676 = light;

        ChestProxyTuning.Profile profile = ChestProxyTuning.get(chestKind != null ? chestKind : ChestProxyTuning.Kind.BOAT);
        if (profile == null) {
            return;
        }

        // The lid only opens while the boat is falling fast enough.
        double vy = boat.method_18798().field_1351;
        // The target stays 0 unless vy < -0.08, and is then min(1, -vy × 0.6 + 0.01). For example,
        // vy = -0.5 gives 0.31, and vy = -2 gives 1.21, which is clamped to 1.
        float target = 0.0F;
        if (vy < -0.08) {
            target = (float) Math.min(1.0D, -vy * 0.6D + 0.01D);
        }
        // While falling, the spring eases the lid open. Otherwise the opening and its velocity
        // snap to zero at once.
        float open = target > 0.0F ? smoothChestLid(hand, target) : resetChestLid(hand);
        ((ChestRenderStateAccessor) chestState).punchy$setOpen(open);

        // Order matters: boat transforms without the mirror, then the chest pose, then the
        // profile's offset, then its X, Y and Z rotations in degrees, and last its uniform scale.
        matrices.method_22903();
        applyBoatTransforms(boatRenderState, matrices, false);
        applyChestPose(boatRenderState, matrices);
        matrices.method_46416(profile.offX, profile.offY, profile.offZ);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(profile.rotX));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(profile.rotY));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(profile.rotZ));
        matrices.method_22905(profile.scale, profile.scale, profile.scale);
        dispatcher.method_3555(blockRenderState, matrices, queue, camera);
        matrices.method_22909();
    }

    private static ChestProxyTuning.Kind resolveChestProxyKind(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return ChestProxyTuning.Kind.BOAT;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (id == null) {
            return ChestProxyTuning.Kind.BOAT;
        }
        String path = id.method_12832();
        if (path.endsWith("_chest_raft")) {
            return ChestProxyTuning.Kind.RAFT;
        }
        return ChestProxyTuning.Kind.BOAT;
    }

    private static void applyBoatTransforms(class_10017 renderState, class_4587 matrices) {
        applyBoatTransforms(renderState, matrices, true);
    }

    /**
     * Lifts by 0.375 and turns about field_40716 by 180 minus field_53274 (0 when the state is not
     * a class_10004). It then optionally mirrors X and Y and adds a further 90 degrees about the
     * same axis.
     */
    private static void applyBoatTransforms(class_10017 renderState, class_4587 matrices, boolean flip) {
        float yRot = renderState instanceof class_10004 boatState ? boatState.field_53274 : 0.0F;
        matrices.method_46416(0.0F, 0.375F, 0.0F);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - yRot));
        if (flip) {
            matrices.method_22905(-1.0F, -1.0F, 1.0F);
        }
        matrices.method_22907(class_7833.field_40716.rotationDegrees(90.0F));
    }

    /**
     * Does nothing unless the state implements BoatLidState with its pose flagged valid. Position
     * is stored in sixteenths, so an X of 8 becomes 0.5. The three rotations are applied as
     * radians, in X, Y, Z order.
     */
    private static void applyChestPose(class_10017 renderState, class_4587 matrices) {
        if (!(renderState instanceof BoatLidState lidState) || !lidState.punchy$isChestPoseValid()) {
            return;
        }
        float x = lidState.punchy$getChestX() / 16.0F;
        float y = lidState.punchy$getChestY() / 16.0F;
        float z = lidState.punchy$getChestZ() / 16.0F;
        matrices.method_46416(x, y, z);
        matrices.method_22907(class_7833.field_40714.rotation(lidState.punchy$getChestRotX()));
        matrices.method_22907(class_7833.field_40716.rotation(lidState.punchy$getChestRotY()));
        matrices.method_22907(class_7833.field_40718.rotation(lidState.punchy$getChestRotZ()));
    }

    // Damped spring moving the lid toward the target opening.
    private static float smoothChestLid(class_1268 hand, float target) {
        // Each step, velocity gains (target − current) × 0.025 and is then scaled by 0.58. From
        // rest toward 0.31: accel 0.00775, vel 0.0045, next 0.0045. A value below 0 is clamped and
        // bounces back at 35% velocity. Reaching 1 stops the velocity.
        float current = CHEST_LID_OPEN.getOrDefault(hand, 0.0F);
        float vel = CHEST_LID_VEL.getOrDefault(hand, 0.0F);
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
        CHEST_LID_OPEN.put(hand, next);
        CHEST_LID_VEL.put(hand, vel);
        return next;
    }
    /**
     * Clears both per-hand entries so the next fall starts the spring from rest.
     */
    private static float resetChestLid(class_1268 hand) {
        CHEST_LID_OPEN.put(hand, 0.0F);
        CHEST_LID_VEL.put(hand, 0.0F);
        return 0.0F;
    }
}
