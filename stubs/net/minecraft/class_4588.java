// Stand-in for Minecraft's VertexConsumer (intermediary class_4588). Nothing is drawn, so it has no vertex methods.
package net.minecraft;

public interface class_4588 {
}
