/*
 * Declares an empty public class with no fields or methods.
 */
package com.valtevel.punchy.mixin.target;

public class PunchyMixinTarget {
}
