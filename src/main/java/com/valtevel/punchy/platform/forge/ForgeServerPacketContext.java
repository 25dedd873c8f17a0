/*
 * Adapts Forge's CustomPayloadEvent.Context to the platform's server packet context. It exposes
 * the sender, the server reached through that sender, and deferred work queuing.
 */
package com.valtevel.punchy.platform.forge;

import com.valtevel.punchy.platform.PlatformServices;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

final class ForgeServerPacketContext implements PlatformServices.ServerPacketContext {

    private final CustomPayloadEvent.Context context;

    ForgeServerPacketContext(CustomPayloadEvent.Context context) {
        this.context = context;
    }

    @Override
    public ServerPlayer player() {
        return this.context.getSender();
    }

    @Override
    public MinecraftServer server() {
        ServerPlayer player = player();
        // Returns null when the context has no sender player.
        return player == null ? null : player.m_9236_().m_7654_();
    }

    @Override
    public void queue(Runnable task) {
        this.context.enqueueWork(task);
    }
}
