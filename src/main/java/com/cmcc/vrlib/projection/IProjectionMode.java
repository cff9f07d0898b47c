/*
 * Projection contract exposing the model position and the 3D object to draw.
 */
package com.cmcc.vrlib.projection;

import com.cmcc.vrlib.common.VRPosition;

public interface IProjectionMode {

    VRPosition getModelPosition();

    AbstractObject3D getObject3D();
}
