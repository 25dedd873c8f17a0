// Stand-in for Minecraft's ButtonWidget / Button (intermediary class_4185).
package net.minecraft;

public class class_4185 extends class_339 {
    public class_4241 onPress;

    public class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    // builder(message, onPress)
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void onPress() {
        if (onPress != null) onPress.onPress(this);
    }

    // PressAction
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    // Builder
    public static class class_7840 {
        public class_2561 message;
        public class_4241 onPress;
        public int x;
        public int y;
        public int width = 150;
        public int height = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        // position(x, y)
        public class_7840 method_46433(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        // size(width, height)
        public class_7840 method_46437(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        // build()
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
