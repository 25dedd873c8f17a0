/*
 * Declares the loader-neutral services that common code relies on: the config location, a
 * development-environment check, creative tab entries, world-tick and attack hooks, and server
 * payload receivers. The listeners are plain functional interfaces, so common code can register
 * lambdas without touching loader APIs.
 */
package com.valtevel.punchy.platform;

import java.nio.file.Path;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2540;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_5321;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public interface PlatformServices {
    Path getConfigDirectory();

    boolean isDevelopmentEnvironment();

    /**
     * tabKey is a registry key that names the target creative tab.
     */
    void addCreativeTabEntry(class_5321<class_1761> tabKey, class_1792 item);

    /**
     * The handler receives each class_3218 that the implementation ticks.
     */
    void registerWorldTick(WorldTickHandler handler);

    void registerAttackBlockListener(AttackBlockListener listener);

    void registerAttackEntityListener(AttackEntityListener listener);

    <T extends class_8710> void registerServerReceiver(class_8710.class_9154<T> type, class_9139<class_2540, T> codec, ServerPacketHandler<T> handler);

    @FunctionalInterface
    interface WorldTickHandler {
        void onWorldTick(class_3218 world);
    }

    @FunctionalInterface
    interface AttackBlockListener {
        class_1269 onAttackBlock(class_1657 player, class_1937 world, class_1268 hand, class_2338 pos, class_2350 direction);
    }

    @FunctionalInterface
    interface AttackEntityListener {
        /**
         * hit may be null, so listeners must handle a missing class_3966.
         */
        class_1269 onAttackEntity(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, @Nullable class_3966 hit);
    }

    @FunctionalInterface
    interface ServerPacketHandler<T extends class_8710> {
        /**
         * Handlers receive the payload of type T together with a context that gives the sender,
         * the server and a way to queue work.
         */
        void handle(T payload, ServerPacketContext context);
    }

    /**
     * The sender and server of a received payload; both are null when it did not come from a player.
     */
    interface ServerPacketContext {
        class_3222 player();

        MinecraftServer server();

        /**
         * queue hands a task to the implementation, which lets handlers defer work instead of
         * doing it inside handle.
         */
        void queue(Runnable task);
    }
}
