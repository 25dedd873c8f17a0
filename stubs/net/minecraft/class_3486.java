// Stand-in for Minecraft's FluidTags (intermediary class_3486).
package net.minecraft;

public final class class_3486 {
    public static class_6862<class_3611> field_15517 =
            new class_6862<>(class_5321.method_29180(class_2960.method_60655("minecraft", "fluid")), class_2960.method_60655("minecraft", "water"));

    static {
        // Only still water is a member; the game's tag also lists flowing water.
        field_15517.members.add(class_3612.field_15910);
    }

    private class_3486() {
    }
}
