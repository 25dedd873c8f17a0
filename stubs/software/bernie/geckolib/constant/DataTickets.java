// Stand-in for GeckoLib's DataTickets (software.bernie.geckolib.constant.DataTickets).
package software.bernie.geckolib.constant;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_811;

import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.renderer.internal.RenderPassInfo;

/** The render state keys GeoItemRenderer.captureDefaultRenderState fills. */
public final class DataTickets {
    public static final DataTicket<Boolean> HAS_GLINT = DataTicket.create("has_glint", Boolean.class);
    public static final DataTicket<Boolean> IS_ENCHANTED = DataTicket.create("is_enchanted", Boolean.class);
    public static final DataTicket<class_1792> ITEM = DataTicket.create("item", class_1792.class);
    public static final DataTicket<class_1799> ITEMSTACK = DataTicket.create("itemstack", class_1799.class);
    public static final DataTicket<class_811> ITEM_RENDER_PERSPECTIVE = DataTicket.create("item_render_perspective", class_811.class);
    public static final DataTicket<Long> ANIMATABLE_INSTANCE_ID = DataTicket.create("animatable_instance_id", Long.class);
    // Animation time: game ticks + partial tick.
    public static final DataTicket<Double> TICK = DataTicket.create("tick", Double.class);
    public static final DataTicket<Float> PARTIAL_TICK = DataTicket.create("partial_tick", Float.class);
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final DataTicket<RenderPassInfo<?>> RENDER_PASS = (DataTicket) DataTicket.create("render_pass", RenderPassInfo.class);

    private DataTickets() {
    }
}
