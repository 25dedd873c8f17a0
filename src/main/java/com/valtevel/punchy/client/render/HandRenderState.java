/*
 * Keeps one hand's render data between frames: the stack to restore, the player, optional spring
 * and item pivots, a sneak-suppression flag, an extra bone Z offset and a linked logical hand.
 * Each pivot is paired with a has-flag, and clearing a pivot also zeroes its coordinates. clear
 * resets every field except the hand fixed at construction.
 */
package com.valtevel.punchy.client.render;

import net.minecraft.class_1268;
import net.minecraft.class_1799;

/**
 * Состояние анимации данной руки между кадрами рендера.
 * Хранит исходный стек, опорные точки пружины и предмета, подавление приседания и другие флаги.
 */
public final class HandRenderState {
    private final class_1268 hand;

    /**
     * This field is never null through the setter or clear, because null is stored as the empty
     * stack.
     */
    private class_1799 originalStack = class_1799.field_8037;
    /**
     * Typed as Object, so callers must cast it themselves.
     */
    private Object player;

    private boolean hasSpringPivot = false;
    private float springPivotX;
    private float springPivotY;
    private float springPivotZ;

    private boolean suppressSneak;

    private boolean hasItemPivot = false;
    private float itemPivotX;
    private float itemPivotY;
    private float itemPivotZ;

    // Доп. смещение кости руки по Z.
    private float boneExtraZ = 0.0f;

    // Логическая рука, связанная с этим состоянием.
    private class_1268 logicalHand;

    /**
     * The constructor is package-private, so instances are created only from within this package.
     */
    HandRenderState(class_1268 hand) {
        this.hand = hand;
    }

    public class_1268 getHand() {
        return hand;
    }

    public class_1799 getOriginalStack() {
        return originalStack;
    }

    public void setOriginalStack(class_1799 stack) {
        this.originalStack = stack == null ? class_1799.field_8037 : stack;
    }

    public Object getPlayer() {
        return player;
    }

    public void setPlayer(Object player) {
        this.player = player;
    }

    public void clear() {
        this.originalStack = class_1799.field_8037;
        this.player = null;
        clearSpringPivot();
        clearItemPivot();
        this.suppressSneak = false;
        this.boneExtraZ = 0.0f;
        clearLogicalHand();
    }

    public void setSpringPivot(float x, float y, float z) {
        this.hasSpringPivot = true;
        this.springPivotX = x;
        this.springPivotY = y;
        this.springPivotZ = z;
    }

    public void clearSpringPivot() {
        this.hasSpringPivot = false;
        // Zeroing the coordinates means the getters return 0 whenever hasSpringPivot is false.
        this.springPivotX = 0.0f;
        this.springPivotY = 0.0f;
        this.springPivotZ = 0.0f;
    }

    public boolean hasSpringPivot() {
        return hasSpringPivot;
    }

    public float springPivotX() {
        return springPivotX;
    }

    public float springPivotY() {
        return springPivotY;
    }

    public float springPivotZ() {
        return springPivotZ;
    }

    public void setItemPivot(float x, float y, float z) {
        this.hasItemPivot = true;
        this.itemPivotX = x;
        this.itemPivotY = y;
        this.itemPivotZ = z;
    }

    public void clearItemPivot() {
        // The item pivot follows the same rule: its coordinates read 0 while the flag is false.
        this.hasItemPivot = false;
        this.itemPivotX = 0.0f;
        this.itemPivotY = 0.0f;
        this.itemPivotZ = 0.0f;
    }

    public boolean hasItemPivot() {
        return hasItemPivot;
    }

    public float itemPivotX() {
        return itemPivotX;
    }

    public float itemPivotY() {
        return itemPivotY;
    }

    public float itemPivotZ() {
        return itemPivotZ;
    }

    public void setBoneExtraZ(float z) {
        this.boneExtraZ = z;
    }

    public float boneExtraZ() {
        return boneExtraZ;
    }

    public boolean isSneakSuppressed() {
        return suppressSneak;
    }

    public void setSneakSuppressed(boolean suppressSneak) {
        this.suppressSneak = suppressSneak;
    }

    public void setLogicalHand(class_1268 logicalHand) {
        this.logicalHand = logicalHand;
    }

    public class_1268 getLogicalHand() {
        return logicalHand;
    }

    public void clearLogicalHand() {
        // The logical hand is null until set and again after clear; it is kept separately from the
        // fixed hand.
        this.logicalHand = null;
    }
}
