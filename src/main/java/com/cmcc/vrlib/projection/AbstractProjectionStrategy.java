/*
 * Base for projection strategies: the lifecycle hooks do nothing, subclasses must build the main
 * component from a builder, and they may override hijackDirectorFactory to supply their own
 * director factory.
 */
package com.cmcc.vrlib.projection;

import android.content.Context;

import com.cmcc.vrlib.common.IMode;
import com.cmcc.vrlib.component.AbstractComponent;
import com.cmcc.vrlib.component.MainComponentBuilder;
import com.cmcc.vrlib.screen.DirectorFactory;

public abstract class AbstractProjectionStrategy implements IMode, IProjectionMode {

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    public abstract AbstractComponent buildMainPlugin(MainComponentBuilder builder);

    /**
     * 子类可覆盖该方法以提供自定义的 DirectorFactory，默认返回 null
     */
    protected DirectorFactory hijackDirectorFactory() {
        return null;
    }
}
