// Stand-in for Minecraft's CustomPacketPayload / CustomPayload (intermediary class_8710).
package net.minecraft;

public interface class_8710 {
    // getId
    class_9154<? extends class_8710> method_56479();

    // CustomPayload.Id: the payload type's identifier.
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
