// Stand-in for Minecraft's MultiBufferSource / VertexConsumerProvider (intermediary class_4597).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4597 {
    class_4588 getBuffer(class_1921 type);

    // Stand-in for MultiBufferSource.BufferSource / Immediate (class_4598): hands out one buffer per
    // render type and remembers which types were asked for, in order, until the next flush.
    class class_4598 implements class_4597 {
        public List<class_1921> requested = new ArrayList<>();

        @Override
        public class_4588 getBuffer(class_1921 type) {
            requested.add(type);
            return new Buffer(type);
        }

        // draw(): flushes the batched buffers (here: forgets them).
        public void method_22993() {
            requested.clear();
        }

        public static class Buffer implements class_4588 {
            public class_1921 type;

            public Buffer(class_1921 type) {
                this.type = type;
            }

            @Override
            public String toString() {
                return "buffer[" + type + "]";
            }
        }
    }
}
