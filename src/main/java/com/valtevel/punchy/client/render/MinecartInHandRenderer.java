/*
 * Draws a minecart item as a small entity model in the given hand. tryRender keeps one
 * MinecartCache per hand, and that cache builds and reuses the entity that is drawn. It pushes the
 * player's vertical velocity into MinecartInHandContext, then submits the cart through the entity
 * dispatcher. For chest and TNT carts it also draws the contents separately. Per-hand spring state
 * in static maps moves a chest lid or a TNT block from frame to frame, so each hand steps its own
 * spring once per call.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.mixin.accessor.AbstractMinecartRendererAccessor;
import com.valtevel.punchy.mixin.accessor.ChestRenderStateAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.EnumMap;

import net.minecraft.class_10017;
import net.minecraft.class_10045;
import net.minecraft.class_11659;
import net.minecraft.class_11954;
import net.minecraft.class_11959;
import net.minecraft.class_12075;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1688;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1808;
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
import net.minecraft.class_897;
import net.minecraft.class_898;

public final class MinecartInHandRenderer {

    /**
     * Keyed by the hand parameter, so each hand keeps its own cached entities and never rebuilds
     * them for the other hand's item.
     */
    private static final EnumMap<class_1268, MinecartCache> CACHE = new EnumMap<>(class_1268.class);
    /**
     * Lid position and velocity, one spring per hand; resetChestLid zeroes both.
     */
    private static final EnumMap<class_1268, Float> CHEST_LID_OPEN = new EnumMap<>(class_1268.class);
    private static final EnumMap<class_1268, Float> CHEST_LID_VEL = new EnumMap<>(class_1268.class);
    /**
     * TNT lift offset and velocity, one spring per hand; computeTntOffset reads and writes both
     * each call.
     */
    private static final EnumMap<class_1268, Float> TNT_OFFSET = new EnumMap<>(class_1268.class);
    private static final EnumMap<class_1268, Float> TNT_VEL = new EnumMap<>(class_1268.class);

    private static final float SCALE = 0.65F;
    /**
     * A half turn in radians, applied after scaling so the model faces the other way.
     */
    private static final float ROT_Y = (float) Math.PI;

    /**
     * Lazily filled by resolveEntityType with the first matching declared field; stays null if no
     * name matches, so the lookup is tried again on the next call.
     */
    private static Field MINECART_ENTITY_TYPE;

    private MinecartInHandRenderer() {
    }

    /**
     * True only for a non-null stack whose item is a class_1808; the method_7960 check runs first
     * and rejects before the item is inspected.
     */
    public static boolean isMinecartStack(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7909() instanceof class_1808;
    }

    /**
     * Returns false without drawing when the item is not a class_1808, when there is no client or
     * world, when no entity can be built, or when the dispatcher or render state is missing. It
     * returns true only after the model is submitted.
     */
    public static boolean tryRender(class_1799 stack, class_1268 hand, class_4587 matrices, class_11659 queue, int light, class_12075 camera) {
        if (!(stack.method_7909() instanceof class_1808 minecartItem)) {
            return false;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) {
            return false;
        }

        // Entities are built once per hand and rebuilt only when the held item changes (see
        // MinecartCache.resolve).
        MinecartCache cache = CACHE.computeIfAbsent(hand, h -> new MinecartCache());
        class_1688 minecart = cache.resolve(minecartItem, stack, client);
        if (minecart == null) {
            return false;
        }
        class_1688 renderCart = cache.getRenderCart();
        if (renderCart == null) {
            return false;
        }

        // The player's vertical velocity, or 0 without a player. It is copied onto both carts and
        // into the context so the springs below react to falling.
        double vy = 0.0;
        if (client.field_1724 != null) {
            vy = client.field_1724.method_18798().field_1351;
        }
        minecart.method_18800(0.0D, vy, 0.0D);
        renderCart.method_18800(0.0D, vy, 0.0D);

        class_898 dispatcher = client.method_1561();
        if (dispatcher == null) {
            return false;
        }

        // The context is popped in finally, so the early return on a null render state still
        // leaves push and pop balanced. The matrix push comes after that return, so that path
        // never leaves a matrix on the stack.
        MinecartInHandContext.push();
        try {
            MinecartInHandContext.setVy(vy);
            // Called on every render, so a non-TNT cart resets this hand's TNT spring to zero.
            MinecartInHandContext.setTntOffset(computeTntOffset(hand, vy, isTntMinecart(stack)));
            dispatcher.method_3941(client.field_1773.method_19418(), renderCart);
            class_10017 renderState = dispatcher.method_72977(renderCart, 0.0F);
            if (renderState == null) {
                return false;
            }
            if (renderState instanceof MinecartLightState lightState) {
                lightState.punchy$setLight(light);
            }
            // The light is written both through MinecartLightState, when the state implements it,
            // and to field_61820.
            renderState.field_61820 = light;

            // Scale 0.65 and the half turn wrap the cart and its contents, so the chest or TNT
            // transforms below are relative to the scaled cart.
            matrices.method_22903();
            matrices.method_22905(SCALE, SCALE, SCALE);
            matrices.method_22907(class_7833.field_40716.rotation(ROT_Y));
            dispatcher.method_72976(renderState, camera, 0.0D, 0.0D, 0.0D, matrices, queue);

            if (isChestMinecart(stack)) {
                renderChestInMinecart(hand, matrices, queue, camera, client, light);
            } else if (isTntMinecart(stack)) {
                renderTntInMinecart(matrices, queue, renderState, renderCart, client, light);
            }
            matrices.method_22909();
            return true;
        } finally {
            MinecartInHandContext.pop();
        }
    }

    /**
     * Matches on the id path only, so any namespace whose item path is "chest_minecart" counts.
     */
    private static boolean isChestMinecart(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id != null && "chest_minecart".equals(id.method_12832());
    }

    private static boolean isTntMinecart(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id != null && "tnt_minecart".equals(id.method_12832());
    }

    // Looks up the item's entity type reflectively: first via a getType() method, then via a known field name.
    private static class_1299<?> resolveEntityType(class_1808 minecartItem) {
        if (minecartItem == null) {
            return null;
        }
        try {
            // Looks for getType declared on the runtime class itself; if it is missing, not
            // callable, or returns another type, the exception or mismatch is ignored and the
            // field lookup follows.
            Method method = minecartItem.getClass().getDeclaredMethod("getType");
            method.setAccessible(true);
            Object value = method.invoke(minecartItem);
            if (value instanceof class_1299<?> type) {
                return type;
            }
        } catch (Throwable ignored) {
        }
        try {
            // The first of the three names that exists is cached for all later calls.
            if (MINECART_ENTITY_TYPE == null) {
                Field field = null;
                for (String name : new String[] {"entityType", "type", "minecartType"}) {
                    try {
                        field = class_1808.class.getDeclaredField(name);
                        field.setAccessible(true);
                        break;
                    } catch (NoSuchFieldException ignored) {
                        field = null;
                    }
                }
                MINECART_ENTITY_TYPE = field;
                if (MINECART_ENTITY_TYPE == null) {
                    return null;
                }
                MINECART_ENTITY_TYPE.setAccessible(true);
            }
            Object value = MINECART_ENTITY_TYPE.get(minecartItem);
            return value instanceof class_1299<?> type ? type : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Holds the entity built for the last item seen plus a separate render entity; both are
     * replaced together when the item changes.
     */
    private static final class MinecartCache {
        private class_1792 lastItem;
        private class_1688 minecart;
        private class_1688 renderCart;

        class_1688 resolve(class_1808 minecartItem, class_1799 stack, class_310 client) {
            class_1792 item = stack.method_7909();
            // Rebuilds when the item changed or when an earlier build left minecart null, so a
            // failed build is retried on each call.
            if (minecart == null || lastItem != item) {
                lastItem = item;
                class_1299<?> type = resolveEntityType(minecartItem);
                if (type == null) {
                    class_2960 id = class_7923.field_41178.method_10221(item);
                    if (id != null) {
                        type = class_7923.field_41177.method_63535(id);
                    }
                }
                // Fallback order: reflection, then the registry entry under the item's id, then
                // class_1299.field_6096.
                if (type == null) {
                    type = class_1299.field_6096;
                }
                if (type == null) {
                    minecart = null;
                    renderCart = null;
                    return null;
                }
                // The new entity is placed at the origin with a yaw of 180 degrees; a result that
                // is not a class_1688 leaves minecart null.
                minecart = type.method_5883(client.field_1687, class_3730.field_16462) instanceof class_1688 created
                    ? created
                    : null;
                if (minecart != null) {
                    minecart.method_5814(0.0D, 0.0D, 0.0D);
                    minecart.method_36456(180.0F);
                }
                renderCart = resolveRenderCart(client, minecartItem, stack, minecart);
            }
            return minecart;
        }

        /**
         * Falls back to minecart when no separate render cart was built.
         */
        class_1688 getRenderCart() {
            return renderCart != null ? renderCart : minecart;
        }

        // Chest and TNT carts render as a plain cart; their contents are drawn separately.
        private class_1688 resolveRenderCart(class_310 client, class_1808 minecartItem, class_1799 stack, class_1688 source) {
            if (!isChestMinecart(stack) && !isTntMinecart(stack)) {
                return source;
            }
            // A fresh class_1299.field_6096 entity, placed the same way as in resolve; null if
            // creation does not yield a class_1688.
            class_1688 base = class_1299.field_6096.method_5883(client.field_1687, class_3730.field_16462) instanceof class_1688 created
                ? created
                : null;
            if (base != null) {
                base.method_5814(0.0D, 0.0D, 0.0D);
                base.method_36456(180.0F);
            }
            return base;
        }
    }

    /**
     * Builds a new block entity at the origin on every call, fills a render state from it, and
     * draws it with a lid opening driven by vertical velocity. Any failure while building the
     * state is ignored and nothing is drawn.
     */
    private static void renderChestInMinecart(class_1268 hand, class_4587 matrices, class_11659 queue, class_12075 camera, class_310 client, int light) {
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

        // A null state, or one of any other type, also ends here.
        if (!(blockRenderState instanceof class_11959 chestState)) {
            return;
        }
        chestState.field_62676 = light;
        float target = 0.0F;
        double vy = MinecartInHandContext.getVy();
        // The lid opens only when falling faster than 0.08. Example: vy = -0.5 gives target min(1,
        // 0.3 + 0.01) = 0.31; vy = -0.05 gives target 0.
        if (vy < -0.08D) {
            target = (float) Math.min(1.0D, (-vy) * 0.6D + 0.01D);
        }
        // With target 0 the lid snaps shut at once through resetChestLid instead of easing back.
        float open = target > 0.0F ? smoothChestLid(hand, target) : resetChestLid(hand);
        ((ChestRenderStateAccessor) chestState).punchy$setOpen(open);

        // Chest and TNT share the MINECART profile: translate, three rotations in degrees, then a
        // uniform scale.
        ChestProxyTuning.Profile profile = ChestProxyTuning.get(ChestProxyTuning.Kind.MINECART);
        if (profile == null) {
            return;
        }
        matrices.method_22903();
        matrices.method_46416(profile.offX, profile.offY, profile.offZ);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(profile.rotX));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(profile.rotY));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(profile.rotZ));
        matrices.method_22905(profile.scale, profile.scale, profile.scale);
        dispatcher.method_3555(blockRenderState, matrices, queue, camera);
        matrices.method_22909();
    }

    private static void renderTntInMinecart(
        class_4587 matrices,
        class_11659 queue,
        Object renderState,
        class_1688 renderCart,
        class_310 client,
        int light
    ) {
        if (client == null) {
            return;
        }
        if (!(renderState instanceof class_10045 minecartState)) {
            return;
        }
        class_898 dispatcher = client.method_1561();
        if (dispatcher == null) {
            return;
        }
        class_897<? super class_1688, ?> renderer = dispatcher.method_3953(renderCart);
        if (!(renderer instanceof AbstractMinecartRendererAccessor accessor)) {
            return;
        }
        ChestProxyTuning.Profile profile = ChestProxyTuning.get(ChestProxyTuning.Kind.MINECART);
        if (profile == null) {
            return;
        }
        // Spring offset computed earlier in tryRender for this hand, added to the profile's Y
        // translation.
        float offset = MinecartInHandContext.getTntOffset();
        matrices.method_22903();
        matrices.method_46416(profile.offX, profile.offY + offset, profile.offZ);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(profile.rotX));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(profile.rotY));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(profile.rotZ));
        matrices.method_22905(profile.scale, profile.scale, profile.scale);
        // The block drawn is the default state of class_2246.field_10375, sent through the
        // accessor with the cart's render state.
        accessor.punchy$submitMinecartContents(
            minecartState,
            class_2246.field_10375.method_9564(),
            matrices,
            queue,
            light
        );
        matrices.method_22909();
    }

    // Damped spring that lifts the TNT block while falling.
    private static float computeTntOffset(class_1268 hand, double vy, boolean apply) {
        if (!apply) {
            TNT_OFFSET.put(hand, 0.0F);
            TNT_VEL.put(hand, 0.0F);
            return 0.0F;
        }
        // Target lift grows with falling speed and is capped at 0.29. Example: vy = -0.5 gives
        // min(0.29, 0.24) = 0.24. From rest, accel = 0.24 * 0.05 = 0.012, vel = 0.012 * 0.5 =
        // 0.006, so next = 0.006.
        float target = 0.0F;
        if (vy < -0.02D) {
            target = (float) Math.min(0.29F, (-vy) * 0.48F);
        }
        float current = TNT_OFFSET.getOrDefault(hand, 0.0F);
        float vel = TNT_VEL.getOrDefault(hand, 0.0F);
        float stiffness = 0.05F;
        float damping = 0.5F;
        float accel = (target - current) * stiffness;
        vel += accel;
        vel *= damping;
        float next = current + vel;
        // Once the target is zero and the offset has decayed below 0.002, both values snap to 0 so
        // the spring settles exactly.
        if (Math.abs(next) < 0.002F && Math.abs(target) < 0.005F) {
            next = 0.0F;
            vel = 0.0F;
        }
        TNT_OFFSET.put(hand, next);
        TNT_VEL.put(hand, vel);
        return next;
    }

    // Damped spring for the chest lid, clamped to [0, 1] with a small bounce at the closed end.
    private static float smoothChestLid(class_1268 hand, float target) {
        // Example: target 0.31 from rest gives accel = 0.31 * 0.025 = 0.00775 and vel = 0.00775 *
        // 0.58 ≈ 0.0045, so next ≈ 0.0045.
        float current = CHEST_LID_OPEN.getOrDefault(hand, 0.0F);
        float vel = CHEST_LID_VEL.getOrDefault(hand, 0.0F);
        float stiffness = 0.025F;
        float damping = 0.58F;
        float accel = (target - current) * stiffness;
        vel += accel;
        vel *= damping;
        float next = current + vel;
        // Hitting the closed end reverses the velocity at 35% strength, so the lid rebounds
        // slightly instead of sticking.
        if (next < 0.0F) {
            next = 0.0F;
            vel = -vel * 0.35F;
        }
        // The open end stops dead with no bounce.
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
     * Closing skips the spring: position and velocity both go to 0 at once.
     */
    private static float resetChestLid(class_1268 hand) {
        CHEST_LID_OPEN.put(hand, 0.0F);
        CHEST_LID_VEL.put(hand, 0.0F);
        return 0.0F;
    }
}
