// Stand-in for Better Combat's WeaponAttributes.
package net.bettercombat.api;

public record WeaponAttributes(boolean isTwoHanded) {
}
