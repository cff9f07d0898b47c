/*
 * Base for the record list pages: the constructor stores context and passid, then calls the
 * subclass's createView and keeps the returned view, and loadData fills it later.
 */
package app.auth;

import android.content.Context;
import android.view.View;

public abstract class BasePager {


	//填充数据
	public abstract void loadData(String payResult);
	
	
	public View view;
	public Context context;
    public String passid;

	/**
	 * createView is called before any subclass field initializer has run, so those fields still
	 * hold their default values inside it.
	 */
	public BasePager(Context context,String passid) {
		this.context = context;
		try{
			this.passid = passid;
		} catch(Exception e) {
			SdkLog.errorTagged("BasePager", "encrypt passid error");
			SdkLog.errorTaggedWithThrowable("BasePager", e.getLocalizedMessage(), e);
		}

		/*
		 * 初始化页面， 设置成员变量的时候注意添加this.xx
		 */
		view = createView();
		
	}
	
	/*
	 * 初始当前页面的布局， 并初始化view
	 */
	public abstract View createView();
	

}
