// Stand-in for Better Combat's WeaponRegistry: the attributes of the items registered as weapons.
package net.bettercombat.logic;

import java.util.HashMap;
import java.util.Map;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public final class WeaponRegistry {
    public static final Map<class_1792, WeaponAttributes> WEAPONS = new HashMap<>();

    private WeaponRegistry() {
    }

    public static WeaponAttributes getAttributes(class_1799 stack) {
        return stack == null ? null : WEAPONS.get(stack.method_7909());
    }
}
