/*
 * Sorts an item stack into a tool kind for one of two render layers by running ordered checks
 * where the first match wins. resolveItemKind tries item tags, a data component, fixed items and
 * item sets, item types, and then block types for block items; anything left over becomes
 * INGREDIENT. resolveArmKind follows the same order but has fewer branches and returns the
 * caller's fallback when nothing matches. The only shared state is the fixed redstone set, and
 * nothing else is stored between calls.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.client.renderer.layer.PlayerArmModelLayer;
import com.valtevel.punchy.client.renderer.layer.VanillaFirstPersonItemLayer;

import java.util.Set;

import net.minecraft.class_1747;
import net.minecraft.class_1749;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1786;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1808;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2440;
import net.minecraft.class_2527;
import net.minecraft.class_2533;
import net.minecraft.class_2577;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_5538;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.class_9362;

/**
 * Classifies an ItemStack into a tool kind for the first-person item layer and the
 * player arm layer, using item tags, data components, item/block types and a few
 * fixed item sets.
 */
public final class ToolKindResolver {

    private ToolKindResolver() {}

    /**
     * Items classified as {@code REDSTONE}, ahead of the block item shapes.
     */
    private static final Set<class_1792> REDSTONE_COMPONENTS = Set.of(
            class_1802.field_8725,
            class_1802.field_8793,
            class_1802.field_8530,
            class_1802.field_8619,
            class_1802.field_8857,
            class_1802.field_8230,
            class_1802.field_8537,
            class_1802.field_8865,
            class_1802.field_8357,
            class_1802.field_8878,
            class_1802.field_8643,
            class_1802.field_8566,
            class_1802.field_8366,
            class_1802.field_22420,
            class_1802.field_8239,
            class_1802.field_8249,
            class_1802.field_8105,
            class_1802.field_27051,
            class_1802.field_8848,
            class_1802.field_8211,
            class_1802.field_8655,
            class_1802.field_28101,
            class_1802.field_43194
    );

    /**
     * Lookup uses the set's equals-based membership. Set.of rejects duplicate elements, so listing
     * an item twice in REDSTONE_COMPONENTS makes class initialization throw.
     */
    private static boolean isRedstoneComponent(class_1792 item) {
        return REDSTONE_COMPONENTS.contains(item);
    }

    /**
     * Detects the FlowerPendulum item family (pink_petals, wildflowers, leaf_litter)
     * by registry path.
     */
    private static boolean isPendulumFlower(class_1792 item) {
        // A registry lookup that finds no id returns false instead of throwing on the null.
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id == null) return false;
        String path = id.method_12832();
        // Only the path is compared and the namespace is ignored, so an item from any namespace
        // with one of these three paths matches.
        return "pink_petals".equals(path)
                || "wildflowers".equals(path)
                || "leaf_litter".equals(path);
    }

    /**
     * Null-safe alias of {@link #isPendulumFlower(class_1792)} that accepts the ItemStack directly.
     */
    public static boolean isPendulumFlower(class_1799 stack) {
        // A null stack gives false, which lets callers pass a missing stack straight in.
        if (stack == null) return false;
        return isPendulumFlower(stack.method_7909());
    }

    // ---- Creature bucket detection ----
    private static boolean isCreatureBucket(class_1792 item) {
        // Uses identity comparison against six fixed items, so no subtype or tag widens the match.
        return item == class_1802.field_28354
                || item == class_1802.field_8478
                || item == class_1802.field_8108
                || item == class_1802.field_8666
                || item == class_1802.field_8714
                || item == class_1802.field_37533;
    }

    /**
     * Uses an instanceof check, so subclasses of the item type count too, and a later branch never
     * sees them.
     */
    private static boolean isMinecart(class_1792 item) {
        return item instanceof class_1808;
    }

    private static boolean isBoat(class_1792 item) {
        return item instanceof class_1749;
    }

    /**
     * Inspects the block the item places, so only block items can reach this check.
     */
    private static boolean isButtonOrPlate(class_1747 blockItem) {
        class_2248 block = blockItem.method_7711();
        return block instanceof class_2269 || block instanceof class_2440;
    }

    private static boolean isTrapdoor(class_1747 blockItem) {
        return blockItem.method_7711() instanceof class_2533;
    }

    private static boolean isCarpet(class_1747 blockItem) {
        return blockItem.method_7711() instanceof class_2577;
    }

    private static boolean isBed(class_1747 blockItem) {
        return blockItem.method_7711() instanceof class_2244;
    }

    /**
     * Resolve {@link com.valtevel.punchy.client.renderer.layer.VanillaFirstPersonItemLayer.ToolKind}
     * by runtime classification of the ItemStack. {@code fallback} is returned only for a null
     * stack or item.
     */
    public static VanillaFirstPersonItemLayer.ToolKind resolveItemKind(class_1799 stack,
                                                                       VanillaFirstPersonItemLayer.ToolKind fallback) {
        // Both a null stack and a stack whose item is null return the fallback. This is the only
        // path in this method that uses it.
        class_1792 item = stack == null ? null : stack.method_7909();
        if (item == null) return fallback;

        // Item tag checks
        if (stack.method_31573(class_3489.field_42611)) return VanillaFirstPersonItemLayer.ToolKind.SWORD;
        // The tags are checked in a fixed order, so an item in several tool tags takes the
        // earliest one. For example, a stack in both the sword and axe tags resolves to SWORD.
        if (stack.method_31573(class_3489.field_42612)) return VanillaFirstPersonItemLayer.ToolKind.AXE;
        if (stack.method_31573(class_3489.field_42614)) return VanillaFirstPersonItemLayer.ToolKind.PICKAXE;
        if (stack.method_31573(class_3489.field_42615)) return VanillaFirstPersonItemLayer.ToolKind.SHOVEL;
        if (stack.method_31573(class_3489.field_42613)) return VanillaFirstPersonItemLayer.ToolKind.HOE;

        // DataComponent probe
        if (stack.method_57826(class_9334.field_53964)) return VanillaFirstPersonItemLayer.ToolKind.FOOD;

        // Simple item identity checks
        if (item == class_1802.field_16539 || item == class_1802.field_22016) return VanillaFirstPersonItemLayer.ToolKind.LANTERN;

        // Runs before the block-item branch, so these items become FLOWER_PENDULUM even if they
        // are block items.
        if (isPendulumFlower(item)) return VanillaFirstPersonItemLayer.ToolKind.FLOWER_PENDULUM;

        if (isCreatureBucket(item)) return VanillaFirstPersonItemLayer.ToolKind.CREATURE_BUCKET;
        if (isMinecart(item)) return VanillaFirstPersonItemLayer.ToolKind.MINECART;
        if (isBoat(item)) return VanillaFirstPersonItemLayer.ToolKind.BOAT;
        if (item instanceof class_1753) return VanillaFirstPersonItemLayer.ToolKind.BOW;
        // Only this single item maps to ARROW, and any other item falls through to the later
        // checks.
        if (item == class_1802.field_8107) return VanillaFirstPersonItemLayer.ToolKind.ARROW;
        if (item instanceof class_1787) return VanillaFirstPersonItemLayer.ToolKind.FISHING_ROD;
        if (item instanceof class_1764) return VanillaFirstPersonItemLayer.ToolKind.CROSSBOW;
        if (item instanceof class_1835) return VanillaFirstPersonItemLayer.ToolKind.TRIDENT;
        if (item instanceof class_1819) return VanillaFirstPersonItemLayer.ToolKind.SHIELD;
        if (item instanceof class_5538) return VanillaFirstPersonItemLayer.ToolKind.SPYGLASS;
        if (item instanceof class_1786) return VanillaFirstPersonItemLayer.ToolKind.FLINT;
        if (item instanceof class_9362) return VanillaFirstPersonItemLayer.ToolKind.MACE;
        // Runs ahead of the block-item branch, so a block item in REDSTONE_COMPONENTS returns
        // REDSTONE rather than TORCH, BUTTON_PLATE or BLOCK.
        if (isRedstoneComponent(item)) return VanillaFirstPersonItemLayer.ToolKind.REDSTONE;
        // The pattern variable binds the block item for the block-type discriminators that follow,
        // and the branch always returns.
        if (item instanceof class_1747 blockItem) {
            // Torch is checked first, and every other block type drops through to BUTTON_PLATE,
            // TRAPDOOR, CARPET and BED in turn.
            if (blockItem.method_7711() instanceof class_2527) return VanillaFirstPersonItemLayer.ToolKind.TORCH;
            // Discriminadores em Items-block pra preservar botao/carpet/cama vs BLOCK generico
            if (isButtonOrPlate(blockItem)) return VanillaFirstPersonItemLayer.ToolKind.BUTTON_PLATE;
            if (isTrapdoor(blockItem)) return VanillaFirstPersonItemLayer.ToolKind.TRAPDOOR;
            if (isCarpet(blockItem)) return VanillaFirstPersonItemLayer.ToolKind.CARPET;
            if (isBed(blockItem)) return VanillaFirstPersonItemLayer.ToolKind.BED;
            // Any block item that matches none of the block types above lands here.
            return VanillaFirstPersonItemLayer.ToolKind.BLOCK;
        }
        // Catch-all.
        return VanillaFirstPersonItemLayer.ToolKind.INGREDIENT;
    }

    /**
     * Sibling classifier for {@link com.valtevel.punchy.client.renderer.layer.PlayerArmModelLayer}.
     * {@code fallback} is returned for a null stack or item and for items that match no branch.
     */
    public static PlayerArmModelLayer.ToolKind resolveArmKind(class_1799 stack,
                                                              PlayerArmModelLayer.ToolKind fallback) {
        // A null stack or null item returns the fallback, the same as any item that no branch
        // matches at the end.
        class_1792 item = stack == null ? null : stack.method_7909();
        if (item == null) return fallback;

        // Item tag checks
        if (stack.method_31573(class_3489.field_42611)) return PlayerArmModelLayer.ToolKind.SWORD;
        if (stack.method_31573(class_3489.field_42612)) return PlayerArmModelLayer.ToolKind.AXE;
        if (stack.method_31573(class_3489.field_42614)) return PlayerArmModelLayer.ToolKind.PICKAXE;
        if (stack.method_31573(class_3489.field_42615)) return PlayerArmModelLayer.ToolKind.SHOVEL;
        if (stack.method_31573(class_3489.field_42613)) return PlayerArmModelLayer.ToolKind.HOE;

        // Per-instanceof dispatch (works for any subclass).
        if (stack.method_57826(class_9334.field_53964)) return PlayerArmModelLayer.ToolKind.FOOD;
        // The tag and food checks above still take priority over these type checks. For example, a
        // stack in the sword tag whose item matches a type here resolves to SWORD.
        if (item instanceof class_1753) return PlayerArmModelLayer.ToolKind.BOW;
        if (item instanceof class_1764) return PlayerArmModelLayer.ToolKind.CROSSBOW;
        if (item instanceof class_1835) return PlayerArmModelLayer.ToolKind.TRIDENT;
        if (item instanceof class_1819) return PlayerArmModelLayer.ToolKind.SHIELD;
        if (item instanceof class_9362) return PlayerArmModelLayer.ToolKind.MACE;
        // Every block item becomes BLOCK here, because this classifier has no torch, carpet, bed
        // or redstone split.
        if (item instanceof class_1747) return PlayerArmModelLayer.ToolKind.BLOCK;

        // Gives the same BLOCK result as the block-item branch, so pendulum flowers map to BLOCK
        // whichever branch catches them.
        if (isPendulumFlower(item)) return PlayerArmModelLayer.ToolKind.BLOCK;
        // Items that match no branch return the caller's fallback instead of a catch-all kind.
        return fallback;
    }
}
