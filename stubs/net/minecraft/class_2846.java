// Stand-in for Minecraft's ServerboundPlayerActionPacket / PlayerActionC2SPacket (intermediary class_2846).
package net.minecraft;

public class class_2846 {
    public class_2847 action;
    public class_2338 pos;
    public class_2350 direction;

    public class_2846(class_2847 action, class_2338 pos, class_2350 direction) {
        this.action = action;
        this.pos = pos;
        this.direction = direction;
    }

    // getAction
    public class_2847 method_12363() {
        return action;
    }

    @Override
    public String toString() {
        return "PlayerActionC2SPacket[" + action + ", " + pos + ", " + direction + "]";
    }

    // PlayerActionC2SPacket.Action
    public enum class_2847 {
        /**
         * The stub has only this action. Minecraft's enum also holds the block-breaking, drop and
         * release-use actions, so ordinals differ.
         */
        field_12969 // SWAP_ITEM_WITH_OFFHAND
    }
}
