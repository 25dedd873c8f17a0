// Stand-in for Minecraft's Vec3i (intermediary class_2382).
package net.minecraft;

public class class_2382 implements Comparable<class_2382> {
    public int field_11175;
    public int field_11174;
    public int field_11173;

    public class_2382(int x, int y, int z) {
        this.field_11175 = x;
        this.field_11174 = y;
        this.field_11173 = z;
    }

    // getX / getZ: used by the stand-ins (world, host); the mod reads getY.
    public int method_10263() {
        return field_11175;
    }

    public int method_10264() {
        return field_11174;
    }

    public int method_10260() {
        return field_11173;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_2382 v)) return false;
        return v.field_11175 == field_11175 && v.field_11174 == field_11174 && v.field_11173 == field_11173;
    }

    @Override
    public int hashCode() {
        return (field_11174 + field_11173 * 31) * 31 + field_11175;
    }

    @Override
    public int compareTo(class_2382 o) {
        if (field_11174 != o.field_11174) return Integer.compare(field_11174, o.field_11174);
        if (field_11173 != o.field_11173) return Integer.compare(field_11173, o.field_11173);
        return Integer.compare(field_11175, o.field_11175);
    }

    /**
     * Prints "[x, y, z]" here, while Minecraft prints labelled fields such as "Vec3i{x=1, y=2,
     * z=3}".
     */
    @Override
    public String toString() {
        return "[" + field_11175 + ", " + field_11174 + ", " + field_11173 + "]";
    }
}
