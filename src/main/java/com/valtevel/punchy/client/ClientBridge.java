package com.valtevel.punchy.client;

import com.valtevel.punchy.item.AnimatedTool;

import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_3414;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * Ponte neutra de versao entre o lado comum e o cliente. O lado comum nao
 * referencia classes client-only diretamente; chama os Hooks registrados aqui.
 *
 * O cliente registra a sua implementacao de Hooks via setHooks; sem registro,
 * uma implementacao vazia e usada.
 */
public final class ClientBridge {

    /**
     * Every method must tolerate being called on the common side; the no-op defaults return 1.0
     * for speeds so multiplying by them leaves values unchanged.
     */
    public interface Hooks {
        /** Velocidade de caminhada para a mao informada. */
        double walkSpeedForHand(class_1268 hand);

        /** Velocidade do clip de pulo informado. */
        double jumpSpeedForClip(String name);

        /** Velocidade da animacao enquanto anda sobre agua. */
        double walkOnWaterAnimationSpeed();

        /** Instrucao de flecha recebida. */
        void onArrowInstruction(boolean equip);

        /** Gate da animacao do arco. */
        void onBowAnimationGate();

        /** Instrucao da luneta recebida. */
        void onSpyglassInstruction();

        /** Animacao de pulo do braco alcancou a fase de aterrissagem. */
        void onJumpGoingToLand(class_1268 hand, double tick);

        /** Impacto do soco. */
        void onPunchImpact();

        /** Visibilidade do item da besta na mao informada. */
        void onCrossbowItemVisibility(class_1268 hand, boolean hidden);

        /** Keyframe de animacao disparado. */
        void onAnimationKeyframe(String controller, String clip, String label, double tick);

        /** Flint and steel: braco entra. */
        void onFlintAndSteelArmIn(class_1268 hand);

        /** Flint and steel: braco sai. */
        void onFlintAndSteelArmOut(class_1268 hand);

        /** Flint and steel: faisca. */
        void onFlintAndSteelSpark(class_1268 hand);

        /** Toca um som localmente. */
        void playLocalSound(class_3414 event, float volume, float pitch);

        /** Trata a instrucao de impacto para a ferramenta animada. */
        void handleImpactInstruction(AnimatedTool tool);

        /** Cria o renderer GeckoLib do proxy de itens de bone animado. */
        void createAnimatedBoneRenderer(Consumer<GeoRenderProvider> consumer);
    }

    /**
     * Never null: setHooks replaces null with the no-op instance, so callers can use hooks()
     * without checking.
     */
    private static Hooks hooks = NoopHooks.INSTANCE;

    private ClientBridge() {
    }

    public static Hooks hooks() {
        return hooks;
    }

    /**
     * Passing null restores the no-op hooks instead of clearing the field.
     */
    public static void setHooks(Hooks impl) {
        hooks = impl != null ? impl : NoopHooks.INSTANCE;
    }

    /**
     * An enum singleton, so the fallback is created once and shared.
     */
    private enum NoopHooks implements Hooks {
        INSTANCE;

        @Override
        public double walkSpeedForHand(class_1268 hand) { return 1.0; }
        @Override
        public double jumpSpeedForClip(String name) { return 1.0; }
        @Override
        public double walkOnWaterAnimationSpeed() { return 1.0; }
        @Override
        public void onArrowInstruction(boolean equip) {}
        @Override
        public void onBowAnimationGate() {}
        @Override
        public void onSpyglassInstruction() {}
        @Override
        public void onJumpGoingToLand(class_1268 hand, double tick) {}
        @Override
        public void onPunchImpact() {}
        @Override
        public void onCrossbowItemVisibility(class_1268 hand, boolean hidden) {}
        @Override
        public void onAnimationKeyframe(String controller, String clip, String label, double tick) {}
        @Override
        public void onFlintAndSteelArmIn(class_1268 hand) {}
        @Override
        public void onFlintAndSteelArmOut(class_1268 hand) {}
        @Override
        public void onFlintAndSteelSpark(class_1268 hand) {}
        @Override
        public void playLocalSound(class_3414 event, float volume, float pitch) {}
        @Override
        public void handleImpactInstruction(AnimatedTool tool) {}
        @Override
        public void createAnimatedBoneRenderer(Consumer<GeoRenderProvider> consumer) {}
    }
}
