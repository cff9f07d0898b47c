/*
 * Base data source for an expandable list screen. It also listens to list scrolling and to
 * pull-to-refresh gestures. The lifecycle hooks record wall-clock timestamps. Most other hooks
 * return null or false or do nothing until a subclass overrides them. Page URLs for paging are
 * built by appending query parameters. Pull-refresh callbacks are forwarded to an
 * AbstractPullRefreshHandler. If none has been set, one is created lazily on the first callback;
 * it wraps the calling activity, which must then be an ExpandableListBrowserActivity.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.proguard.IProguard;
import elmero.uiframe.activity.AbstractPullRefreshHandler;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.item.AbstractExpandableListItemData;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.widget.PullRefreshLayout;
import elmero.util.Utils;

public abstract class AbstractExpandableListDataFactory implements AbsListView.OnScrollListener,
        IProguard.ProtectClassAndMembers, PullRefreshLayout.RefreshListener {
	protected String TAG = ""; //log输出TAG
	protected Activity mCallerActivity = null;
    
    protected AbstractPullRefreshHandler mPullRefreshHandler;
    
    /**
     * Millisecond timestamps set by the matching onActivity* hooks. Each is 0 until its hook first
     * runs and is overwritten on every later call.
     */
    protected long __act_create_time = 0;
    protected long __act_destroy_time = 0;
    protected long __act_pause_time = 0;
    protected long __act_resume_time = 0;
    
    /**
     * Starts as an empty instance, so getUniComponentInfo returns null only after
     * setUniComponentInfo(null).
     */
    protected UniComponentInfo __uni_component_info = new UniComponentInfo();
	
	public AbstractExpandableListDataFactory(Activity activity) {
		TAG = getClass().getSimpleName();
		mCallerActivity = activity;
	}
	
	/**
	 * 返回Adapter数据项类型总数
	 */
	public int getSupportedViewTypeCount() {
		// Shared cap taken from SimpleListAdapter. Subclasses with a different number of item
		// types override this.
		return SimpleListAdapter.MAX_SUPPORT_VIEWTYPE;
	}
	
	/***************************************************************************************
	 * 界面状态
	 */
	
	public void onActivityCreate(Bundle savedInstanceState) {
		// Subclasses that override these hooks need to call super, or the timestamps stay at their
		// old values.
		__act_create_time = System.currentTimeMillis();
	}
	
	public void onActivityResume() {
		__act_resume_time = System.currentTimeMillis();
	}
	
	public void onActivityPause() {
		__act_pause_time = System.currentTimeMillis();
	}
	
	public void onActivityDestroy() {
		__act_destroy_time = System.currentTimeMillis();
	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onCancel() {}

    public void onRefresh() {}

	public Bundle saveInstanceState() {
		return null;
	}
	
	public List<AbstractExpandableListItemData> readFromState() {
		// Null means no items are restored from saved state.
		return null;
	}

	/***************************************************************************************
	 * 获取组数据
	 */
    
	 public abstract PageInfo getPageInfo();
    
    /**
     * 根据当前页的url返回下一页的url
     * @param totalRows 0 means don't send `totalRows' param
     */
    public String getNextPageUrl(String pageUrl, int currentPage, int totalRows) {
        // Example: with "?a=1" at the end of an accepted URL, currentPage 2 and totalRows 50, the
        // result ends "?a=1&currentPage=3&totalRows=50". A currentPage of 0 or less, or a URL that
        // Utils.isHttpUrl rejects, returns pageUrl unchanged. The method always appends with "&",
        // so it assumes a query string is already present.
        if (currentPage > 0 && Utils.isHttpUrl(pageUrl)) {
            pageUrl += "&currentPage=" + (currentPage+1);
            // A totalRows of zero or less leaves out the totalRows parameter.
            if (totalRows > 0)
                pageUrl += "&totalRows=" + totalRows;
        }
        return pageUrl;
    }
    
    public HttpEntity getRequestEntity (String url, int nestingLevel) {
        // By default no request entity and no header maker are supplied; subclasses override these
        // methods to provide them.
        return null;
    }
    
    public IHttpHeaderMaker getHttpHeaderMaker(String url, int state) {
        return null;
    }
    
    /**
     * 返回footerView
     */
    public View getFooterView() {
        // Null means no footer view.
        return null;
    }
	
	/***************************************************************************************
	 * 各种回调
	 */
	
	public void startActivity(Intent intent) {
		mCallerActivity.startActivity(intent);
	}
	
	public void startActivityForResult(Intent intent, int requestCode){
		mCallerActivity.startActivityForResult(intent, requestCode);
	}
	
	public final void setResult(int resultCode){
		// Both setResult overloads are final and target the activity returned by
		// Utils.getRootActivity, not necessarily mCallerActivity.
		Utils.getRootActivity(mCallerActivity).setResult(resultCode);
	}
	
	public final void setResult(int resultCode, Intent data){
		Utils.getRootActivity(mCallerActivity).setResult(resultCode, data);
	}

    public void onHttpResponse(HttpResponse response, boolean isCache){}
    
    public boolean showErrorMsg(String msg, int errType) {
    	return false;
    }

    /**
     * 检查页面是否有错误
     */
    public ErrorInfo checkErrorIfOccured() {
        // Null means no error was detected.
        return null;
    }

	public boolean onKeyDown(int keyCode, KeyEvent event){ return false;}
	public boolean onKeyUp(int keyCode, KeyEvent event){ return false;}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    
    /***************************************************************************************
     * PullRefresh
     * @see elmero.uiframe.widget.PullRefreshLayout.RefreshListener
     */
    
    /**
     * 设置自定义PUllRefresh处理
     */
    public void setPullRefreshHandler(AbstractPullRefreshHandler handler) {
        mPullRefreshHandler = handler;
    }
    
    /**
     * Lazily creates the default handler, so a handler passed to setPullRefreshHandler before the
     * first pull-refresh callback replaces the default entirely.
     */
    protected void ensurePullRefreshHandler() {
        if (mPullRefreshHandler == null) {
            // The cast throws ClassCastException if the calling activity is not an
            // ExpandableListBrowserActivity.
            mPullRefreshHandler = new ActivityPullRefreshHandler((ExpandableListBrowserActivity)mCallerActivity);
        }
    }
    
    /**
     * Default handler: it takes the layout from the browser activity and runs that activity's
     * background refresh.
     */
    final static class ActivityPullRefreshHandler extends AbstractPullRefreshHandler {
        
        private ExpandableListBrowserActivity activity;
        
        ActivityPullRefreshHandler(ExpandableListBrowserActivity activity) {
            this.activity = activity;
        }
        
        @Override
        protected final PullRefreshLayout getPullRefreshLayout() {
            return activity.getPullRefreshLayout();
        }

        @Override
        protected final void doRefreshBackground() {
            activity.doRefreshBackground();
        }
    }

    @Override
    public void dragDown(int diff) {
        // Each of the four RefreshListener callbacks first ensures a handler exists, then forwards
        // its arguments unchanged.
        ensurePullRefreshHandler();
        mPullRefreshHandler.dragDown(diff);
    }

    @Override
    public void dragUp(int diff) {
        ensurePullRefreshHandler();
        mPullRefreshHandler.dragUp(diff);
    }

    @Override
    public void onRefresh(PullRefreshLayout pullRefreshLayout) {
        ensurePullRefreshHandler();
        mPullRefreshHandler.onRefresh(pullRefreshLayout);
    }

    @Override
    public void onRefreshComplete(boolean needAnimation) {
        ensurePullRefreshHandler();
        mPullRefreshHandler.onRefreshComplete(needAnimation);
    }
    
    public void setUniComponentInfo(UniComponentInfo uniInfo) {
        __uni_component_info = uniInfo;
    }

    public UniComponentInfo getUniComponentInfo() {
        return __uni_component_info;
    }
}
