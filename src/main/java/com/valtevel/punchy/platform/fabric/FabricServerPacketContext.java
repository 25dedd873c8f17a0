/*
 * Wraps a Fabric server networking context as the platform's server packet context. The player and
 * server come straight from the wrapped context, and queued tasks are handed to that server's own
 * executor instead of being run on the calling thread.
 */
package com.valtevel.punchy.platform.fabric;

import com.valtevel.punchy.platform.PlatformServices;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

final class FabricServerPacketContext implements PlatformServices.ServerPacketContext {

	private final ServerPlayNetworking.Context context;

	FabricServerPacketContext(ServerPlayNetworking.Context context) {
		this.context = context;
	}

	@Override
	public class_3222 player() {
		return this.context.player();
	}

	@Override
	public MinecraftServer server() {
		return this.context.server();
	}

	@Override
	public void queue(Runnable task) {
		// Game state is only touched on the server thread.
		this.context.server().execute(task);
	}
}
