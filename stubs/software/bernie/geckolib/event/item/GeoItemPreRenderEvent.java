// Stand-in for GeckoLib's GeoItemPreRenderEvent (software.bernie.geckolib.event.item.GeoItemPreRenderEvent).
package software.bernie.geckolib.event.item;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1792;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.internal.RenderPassInfo;

/** Fired by GeoItemRenderer before each item render; a listener returning false cancels the render. */
public class GeoItemPreRenderEvent<T extends class_1792 & GeoAnimatable> {
    @FunctionalInterface
    public interface Listener {
        boolean handle(GeoItemPreRenderEvent<?> event);
    }

    public static final Event<Listener> EVENT = EventFactory.createArrayBacked(Listener.class, listeners -> event -> {
        for (Listener listener : listeners) {
            if (!listener.handle(event)) {
                return false;
            }
        }
        return true;
    });

    public final GeoItemRenderer<T> renderer;
    public final RenderPassInfo<GeoRenderState> renderPassInfo;

    public GeoItemPreRenderEvent(GeoItemRenderer<T> renderer, RenderPassInfo<GeoRenderState> renderPassInfo) {
        this.renderer = renderer;
        this.renderPassInfo = renderPassInfo;
    }

    public RenderPassInfo<GeoRenderState> getRenderPassInfo() {
        return renderPassInfo;
    }
}
