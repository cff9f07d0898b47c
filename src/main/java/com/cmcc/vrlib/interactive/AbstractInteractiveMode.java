/*
 * Base interactive mode holding the shared params; getDirectorList fetches the directors from the
 * params' projection mode manager on every call and does not cache them.
 */
package com.cmcc.vrlib.interactive;

import com.cmcc.vrlib.common.IMode;
import com.cmcc.vrlib.screen.Director;

import java.util.List;

public abstract class AbstractInteractiveMode implements IMode ,IInteractiveMode{

    private InteractiveModeManager.Params params;

    public AbstractInteractiveMode(InteractiveModeManager.Params params) {
        this.params = params;
    }

    public InteractiveModeManager.Params getParams(){
        return params;
    }

    protected List<Director> getDirectorList() {
        return params.projectionModeManager.getDirectors();
    }
}
