// Stand-in for Minecraft's ByteBufCodecs / PacketCodecs (intermediary class_9135).
package net.minecraft;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class class_9135 {
    private class_9135() {
    }

    // VAR_INT
    public static final class_9139<class_2540, Integer> field_48550 =
            class_9139.method_56437((buf, value) -> buf.method_10804(value), class_2540::method_10816);
    // LONG
    public static final class_9139<class_2540, Long> field_54505 =
            class_9139.method_56437((buf, value) -> buf.writeLong(value), class_2540::readLong);

    // indexed(fromIndex, toIndex): a value sent as its var-int index
    public static <T> class_9139<class_2540, T> method_56375(IntFunction<T> fromIndex, ToIntFunction<T> toIndex) {
        return class_9139.method_56437(
                (buf, value) -> buf.method_10804(toIndex.applyAsInt(value)),
                buf -> fromIndex.apply(buf.method_10816()));
    }
}
