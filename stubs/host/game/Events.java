// Stand-in host's event log: what the player or the server would see, in the order it happened.
package host.game;

import java.util.ArrayList;
import java.util.List;

public final class Events {
    private static final List<String> LINES = new ArrayList<>();

    private Events() {
    }

    public static synchronized void emit(String line) {
        LINES.add(line);
    }

    /** Everything logged since the last call. */
    public static synchronized List<String> drain() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
