/*
 * Abstract base for expandable-list data factories fed by JSON. Both constructors pass straight to
 * the framework parent, and the class adds one error report that checkErrorIfOccured returns and
 * subclasses may reassign.
 */
package cn.zendarel.cartoon.datafactory;

import android.app.Activity;

import cn.zendarel.miguhui.R;

import java.util.Collection;

import elmero.uiframe.datafactory.AbstractJsonExpandableListDataFactory;
import elmero.uiframe.item.NoMatchListItemData;
import elmero.uiframe.proto.ErrorInfo;

public abstract class CartoonJsonBaseExpandableListFactory extends AbstractJsonExpandableListDataFactory {
	
    public CartoonJsonBaseExpandableListFactory(Activity callerActivity,
            Collection dataFactories) {
        super(callerActivity, dataFactories);
    }

    public CartoonJsonBaseExpandableListFactory(Activity callerActivity) {
        super(callerActivity);
    }
    
    /**
     * Field initializers run after the super call, so this sees whatever the parent constructor
     * left in mCallerActivity.
     */
    protected ErrorInfo mErrorInfo = new ErrorInfo(new NoMatchListItemData(mCallerActivity, R.string.app_name, R.drawable.ic_launcher));
    @Override
    public ErrorInfo checkErrorIfOccured() {
		return mErrorInfo;
    }
}
