// Stand-in for Minecraft's ItemStack (intermediary class_1799).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

// An item, a count, a damage value and a component map (a copy of the item's defaults).
public final class class_1799 implements class_9322 {
    public static class_1799 field_8037 = new class_1799(null, 0);

    public class_1792 item;
    public int count;
    public int damage;
    // null = the item's own glint; true/false = forced (enchanted, glint override).
    public Boolean glint;
    public Map<class_9331<?>, Object> components;

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
        this.components = item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(item.components);
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    public int method_7919() {
        return damage;
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return tag != null && tag.contains(method_7909());
    }

    @Override
    public boolean method_57826(class_9331<?> type) {
        return !method_7960() && components.containsKey(type);
    }

    public class_1839 method_7976() {
        return method_7909().useAction;
    }

    public int method_7935(class_1309 user) {
        return method_7909().method_7881(this, user);
    }

    public boolean method_7958() {
        if (method_7960()) return false;
        return glint != null ? glint : method_7909().glint;
    }

    // damage(amount, entity, slot): adds damage unless the entity is a creative player; at max damage
    // the stack loses one item and its damage resets.
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        // The slot is ignored and the amount applies as given. Minecraft first reduces it through
        // enchantments such as Unbreaking, and on a break it tells the entity which slot broke.
        if (method_7960() || item.maxDamage <= 0 || amount <= 0) {
            return;
        }
        if (entity instanceof class_1657 player && player.method_31549() != null && player.method_31549().field_7477) {
            return;
        }
        damage += amount;
        host.game.Events.emit("tool damage " + item + " " + damage + "/" + item.maxDamage);
        if (damage >= item.maxDamage) {
            count--;
            damage = 0;
        }
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage;
        copy.glint = glint;
        copy.components = new LinkedHashMap<>(components);
        return copy;
    }

    // areItemsAndComponentsEqual: same item, and for non-empty stacks the same damage and components.
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.method_7909() != b.method_7909()) return false;
        if (a.method_7960() && b.method_7960()) return true;
        return a.damage == b.damage && Objects.equals(a.glint, b.glint) && a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
