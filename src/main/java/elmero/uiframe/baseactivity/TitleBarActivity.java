/*
 * Builds the shared base screen for the app's activities. It installs a replaceable title bar in a
 * custom window title, keeps a static oldest-first list of top-level activities, and finishes
 * older ones when more than five are open. For embedded child activities it forwards titles,
 * service binding and result-bearing starts to the root activity, tagging request codes so results
 * come back to the right child. onCreate must set the theme and window features before content is
 * set, onPostCreate registers the activity and onDestroy unregisters it. Loading and error view
 * changes called off the main thread are re-sent through the handler.
 */
package elmero.uiframe.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import elmero.imageloader.BitmapReference;
import elmero.uiframe.R;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.widget.NormalTitleBar;
import elmero.util.AndroidVersion;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

/**
 * The static request seed and running-activity list are shared by every instance. The other fields
 * are per activity and are mostly touched on the main thread.
 */
public class TitleBarActivity extends ActivityV11 {
    private static byte requestSeed = 0;
    /**
     * Null until the first top-level activity registers and set back to null when the last one
     * leaves. Entries are appended in onPostCreate, so index 0 is the oldest. Every add and remove
     * happens under the TitleBarActivity class lock.
     */
    private static LinkedList<Activity> runningActivities = null;
    protected String mTitleText;
    private View customTitleView;
    private View errorView;
    /**
     * Stays null for child activities, because a title bar is only built when the window uses the
     * custom title feature.
     */
    protected ITitleBar mTitleBar = null;
    /**
     * Maps a request seed to the child activity that started a request for a result. It is created
     * lazily on first use, and each entry is removed once its result has been routed.
     */
    private Map<Byte, Activity> pendingActivities;
    /**
     * Created on the first pause of a top-level activity and reused afterwards, so every
     * foreground call from this activity passes the same binder token.
     */
    private IBinder foregroundToken = null;
    /**
     * Null for child activities or when the custom title view was not found. Every show, hide and
     * replace method checks it before use.
     */
    private ViewGroup titleBarContainer;
    /**
     * Created during construction, so it binds to the looper of the constructing thread. The
     * activity's messages 1 to 5 are then handled on that thread.
     */
    private Handler handler = new TitleBarHandler(this);
    /**
     * Set when onUserLeaveHint stops cookie sync. A non-root activity restarts sync in onResume
     * only while this is set, and then clears it.
     */
    private boolean syncPending = false;
    private boolean paused = false;
    private ThirdCallTitleDecorator thirdCallDecorator;
    /**
     * Captured before the third-party decorator runs. Later start calls use it to clear
     * FLAG_FULLSCREEN only when fullscreen was not already on at that point.
     */
    private boolean wasFullscreen = false;
    /**
     * isUIThread compares against this, so it can only be used after onCreate has run.
     */
    private Thread mainThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        // The hardware-acceleration flag is read by reflection instead of the constant, so nothing
        // happens when the field is missing or is not an Integer. The flag goes on the root
        // activity's window, so an embedded activity that asks for it affects the whole screen.
        if (AndroidVersion.getVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            if (IntentUtil.getHardwareAccelerate(intent)) {
                Object o = ReflectHelper.getStaticFieldValue("android.view.WindowManager$LayoutParams", "FLAG_HARDWARE_ACCELERATED");
                if (o != null && o instanceof Integer) {
                    int FLAG_HARDWARE_ACCELERATED = (Integer) o;
                    Utils.getRootActivity(this).getWindow().setFlags(FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
                }
            }
        }

        // The theme must be set before super.onCreate inflates anything. A theme in the intent
        // wins; otherwise only top-level activities get the default theme, and a child with no
        // intent theme keeps its current one.
        int customTheme = IntentUtil.getTheme(intent);
        BitmapReference.recycleCaches();
        if (customTheme != 0) {
            setTheme(customTheme);
        } else if (!isChild()) {
            setTheme(R.style.Theme);
        }
        super.onCreate(savedInstanceState);

        mainThread = Looper.getMainLooper().getThread();
        boolean useCustomTitle = false;
        // Window features must be requested before setContentView. An embedded activity (it has a
        // parent) gets no title, while a top-level one gets the custom title that hosts the title
        // bar.
        if (this.getParent() != null) {
            useCustomTitle = false;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            useCustomTitle = true;
        }

        // Calls super directly, so the frame layout is set without the extra onContentChanged call
        // that this class's own override adds.
        super.setContentView(R.layout.uif_titlebar_activity);
        View decorView = getWindow().getDecorView();

        if (useCustomTitle) {
            // setFeatureInt for the custom title has to follow setContentView; only after that can
            // the title view be found.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.uif_custom_title);
            customTitleView = findViewById(R.id.CustomTitleView);
            if (customTitleView != null) {
                titleBarContainer = (ViewGroup) customTitleView.getParent();
                // If the title view sits directly in the decor view and is itself a ViewGroup, it
                // becomes the container. Otherwise its parent is the container, and it is
                // stretched to full width and wrap-content height.
                if (titleBarContainer == decorView && (customTitleView instanceof ViewGroup)) {
                    titleBarContainer = (ViewGroup) customTitleView;
                } else {
                    ViewGroup.LayoutParams layoutParams = titleBarContainer.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                }
                titleBarContainer.setPadding(0, 0, 0, 0);
                intent.getCategories();
                // A title bar is given android.R.id.title as its view id. If it yields no view,
                // the whole container is hidden so that no empty strip remains.
                mTitleBar = onCreateTitleBar();
                View titleBarView = null;
                if (mTitleBar != null) {
                    mTitleBar.setViewId(android.R.id.title);
                    titleBarView = mTitleBar.getTitleBar();
                }

                if (titleBarView != null) {
                    ViewGroup.LayoutParams layoutParams = titleBarView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    titleBarContainer.addView(titleBarView, layoutParams);
                } else {
                    titleBarContainer.setVisibility(View.GONE);
                }
            }
        }
        // Called only when this activity is the root of its task. The base version just returns
        // true, and subclasses can override it.
        if (super.isTaskRoot()) {
            canUseNetwork();
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);

        // Only top-level activities are counted. When the list grows past five, for example when
        // the sixth opens, one trim (message 1) is scheduled a second later. Any earlier pending
        // trim is removed first, so at most one stays queued.
        if (!isChild()) {
            synchronized (TitleBarActivity.class) {
                if (runningActivities == null) {
                    runningActivities = new LinkedList<Activity>();
                }
                runningActivities.add(this);
                AspLog.i(this.getClass().getSimpleName(), "Activity Manager: push me " + this + ",total=" + runningActivities.size());
                if (runningActivities.size() > 5) {
                    handler.removeMessages(1);
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 1000);
                }
            }
        }

        Intent intent = this.getIntent();
        //处理第三方调用时提供的额外参数
        BaseAppCallParams params = BaseAppCallParams.fromIntent(intent);
        // The decorator is applied only when the call parameters carry a non-empty caller id. The
        // fullscreen state is recorded first, because the decorator may change the window flags.
        if (params != null) {
            if (!TextUtils.isEmpty(params.getCallerId())) {
                wasFullscreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
                this.thirdCallDecorator = new ThirdCallTitleDecorator(params);
                thirdCallDecorator.setup(TitleBarActivity.this);
            }
        }
    }

    public boolean canUseNetwork() {
        return true;
    }

    /**
     * The class name comes from the intent, or else from the "titlebar.class" meta-data. It is
     * built by reflection through a constructor taking a Context. Anything that is not an
     * ITitleBar, including null, falls back to NormalTitleBar.
     */
    protected ITitleBar onCreateTitleBar() {
        ITitleBar result = null;
        String className = null;
        Intent intent = this.getIntent();
        className = IntentUtil.getTitleBarClass(intent);
        if (TextUtils.isEmpty(className)) {
            Bundle bundle = Utils.getMetaData(this);
            if (bundle != null) {
                className = bundle.getString("titlebar.class");
            }
        }
        if (!TextUtils.isEmpty(className)) {
            Object object = ReflectHelper.newInstance(className, new Class[]{Context.class}, new Object[]{this});
            if (object instanceof ITitleBar) {
                result = (ITitleBar) object;
            }
        }
        if (result == null) {
            NormalTitleBar titleBar = new NormalTitleBar(this);
            result = titleBar;
        }
        return result;
    }

    @Override
    protected void onPause() {
        // finish() and isInPause read this flag. The title bar is told about the pause before the
        // framework's onPause runs.
        paused = true;
        if (mTitleBar != null) {
            mTitleBar.onActivityPause();
        }
        super.onPause();
        // Each pause of a top-level activity marks this process as foreground with the reused
        // token.
        if (isTopLevel()) {
            if (foregroundToken == null) {
                foregroundToken = new Binder();
            }
            Utils.setProcessForeground(foregroundToken, android.os.Process.myPid(), true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The title is reapplied from mTitleText on every resume, so a title set through setTitle
        // survives the pause.
        paused = false;
        if (mTitleBar != null) {
            mTitleBar.onActivityResume();
        }
        super.onResume();
        if (!TextUtils.isEmpty(mTitleText)) {
            this.setTitle(mTitleText);
        }
        CookieSyncManager cookieManager;
        try {
            cookieManager = CookieSyncManager.createInstance(this);
            if (cookieManager != null) {
                // The task root always restarts cookie sync. Other activities restart it only if
                // onUserLeaveHint stopped it, and exceptions from the cookie manager are logged
                // and ignored.
                if (isTaskRoot()) {
                    cookieManager.startSync();
                } else {
                    if (syncPending) {
                        cookieManager.startSync();
                        syncPending = false;
                    }
                }
            }
        } catch (Exception e) {
            AspLog.e(getClass().getSimpleName(), "onResume call createInstance fail,reason=" + e);
        }
    }

    @Override
    protected void onDestroy() {
        if (!isTopLevel()) {
        }
        super.onDestroy();

        // Unregistering mirrors onPostCreate. When the list becomes empty, any queued trim is
        // dropped and the list is reset to null, so getRunningActivitieCount reports zero.
        if (!isChild()) {
            synchronized (TitleBarActivity.class) {
                if (runningActivities != null) {
                    runningActivities.remove(this);
                    AspLog.i(this.getClass().getSimpleName(), "Activity Manager: pop me " + this + ",total=" + runningActivities.size());
                    if (runningActivities.isEmpty()) {
                        if (handler != null) {
                            handler.removeMessages(1);
                        }
                        runningActivities = null;
                    }
                }
            }
        }

        // For top-level activities the image views under the decor view are recycled and the
        // bitmap caches are cleared after the framework teardown.
        if (!isChild()) {
            View content = this.getWindow().getDecorView();
            if (content instanceof ViewGroup) {
                Utils.recycleAllImageView((ViewGroup) content);
                BitmapReference.recycleCaches();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        try {
            // Stops cookie sync when the user leaves the screen. It also clears one queued message
            // from the sync manager's internal handler, read by reflection; a failure there is
            // logged and does not block setting syncPending.
            final CookieSyncManager cookieManager = CookieSyncManager.getInstance();
            if (cookieManager != null) {
                cookieManager.stopSync();
                try {
                    Handler mHandler = (Handler) ReflectHelper.getDeclaredFieldValue(
                            cookieManager, "android.webkit.WebSyncManager",
                            "mHandler");
                    if (mHandler != null) {
                        mHandler.removeMessages(101);
                    }
                } catch (Exception e) {
                    AspLog.e(getClass().getSimpleName(), "onUserLeaveHint call WebSyncManager fail,reason=" + e);
                }
                syncPending = true;
            }
        } catch (Exception e) {
            AspLog.e(getClass().getSimpleName(), "onUserLeaveHint call  CookieSyncManager.getInstance fail,reason=" + e);
        }
    }

    /**
     * Each setContentView variant calls onContentChanged after the framework call, so subclasses
     * are notified for every way content is set.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onContentChanged();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        super.setContentView(view, params);
        this.onContentChanged();
    }

    public ITitleBar getTitleBar() {
        return (mTitleBar);
    }

    public void hideTitleBar() {
        if (titleBarContainer != null) {
            titleBarContainer.setVisibility(View.GONE);
        }
    }

    public boolean titleBarIsShown() {
        if (titleBarContainer != null
                && titleBarContainer.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Ignored for child activities or when there is no container. The new bar takes the old bar's
     * index and layout parameters. A null bar hides the container, and later calls then insert at
     * index 0 with fill-width, wrap-height parameters.
     */
    public void setTitleBar(ITitleBar titleBar) {
        if (isChild()) {
            return;
        }
        if (titleBarContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = null;
        int position = 0;
        if (mTitleBar != null) {
            View old = mTitleBar.getTitleBar();
            ViewGroup parent = (ViewGroup) old.getParent();
            if (parent != null) {
                position = parent.indexOfChild(old);
                layoutParams = old.getLayoutParams();
                // removeViewInLayout skips the layout request, because addView below triggers one
                // anyway.
                parent.removeViewInLayout(old);
            }
        }
        mTitleBar = titleBar;
        if (mTitleBar == null) {
            titleBarContainer.setVisibility(View.GONE);
            return;
        }
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mTitleBar.setViewId(android.R.id.title);
        View bar = mTitleBar.getTitleBar();
        titleBarContainer.addView(bar, position, layoutParams);
    }


    public void showTitleBar() {
        if (titleBarContainer != null) {
            titleBarContainer.setVisibility(View.VISIBLE);
        }
    }

    public CharSequence getTitleBarText() {
        if(mTitleBar==null){
            return null;

        }
        return (mTitleBar.getTitleText());
    }

    /**
     * The title goes to the root activity, so an embedded activity changes the visible bar.
     * mTitleText is kept on this activity, so onResume can reapply it; a null title becomes the
     * empty string.
     */
    @Override
    public void setTitle(CharSequence text) {
        Activity root = Utils.getRootActivity(this);
        mTitleText = text != null ? text.toString() : "";
        if (root instanceof TitleBarActivity) {
            ((TitleBarActivity) root).setTitleBarText(mTitleText);
        } else {
            root.setTitle(mTitleText);
        }
    }

    protected void setTitleBarText(CharSequence text) {
        // A null text or missing title bar makes this a no-op, and mTitleText then keeps whatever
        // setTitle stored.
        if (mTitleBar == null || text == null) return;
        mTitleText = text != null ? text.toString() : "";
        mTitleBar.setTitleText(text.toString());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        //处理方法是映射requestCode中的高8位到Activity上，保存请求与Activity的映射关系。
        int key = requestCode >> 24;
        int requestCodeEx = requestCode & 0x00FFFFFF;
        Activity activity = null;
        Byte keyObj = Byte.valueOf((byte) key);
        if (pendingActivities != null) {
            activity = pendingActivities.get(keyObj);
        }
        // A mapped child gets the stripped code through its protected onActivityResult, called by
        // reflection, and its entry is dropped. Unmapped codes go to this activity with the top
        // byte cleared.
        if (activity != null) {
            pendingActivities.remove(keyObj);
            ReflectHelper.callDeclaredMethod(activity,
                    "android.app.Activity",
                    "onActivityResult",
                    new Class[]{int.class, int.class, Intent.class},
                    new Object[]{requestCodeEx, resultCode, data});
            return;
        }
        super.onActivityResult(requestCodeEx, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions thrown by the framework back handling are logged rather than crashing the
            // activity.
            super.onBackPressed();
        } catch (Exception e) {
            AspLog.e(getClass().getSimpleName(), "onBackPressed fail,reason=" + e);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent,
                                       int requestCode) {
        Activity parent = getParent();
        // For third-party calls the decorator hides its top bar on the outermost activity.
        // FLAG_FULLSCREEN is cleared only when it was added after onPostCreate recorded the
        // original state.
        if (thirdCallDecorator != null) {
            thirdCallDecorator.hideTopBar(parent == null ? child : parent);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (!wasFullscreen && (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
            }
        }
        this.getIntent();
        // An activity that is itself embedded hands the request up, so only the top-level activity
        // tags request codes.
        if (parent != null) {
            parent.startActivityFromChild(child, intent, requestCode);
        } else {
            // Only non-negative codes with a clear top byte are tagged; others, such as -1, pass
            // unchanged and have no mapping. Example: seed 4 becomes 5 and code 7 becomes
            // 0x05000007. The call goes to super, bypassing this class's animation override.
            if (requestCode >= 0 && (requestCode & 0xFF000000) == 0) {
                // the seed cycles within 0..127 and is stored in the top byte of the request code
                requestSeed = (byte) (++requestSeed & 0x7f);
                if (pendingActivities == null) {
                    pendingActivities = new HashMap<Byte, Activity>();
                }
                pendingActivities.put(Byte.valueOf(requestSeed), child);
                requestCode = requestSeed << 24 | (requestCode & 0x00FFFFFF);
            }
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Applies the same third-party top-bar and fullscreen handling as for starts made on
        // behalf of a child.
        if (thirdCallDecorator != null) {
            thirdCallDecorator.hideTopBar(this);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (!wasFullscreen && (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
            }
        }
        getIntent();
        int[] inAnim = null;
        try {
            // After the start, a two-element animation pair from the intent is passed in order; if
            // there is none, the default slide-left pair is used. Start failures, such as no
            // matching activity, are logged and skip the animation.
            super.startActivityForResult(intent, requestCode);
            inAnim = IntentUtil.getStartAnim(intent);
            if (inAnim == null) {
                Utils.animateActivity(this, R.anim.uif_enter_from_left, R.anim.uif_leave_to_left);
            } else {
                Utils.animateActivity(this, inAnim[0], inAnim[1]);
            }
        } catch (Exception e) {
            AspLog.e(getClass().getSimpleName(), "startActivityForResult exception,reason=" + e);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // The exit animation runs only when finish is called while in the foreground. A paused
        // activity finishing in the background gets no transition.
        if (!paused) {
            int[] outAnim = IntentUtil.getFinishAnim(this.getIntent());
            if (outAnim == null) {
                Utils.animateActivity(this, R.anim.uif_enter_from_right, R.anim.uif_leave_to_right);
            } else {
                Utils.animateActivity(this, outAnim[0], outAnim[1]);
            }

        }
    }

    public boolean isInPause() {
        // True only between pause and resume for an activity that is not already finishing.
        if (paused && !isFinishing()) {
            return true;
        }

        return false;
    }


    @Override
    public boolean bindService(Intent service, ServiceConnection conn,
                               int flags) {
        // Walks up to the outermost activity, so the binding belongs to the root's context. When
        // this is the root, it calls super, because calling root.bindService would call this
        // method again forever.
        Activity root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root == this ? super.bindService(service, conn, flags) : root.bindService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        try {
            Activity root = this;
            while (root.getParent() != null) {
                root = root.getParent();
            }
            if (root == this) {
                super.unbindService(conn);
            } else {
                root.unbindService(conn);
            }
        } catch (Exception e) {
            AspLog.w(this.getClass().getSimpleName(), "unbindService fail,reason=" + e);
        }
    }


    public boolean isUIThread() {
        Thread me = Thread.currentThread();
        return mainThread.getId() == me.getId();
    }

    private boolean isTopLevel() {
        return !isChild();
    }

    public static int getRunningActivitieCount() {
        return runningActivities != null ? runningActivities.size() : 0;
    }

    /**
     * An index outside 0 to count-1, or an empty list, gives null. Index 0 is the oldest
     * registered activity.
     */
    public static Activity getRunningActivity(int index) {
        int count = runningActivities != null ? runningActivities.size() : 0;
        if (index < 0 || index >= count) {
            return null;
        }
        return runningActivities.get(index);
    }

    /**
     * Searches oldest first and returns the first instance of the class or any subclass of it, or
     * null.
     */
    public static Activity findActivity(Class<?> clazz) {
        int count = runningActivities != null ? runningActivities.size() : 0;
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                Activity activity = runningActivities.get(index);
                if (clazz.isInstance(activity)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * The base version throws, so subclasses that use the loading indicator must override both
     * this and ensureLoadingIndicatorView.
     */
    protected View getLoadingIndicatorView() {
        throw new IllegalStateException("you must implement getLoadingIndicatorView");
    }

    /**
     * Names the view hidden behind loading and error views. Error views are added to this view's
     * parent.
     */
    protected View getContentView() {
        return this.getWindow().getDecorView();
    }

    protected void ensureLoadingIndicatorView() {
        throw new IllegalStateException("you must implement ensureLoadingIndicatorView");
    }

    /**
     * 显示加载提示条
     */
    public void showLoadingIndicator() {
        // Off the main thread it sends message 2, and the handler calls this method again on its
        // own thread.
        if (!isUIThread()) {
            handler.obtainMessage(2).sendToTarget();
            return;
        }
        this.ensureLoadingIndicatorView();
        View loadingIndicator = getLoadingIndicatorView();
        View contentView = getContentView();
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏加载提示条
     */
    public void hideLoadingIndicator() {
        if (!isUIThread()) {
            handler.obtainMessage(3).sendToTarget();
            return;
        }
        View loadingIndicator = getLoadingIndicatorView();
        View contentView = getContentView();
        // The indicator is removed from its parent, not just hidden, so a later show depends on
        // ensureLoadingIndicatorView adding it back.
        if (loadingIndicator != null) {
            ViewParent parent = loadingIndicator.getParent();
            ((ViewGroup) parent).removeView(loadingIndicator);
        }
        if (contentView != null) {
            if (contentView.getVisibility() != View.VISIBLE) {
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean loadingIndicatorIsShown() {
        View loadingIndicator = getLoadingIndicatorView();
        if (loadingIndicator != null && loadingIndicator.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }


    public void showErrorMsg(String msg, int msgType, boolean showRefresh) {
        if (!isUIThread()) {
            // arg1 carries msgType, arg2 carries showRefresh as 1 or 0, and obj carries the text.
            // Handler case 4 unpacks them in that order.
            handler.obtainMessage(4, msgType, showRefresh ? 1 : 0, msg).sendToTarget();
            return;
        }
        // Any previous error view is taken off first, so at most one tracked error view sits
        // beside the content.
        if (errorView != null) {
            ViewParent parent = errorView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(errorView);
            }
        }
        View errorView = DefaultErrorViewBuild.buildErrorView(this, msg, msgType, showRefresh);
        View contentView = getContentView();
        contentView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        ViewGroup.MarginLayoutParams layoutParams = null;
        // Fill-both parameters are built in the parent's own LayoutParams type for FrameLayout and
        // RelativeLayout parents; any other parent gets its default parameters.
        if (parent instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        } else if (parent instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
        if (layoutParams != null) {
            parent.addView(errorView, layoutParams);
        } else {
            parent.addView(errorView);
        }
        this.errorView = errorView;
    }

    public void showErrorMsg(final AbstractListItemData data, final ViewGroup.LayoutParams layoutParam) {
        if (!isUIThread()) {
            // This overload is marshalled with a posted Runnable rather than a message code.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorMsg(data, layoutParam);
                }
            });
            return;
        }
        if (errorView != null) {
            ViewParent parent = errorView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(errorView);
            }
        }
        View contentView = getContentView();
        contentView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // The error view comes from the item's getView at position 0 with no recycled view.
        errorView = data.getView(0, null);
        if (parent instanceof FrameLayout) {
            ViewGroup.LayoutParams frameParams = layoutParam;
            // The caller's parameters are used only when they are FrameLayout parameters, and a
            // RelativeLayout parent always gets its own top-aligned fill-both parameters.
            if (frameParams == null || !(frameParams instanceof FrameLayout.LayoutParams)) {
                frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            }
            parent.addView(errorView, frameParams);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            parent.addView(errorView, params);
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            parent.addView(errorView, params);
        }
    }

    public void showErrorMsg(final AbstractListItemData data) {
        this.showErrorMsg(data, null);
    }

    public void hideErrorMsg() {
        if (!isUIThread()) {
            handler.obtainMessage(5).sendToTarget();
            return;
        }
        // Does nothing when no error view is tracked, so repeated calls are harmless. The field is
        // cleared after removal.
        if (errorView != null) {
            View contentView = getContentView();
            contentView.setVisibility(View.VISIBLE);
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.removeView(errorView);
            errorView = null;
        }
    }

    public void doRefresh() {

    }

    protected Activity getRootActivity() {
        return Utils.getRootActivity(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            return super.dispatchKeyEvent(event);
        } catch (Exception e) {
            // dispatch failures are swallowed and the event counts as handled
        }
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        try {
            return super.dispatchTrackballEvent(event);
        } catch (Exception e) {
            // dispatch failures are swallowed and the event counts as handled
        }
        return true;
    }

    public static void finishAll() {
        if (runningActivities != null) {
            // Each finish only starts the shutdown; removal from the list happens later in
            // onDestroy, so the list does not change while the loop runs.
            for (Activity activity : runningActivities) {
                activity.finish();
            }
        }
    }

    /**
     * Holds its activity and serves messages 1 to 5 from that activity's calls. Every message is
     * dropped once the root activity is finishing.
     */
    static final class TitleBarHandler extends Handler {
        private TitleBarActivity activity;

        TitleBarHandler(TitleBarActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {
            Activity root = activity.getRootActivity();
            if (root.isFinishing()) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case 1:
                    synchronized (TitleBarActivity.class) {
                        // The size is checked again under the lock, because activities may have
                        // been destroyed since the trim was queued.
                        if (runningActivities != null && runningActivities.size() > 5) {
                            // The first candidate is at index 2. While the candidate is a task
                            // root or its title bar holds a holder, the candidate is replaced by
                            // entries from index 0 upward, for at most five steps.
                            Activity oldestActivity = runningActivities.get(2);
                            TitleBarHolder holder = null;
                            if (oldestActivity instanceof TitleBarActivity) {
                                holder = ((TitleBarActivity) oldestActivity).getTitleBar() != null ? ((TitleBarActivity) oldestActivity).getTitleBar().peekTitleBarHolder() : null;
                            }
                            int index = 0;
                            while (oldestActivity.isTaskRoot() || holder != null) {
                                if (index >= 5) {
                                    break;
                                }
                                oldestActivity = runningActivities.get(index++);
                                if (oldestActivity instanceof TitleBarActivity) {
                                    holder = ((TitleBarActivity) oldestActivity).getTitleBar() != null ? ((TitleBarActivity) oldestActivity).getTitleBar().peekTitleBarHolder() : null;
                                }
                            }
                            // The chosen entry is removed from the list even if the loop ran out
                            // of steps. finish is skipped when it is already finishing.
                            runningActivities.remove(oldestActivity);
                            AspLog.i(activity.getClass().getSimpleName(), "Activity Manager: finish oldest Activity=" + activity + ",finishing=" + oldestActivity.isFinishing());
                            if (!oldestActivity.isFinishing()) {
                                oldestActivity.finish();
                            }
                            // If the list is still above five, for example 7 before this trim and
                            // 6 after, another trim is sent right away rather than after a second.
                            if (runningActivities.size() > 5) {
                                activity.handler.removeMessages(1);
                                Message m = activity.handler.obtainMessage(1);
                                activity.handler.sendMessage(m);
                            }
                        }
                    }
                    break;
                case 2:
                    activity.showLoadingIndicator();
                    break;
                case 3:
                    activity.hideLoadingIndicator();
                    break;
                case 4:
                    // Unpacks the arguments packed by showErrorMsg: arg1 is the message type and
                    // arg2 equal to 1 means show refresh.
                    activity.showErrorMsg((String) msg.obj, msg.arg1, msg.arg2 == 1 ? true : false);
                    break;
                case 5:
                    activity.hideErrorMsg();
                    break;
                case 6:
                    // Expects an AbstractListItemData in obj and shows it with default layout
                    // parameters.
                    activity.showErrorMsg((AbstractListItemData) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
