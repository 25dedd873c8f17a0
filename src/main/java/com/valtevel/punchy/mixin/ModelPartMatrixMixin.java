/*
 * Lets other code pin a model part to a full transform. A matrix stored through
 * punchy$setOverrideMatrix replaces the part's own positioning in method_22703 until method_41923
 * runs. The override is skipped while IN_MAP_RENDER is set.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.MatrixOverrideModelPart;

import net.minecraft.class_4587;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_630.class)
public class ModelPartMatrixMixin implements MatrixOverrideModelPart {

    /**
     * Null means no override; the getter returns this same reference, not a copy.
     */
    @Unique
    private Matrix4f punchy$overrideMatrix;

    @Override
    public void punchy$setOverrideMatrix(Matrix4f matrix) {
        this.punchy$overrideMatrix = matrix;
    }

    @Override
    public Matrix4f punchy$getOverrideMatrix() {
        return this.punchy$overrideMatrix;
    }

    @Inject(method = "method_41923", at = @At("HEAD"))
    private void punchy$clearOverride(CallbackInfo ci) {
        // Cleared at the start of method_41923, so an override lasts only until the next call to
        // it and must be set again afterwards.
        this.punchy$overrideMatrix = null;
    }

    @Inject(method = "method_22703", at = @At("HEAD"), cancellable = true)
    private void punchy$applyOverride(class_4587 matrices, CallbackInfo ci) {
        // ignora overrides ao renderizar mapas
        if (PunchyClient.IN_MAP_RENDER.get()) {
            return;
        }
        if (this.punchy$overrideMatrix == null) {
            // no override to apply
            return;
        }
        // copy override matrix
        Matrix4f copy = new Matrix4f(this.punchy$overrideMatrix);
        // normalize translation to vanilla pixel scale (1/16)
        Vector3f translation = copy.getTranslation(new Vector3f()).div(16.0f);
        copy.setTranslation(translation);
        // apply override matrix
        matrices.method_34425(copy);
        // cancel vanilla positioning
        ci.cancel();
    }
}
