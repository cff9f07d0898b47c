/*
 * Base data source for a RecyclerView page. It receives the RecyclerView's scroll callbacks,
 * because it is itself an OnScrollListener, and lifecycle calls from its host activity. The
 * lifecycle hooks record timestamps, and resume and pause pass a show or hide float-window action
 * to IntentUtil. Most members are defaults for subclasses to override, returning null or false to
 * mean "nothing to add" or "not handled". Pull-refresh callbacks from PullRefreshLayout go to one
 * shared handler, created lazily as a RecyclerBrowserRefreshHandler when none was set. That
 * default needs the caller to be a RecyclerBrowserActivity. getNextPageUrl builds the URL for the
 * next page.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import elmero.proguard.IProguard;
import elmero.uiframe.activity.AbstractPullRefreshHandler;
import elmero.uiframe.activity.RecyclerBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.DynLoadingItem;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.widget.PullRefreshLayout;
import elmero.util.Utils;

/**
 * @brief the basic data adapter of the adapter
 */
public abstract class AbstractRecyclerDataFactory extends RecyclerView.OnScrollListener implements IProguard.ProtectClassAndMembers, PullRefreshLayout.RefreshListener {


    /**
     * Replaced in the constructor by the concrete subclass's simple name.
     */
    protected String TAG = "";

    /**
     * @param caller the caller of this adapter
     */
    protected AbstractRecyclerDataFactory(Activity caller) {
        super();
        // getClass() is evaluated on the runtime subclass, so each factory gets its own log tag.
        TAG = getClass().getSimpleName();
        mCallerActivity = caller;
    }

    public int getSupportedViewTypeCount() {
        // Defaults to the adapter's maximum number of view types; subclasses using fewer can
        // return less.
        return SimpleListAdapter.MAX_SUPPORT_VIEWTYPE;
    }

    public void onActivityCreate(Bundle savedinstancestate) {
        __act_create_time = System.currentTimeMillis();
    }

    public void onActivityResume() {
        __act_resume_time = System.currentTimeMillis();
        // Paired with the hide action in onActivityPause, so the float window is shown only while
        // this page is resumed.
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
        // Null means no state was saved; readFromState returns null in the same sense, meaning no
        // restored items.
        return null;
    }

    public List<AbstractListItemData> readFromState() {
        return null;
    }


    /**
     * The URL is changed only when currentPage is above 0 and the URL is http. Example: page 2
     * with 40 total rows appends "&currentPage=3&totalRows=40". A totalNum of 0 or less omits
     * totalRows.
     */
    public String getNextPageUrl(String currentUrl, int currentPage, int totalNum) {
        if (currentPage > 0) {
            if (Utils.isHttpUrl(currentUrl)) {
                StringBuilder sb = new StringBuilder(currentUrl);
                // The parameters are appended with '&', so the incoming URL needs an existing
                // query for the result to be well formed.
                sb.append("&currentPage=").append(currentPage + 1);
                if (totalNum > 0)
                    sb.append("&totalRows=").append(totalNum);
                currentUrl = sb.toString();
            }
        }

        return currentUrl;
    }

    ;

    public HttpEntity getRequestEntity(String eventId, int reqPageIndex) {
        // Null means the request has no body.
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

    public final void setResult(int resultCode) {
        // The result goes to the activity returned by Utils.getRootActivity for the caller, not
        // directly to mCallerActivity.
        Utils.getRootActivity(mCallerActivity).setResult(resultCode);
    }

    public final void setResult(int resultCode, Intent data) {
        Utils.getRootActivity(mCallerActivity).setResult(resultCode, data);
    }

    public void onHttpResponse(HttpResponse response, boolean cached) {

    }


    public boolean showErrorMsg(String eventId, int errorCode) {
        // False means this factory did not show the error itself; checkErrorIfOccured returning
        // null means no error was found.
        return false;
    }

    public ErrorInfo checkErrorIfOccured() {
        return null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False leaves the key event unconsumed; onKeyUp and dispatchTouchEvent follow the same
        // rule.
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }


    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }

    /**
     * 底部创建一个正在加载
     */
    public DynLoadingItem createDynLoadingItem() {
        // A new DynLoadingItem is built on each call, nothing is cached, so each call gives a
        // separate item.
        return new DynLoadingItem(mCallerActivity);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /*=================new refresh feature begin=====================*/
    protected AbstractPullRefreshHandler mPullRefreshHandler;

    public void setPullRefreshHandler(AbstractPullRefreshHandler refreshHandler) {
        // Replaces whatever handler is present, including the lazily created default.
        mPullRefreshHandler = refreshHandler;
    }

    protected void ensurePullRefreshHandler() {
        // Created on the first refresh callback. The cast throws ClassCastException when the
        // caller is not a RecyclerBrowserActivity, so other hosts must install a handler with
        // setPullRefreshHandler before any drag or refresh.
        if (mPullRefreshHandler == null) {
            //默认的RefreshHandler
            mPullRefreshHandler = new RecyclerBrowserRefreshHandler((RecyclerBrowserActivity) mCallerActivity);
        }
    }

    @Override
    public void dragDown(int liftDistance) {
        // Every callback ensures the handler exists first, since any of them may be the first one
        // the layout fires.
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
    static final class RecyclerBrowserRefreshHandler extends AbstractPullRefreshHandler {
        /**
         * The default handler feeds the activity's PullRefreshLayout and its background refresh
         * into the hooks AbstractPullRefreshHandler needs.
         */
        private RecyclerBrowserActivity browserActivity;

        RecyclerBrowserRefreshHandler(RecyclerBrowserActivity browserActivity) {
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
        // Starts as an empty UniComponentInfo, so this is non-null unless null was passed to
        // setUniComponentInfo.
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
     * Milliseconds from System.currentTimeMillis, written by the matching lifecycle hook; each is
     * 0 before that.
     */
    protected long __act_create_time = 0L;
    protected long __act_destroy_time = 0L;
    protected long __act_pause_time = 0;
    protected long __act_resume_time = 0;
    /**
     * se定位信息
     */
    protected UniComponentInfo __uni_component_info = new UniComponentInfo();


}
