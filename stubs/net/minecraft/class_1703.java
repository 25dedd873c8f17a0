// Stand-in for Minecraft's AbstractContainerMenu / ScreenHandler (intermediary class_1703).
package net.minecraft;

public abstract class class_1703 {
    // Bumped each time the contents are sent to the client.
    public int revision;

    // sendContentUpdates
    public void method_7623() {
        revision++;
    }
}
