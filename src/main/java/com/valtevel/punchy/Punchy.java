package com.valtevel.punchy;

import com.valtevel.punchy.config.FallbackRenderConfig;
import com.valtevel.punchy.config.PunchyConfig;
import com.valtevel.punchy.item.AnimatedBoneProxy;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuração/propriedades compartilhadas do mod, para o lado comum e a
 * camada de renderização — sem nenhum acesso a classes client/GeckoLib.
 */
public final class Punchy {

    public static final String MOD_ID = "punchy";

    // Item proxy used as the render target for the animated bone elements.
    public static class_1792 ANIMATED_BONE_PROXY;

    // Exposes the concrete implementation for access to the controller.
    public static AnimatedBoneProxy boneProxy() {
        // Returns null when the registered item is not an AnimatedBoneProxy, including before
        // PunchyMod has set the field; callers must check for null.
        return ANIMATED_BONE_PROXY instanceof AnimatedBoneProxy proxy ? proxy : null;
    }

    /**
     * Fields below are volatile because the config screen writes them while other code reads them;
     * each write is seen as a whole, but a group of fields is not updated atomically.
     */
    public static volatile double ANIM_SPEED = 4.0;
    public static volatile double SOUND_RATE = 1.0;

    // Per-action animation speed overrides.
    public static volatile double SWORD_ANIM_SPEED = 2.0;
    public static volatile double BOW_ANIM_SPEED = 1.0;
    public static volatile double MACE_ANIM_SPEED = 2.0;
    public static volatile double TRIDENT_ANIM_SPEED = 4.0;
    public static volatile double TRIDENT_THROW_SPEED = 1.0;
    public static volatile double BLOCK_PLACE_SPEED = 7.0;
    public static volatile double MINING_SPEED_MULTIPLIER = 1.0;

    // Whether the arm uses the player skin instead of a fallback skin.
    public static volatile boolean ARM_USE_PLAYER_SKIN = true;

    // Fallback skin used when ARM_USE_PLAYER_SKIN == false.
    // Null = use the default skin.
    public static volatile class_2960 ARM_SKIN_OVERRIDE = null;

    // Remove the attack cooldown.
    public static volatile boolean REMOVE_ATTACK_COOLDOWN = true;

    // Hides the vanilla attack indicator.
    public static volatile boolean HIDE_ATTACK_INDICATOR = false;

    // Syncs the visual hit to the impact timing; off under the vanilla preset.
    public static volatile boolean USE_IMPACT_TIMING = true;

    // Toggles jump physics for the jump animations.
    public static volatile boolean JUMP_PHYSICS_ENABLED = true;

    // Tap mining: vanilla block breaking is cancelled on the client and the server mines on
    // each impact packet; off under the vanilla preset.
    public static volatile boolean TAP_MINING_ENABLED = true;

    // Better Combat integration (only used when Better Combat is present).
    public static volatile boolean BETTER_COMPAT_ENABLED = true;

    // Enables anchor position debugging (see AnchorDebugProbe).
    // Disabled by default.
    public static volatile boolean DEBUG_POSITION = false;

    // Enabled compat packs.
    public static volatile Set<String> ACTIVE_COMPAT_PACKS = Collections.emptySet();

    // Compat pack currently targeted for editing.
    public static volatile String ACTIVE_COMPAT_EDIT_TARGET = "";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // -------------------------------------------------------------------------
    // Common bootstrap — loads config state.
    // -------------------------------------------------------------------------

    public static void initialize() {
        applyCombatToggles(PunchyConfig.load());
    }

    /**
     * Copies config state into the static fields and reloads FallbackRenderConfig; called at
     * startup and again on every change made on the config screen.
     */
    public static void applyCombatToggles(PunchyConfig config) {
        if (config == null) {
            // No config: leave the default experience active.
            REMOVE_ATTACK_COOLDOWN = true;
            // The null branch hides the attack indicator even though the field default is false,
            // so the startup value differs from the declared one.
            HIDE_ATTACK_INDICATOR = true;
            USE_IMPACT_TIMING = true;
            TAP_MINING_ENABLED = true;
            JUMP_PHYSICS_ENABLED = true;
            // With no config the Punchya speed is used for the base speed and every per-action
            // speed.
            ANIM_SPEED = PunchyConfig.SpeedPreset.PUNCHYA.speed;
            SWORD_ANIM_SPEED = ANIM_SPEED;
            BOW_ANIM_SPEED = ANIM_SPEED;
            MACE_ANIM_SPEED = ANIM_SPEED;
            TRIDENT_ANIM_SPEED = ANIM_SPEED;
            TRIDENT_THROW_SPEED = ANIM_SPEED;
            BLOCK_PLACE_SPEED = ANIM_SPEED;
            DEBUG_POSITION = false;
            ACTIVE_COMPAT_PACKS = Collections.emptySet();
            ACTIVE_COMPAT_EDIT_TARGET = "";
            // A fresh PunchyConfig is passed so FallbackRenderConfig always gets a non-null
            // config, even on this path.
            FallbackRenderConfig.reload(new PunchyConfig());
            return;
        }

        // The Vanilla preset forces the cooldown and indicator toggles off and disables impact
        // timing and tap mining, whatever the stored flags say.
        boolean isVanillaPreset = config.getSpeedPreset() == PunchyConfig.SpeedPreset.VANILLA;

        REMOVE_ATTACK_COOLDOWN = isVanillaPreset ? false : config.isRemoveAttackCooldown();
        HIDE_ATTACK_INDICATOR  = isVanillaPreset ? false : config.isHideAttackIndicator();
        USE_IMPACT_TIMING      = !isVanillaPreset;
        TAP_MINING_ENABLED     = !isVanillaPreset;
        JUMP_PHYSICS_ENABLED   = config.isJumpPhysicsEnabled();
        // Copied into an unmodifiable set so later edits to the config list do not change the
        // active packs; LinkedHashSet keeps config order and drops duplicates.
        ACTIVE_COMPAT_PACKS    = Collections.unmodifiableSet(
                new LinkedHashSet<>(config.getCompatPacks()));
        ACTIVE_COMPAT_EDIT_TARGET = config.getCompatEditTarget();

        // Every per-action speed is reset to the preset speed, so individual overrides do not
        // survive a reapply.
        double s = config.getSpeedPreset().speed;
        ANIM_SPEED            = s;
        SWORD_ANIM_SPEED      = s;
        BOW_ANIM_SPEED        = s;
        MACE_ANIM_SPEED       = s;
        TRIDENT_ANIM_SPEED    = s;
        TRIDENT_THROW_SPEED   = s;
        BLOCK_PLACE_SPEED     = s;

        DEBUG_POSITION = config.isDebugPosition();

        // Runs last so the fallback renderer reloads only after the static toggles are already
        // set.
        FallbackRenderConfig.reload(config);
    }
}
