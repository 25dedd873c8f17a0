// Stand-in for Minecraft's RandomSource (intermediary class_5819).
package net.minecraft;

import java.util.Random;

public interface class_5819 {
    double method_43058();

    // create() / create(seed): how worlds and entities get their random source.
    static class_5819 method_43047() {
        // Unlike the game, this source only gives doubles and takes no seed.
        return new Random()::nextDouble;
    }
}
