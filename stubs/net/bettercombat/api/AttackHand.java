// Stand-in for Better Combat's AttackHand: the attack being swung, its hand, weapon attributes and stack.
package net.bettercombat.api;

import net.minecraft.class_1799;

public record AttackHand(Attack attack, boolean isOffHand, WeaponAttributes attributes, class_1799 itemStack) {
    public record Attack(String animation) {
    }
}
