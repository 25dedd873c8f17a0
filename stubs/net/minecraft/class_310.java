// Stand-in for Minecraft's Minecraft / MinecraftClient (intermediary class_310).
package net.minecraft;

import java.io.File;

import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724; // player
    public class_638 field_1687; // world
    public class_315 field_1690; // options
    public class_239 field_1765; // crosshairTarget
    public class_1297 field_1692; // targetedEntity
    public class_636 field_1761; // interactionManager
    public class_329 field_1705; // inGameHud
    public class_757 field_1773; // gameRenderer (host fills)
    public File field_1697; // runDirectory
    public class_437 field_1755; // currentScreen

    // Filled by the host where it has them (null until set).
    public class_3300 resourceManager = new class_3300.Classpath();
    public class_898 entityRenderDispatcher;
    public class_824 blockEntityRenderDispatcher;
    public class_4599 bufferBuilders;
    public class_10442 itemModelManager;
    public MinecraftServer server; // the integrated server, if any
    public boolean paused;
    public float tickDelta; // partial tick of the frame being drawn
    /**
     * The ignoreFreeze argument is ignored, so every call gives tickDelta; the game's counter uses
     * that flag to decide how a tick freeze affects the value.
     */
    public class_9779 renderTickCounter = ignoreFreeze -> tickDelta;
    public int attackCooldown;
    public int itemUseCooldown;

    public class_310() {
        instance = this;
        this.field_1690 = new class_315();
        this.field_1761 = new class_636(this);
        this.field_1705 = new class_329(this);
        this.field_1697 = new File(".");
    }

    // getInstance
    public static class_310 method_1551() {
        return instance;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public boolean method_1493() {
        return paused;
    }

    // setScreen
    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
        if (screen != null) {
            // Screens are always laid out at a fixed 320 by 240, where the game passes the
            // window's scaled width and height.
            screen.method_25423(this, 320, 240);
        }
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    public class_824 method_31975() {
        return blockEntityRenderDispatcher;
    }

    public class_9779 method_61966() {
        return renderTickCounter;
    }

    public class_10442 method_65386() {
        return itemModelManager;
    }

    // --- the client tick (host calls method_1574 once per tick, then fires the end-of-tick events) ---

    // tick: crosshair, key handling (no screen open), interaction manager, the local player; the client world's
    // time only advances here when no integrated server drives it.
    public void method_1574() {
        if (attackCooldown > 0) attackCooldown--;
        if (itemUseCooldown > 0) itemUseCooldown--;
        if (field_1724 == null || field_1687 == null) return;
        updateCrosshairTarget();
        if (field_1755 == null) {
            method_1508();
        }
        field_1724.method_5773();
        if (server == null) {
            field_1687.advanceTime();
        }
    }

    // Vanilla GameRenderer.updateCrosshairTarget: the block under the crosshair within block reach, replaced by an
    // entity when one is hit closer within entity reach.
    public void updateCrosshairTarget() {
        class_746 player = field_1724;
        if (player == null || field_1687 == null) return;
        double blockReach = player.method_68878() ? 5.0 : player.blockInteractionRange;
        double entityReach = Math.max(player.method_45325(class_5134.field_47759), 0.0) + (player.method_68878() ? 2.0 : 0.0);
        class_239 blockHit = player.method_5745(blockReach, 1.0F, false);
        class_243 eye = player.method_5836(1.0F);
        double reach = Math.max(blockReach, entityReach);
        double blockDistSq = blockHit.method_17783() == class_239.class_240.field_1333 ? reach * reach : squaredDistance(eye, blockHit.method_17784());
        class_243 look = player.method_5828(1.0F);
        class_243 end = new class_243(eye.field_1352 + look.field_1352 * entityReach, eye.field_1351 + look.field_1351 * entityReach, eye.field_1350 + look.field_1350 * entityReach);
        class_238 box = player.method_5829().method_18804(new class_243(look.field_1352 * entityReach, look.field_1351 * entityReach, look.field_1350 * entityReach)).method_1014(1.0);
        class_3966 entityHit = class_1675.method_18075(player, eye, end, box, e -> !e.method_7325() && e.method_5863(), Math.min(blockDistSq, entityReach * entityReach));
        if (entityHit != null) {
            field_1765 = entityHit;
            field_1692 = entityHit.method_17782();
        } else {
            field_1765 = blockHit;
            field_1692 = null;
        }
    }

    private static double squaredDistance(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352, dy = a.field_1351 - b.field_1351, dz = a.field_1350 - b.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    // handleInputEvents: queued attack/use presses, releasing use, and holding attack to mine.
    public void method_1508() {
        class_315 options = field_1690;
        while (options.field_1886.method_1436()) {
            method_1536();
        }
        while (options.field_1904.method_1436()) {
            method_1583();
        }
        if (field_1724.method_6115()) {
            if (!options.field_1904.method_1434()) {
                field_1761.method_2897(field_1724);
            }
        } else if (options.field_1904.method_1434() && itemUseCooldown == 0) {
            method_1583();
        }
        // doAttack's result is dropped, so breaking goes on in a tick whose click already mined;
        // the game passes false then, and also handles hotbar, inventory and other keys here.
        method_1590(options.field_1886.method_1434());
    }

    // doAttack: one attack click
    public boolean method_1536() {
        if (attackCooldown > 0 || field_1765 == null || field_1724.method_6115()) return false;
        boolean mined = false;
        switch (field_1765.method_17783()) {
            case field_1331 -> field_1761.method_2918(field_1724, ((class_3966) field_1765).method_17782());
            case field_1332 -> {
                class_3965 hit = (class_3965) field_1765;
                if (!field_1687.method_8320(hit.method_17777()).method_26215()) {
                    field_1761.method_2910(hit.method_17777(), hit.method_17780());
                    // mined becomes true for any hit on a non-air block, while the game reports
                    // true only when the block has turned to air after the hit.
                    mined = true;
                }
            }
            // A miss only resets the player's attack timer; the game also sets attackCooldown to
            // 10 when attack speed is limited.
            case field_1333 -> field_1724.method_7350();
        }
        field_1724.method_6104(class_1268.field_5808);
        return mined;
    }

    // doItemUse: each hand in turn tries the block, then the item
    public void method_1583() {
        if (field_1761.method_2923()) return;
        itemUseCooldown = 4;
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = field_1724.method_5998(hand);
            // Entity hits get no interaction here, while the game tries the entity first.
            if (field_1765 instanceof class_3965 blockHit && blockHit.method_17783() == class_239.class_240.field_1332) {
                class_1269 result = field_1761.method_2896(field_1724, hand, blockHit);
                if (result.method_23665()) {
                    field_1724.method_6104(hand);
                    return;
                }
            }
            if (!stack.method_7960()) {
                class_1269 result = field_1761.method_2919(field_1724, hand);
                if (result.method_23665()) {
                    return;
                }
            }
        }
    }

    // handleBlockBreaking(breaking): holding attack on a block keeps mining it and swinging
    public void method_1590(boolean breaking) {
        if (!breaking) {
            attackCooldown = 0;
        }
        if (attackCooldown <= 0 && !field_1724.method_6115()) {
            if (breaking && field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
                if (!field_1687.method_8320(hit.method_17777()).method_26215()
                        && field_1761.method_2902(hit.method_17777(), hit.method_17780())) {
                    field_1724.method_6104(class_1268.field_5808);
                }
                return;
            }
            field_1761.method_2925();
        }
    }
}
