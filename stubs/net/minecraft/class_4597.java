// Stand-in for Minecraft's MultiBufferSource / VertexConsumerProvider (intermediary class_4597).
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 type);

    // Stand-in for MultiBufferSource.BufferSource / Immediate (class_4598): hands out one buffer per
    // render type.
    class class_4598 implements class_4597 {
        @Override
        public class_4588 getBuffer(class_1921 type) {
            // A new buffer on every call here; Minecraft reuses one builder per render type.
            return new Buffer(type);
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
