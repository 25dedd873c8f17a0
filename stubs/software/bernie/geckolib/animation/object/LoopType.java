// Stand-in for GeckoLib's LoopType (software.bernie.geckolib.animation.object.LoopType).
package software.bernie.geckolib.animation.object;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** What a clip does at its end. DEFAULT means: use the clip's own "loop" value from the JSON. */
public interface LoopType {
    LoopType DEFAULT = new Named("default");
    LoopType PLAY_ONCE = new Named("play_once");
    LoopType HOLD_ON_LAST_FRAME = new Named("hold_on_last_frame");
    LoopType LOOP = new Named("loop");

    String getName();

    // The JSON "loop" value: true = LOOP, "hold_on_last_frame" = HOLD_ON_LAST_FRAME, else PLAY_ONCE.
    static LoopType fromJson(JsonElement json) {
        if (json == null || !json.isJsonPrimitive()) {
            return PLAY_ONCE;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean() ? LOOP : PLAY_ONCE;
        }
        String name = primitive.getAsString();
        if ("true".equalsIgnoreCase(name) || LOOP.getName().equalsIgnoreCase(name)) {
            return LOOP;
        }
        if (HOLD_ON_LAST_FRAME.getName().equalsIgnoreCase(name)) {
            return HOLD_ON_LAST_FRAME;
        }
        return PLAY_ONCE;
    }

    record Named(String name) implements LoopType {
        @Override
        public String getName() {
            return name;
        }
    }
}
