/*
 * Picks a uniform error handler class by name, looked up first in the starting Activity's intent
 * and then in the application's meta-data. It builds that class by reflection through a
 * constructor taking a Context, passing the context given here rather than the application
 * context. handle forwards to that delegate and does nothing when no usable handler was built.
 */
package elmero.uiframe.proto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import elmero.uiframe.util.IntentUtil;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

public class DefaultUniformErrorHandler implements UniformErrorHandler {

    private Context context;
    private UniformErrorHandler delegate;

    public DefaultUniformErrorHandler(Context context) {
        this.context = context.getApplicationContext();
        // Intent
        Intent intent = context instanceof Activity ? ((Activity) context).getIntent() : null;
        String clz = intent != null ? IntentUtil.getUniformErrHandler(intent) : null;
        if (TextUtils.isEmpty(clz)) {
            // MetaData
            Bundle metaData = Utils.getMetaData(this.context);
            if (metaData != null)
                clz = IntentUtil.getUniformErrHandler(metaData);
        }
        if (!TextUtils.isEmpty(clz)) {
            Object mcb = ReflectHelper.newInstance(clz, new Class<?>[] { Context.class }, new Object[] { context });
            // A result that isn't a UniformErrorHandler, null included, leaves delegate null, and
            // every handle call is then ignored.
            if (mcb instanceof UniformErrorHandler)
                delegate = (UniformErrorHandler) mcb;
        }
    }

    @Override
    public void handle(String url, UniformErrorResponse err) {
        if (delegate != null)
            delegate.handle(url, err);
    }

}
