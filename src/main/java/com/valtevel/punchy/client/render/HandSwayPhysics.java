package com.valtevel.punchy.client.render;

import java.util.EnumMap;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Motor de física da mão unificado (Singleton).
 * Combina:
 * 1. Inércia de Rotação (Pitch) baseada em movimento.
 * 2. Inércia de Aceleração (Stretch/Pull) para deformação elástica.
 */
public class HandSwayPhysics {

    // -------------------------------------------------------------------------
    // Singleton
    // -------------------------------------------------------------------------
    private static final HandSwayPhysics INSTANCE = new HandSwayPhysics();

    public static HandSwayPhysics get() {
        return INSTANCE;
    }

    // -------------------------------------------------------------------------
    // State (Per Hand – motor de 3 eixos)
    // -------------------------------------------------------------------------
    private final EnumMap<class_1268, SwayState> states = new EnumMap<>(class_1268.class);

    // -------------------------------------------------------------------------
    // State (Stretch / Acceleration) — vertical (salto/queda)
    // -------------------------------------------------------------------------
    private float stretchDeformation = 0.0f;
    private float stretchVelocity = 0.0f;

    // -------------------------------------------------------------------------
    // State (Stretch / Acceleration) — horizontal (alteração de aim)
    // -------------------------------------------------------------------------
    private float stretchDeformationH = 0.0f;
    private float stretchVelocityH = 0.0f;

    // -------------------------------------------------------------------------
    // State (Motion Inertia — lança a mão quando o player movimenta)
    // -------------------------------------------------------------------------
    private float inertiaPitch = 0.0f;
    private float inertiaPitchVel = 0.0f;
    private float inertiaRoll = 0.0f;
    private float inertiaRollVel = 0.0f;
    private double lastX;
    private double lastZ;
    private float lastPlayerYaw;
    private long lastTime = System.nanoTime();

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------
    private HandSwayPhysics() {
        states.put(class_1268.field_5808, new SwayState());
        states.put(class_1268.field_5810, new SwayState());
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    /**
     * Atualiza a física.
     */
    public void tick(class_310 client) {
        // 1. Sway por mão (rotação rápida)
        states.values().forEach(SwayState::tick);

        // 2. Stretch (Verticalidade - acumulação de velocidade Y)
        // Implementação simples de mola linear com System.nanoTime
        long now = System.nanoTime();
        // Ticks measured in wall-clock time: at 20 TPS one call is 50 ms, so dt is about 1.0; a
        // 100 ms stall gives dt about 2.0, which the spring steps below scale by.
        float dt = (now - lastTime) / 1_000_000_000.0f * 20.0f; // Normalizado (esperado delta de 1 para 20 TPS)
        lastTime = now;

        // With no player every stretch and inertia value goes to zero, so a new world starts at
        // rest. lastX, lastZ and lastPlayerYaw keep their old values, so the first tick after this
        // can see a large jump.
        if (client.field_1724 == null) {
            stretchDeformationH = 0f;
            stretchDeformation = 0f;
            stretchVelocityH = 0f;
            stretchVelocity = 0f;
            inertiaRollVel = 0f;
            inertiaRoll = 0f;
            inertiaPitchVel = 0f;
            inertiaPitch = 0f;
            return;
        }

        double animSpeed = 8.0d;
        // tt is capped at 1 so a long frame cannot push the stretch springs past one full step;
        // with dt near 1 and speed 8 it is always capped.
        double tt = dt * animSpeed;
        if (tt > 1.0d) tt = 1.0d;

        // --- STRETCH VERTICAL (saltos e quedas) ---
        class_243 vel = client.field_1724.method_18798();
        stretchVelocity += (float) (vel.field_1351 * 0.05f * tt);
        stretchVelocity -= (float) (0.12f * stretchDeformation * tt);
        // Damping is raised to the power tt, so the decay per unit of time stays the same when the
        // step shrinks: 0.9^0.5 is about 0.949.
        stretchVelocity *= (float) Math.pow(0.9d, tt);
        stretchDeformation += (float) (stretchVelocity * tt);

        // --- STRETCH HORIZONTAL (alteração de aim) ---
        float yaw = client.field_1724.method_36454();
        float yawDelta = yaw - lastPlayerYaw;
        // Wraps the yaw delta into -180..180, so turning from 179 to -179 counts as 2 degrees and
        // not -358.
        if (yawDelta > 180.0f)  yawDelta -= 360.0f;
        if (yawDelta < -180.0f) yawDelta += 360.0f;
        lastPlayerYaw = yaw;

        // Only the size of the turn matters, so the horizontal stretch is pushed the same way
        // whichever way the player turns.
        float lateralForce = Math.abs(yawDelta) * 0.001f;
        stretchVelocityH += lateralForce * tt;
        stretchVelocityH -= 0.12f * stretchDeformationH * tt;
        stretchVelocityH *= (float) Math.pow(0.9d, tt);
        stretchDeformationH += (float) (stretchVelocityH * tt);

        // 3. Motion Inertia (baseado na distância percorrida)
        double currX = client.field_1724.method_23317();
        double currZ = client.field_1724.method_23321();
        double dx = currX - lastX;
        double dz = currZ - lastZ;
        double speedSqr = dx * dx + dz * dz;

        // This branch also runs while the hand is still tilted, so the spring keeps settling after
        // the player stops moving.
        if (speedSqr > 0.0001d || Math.abs(inertiaPitch) > 0.001d) {
            float speed = (float) Math.sqrt(speedSqr);

            // Inércia: trás a mão como se estivesse "sendo puxada" pelo corpo
            // Inverte o deslocamento visual: deslocamento frente -> inclinação trás/baixo
            float targetPitch = speed * 20.0f; // Recuo
            // targetPitch and targetRoll are computed but not read by anything below.
            float targetRoll = speed * 10.0f * (client.field_1724.field_6012 % 20 > 10 ? 1 : -1); // Alterna o sinal a cada 10 ticks

            // Springs muito frouxas para dar esse atraso elástico e "gelatinoso"
            float pushForce = speed * 3.0f;
            float pitchForce = (0 - inertiaPitch) * 0.15f;
            pitchForce += pushForce;
            pitchForce -= inertiaPitchVel * 0.3f; // Damping alto

            inertiaPitchVel += pitchForce * dt;
            inertiaPitch += inertiaPitchVel * dt;
        }

        // Efeito de recolhimento (volta suave quando parado)
        if (speedSqr < 0.0001d) {
            float pitchForce = (0 - inertiaPitch) * 0.1f; // Mola suave
            pitchForce -= inertiaPitchVel * 0.5f; // Damping alto

            inertiaPitchVel += pitchForce * dt;
            inertiaPitch += inertiaPitchVel * dt;
        }

        lastX = currX;
        lastZ = currZ;
    }

    public void applyElasticity(class_4587 matrices, class_1799 stack) {
        if (!shouldAnimate(stack))
            return;

        float intensity = 1.0f;
        // This one item is deformed 35% less, so scale changes are 0.65 times as large.
        if (stack.method_31574(class_1802.field_8323))
            intensity = 0.65f; // 35% menos deformação para este item

        applyElasticity(matrices, intensity);
    }

    public void applyElasticity(class_4587 matrices, float intensity) {
        // Deformação de INÉRCIA (Stretch) — horizontal (escala em Z) + vertical (escala em Y)
        float scaleH = 1.0f + (stretchDeformationH * -1.0f * intensity);
        float scaleV = 1.0f + (stretchDeformation * -1.0f * intensity);
        matrices.method_22905(1.0f, scaleV, scaleH);
    }

    /**
     * Aplica inclinação de inércia (baseada no movimento).
     */
    public void applyMotionInertia(class_4587 matrices) {
        // Limita os ângulos para segurança
        float pitchLimit = 15.0f;
        // The pitch is clamped only when drawn; inertiaPitch itself is left unclamped.
        float p = class_3532.method_15363(inertiaPitch, -pitchLimit, pitchLimit);

        matrices.method_22907(class_7833.field_40714.rotationDegrees(-p));
    }

    public float getStretchDeformation() {
        return stretchDeformation;
    }

    private boolean shouldAnimate(class_1799 stack) {
        if (stack.method_7960())
            return false; // Segurança extra
        // Only these two items get the elastic scaling; an empty stack always returns false.
        return stack.method_31574(class_1802.field_8777) ||
                stack.method_31574(class_1802.field_8828);
    }

    // -------------------------------------------------------------------------
    // Trigger
    // -------------------------------------------------------------------------

    /**
     * Dispara um impulso na mão correspondente.
     */
    public void trigger(class_1268 hand) {
        if (hand == null)
            return;
        // Only the two hands added in the constructor have a state, so any other key would give
        // null here.
        states.get(hand).impulse();
    }

    // -------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------

    public float getX(class_1268 hand) {
        // The getters expect a non-null hand that has a state; only trigger checks for null.
        return states.get(hand).valX;
    }

    public float getY(class_1268 hand) {
        return states.get(hand).valY;
    }

    public float getRoll(class_1268 hand) {
        return states.get(hand).valRoll;
    }

    // -------------------------------------------------------------------------
    // Reset
    // -------------------------------------------------------------------------

    /**
     * Reseta todos os estados.
     */
    public void reset() {
        states.values().forEach(SwayState::reset);
    }

    // -------------------------------------------------------------------------
    // Inner Class: Estado por mão
    // -------------------------------------------------------------------------
    private static class SwayState {

        // Configuração — amortecido + elástico para impedir o tremor de uma mola pura
        private static final float STIFFNESS = 0.08f;
        /**
         * DAMPING is applied once per tick, not scaled by time, so the settle speed depends on how
         * often tick is called.
         */
        private static final float DAMPING = 0.85f;

        // Estados do Movimento
        private float valX = 0.0f;
        private float velX = 0.0f;

        private float valY = 0.0f;
        private float velY = 0.0f;

        private float valRoll = 0.0f;
        private float velRoll = 0.0f;

        // Direção alternada para efeito Pendulo
        private float direction = 1.0f;

        /**
         * Atualiza a física de mola.
         */
        void tick() {
            // Física de Mola para X
            float forceX = -valX * STIFFNESS;
            velX += forceX;
            velX *= DAMPING;
            valX += velX;

            // Física de Mola para Y
            float forceY = -valY * STIFFNESS;
            velY += forceY;
            velY *= DAMPING;
            valY += velY;

            // Física de Mola para ROLL (Inclinação)
            float forceRoll = -valRoll * STIFFNESS;
            velRoll += forceRoll;
            velRoll *= DAMPING;
            valRoll += velRoll;

            // <0.001f parar a animacao nesses valor
            if (Math.abs(valX) < 0.001f && Math.abs(velX) < 0.001f) {
                velX = 0f;
                valX = 0f;
            }
            if (Math.abs(valY) < 0.001f && Math.abs(velY) < 0.001f) {
                velY = 0f;
                valY = 0f;
            }
            if (Math.abs(valRoll) < 0.001f && Math.abs(velRoll) < 0.001f) {
                velRoll = 0f;
                valRoll = 0f;
            }
        }

        /**
         * Aplica um impulso, alternando o lado a cada chamada.
         */
        void impulse() {
            // The sign flips before it is used, so the first impulse after a reset goes in the -1
            // direction.
            direction = -direction;

            float strength = 0.01f;

            velX += strength * direction; // eixo X para o lado

            // Vertical kick is always upward, whatever the direction.
            velY += 0.02f; // eixo Y para cima

            velRoll += -0.7f * direction; // roll conforme a direção
        }

        /**
         * Reseta o estado para zero.
         */
        void reset() {
            velX = 0f;
            valX = 0f;
            velY = 0f;
            valY = 0f;
            velRoll = 0f;
            valRoll = 0f;
            direction = 1f;
        }
    }
}
