// Stand-in for Minecraft's MultiPlayerGameMode / ClientPlayerInteractionManager (intermediary class_636).
package net.minecraft;

public class class_636 {
    public class_310 client;
    public class_2338 currentBreakingPos;
    public float currentBreakingProgress;
    public boolean breakingBlock;
    public int blockBreakingCooldown;

    public class_636(class_310 client) {
        this.client = client;
    }

    // attackBlock ("startDestroyBlock" in the refmap): creative breaks at once; otherwise mining of the block starts
    // (a block soft enough to break in one tick breaks now).
    public boolean method_2910(class_2338 pos, class_2350 direction) {
        class_746 player = client.field_1724;
        class_638 world = client.field_1687;
        if (player == null || world == null || player.method_7325()) return false;
        class_2680 state = world.method_8320(pos);
        if (player.method_68878()) {
            if (!state.method_26215()) method_2899(pos);
            blockBreakingCooldown = 5;
            return true;
        }
        if (breakingBlock && pos.equals(currentBreakingPos)) return true;
        if (breakingBlock) method_2925();
        if (state.method_26215()) return false;
        float delta = state.method_26165(player, world, pos);
        if (delta >= 1.0F) {
            method_2899(pos);
        } else {
            breakingBlock = true;
            currentBreakingPos = pos;
            currentBreakingProgress = 0.0F;
            world.method_8517(player.method_5628(), pos, 0);
        }
        return true;
    }

    // updateBlockBreakingProgress ("continueDestroyBlock" in the refmap): one tick of holding attack on the block.
    public boolean method_2902(class_2338 pos, class_2350 direction) {
        class_746 player = client.field_1724;
        class_638 world = client.field_1687;
        if (player == null || world == null) return false;
        if (blockBreakingCooldown > 0) {
            blockBreakingCooldown--;
            return true;
        }
        if (player.method_68878()) {
            blockBreakingCooldown = 5;
            class_2680 state = world.method_8320(pos);
            if (!state.method_26215()) method_2899(pos);
            return true;
        }
        if (!breakingBlock || !pos.equals(currentBreakingPos)) {
            return method_2910(pos, direction);
        }
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) {
            method_2925();
            return false;
        }
        currentBreakingProgress += state.method_26165(player, world, pos);
        world.method_74254(pos, direction);
        if (currentBreakingProgress >= 1.0F) {
            breakingBlock = false;
            world.method_8517(player.method_5628(), pos, -1);
            method_2899(pos);
            currentBreakingProgress = 0.0F;
            blockBreakingCooldown = 5;
        } else {
            // The game sends -1 at zero progress and plays the hit sound every fourth tick;
            // neither happens here.
            world.method_8517(player.method_5628(), pos, (int) (currentBreakingProgress * 10.0F));
        }
        return true;
    }

    // breakBlock: the client removes the block and shows its break particles.
    public boolean method_2899(class_2338 pos) {
        class_638 world = client.field_1687;
        if (world == null) return false;
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) return false;
        world.method_31595(pos, state);
        return world.method_8651(pos, false, client.field_1724);
    }

    // cancelBlockBreaking
    public void method_2925() {
        if (breakingBlock && client.field_1687 != null && client.field_1724 != null) {
            client.field_1687.method_8517(client.field_1724.method_5628(), currentBreakingPos, -1);
        }
        breakingBlock = false;
        currentBreakingProgress = 0.0F;
    }

    // isBreakingBlock
    public boolean method_2923() {
        return breakingBlock;
    }

    // attackEntity (mixin target)
    public void method_2918(class_1657 player, class_1297 target) {
        // Unlike the game, no attack packet is sent; there, a spectator still sends it but does
        // not attack.
        if (player == null || target == null || player.method_7325()) return;
        player.method_7324(target);
        player.method_7350();
    }

    // interactBlock (mixin target): every answer of the use leaves through its last return, as in the game.
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hitResult) {
        if (player == null || player.method_7325()) return class_1269.field_5811;
        return interactBlockInternal(player, hand, hitResult);
    }

    // interactBlockInternal: unless the player sneaks with an item, a block with a use action takes a main-hand click;
    // else the held item's useOnBlock acts: flint and steel lights the face, a block item or a spawn egg places (the
    // world is left as it is). Any other item passes and the client falls back to the item.
    private class_1269 interactBlockInternal(class_746 player, class_1268 hand, class_3965 hitResult) {
        boolean sneakingWithItem = player.method_5715() && !(player.method_6047().method_7960() && player.method_6079().method_7960());
        if (!sneakingWithItem && hand == class_1268.field_5808 && client.field_1687 != null
                && client.field_1687.method_8320(hitResult.method_17777()).method_26204().usable) {
            return class_1269.field_5812;
        }
        class_1799 stack = player.method_5998(hand);
        class_1792 item = stack.method_7909();
        boolean usedOnBlock = item instanceof class_1786 || item instanceof class_1747 || item instanceof class_1826;
        return !stack.method_7960() && usedOnBlock ? class_1269.field_5812 : class_1269.field_5811;
    }

    // interactItem (mixin target): the item's use; an item used over time starts being used.
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        if (player == null || player.method_7325()) return class_1269.field_5811;
        class_1799 stack = player.method_5998(hand);
        if (stack.method_7960()) return class_1269.field_5811;
        class_1269 result = stack.method_7909().method_7836(player.method_37908(), player, hand);
        if (result.method_23665() && !player.method_6115() && stack.method_7935(player) > 0) {
            player.method_6019(hand);
        }
        return result;
    }

    // stopUsingItem: the use key was released
    public void method_2897(class_1657 player) {
        player.method_6075();
    }
}
