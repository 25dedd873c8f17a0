// Stand-in for GeckoLib's RenderUtil (software.bernie.geckolib.util.RenderUtil).
package software.bernie.geckolib.util;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.joml.Quaternionf;

import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.GeoBone;

public final class RenderUtil {
    private RenderUtil() {
    }

    /**
     * Moves the pose stack by one bone's current pose: translation, then rotation (Z, Y, X) and
     * scale about the pivot. Model units are 1/16 block.
     */
    public static void prepMatrixForBone(class_4587 poseStack, GeoBone bone) {
        BoneSnapshot pose = bone.frameSnapshot;
        poseStack.method_46416(-pose.getTranslateX() / 16f, pose.getTranslateY() / 16f, pose.getTranslateZ() / 16f);
        poseStack.method_46416(bone.pivotX / 16f, bone.pivotY / 16f, bone.pivotZ / 16f);
        if (pose.getRotZ() != 0) {
            poseStack.method_22907(new Quaternionf().rotationZ(pose.getRotZ()));
        }
        if (pose.getRotY() != 0) {
            poseStack.method_22907(new Quaternionf().rotationY(pose.getRotY()));
        }
        if (pose.getRotX() != 0) {
            poseStack.method_22907(new Quaternionf().rotationX(pose.getRotX()));
        }
        poseStack.method_22905(pose.getScaleX(), pose.getScaleY(), pose.getScaleZ());
        poseStack.method_46416(-bone.pivotX / 16f, -bone.pivotY / 16f, -bone.pivotZ / 16f);
    }

    // The bone's ancestors from the root down, then the bone.
    public static void prepMatrixForBoneAndParents(class_4587 poseStack, GeoBone bone) {
        Deque<GeoBone> chain = new ArrayDeque<>();
        for (GeoBone current = bone; current != null; current = current.getParent()) {
            chain.push(current);
        }
        for (GeoBone current : chain) {
            prepMatrixForBone(poseStack, current);
        }
    }

    // Whole game ticks of the client world (0 without one).
    public static double getCurrentTick() {
        // This stub counts whole world ticks and gives 0 without a world, while GeckoLib derives
        // ticks from the system clock times 20.
        class_310 client = class_310.method_1551();
        return client == null || client.field_1687 == null ? 0 : client.field_1687.method_75260();
    }

    public static float getPartialTick() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_61966() == null) {
            return 0;
        }
        return client.method_61966().method_60637(!client.method_1493());
    }
}
