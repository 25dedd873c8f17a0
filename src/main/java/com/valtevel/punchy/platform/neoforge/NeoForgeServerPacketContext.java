/*
 * Adapts NeoForge's payload context to the platform's server packet context. player() returns the
 * sender only when it is a ServerPlayer and null otherwise, and server() is taken from that
 * player's level, so it is null whenever player() is.
 */
package com.valtevel.punchy.platform.neoforge;

import com.valtevel.punchy.platform.PlatformServices;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

final class NeoForgeServerPacketContext implements PlatformServices.ServerPacketContext {

    private final IPayloadContext context;

    NeoForgeServerPacketContext(IPayloadContext context) {
        this.context = context;
    }

    @Override
    public ServerPlayer player() {
        Player player = context.player();
        if (player instanceof ServerPlayer serverPlayer) {
            return serverPlayer;
        }
        return null;
    }

    @Override
    public MinecraftServer server() {
        ServerPlayer player = player();
        return player == null ? null : player.level().getServer();
    }

    @Override
    public void queue(Runnable task) {
        // The task is handed to the context's work queue instead of being run immediately on the
        // network thread.
        context.enqueueWork(task);
    }
}
