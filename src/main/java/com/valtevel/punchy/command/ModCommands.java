/*
 * Registers /punchy debugposition for sources that pass method_9259(2). Without an argument the
 * command flips the saved debug-position flag; with a boolean value it sets the flag. Both paths
 * load the config fresh, change it, save it, call Punchy.applyCombatToggles so the running game
 * picks up the change, and report the new value to the sender.
 */
package com.valtevel.punchy.command;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.config.PunchyConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

public class ModCommands {

    /**
     * Hooks the callback only; the command tree is built later, inside register, when the event
     * fires.
     */
    public static void registerCommands() {
        CommandRegistrationCallback.EVENT.register(ModCommands::register);
    }

    /**
     * The bare literal runs the toggle and the nested value argument runs a direct set, so both
     * forms share one permission check.
     */
    private static void register(CommandDispatcher<class_2168> d, class_7157 registryAccess, class_2170.class_5364 environment) {
        d.register(
                class_2170.method_9247("punchy")
                        .then(
                                class_2170.method_9247("debugposition")
                                        .requires((source) -> {
                                            return source.method_9259(2);
                                        })
                                        .executes((context) -> {
                                            return toggleDebugPosition(context);
                                        })
                                        .then(
                                                class_2170.method_9244("value", BoolArgumentType.bool())
                                                        .executes((context) -> {
                                                            return setDebugPosition(context, BoolArgumentType.getBool(context, "value"));
                                                        })
                                        )
                        )
        );
    }

    /**
     * The config is read from disk on each call, so the flip is based on the saved value.
     */
    private static int toggleDebugPosition(CommandContext<class_2168> context) throws CommandSyntaxException {
        PunchyConfig config = PunchyConfig.load();
        boolean newDebugPosition = !config.isDebugPosition();
        config.setDebugPosition(newDebugPosition);
        config.save();

        // Applied only after the save, so the applied state matches what was written.
        Punchy.applyCombatToggles(config);
        context.getSource().method_9226(() -> class_2561.method_43470("Debug Position set to: " + newDebugPosition), false);

        // 1 is returned as the command's success count.
        return 1;
    }

    /**
     * Setting the value it already has still saves and re-applies the config.
     */
    private static int setDebugPosition(CommandContext<class_2168> context, boolean value) throws CommandSyntaxException {
        PunchyConfig config = PunchyConfig.load();
        config.setDebugPosition(value);
        config.save();

        Punchy.applyCombatToggles(config);
        context.getSource().method_9226(() -> class_2561.method_43470("Debug Position set to: " + value), false);

        return 1;
    }
}
