// Stand-in for Minecraft's ProjectileUtil (intermediary class_1675).
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    // raycast(entity, start, end, box, predicate, maxDistanceSquared): the nearest entity of the entity's world whose
    // bounding box the segment start->end enters, inside the search box.
    public static class_3966 method_18075(class_1297 entity, class_243 start, class_243 end, class_238 box,
                                          Predicate<class_1297> predicate, double maxDistanceSquared) {
        class_1937 world = entity.method_37908();
        if (world == null) return null;
        double best = maxDistanceSquared;
        class_1297 bestEntity = null;
        class_243 bestPos = null;
        for (class_1297 other : world.getEntities()) {
            // Skip the shooter and its twin on the other side (same id).
            if (other == entity || other.method_5628() == entity.method_5628() || other.method_31481()) continue;
            class_238 otherBox = other.method_5829();
            if (box != null && !otherBox.method_994(box)) continue;
            if (predicate != null && !predicate.test(other)) continue;
            Optional<class_243> hit = otherBox.method_992(start, end);
            if (hit.isEmpty()) continue;
            class_243 p = hit.get();
            double dx = p.field_1352 - start.field_1352, dy = p.field_1351 - start.field_1351, dz = p.field_1350 - start.field_1350;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < best) {
                best = d;
                bestEntity = other;
                bestPos = p;
            }
        }
        return bestEntity == null ? null : new class_3966(bestEntity, bestPos);
    }
}
