/*
 * Wraps class_897's method_62425 at mixin priority 7000. A normal call returns the original
 * result. If that call throws ClassCastException, it builds a new class_10017 through the
 * method_55269 invoker and fills it through method_62354 with the same entity and tickDelta.
 * Exceptions of any other type pass through untouched.
 */
package com.valtevel.punchy.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = class_897.class, priority = 7000)
public abstract class EntityRendererSafeWrapMixin<T extends class_1297, S extends class_10017> {

    /**
     * Invokers reach class_897's own creation and fill methods from inside the wrapper.
     */
    @Invoker("method_55269")
    protected abstract class_10017 punchy$invokeCreateRenderState();

    @Invoker("method_62354")
    protected abstract void punchy$invokeExtractRenderState(class_1297 entity, class_10017 state, float tickDelta);

    // Falls back to a fresh render state when the original capture fails with a ClassCastException
    @SuppressWarnings("unchecked")
    @WrapMethod(method = "method_62425(Lnet/minecraft/class_1297;F)Lnet/minecraft/class_10017;")
    private S punchy$guardArmorCapture(T entity, float tickDelta, Operation<S> original) {
        try {
            return original.call(entity, tickDelta);
        } catch (ClassCastException ex) {
            class_10017 state = punchy$invokeCreateRenderState();
            punchy$invokeExtractRenderState(entity, state, tickDelta);
            // The cast to S is unchecked because of erasure, so nothing is verified at this line.
            return (S) state;
        }
    }
}
