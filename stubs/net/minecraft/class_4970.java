// Stand-in for Minecraft's BlockBehaviour (intermediary class_4970).
package net.minecraft;

import java.util.Map;

public abstract class class_4970 {

    // BlockStateBase: the block-related queries of a block state.
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> properties,
                             Map<Map<class_2769<?>, Comparable<?>>, class_2680> siblings) {
            super(block, properties, siblings);
        }

        // Fraction of the block broken per tick: tool speed / hardness / 30, or / 100 without the right tool
        // when the block needs one. Zero for unbreakable blocks, 1 for blocks that break at once.
        public float method_26165(class_1657 player, class_1937 world, class_2338 pos) {
            class_2248 block = owner;
            float hardness = block.hardness;
            if (hardness < 0.0F) return 0.0F;
            if (hardness == 0.0F) return 1.0F;
            class_1799 tool = player == null ? class_1799.field_8037 : player.method_6047();
            class_1792 item = tool == null ? null : tool.method_7909();
            boolean effective = item != null && block.toolKind != null && block.toolKind.equals(item.toolKind);
            // Only the tool counts here; Minecraft's player speed also applies effects and water
            // and airborne slowdowns.
            float speed = effective ? item.miningSpeed : 1.0F;
            boolean canHarvest = !block.requiresTool || effective;
            return speed / hardness / (canHarvest ? 30.0F : 100.0F);
        }

        public class_2248 method_26204() {
            return owner;
        }

        public boolean method_26215() {
            return owner.air;
        }

        public class_3610 method_26227() {
            return owner.fluidState;
        }

        public boolean method_27852(class_2248 block) {
            return owner == block;
        }
    }
}
