// Stand-in for Minecraft's BucketItem (intermediary class_1755).
package net.minecraft;

public class class_1755 extends class_1792 {
    // The fluid the bucket holds (class_3612.field_15906 for the empty bucket and mob buckets).
    public class_3611 fluid;

    public class_1755(class_3611 fluid, class_1792.class_1793 settings) {
        super(settings);
        this.fluid = fluid;
    }

    // use: the empty bucket fills from a fluid under the crosshair, a filled one empties onto the block under the
    // crosshair (the world is left as it is); otherwise it passes.
    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_3965 hit = (class_3965) user.method_5745(5.0, 1.0F, this == class_1802.field_8550);
        if (hit.method_17783() != class_239.class_240.field_1332) return class_1269.field_5811;
        boolean fluidHit = world.method_8320(hit.method_17777()).method_26227().fluid != class_3612.field_15906;
        return this != class_1802.field_8550 || fluidHit ? class_1269.field_5812 : class_1269.field_5811;
    }
}
