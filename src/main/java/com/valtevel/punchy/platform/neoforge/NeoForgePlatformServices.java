/*
 * Common-side platform adapter that turns the mod's platform hooks into NeoForge listeners.
 * Creative-tab entries are stored as callbacks that run on each tab-build event and add their item
 * only to the matching tab. World-tick, block-attack and entity-attack hooks register game-bus
 * listeners directly. Server packet receivers wait in a queue until RegisterPayloadHandlersEvent
 * supplies a registrar for the "punchy" namespace; receivers added after that register straight
 * away. registerModEventListeners must be called for the tab and payload events to reach this
 * class.
 */
package com.valtevel.punchy.platform.neoforge;

import com.valtevel.punchy.platform.PlatformServices;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NeoForgePlatformServices implements PlatformServices {

    public static final NeoForgePlatformServices INSTANCE = new NeoForgePlatformServices();

    /**
     * Each entry checks the tab key itself, so every build event runs every callback.
     */
    private final List<Consumer<BuildCreativeModeTabContentsEvent>> creativeTabCallbacks = new CopyOnWriteArrayList<>();
    private final List<PacketRegistration<?>> pendingPackets = new CopyOnWriteArrayList<>();

    /**
     * Null until the payload event fires; volatile so receivers registered from other threads see
     * the assigned registrar.
     */
    private volatile PayloadRegistrar registrar;

    private NeoForgePlatformServices() {
    }

    public void registerModEventListeners(IEventBus modEventBus) {
        modEventBus.addListener(this::onBuildCreativeTabs);
        modEventBus.addListener(this::onRegisterPayloadHandlers);
    }

    private void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        for (Consumer<BuildCreativeModeTabContentsEvent> callback : creativeTabCallbacks) {
            callback.accept(event);
        }
    }

    private void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // The registrar is stored before flushing, so flushPendingPackets finds it and any
        // receiver added after this point skips the queue.
        this.registrar = event.registrar("punchy");
        flushPendingPackets();
    }

    @Override
    public Path getConfigDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return !FMLEnvironment.production;
    }

    @Override
    public void addCreativeTabEntry(ResourceKey<CreativeModeTab> tab, Item item) {
        // Calling this twice with the same tab and item registers two callbacks, and each of them
        // calls accept.
        creativeTabCallbacks.add(event -> {
            if (event.getTabKey().equals(tab)) {
                event.accept(item);
            }
        });
    }

    @Override
    public void registerWorldTick(WorldTickHandler handler) {
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post event) -> {
            Level level = event.getLevel();
            // Ticks of client levels are filtered out; only server levels reach the handler.
            if (level instanceof ServerLevel serverLevel) {
                handler.onWorldTick(serverLevel);
            }
        });
    }

    @Override
    public void registerAttackBlockListener(AttackBlockListener listener) {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickBlock event) -> {
            InteractionResult result = listener.onAttackBlock(
                    event.getEntity(),
                    event.getLevel(),
                    event.getHand(),
                    event.getPos(),
                    event.getFace()
            );
            // PASS lets the click go ahead, and so does any other result that does not consume the
            // action. A consuming result such as SUCCESS cancels the event, as does FAIL.
            if (result != InteractionResult.PASS && (result.consumesAction() || result == InteractionResult.FAIL)) {
                event.setCanceled(true);
            }
        });
    }

    @Override
    public void registerAttackEntityListener(AttackEntityListener listener) {
        NeoForge.EVENT_BUS.addListener((AttackEntityEvent event) -> {
            // The entity event carries no hand or face, so MAIN_HAND and a null face are passed,
            // and listeners must accept a null last argument.
            InteractionResult result = listener.onAttackEntity(
                    event.getEntity(),
                    event.getEntity().level(),
                    InteractionHand.MAIN_HAND,
                    event.getTarget(),
                    null
            );
            // As with block attacks, the attack is cancelled when the listener consumes the action or
            // returns FAIL.
            if (result != InteractionResult.PASS && (result.consumesAction() || result == InteractionResult.FAIL)) {
                event.setCanceled(true);
            }
        });
    }

    @Override
    public <T extends CustomPacketPayload> void registerServerReceiver(CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec, ServerPacketHandler<T> handler) {
        PacketRegistration<T> packet = new PacketRegistration<>(type, codec, handler);
        // The volatile field is read once, so the null check and the register call use the same
        // value.
        PayloadRegistrar registrarRef = registrar;
        // Receivers registered before the payload event are queued until the registrar exists
        if (registrarRef != null) {
            packet.register(registrarRef);
        } else {
            pendingPackets.add(packet);
        }
    }

    private void flushPendingPackets() {
        PayloadRegistrar registrarRef = registrar;
        if (registrarRef == null) {
            return;
        }
        for (PacketRegistration<?> packet : pendingPackets) {
            packet.register(registrarRef);
        }
        // Clearing after registration means a second payload event would not register these
        // receivers again.
        pendingPackets.clear();
    }

    private record PacketRegistration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                                    StreamCodec<FriendlyByteBuf, T> codec,
                                                                    ServerPacketHandler<T> handler) {
        void register(PayloadRegistrar registrar) {
            // Registered as client-to-server only; each decoded payload reaches the handler along
            // with a platform context that wraps the NeoForge one.
            registrar.playToServer(type, codec, (payload, context) -> handler.handle(payload, new NeoForgeServerPacketContext(context)));
        }
    }
}
