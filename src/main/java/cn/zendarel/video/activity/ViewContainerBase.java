/*
 * Base for view holders. The constructor stores the context and content type, creates an empty
 * ViewCache, then calls initViewCache. Subclass overrides of initViewCache therefore run before
 * the subclass's own field initializers and constructor body. inputView caches a view by id only
 * when the layout contains it.
 */
package cn.zendarel.video.activity;

import android.content.Context;
import android.view.View;

import elmero.uiframe.widget.ViewCache;

public abstract class ViewContainerBase{
    @PlayerController.ContentType
    protected int contentType;
    protected ViewCache mVC;
    protected Context mContext;

    public ViewContainerBase(Context context, @PlayerController.ContentType int contentType){
        this.mContext = context;
        this.contentType = contentType;
        mVC = new ViewCache();
        initViewCache();
    }

    /***
     * 初始化布局中View对象
     */
    protected abstract void initViewCache();

    protected void inputView(View layout,int objId){
        View v = layout.findViewById(objId);
        if(null != v)
            mVC.put(objId,v);
    }

    public ViewCache getViewCache(){
        return mVC;
    }
}
