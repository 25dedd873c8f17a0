package com.valtevel.punchy.client.debug;

import com.valtevel.punchy.Punchy;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Captura a matriz de pose do braco e do item em primeira pessoa enquanto
 * DEBUG_POSITION esta ativo e expoe o yaw em graus.
 *
 * Sintaxe da leitura: {@code yaw} e {@code pitch} estao em graus, derivados do
 * vetor forward (0,0,-1) transformado pela pose.
 *
 * A cada tick, amostras de outro tick do mundo sao descartadas.
 */
public final class AnchorDebugProbe {

    private AnchorDebugProbe() {}

    private static final class Sample {
        final float yaw;
        final float pitch;
        final float forwardX;
        final float forwardY;
        final float forwardZ;
        final float posX;
        final float posY;
        final float posZ;
        final long worldTime;

        Sample(float yaw, float pitch, Vector3f forward, Vector3f pos, long worldTime) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.forwardX = forward.x; this.forwardY = forward.y; this.forwardZ = forward.z;
            this.posX = pos.x; this.posY = pos.y; this.posZ = pos.z;
            this.worldTime = worldTime;
        }
    }

    private enum ProbeKey {
        ARM_MAIN, ARM_OFF, ITEM_MAIN, ITEM_OFF;

        static ProbeKey arm(class_1268 hand) {
            // Any hand value other than the off hand maps to the main-hand key.
            return hand == class_1268.field_5810 ? ARM_OFF : ARM_MAIN;
        }
        static ProbeKey item(class_1268 hand) {
            return hand == class_1268.field_5810 ? ITEM_OFF : ITEM_MAIN;
        }
    }

    /** Ultima amostra capturada por chave. */
    private static final Map<ProbeKey, Sample> SAMPLES = new EnumMap<>(ProbeKey.class);

    /** Captura a pose do braco para a mao informada. */
    public static void sampleArm(class_1268 hand, class_4587.class_4665 armPose, long worldTime) {
        // Sampling is skipped when debugging is off, so the render path does no matrix work then.
        if (!Punchy.DEBUG_POSITION) return;
        SAMPLES.put(ProbeKey.arm(hand), capture(armPose, worldTime));
    }

    /** Captura a pose do item para a mao informada. */
    public static void sampleItem(class_1268 hand, class_4587.class_4665 itemPose, long worldTime) {
        if (!Punchy.DEBUG_POSITION) return;
        SAMPLES.put(ProbeKey.item(hand), capture(itemPose, worldTime));
    }

    private static Sample capture(class_4587.class_4665 pose, long worldTime) {
        Matrix4f mat = new Matrix4f(pose.method_23761());
        // forward = (0,0,-1) no espaco do objeto, transformado pela rotacao
        // da pose.
        Vector3f forward = new Vector3f(0f, 0f, -1f);
        // mulDirection ignores translation, so forward reflects only the pose's rotation and
        // scale.
        forward.mulDirection(mat);
        // Normalized only when nonzero; a degenerate pose leaves a zero vector instead of
        // producing NaN.
        if (forward.lengthSquared() > 1e-6f) forward.normalize();

        // Yaw is 0 when facing -Z, before negation. Example: forward (0,0,-1) gives atan2(0,-1) =
        // 180 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-forward.x, forward.z));
        // Clamped to [-1,1] because rounding after normalization can push y slightly out of range
        // for asin.
        float pitch = (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, forward.y))));

        // Transforming the origin gives the pose's translation in view space.
        Vector3f pos = mat.transformPosition(new Vector3f());
        return new Sample(yaw, pitch, forward, pos, worldTime);
    }

    public static void tick(class_310 minecraft) {
        // Debug off or no world clears everything, so stale samples cannot reappear when debugging
        // resumes.
        if (!Punchy.DEBUG_POSITION || minecraft == null || minecraft.field_1687 == null) {
            SAMPLES.clear();
            return;
        }
        // Descarta amostras de outro tick do mundo.
        long t = minecraft.field_1687.method_75260();
        // Only samples stamped with the current world time survive, so readers never see a
        // previous tick's pose.
        SAMPLES.entrySet().removeIf(e -> e.getValue().worldTime != t);
    }

    public static float getArmYaw(class_1268 hand) {
        Sample s = SAMPLES.get(ProbeKey.arm(hand));
        // NaN means no current sample; callers must check with Float.isNaN, not comparison.
        return s != null ? s.yaw : Float.NaN;
    }

    public static float getItemYaw(class_1268 hand) {
        Sample s = SAMPLES.get(ProbeKey.item(hand));
        return s != null ? s.yaw : Float.NaN;
    }

    /** Mostra a mensagem como overlay do HUD. */
    public static void pushMessage(class_310 minecraft, String message) {
        // Requires a player as well as a client; the message is shown on the HUD overlay rather
        // than in chat.
        if (minecraft == null || minecraft.field_1724 == null) return;
        minecraft.field_1705.method_1758(class_2561.method_43470(message), false);
    }
}
