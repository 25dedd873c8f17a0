/*
 * An immutable pair of class_630 values named left and right.
 */
package com.valtevel.punchy.client.render;

import net.minecraft.class_630;

public record BoatPaddles(class_630 left, class_630 right) { }
