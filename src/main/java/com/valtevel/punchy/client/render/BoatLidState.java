/*
 * Accessors for state carried on a render state: chest-boat and in-hand flags, vertical speed, lid
 * opening and velocity, light, and a chest pose. BoatInHandRenderer applies the pose only when its
 * valid flag is set, dividing the position by 16 and using the rotations as radians.
 */
package com.valtevel.punchy.client.render;

public interface BoatLidState {
    void punchy$setChestBoat(boolean chestBoat);

    boolean punchy$isChestBoat();

    void punchy$setInHand(boolean inHand);

    boolean punchy$isInHand();

    void punchy$setVy(double vy);

    double punchy$getVy();

    void punchy$setLidApplied(boolean lidApplied);

    boolean punchy$isLidApplied();

    void punchy$setChestPose(float x, float y, float z, float rotX, float rotY, float rotZ);

    boolean punchy$isChestPoseValid();

    void punchy$setChestPoseValid(boolean valid);

    float punchy$getChestX();

    float punchy$getChestY();

    float punchy$getChestZ();

    float punchy$getChestRotX();

    float punchy$getChestRotY();

    float punchy$getChestRotZ();

    void punchy$setLidOpen(float open);

    float punchy$getLidOpen();

    void punchy$setLidVel(float vel);

    float punchy$getLidVel();

    void punchy$setLight(int light);

    int punchy$getLight();
}
