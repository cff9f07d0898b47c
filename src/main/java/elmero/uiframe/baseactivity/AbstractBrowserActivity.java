/*
 * Provides an activity frame that stacks the caller's content view under a lazily inflated loading
 * indicator. It also derives HTTP header text and proxy settings from a pluggable header maker.
 * onCreate installs the uif_frame_activity layout and picks frameView, the container that receives
 * both the content and the indicator; the setContentView variants insert content at index 0 of it.
 * The header maker is resolved once and cached in mHeaderMaker. setInnerHttpHeader turns the
 * maker's headers into the mUserAgent string, and ensureProxyConfig applies the maker's proxy for
 * the content URL on the UI thread.
 */
package elmero.uiframe.baseactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.R;
import elmero.uiframe.util.IntentUtil;
import elmero.util.AndroidVersion;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

public class AbstractBrowserActivity extends FrameActivityGroup
{
    /**
     * onCreate replaces this with the runtime class's simple name, so log lines carry the subclass
     * name.
     */
    protected String TAG = "BrowserActivity";

    private ViewStub loadingIndicatorStub;

    /**
     * Stays false until a content view has been added, which keeps onContentChanged from reaching
     * the superclass for the frame layout installed in onCreate.
     */
    private boolean contentViewSet;

    protected ViewGroup frameView;

    private View loadingIndicatorView;

    private View contentView;

    protected IHttpHeaderMaker mHeaderMaker = null;

    protected String mUserAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so it is in place for the rest of creation.
        TAG = this.getClass().getSimpleName();
        super.onCreate(savedInstanceState);

        // super.setContentView bypasses this class's overrides, so the frame layout becomes the
        // window content instead of being added to frameView, which is not assigned yet.
        super.setContentView(R.layout.uif_frame_activity);

        loadingIndicatorStub = (ViewStub) findViewById(R.id.loadingindicator_stub);
        ViewParent parent = loadingIndicatorStub.getParent();
        // Because && binds tighter than ||, the stub's own parent is used on API 15 and later, or
        // on older versions when this activity has no parent activity. For example, a child of an
        // activity group on API 10 takes the else branch. The stub's parent must be a ViewGroup
        // for the cast on either path.
        if (getParent() == null && parent instanceof ViewGroup || AndroidVersion.getVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            frameView = (ViewGroup) parent;
        }
        else
        {
            // move the loading indicator stub directly into the window's decor view
            frameView = (ViewGroup) getWindow().getDecorView();
            // Removes every child of the decor view, including the frame layout just installed, so
            // the stub becomes its only child.
            frameView.removeAllViews();
            ((ViewGroup) parent).removeView(loadingIndicatorStub);
            frameView.addView(loadingIndicatorStub);
        }

        AspLog.i(TAG, "frameview=" + frameView + ",indview=" + loadingIndicatorView);

        setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    protected void onPostCreate(Bundle savedInstanceState)
    {
        // The indicator is shown before super.onPostCreate, so a content view set while it is
        // visible is added as GONE by setContentView.
        showLoadingIndicator();

        super.onPostCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        AspLog.i(TAG, "onResume");
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        AspLog.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AspLog.i(TAG, "TabFrameActivity.onDestroy");
        // Releases the indicator view before the superclass destroys the activity.
        hideLoadingIndicator();
        super.onDestroy();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Starts true, so both a swallowed search-key repeat and an exception from the superclass
        // report the event as consumed.
        boolean isConsumed = true;
        try
        {
            AspLog.v(TAG, "dispatchKeyEvent onKeyDown");
            if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() > 0)
            {
                // repeated search key presses are swallowed
            }
            else
            {
                isConsumed = super.onKeyDown(keyCode, event);
            }
        }
        catch (Exception e)
        {
            AspLog.e(TAG, "dispatchKeyEvent onKeyDown fail,reason=" + e);
        }
        return isConsumed;

    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean isConsumed = true;
        try
        {
            if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() > 0)
            {
                // repeated search key presses are swallowed
            }
            else
            {
                isConsumed = super.onKeyUp(keyCode, event);
            }
        }
        catch (Exception e)
        {
            AspLog.e(TAG, "dispatchKeyEvent onKeyUp fail,reason=" + e);
        }
        return isConsumed;

    }

    /**
     * Empty hook for subclasses that react to a content URL.
     */
    public void onUrlLoad(String contentUrl)
    {

    }

    public void onContentChanged()
    {
        if (contentViewSet)
        {
            super.onContentChanged();
        }
    }

    /**
     * An inflated ViewStub removes itself from its parent, so the stub is re-added to frameView
     * before it is inflated again. The layout is always set to uif_default_loadingpage.
     */
    protected void overrideIndicatorLayout(ViewStub stub)
    {
        if (stub != null)
        {
            if (stub.getParent() == null)
                frameView.addView(stub);
            stub.setLayoutResource(R.layout.uif_default_loadingpage);
            stub.inflate();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(int layoutResID)
    {
        // Inflated with a null root, so the layout's root parameters are dropped and replaced by
        // the match-parent parameters chosen in setContentView(View).
        View contentView = LayoutInflater.from(AbstractBrowserActivity.this).inflate(layoutResID, null);
        setContentView(contentView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(View view)
    {
        // Picks LayoutParams of the container's type, FrameLayout or LinearLayout, and falls back
        // to plain ViewGroup parameters. All of them fill the parent in both directions.
        setContentView(view, frameView instanceof FrameLayout ? new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) : frameView instanceof LinearLayout ? new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                        : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        // Passing the current view again does nothing; a different view replaces the old one in
        // frameView.
        if (this.contentView != view)
        {
            if (this.contentView != null)
            {
                frameView.removeView(this.contentView);
            }

            this.contentView = view;

            // Index 0 places the content beneath any other child of frameView, such as the loading
            // indicator, in drawing order.
            frameView.addView(view, 0, params);
            if (this.loadingIndicatorIsShown())
            {
                // hide the content while the loading indicator is shown
                this.contentView.setVisibility(View.GONE);
            }
            contentViewSet = true;

            // contentViewSet is already true here, so this call reaches the superclass.
            onContentChanged();
        }
    }

    /**
     * This setter and the two below do nothing before onCreate has assigned frameView.
     */
    public void setBackgroundColor(int color)
    {
        if (frameView != null)
        {
            frameView.setBackgroundColor(color);
        }
    }

    public void setBackgroundDrawable(Drawable background)
    {
        if (frameView != null)
        {
            frameView.setBackgroundDrawable(background);
        }
    }

    public void setBackgroundResource(int resid)
    {
        if (frameView != null)
        {
            frameView.setBackgroundResource(resid);
        }
    }

    @Override
    protected View getLoadingIndicatorView()
    {
        return loadingIndicatorView;
    }

    @Override
    protected View getContentView()
    {
        return contentView;
    }

    @Override
    protected void ensureLoadingIndicatorView()
    {
        // Inflates once per indicator. After hideLoadingIndicator clears the field, a new view is
        // inflated on the next call.
        if (loadingIndicatorView == null)
        {
            overrideIndicatorLayout(loadingIndicatorStub);
            loadingIndicatorView = findViewById(R.id.loadingindicatorview);
            if (loadingIndicatorView != null)
                loadingIndicatorView.setOnTouchListener(new View.OnTouchListener()
                {
                    public final boolean onTouch(View v, MotionEvent event)
                    {
                        return true;
                    }
                });
            AspLog.i(TAG, "frameview=" + frameView + ",indview=" + loadingIndicatorView);
        }
    }

    public void hideLoadingIndicator()
    {
        super.hideLoadingIndicator();

        // 退出并销毁当前的View, 如果需要重新显示的话, 需要执行showloadingIndicator后重新创建
        if (loadingIndicatorView != null && isUIThread())
            loadingIndicatorView = null;
    }

    /**
     * Despite its name, mUserAgent holds the maker's headers other than User-Agent and is built on
     * first use. An empty result is rebuilt on every call.
     */
    public String getUserAgent()
    {
        if (TextUtils.isEmpty(mUserAgent))
            setInnerHttpHeader();

        AspLog.v(TAG, "getUserAgentString=" + mUserAgent + "=");
        return mUserAgent;
    }

    /**
     * Looks up the maker in this order: the cached instance, the Intent extra, then the manifest
     * meta-data key http.header.maker.class. The class is built by reflection with this activity
     * as its Context. A missing or unusable class falls back to DefaultHttpHeaderMaker, so this
     * method never returns null.
     */
    public IHttpHeaderMaker getHttpHeaderMaker()
    {
        if (mHeaderMaker != null)
        {
            return mHeaderMaker;
        }

        String makerClass = null;
        String intentMakerClass = IntentUtil.getHttpHeaderMaker(getIntent());
        if (TextUtils.isEmpty(intentMakerClass))
        {
            Bundle b = Utils.getMetaData(this);
            if (b != null)
            {
                makerClass = b.getString("http.header.maker.class");
            }
        }
        else
            makerClass = intentMakerClass;

        if (!TextUtils.isEmpty(makerClass))
        {
            Object loader = ReflectHelper.newInstance(makerClass,
                            new Class[] {
                                Context.class
                            },
                            new Object[] {
                                this
                            });
            if (loader != null && loader instanceof IHttpHeaderMaker)
            {
                mHeaderMaker = (IHttpHeaderMaker) loader;
                return mHeaderMaker;
            }
        }

        mHeaderMaker = new DefaultHttpHeaderMaker(this);

        return mHeaderMaker;
    }

    protected void setInnerHttpHeader()
    {
        mHeaderMaker = getHttpHeaderMaker();
        if (mHeaderMaker != null)
        {

            // A throwaway request is used only to collect the headers the maker writes.
            HttpGet get = new HttpGet();
            mHeaderMaker.makeHeader(get, false);
            get.removeHeaders("User-Agent");
            Header[] headers = get.getAllHeaders();
            StringBuilder strBuilder = new StringBuilder();
            // For example, headers X-A: 1 and X-B: 2 become "X-A: 1\r\nX-B: 2" before
            // stringDeleteNoUsedChar is applied. A header with a null name is skipped.
            for (Header h : headers)
            {
                String key = h.getName();
                if (key != null && !key.equals("User-Agent"))
                {
                    if (strBuilder.length() > 0)
                        strBuilder.append("\r\n");
                    strBuilder.append(h.getName() + ": ");
                    strBuilder.append(h.getValue());
                }
            }
            mUserAgent = strBuilder.toString();

            if (!TextUtils.isEmpty(mUserAgent))
            {
                mUserAgent = Utils.stringDeleteNoUsedChar(mUserAgent);
            }

            return;
        }
    }

    protected void ensureProxyConfig()
    {
        final AbstractBrowserActivity activity = this;
        // The maker lookup and proxy update run on the UI thread, whatever thread calls this
        // method.
        runOnUiThread(new Runnable()
        {
            public final void run()
            {
                IHttpHeaderMaker maker = activity.getHttpHeaderMaker();
                if (maker != null)
                {
                    String url = IntentUtil.getContentUrl(activity.getIntent());
                    final HttpHost proxy;
                    if (!Utils.isHttpsUrl(url))
                    {
                        proxy = maker.getProxy(url);
                    } else
                    {
                        // 连接https页面时采用直连，不用设置代理
                        proxy = null;
                    }
                    AspLog.i(activity.TAG, "proxy.getHostName = " + (proxy == null ? "null" : proxy.getHostName()) + ", proxy.getPort = " + (proxy == null ? "null" : proxy.getPort()));
                    Utils.ensureProxyConfig(activity, proxy, null);
                    AspLog.w(activity.TAG, "**** ensureProxyConfig proxy=" + proxy + ",contenturl=" + url);
                }
            }
        });
    }

    /**
     * Rebuilds the header string before reapplying the proxy. Both steps reuse the cached
     * mHeaderMaker, so a different maker takes effect only after mHeaderMaker is reset.
     */
    public void updateProxyConfig()
    {
        setInnerHttpHeader();
        ensureProxyConfig();
    }

    /**
     * 判断是否需要改变浏览器缩放级别。
     * url中带有“requestid=client_suggestion”字段时，说明要跳转的browser不需要改变缩放级别，
     * 直接根据server端返回的来展现
     * 
     * @return 判断是否需要改变浏览器缩放级别 true表示改变 false表示不改变
     */
    public boolean isNeedChangeBrowserScale()
    {
        // A missing Intent or content URL, or a URL without that requestid value, yields true.
        String contentUrl = null;
        Intent intent = getIntent();
        if (intent != null)
        {
            contentUrl = IntentUtil.getContentUrl(intent);
        }
        if (contentUrl != null)
        {
            Uri u = Uri.parse(contentUrl);
            if (u != null)
            {
                String requestId = u.getQueryParameter("requestid");
                if ("client_suggestion".equals(requestId))
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Only the expired entries of the data loader's URL cache are dropped.
        DataLoader.getCachedUrlManager(this).clearExpiredCache();
    }
}
