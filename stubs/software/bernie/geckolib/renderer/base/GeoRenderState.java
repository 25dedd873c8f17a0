// Stand-in for GeckoLib's GeoRenderState (software.bernie.geckolib.renderer.base.GeoRenderState).
package software.bernie.geckolib.renderer.base;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.constant.dataticket.DataTicket;

/** Data captured for one render of an animatable, keyed by DataTicket. */
public interface GeoRenderState {
    <D> void addGeckolibData(DataTicket<D> ticket, D data);

    boolean hasGeckolibData(DataTicket<?> ticket);

    // Null when absent.
    <D> D getGeckolibData(DataTicket<D> ticket);

    default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
        return hasGeckolibData(ticket) ? getGeckolibData(ticket) : defaultValue;
    }

    class Impl implements GeoRenderState {
        public final Map<DataTicket<?>, Object> data = new HashMap<>();

        @Override
        public <D> void addGeckolibData(DataTicket<D> ticket, D value) {
            data.put(ticket, value);
        }

        @Override
        public boolean hasGeckolibData(DataTicket<?> ticket) {
            return data.containsKey(ticket);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <D> D getGeckolibData(DataTicket<D> ticket) {
            return (D) data.get(ticket);
        }
    }
}
