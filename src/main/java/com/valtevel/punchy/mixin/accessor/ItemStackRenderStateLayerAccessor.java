/*
 * Generates getters for the fields of a class_10444 layer: render type, foil type, tint layers,
 * transform, block-light flag, particle icon and extents supplier.
 */
package com.valtevel.punchy.mixin.accessor;

import java.util.function.Supplier;

import net.minecraft.class_10444;
import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_804;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class_10446.class)
public interface ItemStackRenderStateLayerAccessor {
    @Accessor("field_55347")
    class_1921 punchy$renderType();

    @Accessor("field_55348")
    class_10444.class_10445 punchy$foilType();

    @Accessor("field_55349")
    int[] punchy$tintLayers();

    @Accessor("field_56967")
    class_804 punchy$transform();

    /**
     * Pairs with the getter above on field_56967, so a layer's transform can be read and then
     * replaced in place.
     */
    @Accessor("field_56967")
    void punchy$setTransform(class_804 transform);

    @Accessor("field_56965")
    boolean punchy$usesBlockLight();

    @Accessor("field_56966")
    class_1058 punchy$particleIcon();

    @Accessor("field_56968")
    Supplier<Vector3f[]> punchy$extents();
}
