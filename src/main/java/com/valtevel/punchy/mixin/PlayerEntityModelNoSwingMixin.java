package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;

import net.minecraft.class_10034;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public abstract class PlayerEntityModelNoSwingMixin {

    @Shadow
    public class_630 field_3391;
    
    @Shadow
    public class_630 field_3401;
    
    @Shadow
    public class_630 field_27433;

    /**
     * Zeroes the rotations of the three model parts while in the first-person camera,
     * except during map rendering.
     */
    @Inject(method = "method_17087(Lnet/minecraft/class_10034;)V", at = @At("TAIL"))
    private void punchy$lockArmAngles(class_10034 state, CallbackInfo ci) {
        // Map rendering is skipped so those frames keep their normal arm rotations.
        if (PunchyClient.IN_MAP_RENDER.get()) return;

        class_310 client = class_310.method_1551();
        if (client == null) return;

        class_746 player = client.field_1724;
        if (player == null) return;

        // Only the first-person camera mode is affected; other modes keep the posed angles.
        class_5498 mode = client.field_1690.method_31044();
        if (mode != class_5498.field_26664) return;

        // Runs at TAIL so these zeros override whatever angles the method set earlier. Each part
        // gets all three rotation fields zeroed.
        this.field_3391.field_3674 = 0;
        this.field_3391.field_3675 = 0;
        this.field_3391.field_3654 = 0;

        this.field_3401.field_3674 = 0;
        this.field_3401.field_3675 = 0;
        this.field_3401.field_3654 = 0;

        this.field_27433.field_3674 = 0;
        this.field_27433.field_3675 = 0;
        this.field_27433.field_3654 = 0;

    }
}
