// Stand-in for Minecraft's ItemInHandRenderer / HeldItemRenderer (intermediary class_759): first-person hands and held items.
package net.minecraft;

import org.joml.Quaternionf;

public class class_759 {
    public class_310 field_4050;
    public class_898 entityRenderDispatcher;
    public class_10442 itemModelManager;
    public class_10444 itemRenderState = new class_10444();

    // The dispatcher and item model manager may be null: they are then taken from the client when needed.
    public class_759(class_310 client, class_898 entityRenderDispatcher, class_10442 itemModelManager) {
        this.field_4050 = client;
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.itemModelManager = itemModelManager;
    }

    private class_10442 itemModels() {
        if (itemModelManager == null && field_4050 != null) {
            itemModelManager = field_4050.method_65386();
        }
        return itemModelManager;
    }

    // renderItem (per frame): renders each hand the hand render type allows, main hand first. No equip
    // animation is tracked, so both hands are fully raised (equip progress 0).
    public void method_22976(float tickDelta, class_4587 matrices, class_11659 queue, class_746 player, int light) {
        float swing = player.method_6055(tickDelta);
        class_1268 swingHand = player.field_6266 != null ? player.field_6266 : class_1268.field_5808;
        float pitch = player.method_5695(tickDelta);
        class_5773 type = method_33303(player);
        if (type.renderMainHand) {
            float mainSwing = swingHand == class_1268.field_5808 ? swing : 0.0F;
            method_3228(player, tickDelta, pitch, class_1268.field_5808, mainSwing, player.method_6047(), 0.0F, matrices, queue,
                    light);
        }
        if (type.renderOffHand) {
            float offSwing = swingHand == class_1268.field_5810 ? swing : 0.0F;
            method_3228(player, tickDelta, pitch, class_1268.field_5810, offSwing, player.method_6079(), 0.0F, matrices, queue,
                    light);
        }
    }

    // getHandRenderType: a bow or crossbow being used takes its hand alone; otherwise both hands show.
    public static class_5773 method_33303(class_746 player) {
        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        if (!isRanged(main) && !isRanged(off)) {
            return class_5773.RENDER_BOTH_HANDS;
        }
        if (player.method_6115()) {
            class_1799 using = player.method_6030();
            if (isRanged(using)) {
                return player.method_6058() == class_1268.field_5808
                        ? class_5773.RENDER_MAIN_HAND_ONLY : class_5773.RENDER_OFF_HAND_ONLY;
            }
        }
        return class_5773.RENDER_BOTH_HANDS;
    }

    private static boolean isRanged(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_1792 item = stack.method_7909();
        return item instanceof class_1753 || item instanceof class_1764;
    }

    // renderFirstPersonItem: one hand. An empty main hand shows the bare arm; an item is placed for its
    // arm side (swing and equip offsets, or the draw pose while being used) and rendered through its item model.
    public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
            class_1799 item, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
        boolean mainHand = hand == class_1268.field_5808;
        class_1306 mainArm = player.method_6068();
        class_1306 arm = mainHand ? mainArm : opposite(mainArm);
        matrices.method_22903();
        if (item.method_7960()) {
            if (mainHand) {
                method_3219(matrices, queue, light, equipProgress, swingProgress, arm);
            }
        } else {
            boolean right = arm == class_1306.field_6183;
            if (player.method_6115() && player.method_6014() > 0 && player.method_6058() == hand) {
                method_3224(matrices, arm, equipProgress);
                applyDrawPose(matrices, player, item, tickDelta, right);
            } else {
                float side = right ? 1.0F : -1.0F;
                float lift = (float) Math.sin(Math.sqrt(swingProgress) * Math.PI);
                // This stub uses one curve for all three axes. The game uses sin(sqrt(s)·2π) for Y
                // and sin(s·π) for Z.
                matrices.method_46416(side * -0.4F * lift, 0.2F * lift, -0.2F * lift);
                method_3224(matrices, arm, equipProgress);
                method_3217(matrices, arm, swingProgress);
            }
            method_3233(player, item, right ? class_811.field_4322 : class_811.field_4321, matrices, queue, light);
        }
        matrices.method_22909();
    }

    private static class_1306 opposite(class_1306 arm) {
        return arm == class_1306.field_6183 ? class_1306.field_6182 : class_1306.field_6183;
    }

    // Pulls a used item back toward the eye as the use goes on (a full draw after one second).
    private static void applyDrawPose(class_4587 matrices, class_742 player, class_1799 item, float tickDelta,
            boolean right) {
        float used = item.method_7935(player) - (player.method_6014() - tickDelta + 1.0F);
        // The pull grows linearly here, while the game eases the bow draw as (p*p + 2p)/3, capped
        // at 1.
        float pull = Math.max(0.0F, Math.min(1.0F, used / 20.0F));
        float side = right ? 1.0F : -1.0F;
        matrices.method_46416(side * -0.25F * pull, 0.1F * pull, 0.15F * pull);
        matrices.method_22905(1.0F, 1.0F, 1.0F + 0.2F * pull);
    }

    // applyEquipOffset: the hand's resting place, lowered while the item is being equipped.
    public void method_3224(class_4587 matrices, class_1306 arm, float equipProgress) {
        float side = arm == class_1306.field_6183 ? 1.0F : -1.0F;
        matrices.method_46416(side * 0.56F, -0.52F - 0.6F * equipProgress, -0.72F);
    }

    // applySwingOffset: tilts the item down and inward along the swing.
    public void method_3217(class_4587 matrices, class_1306 arm, float swingProgress) {
        float side = arm == class_1306.field_6183 ? 1.0F : -1.0F;
        float arc = (float) Math.sin(Math.sqrt(swingProgress) * Math.PI);
        float early = (float) Math.sin(swingProgress * swingProgress * Math.PI);
        // The game also turns by side·45° about Y before this step and by side·-45° after the X
        // turn. This stub does neither.
        matrices.method_22907(new Quaternionf().rotationY(side * (float) Math.toRadians(-20.0F * early)));
        matrices.method_22907(new Quaternionf().rotationZ(side * (float) Math.toRadians(-20.0F * arc)));
        matrices.method_22907(new Quaternionf().rotationX((float) Math.toRadians(-80.0F * arc)));
    }

    // renderArmHoldingItem: the bare arm of an empty hand.
    public void method_3219(class_4587 matrices, class_11659 queue, int light, float equipProgress, float swingProgress,
            class_1306 arm) {
        matrices.method_22903();
        method_3224(matrices, arm, equipProgress);
        method_3217(matrices, arm, swingProgress);
        queue.submitRecord("player_arm", arm == class_1306.field_6183 ? "right" : "left", matrices, light);
        matrices.method_22909();
    }

    // renderItem: resolves the stack's item model for the display context and submits it.
    public void method_3233(class_1309 entity, class_1799 stack, class_811 displayContext, class_4587 matrices,
            class_11659 queue, int light) {
        if (stack.method_7960()) {
            return;
        }
        class_10442 models = itemModels();
        if (models == null) {
            return;
        }
        models.method_65598(itemRenderState, stack, displayContext, entity.method_37908(), entity, 0);
        itemRenderState.method_65604(matrices, queue, light, class_4608.field_21444, 0);
    }

    // Stand-in for HeldItemRenderer.HandRenderType (class_5773). Constant names are plain: the mod names none.
    public enum class_5773 {
        RENDER_BOTH_HANDS(true, true),
        RENDER_MAIN_HAND_ONLY(true, false),
        RENDER_OFF_HAND_ONLY(false, true);

        public final boolean renderMainHand;
        public final boolean renderOffHand;

        class_5773(boolean renderMainHand, boolean renderOffHand) {
            this.renderMainHand = renderMainHand;
            this.renderOffHand = renderOffHand;
        }
    }
}
