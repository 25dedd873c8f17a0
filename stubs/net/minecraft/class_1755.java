// Stand-in for Minecraft's BucketItem (intermediary class_1755).
package net.minecraft;

public class class_1755 extends class_1792 {
    // The fluid the bucket holds (class_3612.field_15906 for the empty bucket and mob buckets).
    public class_3611 fluid;

    public class_1755(class_3611 fluid, class_1792.class_1793 settings) {
        super(settings);
        this.fluid = fluid;
    }
}
