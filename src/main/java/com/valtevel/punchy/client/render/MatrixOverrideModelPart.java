package com.valtevel.punchy.client.render;

import org.joml.Matrix4f;

/**
 * Duck-interface for a model part that can carry a pre-composed override matrix.
 */
public interface MatrixOverrideModelPart {

    /** Store a pre-composed matrix. */
    void punchy$setOverrideMatrix(Matrix4f mat);

    /** Returns the stored matrix. */
    Matrix4f punchy$getOverrideMatrix();
}
