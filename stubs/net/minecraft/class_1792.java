// Stand-in for Minecraft's Item (intermediary class_1792).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1792 {
    public class_1793 settings;
    // Item data the stand-ins act on (set by class_1802 for vanilla items; defaults suit a plain item):
    // durability (0 = not damageable), use animation and ticks a use may last (0 = not usable),
    // the tool kind that mines blocks fast ("pickaxe", "axe", "shovel", "hoe", "sword") and its speed,
    // a built-in glint, and the components every new stack of this item starts with.
    public int maxDamage;
    public class_1839 useAction = class_1839.field_8952;
    public int useTicks;
    public String toolKind;
    public float miningSpeed = 1.0F;
    public boolean glint;
    public Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1792(class_1793 settings) {
        this.settings = settings;
    }

    // use: an item that can be used over time answers CONSUME and the caller starts the use
    // (a stack's method_7935 > 0); anything else passes.
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user == null ? class_1799.field_8037 : user.method_5998(hand);
        return stack != null && method_7881(stack, user) > 0 ? class_1269.field_21466 : class_1269.field_5811;
    }

    // getMaxUseTime(stack, user)
    public int method_7881(class_1799 stack, class_1309 user) {
        return useTicks;
    }

    public String method_7876() {
        class_2960 id = settings != null && settings.key != null ? settings.key.value : registeredId();
        String prefix = this instanceof class_1747 ? "block" : "item";
        return id == null ? prefix + ".unregistered" : prefix + "." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    private class_2960 registeredId() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id != null && class_7923.field_41178.method_63535(id) == this ? id : null;
    }

    @Override
    public String toString() {
        class_2960 id = registeredId();
        return id != null ? id.toString() : getClass().getSimpleName();
    }

    // Item.Properties
    public static class class_1793 {
        public class_5321<class_1792> key;

        public class_1793() {
        }

        // registryKey
        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }
    }
}
