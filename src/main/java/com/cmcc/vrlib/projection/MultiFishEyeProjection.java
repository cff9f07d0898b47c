/*
 * Sphere projection variant whose main component is a multi-fisheye component; it stores the
 * radius and direction given at construction and passes them, with the builder, to that component.
 */
package com.cmcc.vrlib.projection;

import com.cmcc.vrlib.component.AbstractComponent;
import com.cmcc.vrlib.component.MainComponentBuilder;
import com.cmcc.vrlib.component.MultiFishEyeComponent;

public class MultiFishEyeProjection extends SphereProjection {

    private float radius;
    private int direction;

    public MultiFishEyeProjection(float radius, int direction) {
        this.radius = radius;
        this.direction = direction;
    }

    @Override
    public AbstractComponent buildMainPlugin(MainComponentBuilder builder) {
        return new MultiFishEyeComponent(builder, radius, direction);
    }
}
