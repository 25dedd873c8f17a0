/*
 * Supplies GeckoLib with fixed resources for AnimatedBoneProxy items. Model and animation both use
 * the punchy bone_anchor value, so every instance shares one skeleton and one clip set. The left
 * flag is stored when the model is built.
 */
package com.valtevel.punchy.geo.model;

import com.valtevel.punchy.item.AnimatedBoneProxy;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public class SharedBoneModel<T extends AnimatedBoneProxy> extends GeoModel<T> {
    private static final class_2960 MODEL_LOCATION = class_2960.method_60655("punchy", "bone_anchor");
    private static final class_2960 ANIMATION_LOCATION = class_2960.method_60655("punchy", "bone_anchor");

    private final boolean left;

    public SharedBoneModel() {
        this(false);
    }

    public SharedBoneModel(boolean left) {
        this.left = left;
    }

    public class_2960 getModelResource(GeoRenderState renderState) {
        return MODEL_LOCATION;
    }

    /**
     * When an animatable is given, its own getTextureId supplies the texture; the render-state
     * overload below always answers with the vanilla stone block texture instead.
     */
    public class_2960 getTextureResource(T animatable) {
        return animatable.getTextureId();
    }

    public class_2960 getTextureResource(GeoRenderState renderState) {
        return class_2960.method_60655("minecraft", "textures/block/stone.png");
    }

    @Override
    public class_2960 getAnimationResource(T animatable) {
        return ANIMATION_LOCATION;
    }
}
