// Stand-in for Minecraft's Resource (intermediary class_3298).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    public final Opener opener;

    public class_3298(Opener opener) {
        this.opener = opener;
    }

    // getInputStream: a fresh stream each call
    public InputStream method_14482() throws IOException {
        return opener.open();
    }

    @FunctionalInterface
    public interface Opener {
        InputStream open() throws IOException;
    }
}
