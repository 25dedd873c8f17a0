// Stand-in for Minecraft's OrderedSubmitNodeCollector / RenderCommandQueue (intermediary class_11785): where render work is submitted.
package net.minecraft;

import java.util.List;

public interface class_11785 {
    // submitItem: item quads (or nothing, for an empty layer) with the pose on top of the stack.
    void method_73480(class_4587 matrices, class_811 displayContext, int light, int overlay, int outlineColor,
            int[] tintLayers, List<class_777> quads, class_1921 renderType, class_10444.class_10445 foilType);

    // submitModel: a whole model posed from its render state.
    <S> void method_73489(class_3879<? super S> model, S state, class_4587 matrices, class_1921 renderType, int light,
            int overlay, int color, class_11683.class_11792 crumbling);

    // submitModelPart: one model part (and its children).
    void method_73491(class_630 part, class_4587 matrices, class_1921 renderType, int light, int overlay, class_1058 sprite);

    // Host helper (not a Minecraft member): records any other kind of submission, e.g. a block, a player arm
    // or a GeckoLib model, with a free-form description. Implementations that don't record may ignore it.
    default void submitRecord(String kind, String description, class_4587 matrices, int light) {
    }
}
