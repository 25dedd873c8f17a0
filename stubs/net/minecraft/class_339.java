// Stand-in for Minecraft's ClickableWidget / AbstractWidget (intermediary class_339).
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    public int field_22760; // x
    public int field_22761; // y
    public int field_22758; // width
    public int field_22759; // height
    public boolean field_22763 = true; // active
    public boolean field_22764 = true; // visible
    public class_2561 message;
    public class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    // getMessage
    public class_2561 method_25369() {
        return message;
    }

    // setTooltip
    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Renders nothing here; Minecraft draws the widget when it is visible.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    // What a click does on this widget (buttons run their action).
    public void onPress() {
    }

    // A left click as the host performs it: only visible, active widgets react. Returns whether it acted.
    public boolean click() {
        if (!field_22764 || !field_22763) return false;
        onPress();
        return true;
    }

    @Override
    public String toString() {
        String text = message == null ? "" : message.getString();
        return "[" + text + "]" + (field_22763 ? "" : " (inactive)") + (field_22764 ? "" : " (hidden)");
    }
}
