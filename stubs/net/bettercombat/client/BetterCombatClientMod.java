// Stand-in for Better Combat's client mod class: its client config.
package net.bettercombat.client;

public final class BetterCombatClientMod {
    public static final ClientConfig config = new ClientConfig();

    private BetterCombatClientMod() {
    }

    public static final class ClientConfig {
        public boolean isShowingWeaponTrails = true;
    }
}
