/*
 * Creates a projection strategy for a projection mode code.
 */
package com.cmcc.vrlib.projection;

public interface IProjectionFactory {

    AbstractProjectionStrategy createStrategy(int mode);
}
