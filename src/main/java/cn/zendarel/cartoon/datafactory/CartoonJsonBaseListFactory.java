/*
 * Abstract base for JSON-backed list data factories that adds no behaviour: it only forwards the
 * caller activity, and optionally a collection of data factories, to the framework parent.
 */
package cn.zendarel.cartoon.datafactory;

import android.app.Activity;

import java.util.Collection;

import elmero.uiframe.datafactory.AbstractJsonListDataFactory;

public abstract class CartoonJsonBaseListFactory extends AbstractJsonListDataFactory {

    public CartoonJsonBaseListFactory(Activity callerActivity, Collection dataFactories) {
        super(callerActivity, dataFactories);
    }

    public CartoonJsonBaseListFactory(Activity callerActivity) {
        super(callerActivity);
    }
    
}
