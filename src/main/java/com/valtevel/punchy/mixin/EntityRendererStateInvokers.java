/*
 * Exposes class_897's method_55269 and method_62354 as interface methods, so a class_897 cast to
 * this type can create a class_10017 and fill it from an entity and tickDelta.
 */
package com.valtevel.punchy.mixin;

import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_897.class)
public interface EntityRendererStateInvokers {

    @Invoker("method_55269")
    class_10017 punchy$createState();

    @Invoker("method_62354")
    void punchy$extractState(class_1297 entity, class_10017 state, float tickDelta);
}
