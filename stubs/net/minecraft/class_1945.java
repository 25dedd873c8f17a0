// Stand-in for Minecraft's LevelWriter / ModifiableWorld (intermediary class_1945).
package net.minecraft;

public interface class_1945 {
    // setBlockState(pos, state, flags)
    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    // breakBlock(pos, drop, breakingEntity)
    boolean method_8651(class_2338 pos, boolean drop, class_1297 breakingEntity);
}
