/*
 * Forge implementation of PlatformServices, held as a single instance. Its constructor subscribes
 * the creative-tab handler and opens an optional play payload connection named punchy:play at
 * protocol version 1. Creative-tab entries are stored as callbacks that each filter on their tab
 * key and run on every tab-contents event. Server receivers add serverbound entries to the play
 * protocol, which finalizePayloadRegistrations turns into a channel at most once; after that,
 * registration throws and getPayloadChannel returns the built channel instead of null.
 */
package com.valtevel.punchy.platform.forge;

import com.valtevel.punchy.platform.PlatformServices;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuildable;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.payload.PayloadConnection;
import net.minecraftforge.network.payload.PayloadProtocol;

public final class ForgePlatformServices implements PlatformServices {

    public static final ForgePlatformServices INSTANCE = new ForgePlatformServices();

    private final List<Consumer<BuildCreativeModeTabContentsEvent>> creativeTabCallbacks = new CopyOnWriteArrayList<>();
    private final PayloadConnection<CustomPacketPayload> payloadConnection;
    private final PayloadProtocol<RegistryFriendlyByteBuf, CustomPacketPayload> playProtocol;
    /**
     * Null until finalizePayloadRegistrations runs. It is volatile so that readers on other
     * threads, such as sendToServer on the client, see the built channel.
     */
    private volatile Channel<CustomPacketPayload> payloadChannel;
    private volatile boolean payloadChannelBuilt = false;

    private ForgePlatformServices() {
        MinecraftForge.EVENT_BUS.addListener(this::onBuildCreativeTabs);
        ResourceLocation channelId = ResourceLocation.m_339182_("punchy", "play");
        this.payloadConnection = ChannelBuilder.named(channelId)
                .networkProtocolVersion(1)
                .optional()
                .payloadChannel();
        this.playProtocol = this.payloadConnection.play();
    }

    private void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        for (Consumer<BuildCreativeModeTabContentsEvent> callback : this.creativeTabCallbacks) {
            callback.accept(event);
        }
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
        // Each call adds one more callback, so adding the same item to the same tab twice makes
        // m_246326_ run twice for that tab.
        this.creativeTabCallbacks.add(event -> {
            if (event.getTabKey().equals(tab)) {
                event.m_246326_(item);
            }
        });
    }

    @Override
    public void registerWorldTick(WorldTickHandler handler) {
    }

    @Override
    public void registerAttackBlockListener(AttackBlockListener listener) {
    }

    @Override
    public void registerAttackEntityListener(AttackEntityListener listener) {
    }

    @Override
    public <T extends CustomPacketPayload> void registerServerReceiver(CustomPacketPayload.Type<T> type,
                                                                       StreamCodec<FriendlyByteBuf, T> codec,
                                                                       ServerPacketHandler<T> handler) {
        // Throws IllegalStateException once the channel is built, so every receiver must be
        // registered before finalizePayloadRegistrations.
        ensurePayloadChannelMutable();
        StreamCodec<RegistryFriendlyByteBuf, T> adapted = castCodec(codec);
        // The handler receives the payload together with the Forge context wrapped in
        // ForgeServerPacketContext.
        this.playProtocol.serverbound(flow -> flow.add(type, adapted,
                (payload, context) -> handler.handle(payload, new ForgeServerPacketContext(context))));
    }

    public synchronized void finalizePayloadRegistrations() {
        // The flag check runs inside this synchronized method, so concurrent calls build the
        // channel only once; later calls return without changes.
        if (!this.payloadChannelBuilt) {
            // The play protocol object is cast to the builder type to obtain build().
            ChannelBuildable<CustomPacketPayload> builder = (ChannelBuildable<CustomPacketPayload>) this.playProtocol;
            this.payloadChannel = builder.build();
            this.payloadChannelBuilt = true;
        }
    }

    @SuppressWarnings("unchecked")
    private void ensurePayloadChannelMutable() {
        if (this.payloadChannelBuilt) {
            throw new IllegalStateException("Payload channel already built");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> StreamCodec<RegistryFriendlyByteBuf, T> castCodec(
            StreamCodec<FriendlyByteBuf, T> codec) {
        // The double cast through wildcards changes only the compile-time buffer type; the same
        // codec object is returned with no runtime check.
        return (StreamCodec<RegistryFriendlyByteBuf, T>) (StreamCodec<?, ?>) codec;
    }

    public Channel<CustomPacketPayload> getPayloadChannel() {
        return payloadChannel;
    }
}
