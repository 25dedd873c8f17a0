// Stand-in for Minecraft's StreamCodec / PacketCodec (intermediary class_9139).
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Unlike the game's codec, this interface extends no separate encoder and decoder interfaces and
 * has none of the library's mapping methods; its only builders are the plain and the one- and
 * four-field tuple ones.
 */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    // ofStatic(encoder(buf, value), decoder)
    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    // tuple(codec1, getter1, constructor)
    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> codec1, Function<C, T1> from1, Function<T1, C> to) {
        return method_56437(
                (buf, value) -> codec1.encode(buf, from1.apply(value)),
                buf -> to.apply(codec1.decode(buf)));
    }

    // tuple(codec1, getter1, ..., codec4, getter4, constructor)
    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(
            class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2,
            class_9139<? super B, T3> codec3, Function<C, T3> from3,
            class_9139<? super B, T4> codec4, Function<C, T4> from4,
            Function4<T1, T2, T3, T4, C> to) {
        return method_56437(
                (buf, value) -> {
                    codec1.encode(buf, from1.apply(value));
                    codec2.encode(buf, from2.apply(value));
                    codec3.encode(buf, from3.apply(value));
                    codec4.encode(buf, from4.apply(value));
                },
                buf -> {
                    T1 a = codec1.decode(buf);
                    T2 b = codec2.decode(buf);
                    T3 c = codec3.decode(buf);
                    T4 d = codec4.decode(buf);
                    return to.apply(a, b, c, d);
                });
    }

    // DataFixerUpper's Function4, which is not available here.
    @FunctionalInterface
    interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }
}
