// Stand-in for Minecraft's AbstractClientPlayer (intermediary class_742).
package net.minecraft;

public abstract class class_742 extends class_1657 {
    // Skin textures; null until the host sets them (callers null-check).
    public class_8685 skinTextures;

    protected class_742(class_638 world, class_1661 sharedInventory) {
        super(world, sharedInventory);
    }

    // getSkinTextures
    public class_8685 method_52814() {
        return skinTextures;
    }

    // Better Combat's player mixin adds this method in the game; BetterCombatCompat calls it by name.
    public void stopAttackAnimation(float length) {
        host.game.Events.emit("Better Combat attack animation stopped");
    }
}
