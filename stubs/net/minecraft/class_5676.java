// Stand-in for Minecraft's CyclingButtonWidget / CycleButton (intermediary class_5676).
package net.minecraft;

import java.util.List;
import java.util.function.Function;

public class class_5676<T> extends class_339 {
    public final List<T> values;
    public int index;
    public T value;
    public final class_2561 optionText;
    public final Function<T, class_2561> valueToText;
    public final class_5678<T> callback;

    public class_5676(int x, int y, int width, int height, class_2561 optionText, List<T> values, T initial,
                      Function<T, class_2561> valueToText, class_5678<T> callback) {
        super(x, y, width, height, null);
        this.values = values;
        this.optionText = optionText;
        this.valueToText = valueToText;
        this.callback = callback;
        int found = values.indexOf(initial);
        this.index = Math.max(found, 0);
        this.value = values.isEmpty() ? initial : values.get(this.index);
        updateMessage();
    }

    // onOffBuilder(initialValue): values ON then OFF.
    public static class_5677<Boolean> method_32614(boolean initial) {
        return new class_5677<>(List.of(Boolean.TRUE, Boolean.FALSE), initial,
                b -> b ? class_5244.field_24332 : class_5244.field_24333);
    }

    // A click moves to the next value and reports it to the callback.
    @Override
    public void onPress() {
        if (values.isEmpty()) return;
        // This stub always steps forward one value and wraps, so index 1 of 2 goes to 0.
        // Minecraft's version steps backward when Shift is held.
        index = (index + 1) % values.size();
        value = values.get(index);
        updateMessage();
        if (callback != null) callback.onValueChange(this, value);
    }

    private void updateMessage() {
        this.message = class_2561.method_43469("options.generic_value", optionText, valueToText.apply(value));
    }

    // UpdateCallback
    public interface class_5678<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    // Builder
    public static class class_5677<T> {
        public final List<T> values;
        public final T initial;
        public final Function<T, class_2561> valueToText;

        public class_5677(List<T> values, T initial, Function<T, class_2561> valueToText) {
            this.values = values;
            this.initial = initial;
            this.valueToText = valueToText;
        }

        // build(x, y, width, height, optionText, callback)
        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 optionText,
                                          class_5678<T> callback) {
            return new class_5676<>(x, y, width, height, optionText, values, initial, valueToText, callback);
        }
    }
}
