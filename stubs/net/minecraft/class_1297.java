// Stand-in for Minecraft's Entity (intermediary class_1297).
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps position, rotation and flags in plain public fields that callers set directly; tick only
 * saves last-tick values, counts age and refreshes water state, where Minecraft's base tick also
 * handles fire, lava and portals.
 */
public abstract class class_1297 implements class_5568 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public class_1299<?> type;
    public class_1937 world;
    public int id;
    public UUID uuid = UUID.randomUUID();
    public double x, y, z;
    public double prevX, prevY, prevZ;
    public float yaw, pitch;
    public float prevYaw, prevPitch;
    public class_243 velocity;
    public float width, height;
    public boolean onGround;
    public boolean field_36331; // groundCollision
    public int field_6012; // age
    public boolean sneaking;
    public boolean sprinting;
    public boolean swimming;
    public boolean touchingWater;
    public boolean submergedInWater;
    public boolean inLava;
    public boolean removed;
    public class_5819 random = class_5819.method_43047();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.id = NEXT_ID.getAndIncrement();
        this.velocity = new class_243(0.0, 0.0, 0.0);
        this.width = type != null ? type.width : 0.6F;
        this.height = type != null ? type.height : 1.8F;
    }

    // tick: age, last-tick position/rotation for interpolation, water state from the blocks around.
    public void method_5773() {
        prevX = x;
        prevY = y;
        prevZ = z;
        prevYaw = yaw;
        prevPitch = pitch;
        field_6012++;
        updateFluidState();
    }

    protected void updateFluidState() {
        if (world == null) return;
        // Only the fluid in the block at the feet counts here, while Minecraft tests every block
        // the bounding box overlaps.
        touchingWater = world.method_8316(method_24515()).method_15767(class_3486.field_15517);
        // Any water in the block at eye height counts as submerged, while Minecraft also needs the
        // fluid's surface to reach slightly below eye level.
        submergedInWater = world.method_8316(class_2338.method_49637(x, method_23320(), z)).method_15767(class_3486.field_15517);
    }

    // getId / setId
    @Override
    public int method_5628() {
        return id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    // getUuid
    @Override
    public UUID method_5667() {
        return uuid;
    }

    // getBlockPos
    @Override
    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    // getBoundingBox
    @Override
    public class_238 method_5829() {
        double hw = width / 2.0;
        return new class_238(x - hw, y, z - hw, x + hw, y + height, z + hw);
    }

    // getWorld
    public class_1937 method_37908() {
        return world;
    }

    // level()
    public class_1937 method_73183() {
        return world;
    }

    // position()
    public class_243 method_73189() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    // getStandingEyeHeight
    public float method_5751() {
        // Every entity gets 85% of its height here, so a player's eyes sit at 1.8 × 0.85 = 1.53,
        // where Minecraft uses 1.62.
        return height * 0.85F;
    }

    // getEyeY
    public double method_23320() {
        return y + method_5751();
    }

    // getEyePos
    public class_243 method_33571() {
        return new class_243(x, method_23320(), z);
    }

    // setPosition
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // getVelocity / setVelocity
    public class_243 method_18798() {
        return velocity;
    }

    public void method_18800(double vx, double vy, double vz) {
        this.velocity = new class_243(vx, vy, vz);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    // getYaw(tickDelta) / getPitch(tickDelta)
    public float method_5705(float tickDelta) {
        return tickDelta == 1.0F ? yaw : prevYaw + (yaw - prevYaw) * tickDelta;
    }

    public float method_5695(float tickDelta) {
        return tickDelta == 1.0F ? pitch : prevPitch + (pitch - prevPitch) * tickDelta;
    }

    // The unit look vector for a pitch and yaw in degrees (yaw 0 looks towards +z).
    protected static class_243 rotationVector(float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(-yaw);
        double cp = Math.cos(p);
        return new class_243(Math.sin(w) * cp, -Math.sin(p), Math.cos(w) * cp);
    }

    // getRotationVector
    public class_243 method_5720() {
        return rotationVector(pitch, yaw);
    }

    // getRotationVec(tickDelta)
    public class_243 method_5828(float tickDelta) {
        return rotationVector(method_5695(tickDelta), method_5705(tickDelta));
    }

    // getCameraPosVec(tickDelta)
    public class_243 method_5836(float tickDelta) {
        double ex = prevX + (x - prevX) * tickDelta;
        double ey = prevY + (y - prevY) * tickDelta + method_5751();
        double ez = prevZ + (z - prevZ) * tickDelta;
        return new class_243(ex, ey, ez);
    }

    // raycast(maxDistance, tickDelta, includeFluids): blocks only, from the eyes along the look vector.
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_5836(tickDelta);
        class_243 look = method_5828(tickDelta);
        class_243 end = new class_243(start.field_1352 + look.field_1352 * maxDistance,
                start.field_1351 + look.field_1351 * maxDistance, start.field_1350 + look.field_1350 * maxDistance);
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17559,
                includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }

    // squaredDistanceTo
    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    // isSneaking (mixin target)
    public boolean method_5715() {
        return sneaking;
    }

    // isInSneakingPose (mixin target)
    public boolean method_18276() {
        return sneaking;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public boolean method_5681() {
        return swimming;
    }

    // isTouchingWater
    public boolean method_5799() {
        return touchingWater;
    }

    // isSubmergedInWater
    public boolean method_5869() {
        return submergedInWater;
    }

    // isSubmergedIn(fluid tag): the fluid at eye height is in the tag
    public boolean method_5777(class_6862<class_3611> tag) {
        if (world == null) return false;
        return world.method_8316(class_2338.method_49637(x, method_23320(), z)).method_15767(tag);
    }

    public boolean method_5771() {
        return inLava;
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_31481() {
        return removed;
    }

    // isAttackable
    public boolean method_5732() {
        return true;
    }

    // canHit: whether the crosshair can target it
    public boolean method_5863() {
        return false;
    }

    public boolean method_7325() {
        return false;
    }

    public class_5819 method_59922() {
        return random;
    }

    // playSound(sound, volume, pitch): heard at the entity's position
    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (world != null) {
            world.method_8486(x, y, z, sound, class_3419.field_15248, volume, pitch, false);
        }
    }

    // onDamaged
    public void method_48922(class_1282 source) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + type + "'/" + id + String.format(", %.2f, %.2f, %.2f]", x, y, z);
    }
}
