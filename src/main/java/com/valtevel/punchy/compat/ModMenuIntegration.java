/*
 * Gives Mod Menu a factory that opens PunchyConfigScreen, passing the parent screen to its
 * constructor.
 */
package com.valtevel.punchy.compat;

import com.valtevel.punchy.client.gui.PunchyConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.class_437;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<? extends class_437> getModConfigScreenFactory() {
        return PunchyConfigScreen::new;
    }
}
