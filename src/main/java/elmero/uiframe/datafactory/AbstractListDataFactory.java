/*
 * Base data source for a list page, driven by its host activity. The activity calls the lifecycle
 * hooks, which record timestamps. On resume and pause they also pass a show or hide float-window
 * action to IntentUtil. Most other members are defaults for subclasses to override: empty bodies,
 * null or false, meaning "nothing to add" or "not handled". Pull-refresh callbacks from
 * PullRefreshLayout go to one shared handler. If none was set, a ListBrowserHandler is created on
 * first use, which needs the caller to be a ListBrowserActivity. getNextPageUrl builds paging
 * URLs, and onBindBackgoundRefreshAddData puts freshly loaded items above the existing ones.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.proguard.IProguard;
import elmero.uiframe.activity.AbstractPullRefreshHandler;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.FlowPageInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.widget.PullRefreshLayout;
import elmero.util.Utils;

/**
 * @brief the basic data adapter of the adapter
 */
public abstract class AbstractListDataFactory implements AbsListView.OnScrollListener, IProguard.ProtectClassAndMembers, PullRefreshLayout.RefreshListener {
    
    /**
     * Overwritten in the constructor with the simple name of the concrete subclass, so log tags
     * name the real factory.
     */
    protected String TAG = "";

    /**
     * @param caller the caller of this adapter
     */
    protected AbstractListDataFactory(Activity caller) {
        super();
        // getClass() gives the runtime subclass, not AbstractListDataFactory, so every subclass
        // gets its own tag without setting one.
        TAG = getClass().getSimpleName();
        mCallerActivity = caller;
    }

    public int getSupportedViewTypeCount() {
        // Defaults to the adapter's maximum; a subclass that uses fewer view types can return a
        // smaller count.
        return SimpleListAdapter.MAX_SUPPORT_VIEWTYPE;
    }

    public void onActivityCreate(Bundle savedinstancestate) {
        __act_create_time = System.currentTimeMillis();
    }

    public void onActivityResume() {
        __act_resume_time = System.currentTimeMillis();
        // Resume sends the show action and pause sends the hide action, so the float window state
        // follows whether this page is in the foreground.
        IntentUtil.sendFloatWindownState(mCallerActivity, "ACTION_show_float_windown_view");
    }

    public void onActivityPause() {
        __act_pause_time = System.currentTimeMillis();
        IntentUtil.sendFloatWindownState(mCallerActivity, "ACTION_hide_float_windown_view");
    }

    public void onActivityDestroy() {
        __act_destroy_time = System.currentTimeMillis();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract PageInfo getPageInfo();

    public void onCancel() {

    }

    public void onRefresh() {

    }

    /**
     * @return the saved bundle
     */
    public Bundle saveInstanceState() {
        // Null means nothing was saved; readFromState likewise returns null to mean there are no
        // restored items.
        return null;
    }

    public List<AbstractListItemData> readFromState() {
        return null;
    }

    public FlowPageInfo getFlowPageInfo() {
        return null;
    };

    /**
     * The URL is changed only when currentPage is above 0 and Utils.isHttpUrl accepts it;
     * otherwise it is returned unchanged. Parameters are appended with '&', so the URL is expected
     * to carry a query already. Example: currentPage 2 and totalNum 40 append
     * "&currentPage=3&totalRows=40". With totalNum 0, only "&currentPage=3" is appended.
     */
    public String getNextPageUrl(String currentUrl, int currentPage, int totalNum) {
        if (currentPage > 0) {
            if (Utils.isHttpUrl(currentUrl)) {
                StringBuilder sb = new StringBuilder(currentUrl);
                sb.append("&currentPage=").append(currentPage + 1);
                if (totalNum > 0)
                    sb.append("&totalRows=").append(totalNum);
                currentUrl = sb.toString();
            }
        }

        return currentUrl;
    };

    public String getNextPageUrl(String currentUrl, FlowPageInfo flowInfo) {
        // The flow-based overload keeps the URL as it is by default; subclasses that page by
        // FlowPageInfo must override it.
        return currentUrl;
    }

    public HttpEntity getRequestEntity(String eventId, int reqPageIndex) {
        // Null means the request carries no body; the header-maker methods below likewise return
        // null for "no extra headers".
        return null;
    }

    public HttpEntity getRequestEntity(String eventId, FlowPageInfo flowInfo) {
        return null;
    }

    public IHttpHeaderMaker getHttpHeaderMaker(String String, int reqPageIndex) {
        return null;
    }

    public IHttpHeaderMaker getHttpHeaderMaker(String String, FlowPageInfo flowInfo) {
        return null;
    }

    public View getFooterView() {
        return null;
    }

    public void startActivity(Intent intent) {
        mCallerActivity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mCallerActivity.startActivityForResult(intent, requestCode);
    }
    
    public final void setResult(int resultCode)
    {
    	// The result is set on the activity that Utils.getRootActivity returns for the caller,
    	// rather than directly on mCallerActivity.
    	Utils.getRootActivity(mCallerActivity).setResult(resultCode);
    }
    
    public final void setResult(int resultCode, Intent data)
    {
    	Utils.getRootActivity(mCallerActivity).setResult(resultCode, data);
    }

    public void onHttpResponse(HttpResponse response, boolean cached) {

    }

    public void onNetworkError(String eventId, int errorType, String errortext, String errorDetail) {

    }

    public boolean showErrorMsg(String eventId, int errorCode) {
        // False means this factory did not show the message itself.
        return false;
    }

    public ErrorInfo checkErrorIfOccured() {
        return null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False means the key event was not consumed; the same holds for onKeyUp and
        // dispatchTouchEvent.
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /*=================new refresh feature begin=====================*/
    protected AbstractPullRefreshHandler mPullRefreshHandler;

    /**
     * Setting a handler at any time replaces the current one, including a default that
     * ensurePullRefreshHandler created earlier.
     */
    public void setPullRefreshHandler(AbstractPullRefreshHandler refreshHandler) {
        mPullRefreshHandler = refreshHandler;
    }

    protected void ensurePullRefreshHandler() {
        // The default is created lazily on the first refresh callback. The cast throws
        // ClassCastException if the caller is not a ListBrowserActivity, so other hosts must call
        // setPullRefreshHandler before any drag or refresh happens.
        if (mPullRefreshHandler == null) {
            //默认的RefreshHandler
            mPullRefreshHandler = new ListBrowserRefreshHandler((ListBrowserActivity) mCallerActivity);
        }
    }

    @Override
    public void dragDown(int liftDistance) {
        // Each callback calls ensurePullRefreshHandler first, because any of them may be the first
        // one PullRefreshLayout fires.
        ensurePullRefreshHandler();
        mPullRefreshHandler.dragDown(liftDistance);
    }

    @Override
    public void dragUp(int globalOffset) {
        ensurePullRefreshHandler();
        mPullRefreshHandler.dragUp(globalOffset);
    }

    @Override
    public void onRefresh(PullRefreshLayout layout) {
        ensurePullRefreshHandler();
        mPullRefreshHandler.onRefresh(layout);
    }

    @Override
    public void onRefreshComplete(boolean isError) {
        ensurePullRefreshHandler();
        mPullRefreshHandler.onRefreshComplete(isError);
    }


    /*=================new refresh feature end=====================*/
    static final class ListBrowserRefreshHandler extends AbstractPullRefreshHandler {
        /**
         * The default handler feeds the activity's own PullRefreshLayout and background refresh
         * into the two hooks AbstractPullRefreshHandler asks for.
         */
        private ListBrowserActivity browserActivity;

        ListBrowserRefreshHandler(ListBrowserActivity browserActivity) {
            this.browserActivity = browserActivity;
        }

        @Override
        protected final PullRefreshLayout getPullRefreshLayout() {
            return browserActivity.getPullRefreshLayout();
        }

        @Override
        protected final void doRefreshBackground() {
            browserActivity.doRefreshBackground();
        }
    }

    public UniComponentInfo getUniComponentInfo() {
        // Starts as a new empty UniComponentInfo, so this is non-null unless setUniComponentInfo
        // was given null.
        return __uni_component_info;
    }

    public void setUniComponentInfo(UniComponentInfo info) {
        this.__uni_component_info = info;
    }

    /**
     * call back the caller activity
     */
    protected Activity mCallerActivity = null;


    /**
     * Milliseconds from System.currentTimeMillis, set by the matching onActivity hook; each stays
     * 0 until its hook has run.
     */
    protected long __act_create_time = 0L;
    protected long __act_destroy_time = 0L;
    protected long __act_pause_time = 0;
    protected long __act_resume_time = 0;
    /**
     * se定位信息
     */
    protected UniComponentInfo __uni_component_info = new UniComponentInfo();

    /**
     * will override the old stored data if existed
     */
    public static final int BackgroundRefreshMode_OVERRIDE = 0;
    /**
     * will add to the top if existed
     */

    public static final int BackgroundRefreshMode_ADD = 1;

    /**
     * the mode to handler the background refresh <br>
     * <li>{@link #BackgroundRefreshMode_OVERRIDE}
     * <li>{@link #BackgroundRefreshMode_ADD}
     *
     * @return the background refresh mode
     */
    public int getBackgroundRefreshMode() {
        // The base class reports OVERRIDE; a subclass returns BackgroundRefreshMode_ADD to request
        // the add-to-top behaviour.
        return BackgroundRefreshMode_OVERRIDE;
    }

    public void onBindBackgoundRefreshAddData(List<AbstractListItemData> newItems, SimpleListAdapter<AbstractListItemData> adapter) {

        // Nothing happens when the adapter or the list is null, or when the list is empty.
        if (adapter != null && newItems != null && newItems.size() != 0) {
            // Walking from last to first while inserting each item at index 0 keeps the new items
            // in their own order on top. For newItems [A, B, C], C goes in first, then B before
            // it, then A, giving A, B, C above the old rows. Null entries are skipped.
            for (int i = newItems.size() - 1; i >= 0; --i) {
                AbstractListItemData item = newItems.get(i);
                if (item != null)
                    adapter.addItem(item, 0);
            }
        }
    }
}
