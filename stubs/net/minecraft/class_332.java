// Stand-in for Minecraft's DrawContext / GuiGraphics (intermediary class_332).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// Nothing is drawn; the text a screen draws is kept so the host can show it.
public class class_332 {
    public final List<String> drawnText = new ArrayList<>();

    public class_332() {
    }

    // fill(x1, y1, x2, y2, color)
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    // drawCenteredTextWithShadow(textRenderer, text, centerX, y, color)
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        if (text != null) drawnText.add(text.getString());
    }
}
