/*
 * Implements PlatformServices on the Fabric loader by forwarding each request to Fabric's loader,
 * event and networking APIs. Registration methods add a Fabric listener that calls the given
 * handler, so handlers run only once the matching Fabric event fires.
 */
package com.valtevel.punchy.platform.fabric;

import com.valtevel.punchy.platform.PlatformServices;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2540;
import net.minecraft.class_5321;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class FabricPlatformServices implements PlatformServices {
	/**
	 * Shared single instance; the private constructor keeps callers from creating others.
	 */
	public static final FabricPlatformServices INSTANCE = new FabricPlatformServices();

	private FabricPlatformServices() {
	}

	@Override
	public Path getConfigDirectory() {
		return FabricLoader.getInstance().getConfigDir();
	}

	@Override
	public boolean isDevelopmentEnvironment() {
		return FabricLoader.getInstance().isDevelopmentEnvironment();
	}

	@Override
	public void addCreativeTabEntry(class_5321<class_1761> tabKey, class_1792 item) {
		// Each call registers a separate listener on that tab's event, so repeated calls for the
		// same item register repeated listeners.
		ItemGroupEvents.modifyEntriesEvent(tabKey).register(entries -> entries.method_45421(item));
	}

	@Override
	public void registerWorldTick(WorldTickHandler handler) {
		// Runs the handler after each server world finishes its tick.
		ServerTickEvents.END_WORLD_TICK.register(handler::onWorldTick);
	}

	@Override
	public void registerAttackBlockListener(AttackBlockListener listener) {
		// The listener's result is returned to Fabric as the callback's result.
		AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) ->
			listener.onAttackBlock(player, world, hand, pos, direction)
		);
	}

	@Override
	public void registerAttackEntityListener(AttackEntityListener listener) {
		AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) ->
			listener.onAttackEntity(player, world, hand, entity, hitResult)
		);
	}

	@Override
	public <T extends class_8710> void registerServerReceiver(class_8710.class_9154<T> type, class_9139<class_2540, T> codec, ServerPacketHandler<T> handler) {
		// The client-to-server payload type and its codec are registered before the receiver, so
		// the receiver's type is already known.
		PayloadTypeRegistry.playC2S().register(type, codec);
		// Fabric's context is wrapped so the handler receives FabricServerPacketContext rather
		// than the Fabric type.
		ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
			handler.handle(payload, new FabricServerPacketContext(context))
		);
	}
}
