// Stand-in for Fabric API's FabricItemGroupEntries (a creative tab's entry list being built).
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1761;
import net.minecraft.class_1792;

public class FabricItemGroupEntries implements class_1761.class_7704 {
    // The items added, in order; the host reads them after firing the tab's event.
    public final List<class_1792> items = new ArrayList<>();

    public FabricItemGroupEntries() {
    }

    @Override
    public void method_45421(class_1792 item) {
        items.add(item);
    }

    public List<class_1792> getItems() {
        return items;
    }
}
