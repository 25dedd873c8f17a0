// Stand-in for Minecraft's ConfirmLinkScreen (intermediary class_407).
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

// Asks to open a link; its Yes / No buttons hand true / false to the callback.
public class class_407 extends class_437 {
    public final BooleanConsumer callback;
    public final String link;
    public final boolean linkTrusted;

    public class_407(BooleanConsumer callback, String link, boolean linkTrusted) {
        super(class_2561.method_43471(linkTrusted ? "chat.link.confirmTrusted" : "chat.link.confirm"));
        this.callback = callback;
        this.link = link;
        this.linkTrusted = linkTrusted;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int y = this.field_22790 / 6 + 96;
        // Only Yes and No are built here; Minecraft's version of this screen also has a button
        // that copies the link to the clipboard.
        this.method_37063(class_4185.method_46430(class_5244.field_24336, b -> this.callback.accept(true))
                .method_46433(centerX - 155, y).method_46437(150, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_5244.field_24337, b -> this.callback.accept(false))
                .method_46433(centerX + 5, y).method_46437(150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 70, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470(this.link), this.field_22789 / 2, 90, 0xFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    // Escape answers No.
    @Override
    public void method_25419() {
        this.callback.accept(false);
    }
}
