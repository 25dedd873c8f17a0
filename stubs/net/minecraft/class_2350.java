// Stand-in for Minecraft's Direction (intermediary class_2350).
package net.minecraft;

public enum class_2350 {
    field_11033,
    field_11036,
    field_11043,
    field_11035,
    field_11039,
    field_11034;

    // Direction.Axis; AXIS of pillar blocks holds one of these.
    public enum class_2351 {
        field_11048,
        field_11052,
        field_11051
    }
}
