// Stand-in for GeckoLib's DataTicket (software.bernie.geckolib.constant.dataticket.DataTicket).
package software.bernie.geckolib.constant.dataticket;

/** A typed key for data kept in a GeoRenderState (compared by identity). */
public class DataTicket<D> {
    public final String id;
    public final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public static <D> DataTicket<D> create(String id, Class<? extends D> objectType) {
        return new DataTicket<>(id, objectType);
    }

    @Override
    public String toString() {
        return "DataTicket[" + id + "]";
    }
}
