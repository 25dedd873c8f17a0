// Stand-in for Minecraft's SoundManager (intermediary class_1144).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// Nothing is heard; every sound that reaches play() is kept for the host, oldest first.
public class class_1144 {
    public final List<class_1113> played = new ArrayList<>();

    public class_1144() {
    }

    // play(sound); CancelBlockHitSoundMixin injects at its HEAD.
    public void method_4873(class_1113 sound) {
        this.played.add(sound);
        host.game.Events.emit("sound " + sound);
    }

    public List<class_1113> getPlayedSounds() {
        return played;
    }

    public void clearPlayedSounds() {
        played.clear();
    }
}
