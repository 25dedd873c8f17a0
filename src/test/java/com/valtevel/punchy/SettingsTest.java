/*
 * Covers the config screen, the inspect key and attack cooldown removal, mostly through the Game
 * host. Flags that no preset button sets are written straight to punchy.json with storeFlags, and
 * opening and closing the screen applies them. Punchy.applyCombatToggles is also called directly
 * to check how a preset and stored flags map onto the static toggles. After each test the file
 * flags and the toggles are put back so later tests start from the same state.
 */
package com.valtevel.punchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevel.punchy.config.PunchyConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The config screen, the inspect key, the removed attack cooldown and the toggles they rest on. */
class SettingsTest {
    /** Writes the punchy.json keys no preset button sets (indicator off, jump physics on); the config screen applies them. */
    private static void storeFlags(boolean removeAttackCooldown) {
        // Loads, changes and saves the file on disk; the running toggles change only once
        // something applies the config.
        PunchyConfig config = PunchyConfig.load();
        config.setRemoveAttackCooldown(removeAttackCooldown);
        config.setHideAttackIndicator(false);
        config.setJumpPhysicsEnabled(true);
        config.save();
    }

    @AfterEach
    void restoreFile() {
        // Puts the file back to cooldown kept, then reapplies the file so the static toggles match
        // it again.
        storeFlags(false);
        Punchy.applyCombatToggles(PunchyConfig.load());
    }

    @Test
    void configScreenChoosesPresetTogglesJumpPhysicsOpensLinksAndGoesBack() {
        Game.reset("Vanilla");
        storeFlags(false);
        String opened = Game.play("screen config");
        assertTrue(opened.contains("overlay: Preset: Vanilla | Speed: 6.0x | Jump physics: ON"), opened);
        assertTrue(opened.contains("buttons [[Vanilla] (inactive), [Punchya], [Jump Physics: ON], [Buy Me a Coffee], "
                + "[Discord], [Report a Bug], [Done]]"), opened);

        // Each click saves the config, which gives the two file writes counted below.
        String punchya = Game.play("click Punchya", "click Jump Physics");
        assertTrue(punchya.contains("overlay: Preset: Punchya | Speed: 6.0x | Jump physics: ON"), punchya);
        assertTrue(punchya.contains("overlay: Preset: Punchya | Speed: 6.0x | Jump physics: OFF"), punchya);
        assertEquals(2, punchya.split("file written config/punchy/punchy.json", -1).length - 1, punchya);
        // The static toggles change as soon as the buttons are clicked, without closing the
        // screen.
        assertTrue(Punchy.USE_IMPACT_TIMING && !Punchy.JUMP_PHYSICS_ENABLED);
        PunchyConfig saved = PunchyConfig.load();
        assertEquals(PunchyConfig.SpeedPreset.PUNCHYA, saved.getSpeedPreset());
        assertFalse(saved.isJumpPhysicsEnabled());

        // Discord is confirmed with Yes and opens its link. Buy Me a Coffee is declined with No
        // and opens nothing. Either answer returns to the settings screen.
        String link = Game.play("click Discord", "click Yes", "click Buy Me a Coffee", "click No");
        assertTrue(link.contains("screen Do you want to open this link or copy it to your clipboard? buttons [[Yes], [No]]"), link);
        assertTrue(link.contains("link opened https://chat.example/invite"), link);
        assertFalse(link.contains("donate.example"), link);
        assertTrue(link.contains("screen Punchy Settings buttons [[Vanilla], [Punchya] (inactive)"), link);

        String done = Game.play("click Done");
        assertTrue(done.contains("screen closed"), done);
    }

    @Test
    void inspectKeyPlaysOnWeaponsAndToolsAndStopsWhenTheItemChanges() {
        Game.reset("Vanilla");
        // Food does not start the inspect clip.
        String food = Game.play("give main minecraft:apple", "tick 20", "tap inspect", "tick 5");
        assertFalse(food.contains("clip Inspect"), food);

        String sword = Game.play("give main minecraft:diamond_sword", "tick 20", "tap inspect", "tick 5");
        assertTrue(sword.contains("clip Inspect: trigger inspect_my_item_right"), sword);
        // Changing the held item stops a running inspect clip in the next tick.
        String changed = Game.play("give main minecraft:iron_axe", "tick");
        assertTrue(changed.contains("clip Inspect: stop inspect_my_item_right"), changed);
    }

    @Test
    void attackCooldownIsFullRightAfterAnAttackUnderPunchyaWithItRemoved() {
        Game.reset("Punchya");
        storeFlags(true);
        // Opening the config screen and clicking Done applies the flags just stored.
        String spawned = Game.play("screen config", "click Done", "give main minecraft:diamond_sword", "entity zombie 0.5 64 2.5");
        String id = spawned.substring(spawned.indexOf("zombie'/") + 8, spawned.indexOf(',', spawned.indexOf("zombie'/")));
        // Checked 12 ticks after the attack hits; with the cooldown removed, progress already
        // reads 1.00.
        String out = Game.play("look entity " + id, "tick 20", "tap attack", "tick 12", "show cooldown");
        assertTrue(out.contains("attack class_1309['entity.minecraft.zombie'"), out);
        assertTrue(out.contains("cooldown progress 1.00"), out);
    }

    @Test
    void combatTogglesFollowThePreset() {
        PunchyConfig config = new PunchyConfig();
        config.setRemoveAttackCooldown(true);
        config.setHideAttackIndicator(true);
        config.setJumpPhysicsEnabled(false);
        // These speeds are set to values no preset uses, so the reset to the preset speed is
        // visible.
        Punchy.SWORD_ANIM_SPEED = 1.0;
        Punchy.BLOCK_PLACE_SPEED = 9.0;
        try {
            // Vanilla forces cooldown, indicator and impact timing off whatever the stored flags say.
            config.setSpeedPreset(PunchyConfig.SpeedPreset.VANILLA);
            Punchy.applyCombatToggles(config);
            assertFalse(Punchy.REMOVE_ATTACK_COOLDOWN || Punchy.HIDE_ATTACK_INDICATOR || Punchy.USE_IMPACT_TIMING);
            assertFalse(Punchy.JUMP_PHYSICS_ENABLED);
            // Every per-action speed is reset to the preset speed.
            assertEquals(6.0, Punchy.SWORD_ANIM_SPEED);
            assertEquals(6.0, Punchy.BLOCK_PLACE_SPEED);

            // Punchya takes the stored flags.
            config.setSpeedPreset(PunchyConfig.SpeedPreset.PUNCHYA);
            Punchy.applyCombatToggles(config);
            assertTrue(Punchy.REMOVE_ATTACK_COOLDOWN && Punchy.HIDE_ATTACK_INDICATOR && Punchy.USE_IMPACT_TIMING);
            config.setRemoveAttackCooldown(false);
            config.setHideAttackIndicator(false);
            Punchy.applyCombatToggles(config);
            assertFalse(Punchy.REMOVE_ATTACK_COOLDOWN || Punchy.HIDE_ATTACK_INDICATOR);
            assertTrue(Punchy.USE_IMPACT_TIMING);

            // No config: the Punchya experience with everything on.
            Punchy.DEBUG_POSITION = true;
            Punchy.applyCombatToggles(null);
            assertTrue(Punchy.REMOVE_ATTACK_COOLDOWN && Punchy.HIDE_ATTACK_INDICATOR && Punchy.USE_IMPACT_TIMING
                    && Punchy.JUMP_PHYSICS_ENABLED);
            assertFalse(Punchy.DEBUG_POSITION);
            assertEquals(PunchyConfig.SpeedPreset.PUNCHYA.speed, Punchy.TRIDENT_THROW_SPEED);
        } finally {
            // Whatever assertion fails, the toggles are rebuilt from the file on disk.
            Punchy.applyCombatToggles(PunchyConfig.load());
        }
    }

    @Test
    void cooldownStaysUnlessPunchyaAndTheFileRemoveIt() {
        // The flag in punchy.json alone doesn't remove the cooldown under Vanilla.
        Game.reset("Vanilla");
        // The file asks for the cooldown to be removed, but the Vanilla preset keeps it.
        storeFlags(true);
        Game.play("screen config", "click Done");
        assertFalse(Punchy.REMOVE_ATTACK_COOLDOWN);
        Game.driver().player.method_7350();
        String vanilla = Game.play("show cooldown");
        assertTrue(vanilla.contains("cooldown progress 0.00"), vanilla);

        // Punchya without the flag in the file keeps it too.
        Game.reset("Punchya");
        // Punchya alone does not remove the cooldown while the file flag is false.
        storeFlags(false);
        Game.play("screen config", "click Done");
        assertFalse(Punchy.REMOVE_ATTACK_COOLDOWN);
        Game.driver().player.method_7350();
        String punchya = Game.play("show cooldown");
        assertTrue(punchya.contains("cooldown progress 0.00"), punchya);
    }
}
