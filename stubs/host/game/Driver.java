// Stand-in host's game side: starts the mod as Fabric and Minecraft do, then plays the player's typed input.
package host.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.client.render.ToolKindResolver;
import com.valtevel.punchy.client.render.ToolTuning;
import com.valtevel.punchy.client.renderer.layer.VanillaFirstPersonItemLayer;
import com.valtevel.punchy.networking.packet.AxeStripPayload;
import com.valtevel.punchy.networking.packet.BlockImpactPayload;
import com.valtevel.punchy.networking.packet.HoeTillPayload;
import com.valtevel.punchy.networking.packet.ImpactAttackPayload;
import com.valtevel.punchy.networking.packet.ShovelPathPayload;
import net.bettercombat.api.AttackHand;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.bettercombat.logic.WeaponRegistry;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10442;
import net.minecraft.class_10515;
import net.minecraft.class_11566;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4599;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_824;
import net.minecraft.class_898;
import net.minecraft.server.MinecraftServer;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class Driver {
    private static final double GRAVITY = 0.08;
    // The game draws several frames between two ticks: 60 fps at 20 ticks a second.
    private static final int FRAMES_PER_TICK = 3;

    public final PrintStream out;
    public class_310 client;
    public MinecraftServer server;
    public class_3218 serverWorld;
    public class_638 world;
    public class_746 player;
    public class_3222 serverPlayer;
    public int opLevel;
    private ConfigScreenFactory<?> configScreen;
    private class_437 shownScreen;
    private Map<Path, Long> files = new TreeMap<>();
    private final List<class_304> tapped = new ArrayList<>();

    public Driver(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Driver driver = new Driver(System.out);
        driver.start();
        BufferedReader in = args.length > 0
                ? Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            driver.run(line);
        }
    }

    /** Minecraft's start with the mod loaded, then a single-player world with the player standing on stone. */
    public void start() {
        client = new class_310();
        client.entityRenderDispatcher = new class_898();
        client.blockEntityRenderDispatcher = new class_824();
        client.bufferBuilders = new class_4599();
        client.itemModelManager = new class_10442();
        client.field_1773 = new class_757(client);
        registerEntityRenderers();
        // GeckoLib's special item model: GeckoLib items draw through their GeoItemRenderer.
        class_10442.registerSpecialModel(stack -> GeoRenderProvider.of(stack).getGeoItemRenderer() != null ? GeckoItemModel.INSTANCE : null);
        snapshotFiles();

        for (String name : host.Boot.entrypoints("main")) {
            out.println("entrypoint main " + name);
            this.<ModInitializer>create(name).onInitialize();
        }
        for (String name : host.Boot.entrypoints("client")) {
            out.println("entrypoint client " + name);
            this.<ClientModInitializer>create(name).onInitializeClient();
        }
        for (String name : host.Boot.entrypoints("modmenu")) {
            out.println("entrypoint modmenu " + name);
            configScreen = this.<ModMenuApi>create(name).getModConfigScreenFactory();
        }
        // Loads every mixin target now, so a mixin that can't apply stops the start here.
        org.spongepowered.asm.mixin.MixinEnvironment.getCurrentEnvironment().audit();
        out.println("mixins applied");
        reloadResources();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);

        server = new MinecraftServer();
        serverWorld = new class_3218(server, null);
        server.worlds.add(serverWorld);
        // Fabric's callback receives the dispatcher, a command registry access and the
        // registration environment; this stub passes null for the registry access.
        CommandRegistrationCallback.EVENT.invoker().register(server.commandManager.method_9235(), null,
                net.minecraft.class_2170.class_5364.field_25421);
        world = new class_638(serverWorld);
        client.server = server;
        client.field_1687 = world;
        player = new class_746(client, world);
        serverPlayer = new class_3222(server, serverWorld, player.field_7514);
        serverPlayer.method_5838(player.method_5628());
        server.players.add(serverPlayer);
        serverWorld.addEntity(serverPlayer);
        client.field_1724 = player;
        world.addEntity(player);
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                serverWorld.method_8501(new class_2338(x, 63, z), block("stone"));
            }
        }
        Events.drain();
        moveTo(0.5, 64.0, 0.5);
        player.onGround = true;
        serverPlayer.onGround = true;
        ClientPlayNetworking.setConnection(server, serverPlayer);
        flush();
        out.println("joined world as player " + player.method_5628());
    }

    // Minecraft's renderers for what the mod draws in hand: boats and minecarts as entities, their chests as block entities.
    private void registerEntityRenderers() {
        client.blockEntityRenderDispatcher.register(net.minecraft.class_2595.class, new net.minecraft.class_826<>());
        client.blockEntityRenderDispatcher.register(net.minecraft.class_2611.class, new net.minecraft.class_826<>());
        net.minecraft.class_5609 boatMesh = new net.minecraft.class_5609();
        net.minecraft.class_5610 boatRoot = boatMesh.method_32111();
        boatRoot.method_32117("bottom", net.minecraft.class_5606.method_32108().method_32097(-14, -9, -3, 28, 16, 3), net.minecraft.class_5603.field_27701);
        boatRoot.method_32117("left_paddle", net.minecraft.class_5606.method_32108().method_32097(-1, 0, -5, 2, 2, 18), net.minecraft.class_5603.method_32090(3, -5, 9));
        boatRoot.method_32117("right_paddle", net.minecraft.class_5606.method_32108().method_32097(-1, 0, -5, 2, 2, 18), net.minecraft.class_5603.method_32090(3, -5, -9));
        client.entityRenderDispatcher.register(net.minecraft.class_10255.class, new net.minecraft.class_10262(client.entityRenderDispatcher,
                new net.minecraft.class_10261(net.minecraft.class_5607.method_32110(boatMesh, 128, 64).method_32109()),
                class_2960.method_60655("minecraft", "textures/entity/boat/oak.png")));
        net.minecraft.class_5609 cartMesh = new net.minecraft.class_5609();
        cartMesh.method_32111().method_32117("bottom", net.minecraft.class_5606.method_32108().method_32097(-10, -8, -1, 20, 16, 2), net.minecraft.class_5603.field_27701);
        client.entityRenderDispatcher.register(net.minecraft.class_1688.class, new net.minecraft.class_925<>(client.entityRenderDispatcher,
                new net.minecraft.class_583<>(net.minecraft.class_5607.method_32110(cartMesh, 64, 32).method_32109()),
                class_2960.method_60655("minecraft", "textures/entity/minecart.png")));
    }

    @SuppressWarnings("unchecked")
    private <T> T create(String className) {
        try {
            // Fabric's default language adapter also accepts a Class::field or Class::method
            // reference; this stub only calls the class's no-argument constructor.
            return (T) Class.forName(className, true, Driver.class.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** Runs one typed line and prints what it caused. */
    public void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        out.println("> " + trimmed);
        String[] words = trimmed.split("\\s+");
        try {
            verb(words, trimmed);
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        flush();
    }

    private void verb(String[] w, String line) {
        switch (w[0]) {
            case "give" -> give(w[1], w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "slot" -> player.field_7514.field_7545 = Integer.parseInt(w[1]);
            case "mode" -> {
                boolean creative = w[1].equals("creative");
                player.field_7503.field_7477 = creative;
                serverPlayer.field_7503.field_7477 = creative;
            }
            case "op" -> opLevel = Integer.parseInt(w[1]);
            case "block" -> serverWorld.method_8501(pos(w, 1), block(w[4]));
            case "entity" -> spawn(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "look" -> look(w);
            case "press" -> key(w[1]).press();
            case "release" -> key(w[1]).release();
            case "tap" -> {
                // A click: held through the next client tick, then let go.
                class_304 key = key(w[1]);
                key.press();
                tapped.add(key);
            }
            case "state" -> state(w);
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) {
                    tick();
                }
            }
            case "command" -> {
                net.minecraft.class_2168 source = new net.minecraft.class_2168(server, serverPlayer, opLevel);
                server.commandManager.execute(source, line.substring(line.indexOf(' ') + 1));
                // The integrated server's replies reach the player's chat.
                source.feedback.forEach(reply -> client.field_1705.addChatMessage(net.minecraft.class_2561.method_43470(reply)));
            }
            case "screen" -> client.method_1507(configScreen.create(null));
            case "click" -> click(line.substring(line.indexOf(' ') + 1));
            case "reload" -> reloadResources();
            case "send" -> ClientPlayNetworking.send(payload(w));
            case "show" -> show(w[1]);
            case "hurt" -> {
                // A mob's hit on the player.
                player.damage(new net.minecraft.class_1282("mob", null), Float.parseFloat(w[1]));
                out.println("health " + player.health);
            }
            case "bettercombat" -> betterCombat(w[1]);
            default -> out.println("unknown verb " + w[0]);
        }
    }

    // Better Combat's client events on an attack with the main-hand weapon: its start, then the hit on the crosshair target.
    private void betterCombat(String event) {
        class_1799 stack = player.method_6047();
        WeaponAttributes attributes = WeaponRegistry.getAttributes(stack);
        // Always a one-handed slash with this fixed animation name, whatever attacks the weapon
        // lists; in Better Combat the attack comes from the weapon's attack list and the current
        // combo count.
        AttackHand hand = new AttackHand(new AttackHand.Attack("one_handed_slash"), false,
                attributes != null ? attributes : new WeaponAttributes(false), stack);
        switch (event) {
            case "start" -> BetterCombatClientEvents.ATTACK_START.invoke(listener -> listener.onPlayerAttackStart(player, hand));
            case "hit" -> BetterCombatClientEvents.ATTACK_HIT.invoke(listener -> listener.onPlayerAttackStart(player, hand,
                    client.field_1692 != null ? List.of(client.field_1692) : List.of(), client.field_1692));
            default -> throw new IllegalArgumentException("bettercombat start | hit");
        }
    }

    private static class_2960 id(String text) {
        return class_2960.method_60654(text);
    }

    private static net.minecraft.class_2680 block(String id) {
        return class_7923.field_41175.method_63535(id(id)).method_9564();
    }

    private static class_2338 pos(String[] w, int from) {
        return new class_2338(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private void give(String hand, String item, int count) {
        class_1799 stack = new class_1799(class_7923.field_41178.method_63535(id(item)), count);
        int slot = hand.equals("off") ? class_1661.OFF_HAND_SLOT : player.field_7514.field_7545;
        player.field_7514.method_5447(slot, stack);
    }

    private void spawn(String type, double x, double y, double z) {
        class_1309 mob = new class_1309(new class_1299<>(type, class_1309::new, 0.6F, 1.95F), serverWorld);
        mob.x = x;
        mob.y = y;
        mob.z = z;
        serverWorld.addEntity(mob);
        out.println("spawned " + mob);
    }

    private void look(String[] w) {
        class_243 eye = player.method_5836(1.0F);
        class_243 target;
        switch (w[1]) {
            case "block" -> target = new class_243(Integer.parseInt(w[2]) + 0.5, Integer.parseInt(w[3]) + 0.5, Integer.parseInt(w[4]) + 0.5);
            case "entity" -> {
                class_1297 entity = world.method_8469(Integer.parseInt(w[2]));
                if (entity == null) {
                    throw new IllegalArgumentException("no entity " + w[2]);
                }
                target = new class_243(entity.x, entity.y + entity.height / 2.0, entity.z);
            }
            default -> {
                setRotation(player.yaw, -90.0F);
                client.updateCrosshairTarget();
                return;
            }
        }
        double dx = target.field_1352 - eye.field_1352;
        double dy = target.field_1351 - eye.field_1351;
        double dz = target.field_1350 - eye.field_1350;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        setRotation(yaw, pitch);
        client.updateCrosshairTarget();
        out.println("crosshair " + describeTarget());
    }

    private String describeTarget() {
        if (client.field_1765 instanceof net.minecraft.class_3965 hit && hit.method_17783() == net.minecraft.class_239.class_240.field_1332) {
            return "block " + hit.method_17777() + " " + world.method_8320(hit.method_17777());
        }
        if (client.field_1765 instanceof net.minecraft.class_3966 hit) {
            return "entity " + hit.method_17782();
        }
        return "air";
    }

    private void setRotation(float yaw, float pitch) {
        player.yaw = yaw;
        player.pitch = pitch;
        serverPlayer.yaw = yaw;
        serverPlayer.pitch = pitch;
    }

    private void moveTo(double x, double y, double z) {
        player.x = serverPlayer.x = x;
        player.y = serverPlayer.y = y;
        player.z = serverPlayer.z = z;
    }

    private class_304 key(String name) {
        class_315 options = client.field_1690;
        class_304 key = switch (name) {
            case "attack" -> options.field_1886;
            case "use" -> options.field_1904;
            case "forward" -> options.field_1894;
            case "back" -> options.field_1881;
            case "left" -> options.field_1913;
            case "right" -> options.field_1849;
            case "jump" -> options.field_1903;
            case "sneak" -> options.field_1832;
            case "sprint" -> options.field_1867;
            case "inspect" -> class_304.get("key.punchy.inspect");
            default -> class_304.get(name);
        };
        if (key == null) {
            throw new IllegalArgumentException("no key binding " + name);
        }
        return key;
    }

    private void state(String[] w) {
        class_2338 feet = player.method_24515();
        serverWorld.method_8501(feet, class_2246.field_10124.method_9564());
        serverWorld.method_8501(feet.method_10084(), class_2246.field_10124.method_9564());
        switch (w[1]) {
            case "ground" -> {
                player.onGround = true;
                player.method_18800(0, 0, 0);
            }
            case "air" -> {
                player.onGround = false;
                player.method_18800(0, Double.parseDouble(w[2]), 0);
            }
            case "water", "underwater" -> {
                player.onGround = false;
                player.method_18800(0, 0, 0);
                serverWorld.method_8501(feet, block("water"));
                if (w[1].equals("underwater")) {
                    serverWorld.method_8501(feet.method_10084(), block("water"));
                }
            }
            default -> throw new IllegalArgumentException("state ground | air <vy> | water | underwater");
        }
    }

    /** One client tick, one server tick and three rendered frames (partial ticks 1/3, 2/3 and 1). */
    public void tick() {
        class_315 options = client.field_1690;
        player.field_6250 = (options.field_1894.method_1434() ? 1.0F : 0.0F) - (options.field_1881.method_1434() ? 1.0F : 0.0F);
        player.field_6212 = (options.field_1913.method_1434() ? 1.0F : 0.0F) - (options.field_1849.method_1434() ? 1.0F : 0.0F);
        player.sneaking = options.field_1832.method_1434();
        player.sprinting = options.field_1867.method_1434() && player.field_6250 > 0;
        move();

        client.method_1574();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        tapped.forEach(class_304::release);
        tapped.clear();
        server.tick();
        for (class_3218 serverLevel : server.worlds) {
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(serverLevel);
        }
        for (int frame = 1; frame <= FRAMES_PER_TICK; frame++) {
            // Frame three renders at a partial tick of exactly 1.0; Minecraft's own tick counter
            // keeps only the fraction of a tick, so its frames see values from 0 up to but not
            // including 1.
            client.tickDelta = frame / (float) FRAMES_PER_TICK;
            client.field_1773.renderFrame(client.tickDelta);
            HudRenderCallback.EVENT.invoker().onHudRender(new class_332(), client.renderTickCounter);
        }
    }

    // The little physics the animations read: jumping, falling onto the ground and walking input.
    private void move() {
        double vy = player.method_18798().field_1351;
        if (player.onGround && client.field_1690.field_1903.method_1434()) {
            vy = 0.42;
            player.onGround = false;
        }
        if (!player.onGround && !player.touchingWater) {
            // Landing checks only the one block column under the player's x and z, not the
            // player's whole box as Minecraft's collision does.
            double ground = groundBelow();
            double y = player.y + vy;
            vy = (vy - GRAVITY) * 0.98;
            if (y <= ground) {
                y = ground;
                vy = 0;
                player.onGround = true;
            }
            // Only the height changes in this method; x and z are written back unchanged, while
            // Minecraft also moves the player sideways by its walking velocity.
            moveTo(player.x, y, player.z);
        } else if (player.touchingWater) {
            // In water the vertical speed is simply zeroed, where Minecraft applies water drag and
            // lets the player sink.
            vy = 0;
        }
        double speed = player.sprinting ? 0.13 : 0.1;
        float yawRad = player.yaw * ((float) Math.PI / 180F);
        double vx = (player.field_6212 * class_3532.method_15362(yawRad) - player.field_6250 * class_3532.method_15374(yawRad)) * speed;
        double vz = (player.field_6250 * class_3532.method_15362(yawRad) + player.field_6212 * class_3532.method_15374(yawRad)) * speed;
        player.method_18800(vx, vy, vz);
        serverPlayer.onGround = player.onGround;
    }

    private double groundBelow() {
        int x = (int) Math.floor(player.x);
        int z = (int) Math.floor(player.z);
        for (int y = (int) Math.floor(player.y); y > -64; y--) {
            if (!serverWorld.method_8320(new class_2338(x, y, z)).method_26215()
                    && !serverWorld.method_8320(new class_2338(x, y, z)).method_26227().method_15767(net.minecraft.class_3486.field_15517)) {
                return y + 1;
            }
        }
        return -64;
    }

    private void click(String label) {
        class_437 screen = client.field_1755;
        class_339 widget = screen == null ? null : screen.findWidget(label);
        if (widget == null) {
            out.println("no button " + label);
            return;
        }
        widget.click();
    }

    private void reloadResources() {
        ResourceManagerHelper.get(class_3264.field_14188).reload(client.method_1478());
    }

    private static net.minecraft.class_8710 payload(String[] w) {
        return switch (w[1].replace("punchy:", "")) {
            case "block_impact" -> new BlockImpactPayload(pos(w, 2));
            case "hoe_till" -> new HoeTillPayload(pos(w, 2));
            case "axe_strip" -> new AxeStripPayload(pos(w, 2));
            case "shovel_path" -> new ShovelPathPayload(pos(w, 2));
            case "impact_attack" -> new ImpactAttackPayload(Integer.parseInt(w[2]), w[3].equals("now") ? System.currentTimeMillis() : Long.parseLong(w[3]),
                    class_1268.valueOf(w[4].equals("off") ? "field_5810" : "field_5808"), Integer.parseInt(w[5]));
            default -> throw new IllegalArgumentException("unknown payload " + w[1]);
        };
    }

    private void show(String what) {
        switch (what) {
            case "toggles" -> {
                for (Field field : Punchy.class.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && Modifier.isVolatile(field.getModifiers())) {
                        try {
                            out.println(field.getName() + " = " + field.get(null));
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            case "cooldown" -> out.printf(Locale.ROOT, "cooldown progress %.2f%n", player.method_7261(0.0F));
            case "swing" -> out.printf(Locale.ROOT, "swing progress %.2f swinging %s%n", player.method_6055(1.0F), player.field_6252);
            case "using" -> out.println("using item " + player.method_6115() + " item-model using "
                    + client.itemModelManager.usingItem.method_65638(player.method_6047(), world, player, 0, class_811.field_4322));
            case "spyglass" -> out.println("spyglass zoom " + player.method_31550());
            case "sneaking" -> out.println("sneaking " + player.method_5715() + " sneak pose " + player.method_18276());
            case "render" -> {
                class_11659.Recording frame = client.field_1773.lastFrame;
                out.print(frame == null ? "no frame\n" : frame);
            }
            case "tuning" -> {
                for (class_1268 hand : class_1268.values()) {
                    class_1799 stack = player.method_5998(hand);
                    VanillaFirstPersonItemLayer.ToolKind kind = ToolKindResolver.resolveItemKind(stack, null);
                    ToolTuning.Profile p = ToolTuning.resolveProfile(stack, kind, hand == class_1268.field_5810);
                    out.printf(Locale.ROOT, "%s %s %s scale=%.3f off=%.3f,%.3f,%.3f rot=%.1f,%.1f,%.1f%n", hand, stack, kind,
                            p.scale, p.offX, p.offY, p.offZ, p.rotX, p.rotY, p.rotZ);
                }
            }
            default -> out.println("show toggles|cooldown|swing|using|spyglass|sneaking|render|tuning");
        }
    }

    // Prints what happened since the last line: events, a newly opened screen, files written.
    private void flush() {
        for (String event : Events.drain()) {
            out.println("  " + event);
        }
        class_437 screen = client.field_1755;
        if (screen != shownScreen) {
            shownScreen = screen;
            if (screen == null) {
                out.println("  screen closed");
            } else {
                out.println("  screen " + screen.field_22785.getString() + " buttons " + screen.getWidgets());
            }
        }
        Map<Path, Long> before = files;
        snapshotFiles();
        files.forEach((path, stamp) -> {
            if (!stamp.equals(before.get(path))) {
                out.println("  file written " + Paths.get("").toAbsolutePath().relativize(path));
            }
        });
    }

    private void snapshotFiles() {
        Map<Path, Long> now = new TreeMap<>();
        Path dir = FabricLoader.getInstance().getConfigDir();
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.filter(Files::isRegularFile).forEach(p -> {
                try {
                    now.put(p.toAbsolutePath(), Files.getLastModifiedTime(p).toMillis() * 31 + Files.size(p));
                } catch (IOException e) {
                    now.put(p.toAbsolutePath(), -1L);
                }
            });
        } catch (IOException e) {
            // no config directory yet
        }
        files = now;
    }

    /** GeckoLib's special item model: the stack and its holder, drawn by the item's GeoItemRenderer. */
    private static final class GeckoItemModel implements class_10515<Object[]> {
        static final GeckoItemModel INSTANCE = new GeckoItemModel();

        @Override
        public Object[] method_65695(class_1799 stack) {
            return new Object[] {stack, class_10442.RESOLVING_OWNER};
        }

        @Override
        public void method_65694(Object[] data, class_811 displayContext, class_4587 matrices, class_11659 queue, int light,
                int overlay, boolean glint, int outlineColor) {
            GeoItemRenderer.submitIfGeo((class_1799) data[0], displayContext, (class_11566) data[1], matrices, queue, null, light, overlay);
        }
    }
}
