// Stand-in for Minecraft's LivingEntity (intermediary class_1309).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1309 extends class_1297 implements class_11566 {
    public class_8080 field_42108 = new class_8080(); // limbAnimator
    public float field_6212; // sidewaysSpeed
    public float field_6250; // forwardSpeed
    public int field_6235; // hurtTime
    public boolean field_6252; // handSwinging
    public class_1268 field_6266; // preferredHand (the swinging hand)
    public int field_6279; // handSwingTicks
    public float field_6229; // handSwingProgress
    public float field_6251; // lastHandSwingProgress
    public float field_6283; // bodyYaw
    public int field_6222; // itemUseTimeLeft
    public class_1799 field_6277 = class_1799.field_8037; // activeItemStack
    public class_1268 activeHand = class_1268.field_5808;
    public int field_6273; // lastAttackedTicks
    public float health = 20.0F;
    public boolean gliding;
    public class_1799 mainHandStack = class_1799.field_8037;
    public class_1799 offHandStack = class_1799.field_8037;
    // Attribute values by attribute holder; a missing attribute reads as 0.
    public Map<Object, Double> attributes = new HashMap<>();

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    // tick: hurt time, hand swing, item use countdown, attack-cooldown counter.
    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6235 > 0) field_6235--;
        field_6273++;
        tickActiveItemStack();
        tickHandSwing();
    }

    protected void tickHandSwing() {
        field_6251 = field_6229;
        int duration = method_6028();
        if (field_6252) {
            field_6279++;
            if (field_6279 >= duration) {
                field_6279 = 0;
                field_6252 = false;
            }
        } else {
            field_6279 = 0;
        }
        field_6229 = (float) field_6279 / duration;
    }

    protected void tickActiveItemStack() {
        if (!method_6115()) return;
        if (method_5998(activeHand) != field_6277) {
            method_6021(); // the stack left the hand
            return;
        }
        // A crossbow is used on release, so it stays in use until then.
        if (--field_6222 <= 0 && !(field_6277.method_7909() instanceof class_1764)) {
            method_6021(); // used up (finishing effects are not modelled)
        }
    }

    // getHandSwingDuration
    public int method_6028() {
        // The swing always lasts 6 ticks here; Minecraft lengthens or shortens it with Haste and
        // Mining Fatigue.
        return 6;
    }

    // getHandSwingProgress(tickDelta)
    public float method_6055(float tickDelta) {
        float delta = field_6229 - field_6251;
        if (delta < 0.0F) delta += 1.0F;
        return field_6251 + delta * tickDelta;
    }

    // swingHand(hand)
    public void method_6104(class_1268 hand) {
        method_23667(hand, false);
    }

    // swingHand(hand, fromServerPlayer): restarts the swing unless one is in its first half.
    public void method_23667(class_1268 hand, boolean fromServerPlayer) {
        if (!field_6252 || field_6279 >= method_6028() / 2 || field_6279 < 0) {
            field_6279 = -1;
            field_6252 = true;
            field_6266 = hand;
        }
    }

    // getStackInHand
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5810 ? method_6079() : method_6047();
    }

    // getMainHandStack / getOffHandStack
    public class_1799 method_6047() {
        return mainHandStack;
    }

    public class_1799 method_6079() {
        return offHandStack;
    }

    // equipStack(slot, stack) (mixin target)
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) {
            setHandSlot(class_1268.field_5808, stack);
        } else if (slot == class_1304.field_6171) {
            setHandSlot(class_1268.field_5810, stack);
        }
    }

    protected void setHandSlot(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5810) offHandStack = stack; else mainHandStack = stack;
    }

    // Swaps the main-hand and off-hand stacks (mixin target; the server's swap-with-offhand action calls it).
    public void method_30127() {
        class_1799 main = method_6047();
        class_1799 off = method_6079();
        setHandSlot(class_1268.field_5808, off);
        setHandSlot(class_1268.field_5810, main);
    }

    // getMainArm
    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    // setCurrentHand: starts using the stack in the hand for its max use time.
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) return;
        // Only players can start using an item here, because any other entity gets a use time of
        // 0; Minecraft lets any living entity do so.
        int max = this instanceof class_1657 player ? stack.method_7935(player) : 0;
        if (max <= 0) return;
        field_6277 = stack;
        field_6222 = max;
        activeHand = hand;
    }

    // clearActiveItem
    public void method_6021() {
        field_6277 = class_1799.field_8037;
        field_6222 = 0;
    }

    // stopUsingItem (the use key was released)
    public void method_6075() {
        // Releasing only clears the use here, so a bow never fires; Minecraft first runs the
        // item's release handling.
        method_6021();
    }

    // isUsingItem (mixin target)
    public boolean method_6115() {
        return !field_6277.method_7960();
    }

    // getActiveItem
    public class_1799 method_6030() {
        return field_6277;
    }

    // getActiveHand
    public class_1268 method_6058() {
        return activeHand;
    }

    // getItemUseTimeLeft
    public int method_6014() {
        return field_6222;
    }

    // isBlocking: raising a shield
    public boolean method_6039() {
        // A shield blocks from the first tick of use here, with no warm-up delay as in Minecraft.
        return method_6115() && field_6277.method_7909() instanceof class_1819;
    }

    // isGliding
    public boolean method_6128() {
        return gliding;
    }

    // getProjectileType(weapon): no ammunition search here
    public class_1799 method_18808(class_1799 weapon) {
        // Players get an empty stack too; Minecraft's player searches its inventory for
        // ammunition.
        return class_1799.field_8037;
    }

    // getAttributeValue
    public double method_45325(class_6880<?> attribute) {
        Double value = attributes.get(attribute);
        // A missing attribute reads as 0 here, where Minecraft throws for an attribute the entity
        // lacks.
        return value != null ? value : 0.0;
    }

    // Damage taken from any source; on a hit the hurt time starts and onDamaged runs.
    public boolean damage(class_1282 source, float amount) {
        // Damage comes off health whole here, with no armor, no resistance and no invulnerability
        // ticks between hits, unlike Minecraft.
        if (removed || health <= 0.0F || amount <= 0.0F) return false;
        health = Math.max(0.0F, health - amount);
        field_6235 = 10;
        method_48922(source);
        if (health <= 0.0F) removed = true;
        return true;
    }

    // onDamaged (mixin target)
    @Override
    public void method_48922(class_1282 source) {
    }

    @Override
    public boolean method_5863() {
        return !removed;
    }

    @Override
    public float method_73188() {
        return field_6283;
    }

    @Override
    public class_1309 method_72393() {
        return this;
    }
}
