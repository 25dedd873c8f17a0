// Stand-in for Minecraft's AABB (intermediary class_238).
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public double field_1323;
    public double field_1322;
    public double field_1321;
    public double field_1320;
    public double field_1325;
    public double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    public class_238 method_1014(double amount) {
        return new class_238(field_1323 - amount, field_1322 - amount, field_1321 - amount,
                field_1320 + amount, field_1325 + amount, field_1324 + amount);
    }

    // Grows the box towards the vector's direction only.
    public class_238 method_18804(class_243 v) {
        double minX = field_1323, minY = field_1322, minZ = field_1321;
        double maxX = field_1320, maxY = field_1325, maxZ = field_1324;
        if (v.field_1352 < 0) minX += v.field_1352; else maxX += v.field_1352;
        if (v.field_1351 < 0) minY += v.field_1351; else maxY += v.field_1351;
        if (v.field_1350 < 0) minZ += v.field_1350; else maxZ += v.field_1350;
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // intersects(Box): used by the stand-ins' entity searches.
    public boolean method_994(class_238 o) {
        return field_1323 < o.field_1320 && field_1320 > o.field_1323
                && field_1322 < o.field_1325 && field_1325 > o.field_1322
                && field_1321 < o.field_1324 && field_1324 > o.field_1321;
    }

    // raycast(from, to): the first point where the segment enters the box (slab method); used by the stand-in raycasts.
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] min = {field_1323, field_1322, field_1321};
        double[] max = {field_1320, field_1325, field_1324};
        double[] o = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - from.field_1352, to.field_1351 - from.field_1351, to.field_1350 - from.field_1350};
        double tMin = 0.0;
        double tMax = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < min[i] || o[i] > max[i]) return Optional.empty();
            } else {
                double t1 = (min[i] - o[i]) / d[i];
                double t2 = (max[i] - o[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return Optional.empty();
            }
        }
        // When the segment starts inside the box, tMin stays 0 and this returns the start point.
        // Minecraft's clip only counts faces the segment enters, so it gives an empty result
        // there.
        return Optional.of(new class_243(o[0] + d[0] * tMin, o[1] + d[1] * tMin, o[2] + d[2] * tMin));
    }

    @Override
    public String toString() {
        return "AABB[" + field_1323 + ", " + field_1322 + ", " + field_1321 + " -> "
                + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
