// Stand-in for Minecraft's SoundManager (intermediary class_1144).
package net.minecraft;

// Nothing is heard; every sound that reaches play() is reported to the host.
public class class_1144 {
    // play(sound); CancelBlockHitSoundMixin injects at its HEAD.
    public void method_4873(class_1113 sound) {
        host.game.Events.emit("sound " + sound);
    }
}
