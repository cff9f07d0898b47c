package com.cmcc.vrlib.common;

/**
 * A ray object which is characterized by origin and direction.
 *
 */
public class Ray {

    private Vector3D mOrigin;
    private Vector3D mDirection;

    /**
     * Constructs a Ray from scratch
     *
     * @param origin start location
     * @param dir direction
     */
    public Ray(Vector3D origin, Vector3D dir){
        // Both vectors are stored as references, so later changes to the passed objects show
        // through this ray.
        mOrigin = origin;
        mDirection = dir;
    }

    public Vector3D getOrigin() {
        return mOrigin;
    }

    public void setOrigin(Vector3D mOrigin) {
        this.mOrigin = mOrigin;
    }

    public Vector3D getDirection() {
        return mDirection;
    }

    public void setDirection(Vector3D mDirection) {
        this.mDirection = mDirection;
    }

    @Override
    public String toString() {
        return "MDRay{"
            + ", mDir=" + mDirection
            + ", mOrig=" + mOrigin
            + "}";
    }
}
