package com.valtevel.punchy.util;

import com.valtevel.punchy.Punchy;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_7172;

/**
 * Hand-mirroring convenience.
 *
 * Maps between logical hand roles and the physical hands based on the
 * configured main arm: with a right main arm the mapping is the identity,
 * with a left main arm {@code MAIN_HAND} and {@code OFF_HAND} are swapped.
 * {@link #getConfiguredHandItem} and
 * {@link #getConfiguredMainHandItem}/{@link #getConfiguredOffHandItem}
 * read held items through that mapping.
 *
 * NOTE: these reflect the main-arm *setting*, not the live selected hotbar
 * slot.
 */
public final class HandHelper {

    private HandHelper() {}

    public static boolean isMainArmRight() {
        return isMainArmRight(null);
    }

    /**
     * Without a player, reads the client's main-arm option.
     * When player is non-null, uses the player's main arm directly.
     */
    public static boolean isMainArmRight(class_1657 player) {
        // A missing client or unset option counts as right, so the right-arm result is the
        // default.
        return configuredMainArm(player) == class_1306.field_6183;
    }

    /** The hand role that carries the configured main-hand item. */
    public static class_1268 configuredMainHand() {
        return configuredMainHand(null);
    }

    /**
     * With a right main arm this is the main hand; with a left main arm it is the off hand.
     */
    public static class_1268 configuredMainHand(class_1657 player) {
        return isMainArmRight(player) ? class_1268.field_5808 : class_1268.field_5810;
    }

    /** The hand role that carries the configured OFF-hand item. */
    public static class_1268 configuredOffHand() {
        return configuredOffHand(null);
    }

    /**
     * Always the opposite of configuredMainHand for the same player, so the two never return the
     * same hand.
     */
    public static class_1268 configuredOffHand(class_1657 player) {
        return configuredMainHand(player) == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
    }

    /**
     * A given player's own main arm wins over the client option; the client is only read when
     * player is null.
     */
    private static class_1306 configuredMainArm(class_1657 player) {
        if (player != null) {
            return player.method_6068();
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) {
            return class_1306.field_6183;
        }

        class_7172<class_1306> mainArmOption = client.field_1690.method_42552();
        if (mainArmOption != null) {
            class_1306 configuredArm = mainArmOption.method_41753();
            if (configuredArm != null) {
                return configuredArm;
            }
        }

        return class_1306.field_6183;
    }

    private static class_1268 mapLogicalToPhysical(class_1657 player, class_1268 logicalHand) {
        // A null hand is treated as the main hand.
        class_1268 resolvedLogicalHand = logicalHand == null ? class_1268.field_5808 : logicalHand;
        // The swap is its own inverse, so mapPhysicalToLogical uses the same rule and the two
        // round-trip.
        class_1268 mappedHand = isMainArmRight(player)
                ? resolvedLogicalHand
                : (resolvedLogicalHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
        // Logs only when a swap happened, which is every call under a left main arm.
        if (resolvedLogicalHand != mappedHand) {
            Punchy.LOGGER.info("[HandHelper] logical {} -> physical {} (mainArmRight={})",
                    resolvedLogicalHand, mappedHand, isMainArmRight(player));
        }
        return mappedHand;
    }

    public static class_1268 mapPhysicalToLogical(class_1657 player, class_1268 physicalHand) {
        class_1268 resolvedPhysicalHand = physicalHand == null ? class_1268.field_5808 : physicalHand;
        class_1268 mappedHand = isMainArmRight(player)
                ? resolvedPhysicalHand
                : (resolvedPhysicalHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
        if (resolvedPhysicalHand != mappedHand) {
            Punchy.LOGGER.info("[HandHelper] physical {} -> logical {} (mainArmRight={})",
                    resolvedPhysicalHand, mappedHand, isMainArmRight(player));
        }
        return mappedHand;
    }

    /**
     * Never returns null: a missing player or stack yields the empty stack.
     */
    public static class_1799 getConfiguredHandItem(class_1657 player, class_1268 logicalHand) {
        if (player == null) return class_1799.field_8037;
        class_1268 physicalHand = mapLogicalToPhysical(player, logicalHand);
        class_1799 stack = player.method_5998(physicalHand);
        return stack == null ? class_1799.field_8037 : stack;
    }

    /** Item held in the configured MAIN-hand setting. */
    public static class_1799 getConfiguredMainHandItem(class_1657 player) {
        return getConfiguredHandItem(player, class_1268.field_5808);
    }

    /** Item held in the configured OFF-hand setting. */
    public static class_1799 getConfiguredOffHandItem(class_1657 player) {
        return getConfiguredHandItem(player, class_1268.field_5810);
    }

    /**
     * Maps with the client main-arm option rather than a player's own setting.
     */
    public static class_1268 resolve(class_1268 hand) {
        return mapLogicalToPhysical(null, hand);
    }
}
