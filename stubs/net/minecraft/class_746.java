// Stand-in for Minecraft's LocalPlayer / ClientPlayerEntity (intermediary class_746).
package net.minecraft;

public class class_746 extends class_742 {
    public class_310 client;
    public class_634 field_3944; // networkHandler

    public class_746(class_310 client, class_638 world, class_1661 sharedInventory) {
        super(world, sharedInventory);
        this.client = client;
        this.field_3944 = new class_634(client);
    }

    public class_746(class_310 client, class_638 world) {
        this(client, world, null);
    }

    // swingHand (mixin target): swings locally and tells the server.
    @Override
    public void method_6104(class_1268 hand) {
        super.method_6104(hand);
        if (field_3944 != null) {
            field_3944.method_52787(new class_2879(hand));
        }
    }

    // Chat goes to the chat log, overlay text to the action bar of the client's HUD.
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        super.method_7353(message, overlay);
        if (client != null && client.field_1705 != null) {
            if (overlay) {
                client.field_1705.method_1758(message, false);
            } else {
                client.field_1705.addChatMessage(message);
            }
        }
    }
}
