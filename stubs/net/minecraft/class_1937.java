// Stand-in for Minecraft's Level / World (intermediary class_1937).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client and server views made with shareWith share one Data, so a change on one side is seen at
 * once on the other, unlike Minecraft, where each side keeps its own world and packets carry
 * changes across. The world has no chunks or height limits: any position not in the map reads as
 * air, and sounds, particles and block changes only become event lines.
 */
public abstract class class_1937 implements class_1936, class_1924 {
    // What a world holds. The client world and the integrated server's world can share one Data,
    // so they are two views on the same blocks, entities, time and events.
    public static class Data {
        public final Map<class_2338, class_2680> blocks = new HashMap<>();
        public final List<class_1297> entities = new ArrayList<>();
        // Crack overlays: breaker id -> (pos, stage 0-9).
        public final Map<Integer, BreakingInfo> breakingInfos = new LinkedHashMap<>();
        // Sounds, block breaks and particles as lines for the host to print, oldest first.
        public final List<String> events = new ArrayList<>();
        public long time;
        public int skyLight = 15;
        public int blockLight = 0;
        public int ambientDarkness = 0;
    }

    public record BreakingInfo(class_2338 pos, int stage) {
    }

    public Data data;
    public boolean isClient;
    public class_5819 field_9229 = class_5819.method_43047(); // random

    protected class_1937(boolean isClient, class_1937 shareWith) {
        this.isClient = isClient;
        this.data = shareWith != null ? shareWith.data : new Data();
    }

    protected static class_2680 air() {
        return class_2246.field_10124.method_9564();
    }

    protected void event(String line) {
        data.events.add((isClient ? "[client] " : "[server] ") + line);
        host.game.Events.emit((isClient ? "[client] " : "[server] ") + line);
    }

    // --- blocks ---

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = data.blocks.get(pos);
        return state != null ? state : air();
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags argument is ignored, so there are no neighbour updates or client
        // notifications, unlike Minecraft, where the flags choose which of these follow a change.
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state == null || state.method_26215()) {
            data.blocks.remove(pos);
        } else {
            data.blocks.put(pos, state);
        }
        event("block " + pos + " " + old + " -> " + method_8320(pos));
        return true;
    }

    // setBlockState(pos, state)
    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    @Override
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breakingEntity) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        event("block broken " + state + " at " + pos + (drop ? " (drops)" : "")
                + (breakingEntity != null ? " by " + breakingEntity : ""));
        // No items drop even when drop is true, unlike Minecraft, which spawns the block's loot
        // there; here drop only marks the event line.
        return method_8652(pos, air(), 3);
    }

    // canPlayerModifyAt: no spawn protection or world border here
    public boolean method_8505(class_1657 player, class_2338 pos) {
        return true;
    }

    // setBlockBreakingInfo(entityId, pos, progress): stage 0-9 shows a crack, anything else clears it.
    public void method_8517(int entityId, class_2338 pos, int progress) {
        BreakingInfo before;
        if (progress < 0 || progress >= 10) {
            before = data.breakingInfos.remove(entityId);
        } else {
            before = data.breakingInfos.put(entityId, new BreakingInfo(pos, progress));
        }
        if (before == null ? progress >= 0 && progress < 10 : before.stage() != progress || !before.pos().equals(pos)) {
            event("crack stage " + (progress >= 0 && progress < 10 ? progress : "cleared") + " at " + pos + " by " + entityId);
        }
    }

    // addBlockBreakParticles (mixin target on the client world)
    public void method_31595(class_2338 pos, class_2680 state) {
        event("break particles " + state + " at " + pos);
    }

    // raycast: walks the blocks the segment crosses; every non-air block is a full cube, fluid blocks only count
    // when the context asks for fluids.
    @Override
    public class_3965 method_17742(class_3959 ctx) {
        class_243 start = ctx.field_17553;
        class_243 end = ctx.field_17554;
        double dx = end.field_1352 - start.field_1352;
        double dy = end.field_1351 - start.field_1351;
        double dz = end.field_1350 - start.field_1350;
        int x = (int) Math.floor(start.field_1352);
        int y = (int) Math.floor(start.field_1351);
        int z = (int) Math.floor(start.field_1350);
        int stepX = dx > 0 ? 1 : -1, stepY = dy > 0 ? 1 : -1, stepZ = dz > 0 ? 1 : -1;
        double tDeltaX = dx != 0 ? Math.abs(1.0 / dx) : Double.POSITIVE_INFINITY;
        double tDeltaY = dy != 0 ? Math.abs(1.0 / dy) : Double.POSITIVE_INFINITY;
        double tDeltaZ = dz != 0 ? Math.abs(1.0 / dz) : Double.POSITIVE_INFINITY;
        double tMaxX = dx != 0 ? ((dx > 0 ? x + 1 - start.field_1352 : start.field_1352 - x) * tDeltaX) : Double.POSITIVE_INFINITY;
        double tMaxY = dy != 0 ? ((dy > 0 ? y + 1 - start.field_1351 : start.field_1351 - y) * tDeltaY) : Double.POSITIVE_INFINITY;
        double tMaxZ = dz != 0 ? ((dz > 0 ? z + 1 - start.field_1350 : start.field_1350 - z) * tDeltaZ) : Double.POSITIVE_INFINITY;
        double t = 0.0;
        class_2350 side = null;
        boolean fluids = ctx.field_17556 == class_3959.class_242.field_1347;
        for (int guard = 0; guard < 4096 && t <= 1.0; guard++) {
            class_2338 pos = new class_2338(x, y, z);
            class_2680 state = method_8320(pos);
            if (!state.method_26215()) {
                boolean fluidBlock = state.method_26227().method_15767(class_3486.field_15517);
                if (!fluidBlock || fluids) {
                    class_243 hit = new class_243(start.field_1352 + dx * t, start.field_1351 + dy * t, start.field_1350 + dz * t);
                    return new class_3965(hit, side != null ? side : class_2350.field_11036, pos, side == null);
                }
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                side = stepX > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (tMaxY < tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                side = stepY > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                side = stepZ > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
        }
        // On a miss the facing follows the ray's own direction and ignores y, unlike Minecraft,
        // whose missed result faces back toward the start and can be up or down.
        class_2350 facing = Math.abs(dx) > Math.abs(dz)
                ? (dx > 0 ? class_2350.field_11039 : class_2350.field_11034)
                : (dz > 0 ? class_2350.field_11043 : class_2350.field_11035);
        return class_3965.method_17778(end, facing, class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350));
    }

    // --- light ---

    @Override
    public int method_8314(class_1944 type, class_2338 pos) {
        // The position is ignored and one value holds for the whole world, unlike Minecraft, which
        // reads the light stored at that block.
        return type == class_1944.field_9284 ? data.skyLight : data.blockLight;
    }

    @Override
    public int method_8594() {
        return data.ambientDarkness;
    }

    @Override
    public boolean method_8608() {
        return isClient;
    }

    // --- time ---

    // getTime
    public long method_8510() {
        return data.time;
    }

    // game time (1.21.11 name)
    public long method_75260() {
        return data.time;
    }

    // Host: one game tick passes.
    public void advanceTime() {
        data.time++;
    }

    // --- entities ---

    public List<class_1297> getEntities() {
        return data.entities;
    }

    // Host: puts an entity into the world (shared views see it too).
    public void addEntity(class_1297 entity) {
        if (entity.world == null) entity.world = this;
        if (!data.entities.contains(entity)) data.entities.add(entity);
    }

    // getEntityById: prefers the entity that belongs to this view (a player has one object per side).
    public class_1297 method_8469(int id) {
        class_1297 any = null;
        for (class_1297 e : data.entities) {
            if (e.method_5628() != id) continue;
            if (e.world == this) return e;
            if (any == null) any = e;
        }
        return any;
    }

    @Override
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : data.entities) {
            if (e instanceof class_1657 p && e.world == this) players.add(p);
        }
        return players;
    }

    // --- sounds and particles ---

    // playSound(x, y, z, sound, category, volume, pitch, useDistance)
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        // Nothing is played or sent to players; each sound becomes an event line only, unlike
        // Minecraft, which plays it on the client and broadcasts it from the server.
        event(String.format("sound %s (%s) at %.1f %.1f %.1f vol %.2f pitch %.2f", sound, category, x, y, z, volume, pitch));
    }

    @Override
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        event(String.format("sound %s (%s) at %s vol %.2f pitch %.2f", sound, category, pos, volume, pitch));
    }

    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        event(String.format("particle %s at %.2f %.2f %.2f", particle, x, y, z));
    }
}
