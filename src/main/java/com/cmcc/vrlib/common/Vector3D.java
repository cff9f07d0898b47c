package com.cmcc.vrlib.common;

/**
 * A point or direction in 3D space, as held by Ray.
 */
public class Vector3D {
    private float mX;
    private float mY;
    private float mZ;

    public Vector3D(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    @Override
    public String toString() {
        return "Vector3D{x=" + mX + ", y=" + mY + ", z=" + mZ + "}";
    }
}
