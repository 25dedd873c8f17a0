// Stand-in for Minecraft's SubmitNodeCollector / OrderedRenderCommandQueue (intermediary class_11659), with a recording implementation.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Recording only stores each submission as text with a copy of its pose; in Minecraft the
 * collected submissions are drawn later by the game's feature renderers, while here flush poses
 * the models and parts and draws them into the given buffers in submission order.
 */
public interface class_11659 extends class_11785 {

    // One submitted piece of render work: what kind, a plain description, and the pose it was submitted with.
    // After Recording.flush(), renderedPose holds the pose of the model's root part / the part itself after
    // its own transform (ModelPart.rotate) was applied, as the deferred render would see it.
    class Submission {
        public int index;
        public String kind;
        public String description;
        public Matrix4f pose;
        public int light;
        public int overlay;
        public Object subject;
        public Object state;
        public Matrix4f renderedPose;
        public class_1921 renderType;
        // The GeckoLib render layer that submitted it, if any.
        public String layer = Recording.LAYER.get();

        public Submission(int index, String kind, String description, Matrix4f pose, int light, int overlay,
                Object subject, Object state) {
            this.index = index;
            this.kind = kind;
            this.description = description;
            this.pose = pose;
            this.light = light;
            this.overlay = overlay;
            this.subject = subject;
            this.state = state;
        }

        public Vector3f position() {
            return (renderedPose != null ? renderedPose : pose).getTranslation(new Vector3f());
        }

        @Override
        public String toString() {
            Vector3f p = position();
            return String.format(java.util.Locale.ROOT, "#%d %s %s at (%.3f, %.3f, %.3f) light=%d/%d", index, kind,
                    description, p.x, p.y, p.z, class_765.method_24186(light), class_765.method_24187(light))
                    + (layer != null ? " by " + layer : "");
        }
    }

    // The collector a frame renders into: it keeps every submission in order; flush() then "renders" the
    // deferred models and parts (runs their setAngles and part transforms) as the end of a frame would.
    class Recording implements class_11659 {
        // Set by GeckoLib's renderer while one of its render layers submits.
        public static final ThreadLocal<String> LAYER = new ThreadLocal<>();
        public List<Submission> submissions = new ArrayList<>();
        public class_4597 buffers;
        public int flushedUpTo;

        public Recording(class_4597 buffers) {
            this.buffers = buffers != null ? buffers : new class_4597.class_4598();
        }

        private Submission add(String kind, String description, class_4587 matrices, int light, int overlay,
                Object subject, Object state) {
            // The pose is copied, so later pushes and pops on the caller's stack leave the
            // recorded pose unchanged.
            Submission s = new Submission(submissions.size(), kind, description,
                    new Matrix4f(matrices.method_23760().method_23761()), light, overlay, subject, state);
            submissions.add(s);
            return s;
        }

        @Override
        public void method_73480(class_4587 matrices, class_811 displayContext, int light, int overlay,
                int outlineColor, int[] tintLayers, List<class_777> quads, class_1921 renderType,
                class_10444.class_10445 foilType) {
            StringBuilder sprites = new StringBuilder();
            for (class_777 quad : quads) {
                String sprite = String.valueOf(quad.comp_3724());
                if (sprites.indexOf(sprite) < 0) {
                    sprites.append(sprites.length() == 0 ? "" : ",").append(sprite);
                }
            }
            String description = "[" + sprites + "] quads=" + quads.size() + " " + displayContext + " " + renderType
                    + (foilType != null && foilType != class_10444.class_10445.NONE ? " glint=" + foilType : "");
            add("item", description, matrices, light, overlay, List.copyOf(quads), displayContext);
        }

        @Override
        public <S> void method_73489(class_3879<? super S> model, S state, class_4587 matrices,
                class_1921 renderType, int light, int overlay, int color, class_11683.class_11792 crumbling) {
            String description = model.getClass().getSimpleName()
                    + (state == null ? "" : " state=" + state.getClass().getSimpleName()) + " " + renderType;
            add("model", description, matrices, light, overlay, model, state).renderType = renderType;
        }

        @Override
        public void method_73491(class_630 part, class_4587 matrices, class_1921 renderType, int light, int overlay,
                class_1058 sprite) {
            String description = "part(cuboids=" + part.field_3663.size() + ", children=" + part.field_3661.keySet()
                    + ") " + renderType;
            add("model_part", description, matrices, light, overlay, part, null).renderType = renderType;
        }

        @Override
        public void submitRecord(String kind, String description, class_4587 matrices, int light) {
            add(kind, description, matrices, light, class_4608.field_21444, null, null);
        }

        // Deferred render of the submissions made since the last flush.
        @SuppressWarnings("unchecked")
        public void flush() {
            // flushedUpTo carries over between calls, so a second flush draws only the submissions
            // added since the first.
            for (; flushedUpTo < submissions.size(); flushedUpTo++) {
                Submission s = submissions.get(flushedUpTo);
                class_630 part = null;
                if (s.subject instanceof class_3879<?> model) {
                    ((class_3879<Object>) model).method_2819(s.state);
                    part = model.root;
                } else if (s.subject instanceof class_630 p) {
                    part = p;
                }
                if (part == null) {
                    continue;
                }
                class_4587 matrices = new class_4587();
                matrices.method_23760().method_23761().set(s.pose);
                matrices.method_22903();
                part.method_22703(matrices);
                s.renderedPose = new Matrix4f(matrices.method_23760().method_23761());
                matrices.method_22909();
                // With no recorded render type, a new untextured "model" type is used; items and
                // host records are never drawn.
                part.method_22698(matrices, buffers.getBuffer(s.renderType != null ? s.renderType : new class_1921("model", null)), s.light, s.overlay);
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Submission s : submissions) {
                sb.append(s).append('\n');
            }
            return sb.toString();
        }
    }
}
