// Stand-in for Minecraft's DamageSource (intermediary class_1282).
package net.minecraft;

/**
 * Type is a string, not a registered damage type.
 */
public class class_1282 {
    public String type;
    public class_1297 attacker;

    public class_1282(String type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    @Override
    public String toString() {
        return type + (attacker != null ? " by " + attacker : "");
    }
}
