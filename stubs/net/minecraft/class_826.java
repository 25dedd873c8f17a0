// Stand-in for Minecraft's ChestBlockEntityRenderer (intermediary class_826): chests, trapped and ender chests.
package net.minecraft;

import java.util.Locale;

public class class_826<T extends class_2586> implements class_827<T, class_11959> {
    // createRenderState
    @Override
    public class_11959 method_74335() {
        return new class_11959();
    }

    // render (submit): the chest with its lid raised by the state's openness.
    @Override
    public void method_3569(class_11959 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        queue.submitRecord("chest", String.format(Locale.ROOT, "%s open=%.2f", state.blockEntityClass.getSimpleName(),
                state.field_62694), matrices, state.field_62676);
    }
}
