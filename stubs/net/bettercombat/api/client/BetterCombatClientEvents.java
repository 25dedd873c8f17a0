// Stand-in for Better Combat's client attack events (the classes and members the compat code looks up by name).
package net.bettercombat.api.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.bettercombat.api.AttackHand;
import net.minecraft.class_1297;
import net.minecraft.class_746;

public final class BetterCombatClientEvents {
    public static final Publisher<PlayerAttackStart> ATTACK_START = new Publisher<>();
    public static final Publisher<PlayerAttackHit> ATTACK_HIT = new Publisher<>();

    private BetterCombatClientEvents() {
    }

    public interface PlayerAttackStart {
        void onPlayerAttackStart(class_746 player, AttackHand attackHand);
    }

    public interface PlayerAttackHit {
        // Better Combat names the hit callback like the start one.
        void onPlayerAttackStart(class_746 player, AttackHand attackHand, List<class_1297> targets, class_1297 cursorTarget);
    }

    public static final class Publisher<T> {
        private final List<T> listeners = new ArrayList<>();

        public void register(T listener) {
            listeners.add(listener);
        }

        public void invoke(Consumer<T> call) {
            listeners.forEach(call);
        }
    }
}
