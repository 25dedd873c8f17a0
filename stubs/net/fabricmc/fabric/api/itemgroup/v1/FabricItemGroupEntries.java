// Stand-in for Fabric API's FabricItemGroupEntries (a creative tab's entry list being built).
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;
import net.minecraft.class_1792;

public class FabricItemGroupEntries implements class_1761.class_7704 {
    // The host builds no tabs, so the items added are not kept.
    @Override
    public void method_45421(class_1792 item) {
    }
}
