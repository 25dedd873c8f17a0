/*
 * Keeps one shared HandRenderState for each of field_5808 and field_5810, plus a per-thread
 * pointer to the active one. Callers pick a hand with setActiveHand. After that, the setters and
 * getters without a hand argument (original stack, player, logical hand) read and write that
 * hand's state, while the pivot and bone methods take the hand explicitly. The state objects are
 * shared by every thread; only the choice of active one is thread-local. clearHand and clearAll
 * wipe state and send the calling thread back to the field_5808 state.
 */
package com.valtevel.punchy.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_243;

public final class VanillaProxyContext {
    private static final Map<class_1268, HandRenderState> STATES = new EnumMap<>(class_1268.class);
    /**
     * The initial value is computed lazily on a thread's first get. By then the static block below
     * has filled STATES, so each thread starts on the field_5808 state.
     */
    private static final ThreadLocal<HandRenderState> ACTIVE = ThreadLocal.withInitial(() -> states().get(class_1268.field_5808));

    static {
        STATES.put(class_1268.field_5808, new HandRenderState(class_1268.field_5808));
        STATES.put(class_1268.field_5810, new HandRenderState(class_1268.field_5810));
    }

    private VanillaProxyContext() {}

    private static Map<class_1268, HandRenderState> states() {
        return STATES;
    }

    public static HandRenderState state(class_1268 hand) {
        // A null hand falls back to the field_5808 state.
        return states().get(hand == null ? class_1268.field_5808 : hand);
    }

    public static HandRenderState current() {
        return ACTIVE.get();
    }

    public static void setActiveHand(class_1268 hand) {
        ACTIVE.set(state(hand));
    }

    public static class_1268 getHand() {
        return current().getHand();
    }

    public static void setOriginal(class_1799 stack) {
        current().setOriginalStack(stack);
    }

    public static class_1799 getOriginal() {
        return current().getOriginalStack();
    }

    /**
     * The world position of the hand's item; no render pass records one in this version, so
     * callers fall back to a point in front of the eyes.
     */
    public static class_243 getItemWorldPos(class_1268 hand) {
        return null;
    }

    public static void setPlayer(Object player) {
        current().setPlayer(player);
    }

    public static Object getPlayer() {
        return current().getPlayer();
    }

    public static void setLogicalHand(class_1268 hand) {
        current().setLogicalHand(hand);
    }

    public static class_1268 getLogicalHand() {
        return current().getLogicalHand();
    }

    public static void clearHand(class_1268 hand) {
        state(hand).clear();
        // Only the calling thread's pointer moves back to field_5808; other threads that selected
        // this hand keep pointing at the now-cleared state.
        if (current().getHand() == hand) {
            ACTIVE.set(state(class_1268.field_5808));
        }
    }

    public static void clearAll() {
        for (HandRenderState state : states().values()) {
            state.clear();
        }
        // Resets only the calling thread's selection, then also clears RenderSneakSuppressor.
        ACTIVE.set(state(class_1268.field_5808));
        RenderSneakSuppressor.clear();
    }

    public static void setSpringPivot(class_1268 hand, float x, float y, float z) {
        state(hand).setSpringPivot(x, y, z);
    }

    public static void clearSpringPivot(class_1268 hand) {
        state(hand).clearSpringPivot();
    }

    public static class_243 getSpringPivot(class_1268 hand) {
        // Builds a new class_243 from the three stored floats on each call and returns null while
        // no pivot is set; getItemPivot does the same for the item pivot.
        HandRenderState state = state(hand);
        if (state.hasSpringPivot()) {
            return new class_243(state.springPivotX(), state.springPivotY(), state.springPivotZ());
        }
        return null;
    }

    public static void setItemPivot(class_1268 hand, float x, float y, float z) {
        state(hand).setItemPivot(x, y, z);
    }

    public static void clearItemPivot(class_1268 hand) {
        state(hand).clearItemPivot();
    }

    public static class_243 getItemPivot(class_1268 hand) {
        HandRenderState state = state(hand);
        if (state.hasItemPivot()) {
            return new class_243(state.itemPivotX(), state.itemPivotY(), state.itemPivotZ());
        }
        return null;
    }

    public static void setBoneExtraZ(class_1268 hand, float z) {
        state(hand).setBoneExtraZ(z);
    }

    public static float getBoneExtraZ(class_1268 hand) {
        return state(hand).boneExtraZ();
    }
}
