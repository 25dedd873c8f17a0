// Stand-in for Minecraft's Screen (intermediary class_437).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
    public class_2561 field_22785; // title
    public class_310 field_22787; // client
    public int field_22789; // width
    public int field_22790; // height
    public class_327 field_22793; // textRenderer
    public final List<class_364> children = new ArrayList<>();
    public final List<class_4068> drawables = new ArrayList<>();

    public class_437(class_2561 title) {
        this.field_22785 = title;
    }

    // init(client, width, height): called by the client when the screen is shown; rebuilds the widgets.
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        // A new renderer is made here when none is set; Minecraft takes the client's font.
        if (this.field_22793 == null) this.field_22793 = new class_327();
        this.children.clear();
        this.drawables.clear();
        this.method_25426();
    }

    // init(): the screen's own widget setup.
    protected void method_25426() {
    }

    // addDrawableChild
    public <T extends class_364 & class_4068> T method_37063(T widget) {
        this.drawables.add(widget);
        this.children.add(widget);
        return widget;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    // close(): back to no screen.
    public void method_25419() {
        // Without a client this does nothing here; Minecraft's Screen expects one.
        if (this.field_22787 != null) this.field_22787.method_1507(null);
    }

    // Host side: the widgets in the order they were added.
    public List<class_339> getWidgets() {
        List<class_339> out = new ArrayList<>();
        for (class_364 child : children) {
            if (child instanceof class_339 widget) out.add(widget);
        }
        return Collections.unmodifiableList(out);
    }

    // Host side: the first widget whose label equals the text (ignoring case), else the first one starting with it.
    public class_339 findWidget(String label) {
        String wanted = label.trim().toLowerCase();
        for (class_339 w : getWidgets()) {
            if (w.method_25369() != null && w.method_25369().getString().trim().toLowerCase().equals(wanted)) return w;
        }
        for (class_339 w : getWidgets()) {
            if (w.method_25369() != null && w.method_25369().getString().trim().toLowerCase().startsWith(wanted)) return w;
        }
        return null;
    }
}
