// Stand-in for ModMenu's ModMenuApi (the "modmenu" entrypoint).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    // A factory that returns null means the mod has no config screen.
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
