/*
 * Hosts a tab screen whose behaviour comes from a factory class named in the launching Intent.
 * getLaunchMeIntent packs the factory class name, the optional selected tab ids and the content
 * URL into the Intent. onCreate creates that factory by reflection, passing this activity to its
 * constructor. The lifecycle, key, network and refresh callbacks then forward to the factory. When
 * the layout contains R.id.simpletitlebar, a NormalTitleBar wrapping that view replaces the
 * inherited title bar, and the title-bar methods act on it instead of on the superclass.
 */
package elmero.uiframe.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.R;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TabFrameActivity;
import elmero.uiframe.datafactory.AbstractJsonTabCreateFactory;
import elmero.uiframe.datafactory.AbstractTabCreateFactory;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.widget.NormalTitleBar;
import elmero.util.NetworkManager;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

public class TabBrowserActivity extends TabFrameActivity {
    private AbstractTabCreateFactory tabCreateFactory;
    private NormalTitleBar titleBar;
    private boolean isJsonFactory;
    private IHttpHeaderMaker headerMaker;
    
    
    /**
     * Builds the Intent that opens this activity. When the context is an activity group, the
     * Intent also records this class through IntentUtil.setObjCaller. A null selectedTabIds leaves
     * that extra unset.
     */
    public static Intent getLaunchMeIntent(Context context, String contentFactoryClass, int[] selectedTabIds) {
        Intent intent = new Intent();
        if (context instanceof FrameActivityGroup || context instanceof ActivityGroup) {// embed in extended ActivityGroup
            IntentUtil.setObjCaller(intent, TabBrowserActivity.class);
        }

        intent.setClass(context, TabBrowserActivity.class);
        IntentUtil.setContentFactoryClass(intent, contentFactoryClass);
        if (selectedTabIds != null) {
            IntentUtil.setSelectedTabIds(intent, selectedTabIds);
        }
        return intent;
    
    }

    /**
     * Works like the three-argument form and also stores the content URL extra.
     */
    public static Intent getLaunchMeIntent(Context context, String contentUrl, String contentFactoryClass, int[] selectedTabIds) {
        Intent intent = getLaunchMeIntent(context, contentFactoryClass, selectedTabIds);
        IntentUtil.setContentUrl(intent, contentUrl);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The named class is constructed with this activity as its only argument and cast without
        // a check. Every later callback assumes this yields a non-null AbstractTabCreateFactory.
        Object factory = ReflectHelper.newInstance(IntentUtil.getContentFactoryClass(getIntent()),
                        new Class[] {
                            TabBrowserActivity.class,
                        },
                        new Object[] {
                            this
                        });
        tabCreateFactory = (AbstractTabCreateFactory) factory;
        // JSON factories do not receive onActivityCreate; every factory still receives
        // onActivityPostCreate and the later callbacks.
        isJsonFactory = tabCreateFactory instanceof AbstractJsonTabCreateFactory? true: false;
        if (!isJsonFactory)
            tabCreateFactory.onActivityCreate(savedInstanceState);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // should call super.onPostCreate first
        super.onPostCreate(savedInstanceState);

        // Only layouts that include simpletitlebar switch to the NormalTitleBar. The inherited bar
        // is hidden first through super.hideTitleBar, and the overridden showTitleBar then makes
        // the new one visible.
        View t = findViewById(R.id.simpletitlebar);
        if (t != null) {
            super.hideTitleBar();

            titleBar = new NormalTitleBar(this, (ViewGroup) t);
            showTitleBar();
        }

        // Runs after super.onPostCreate and the title-bar setup, so the factory sees the final
        // views.
        tabCreateFactory.onActivityPostCreate(savedInstanceState);

        // onNetworkAvailable(null) fires at once unless isCMCCNetwork reports true while
        // isNetworkAvailable is false. In that case the factory is first told only through the
        // onNetworkAvailable override.
        if (!NetworkManager.isCMCCNetwork(this) || isNetworkAvailable()) {
            tabCreateFactory.onNetworkAvailable(null);
        }
    }

    @Override
    public boolean titleBarIsShown() {
        // With a NormalTitleBar, the bar counts as shown only when its view exists and is VISIBLE;
        // a null view counts as hidden.
        if (titleBar != null) {
            View titleView = titleBar.getTitleBar();
            return titleView == null ? false : titleView.getVisibility() == View.VISIBLE ? true : false;
        }

        return super.titleBarIsShown();
    }

    public void showTitleBar() {
        if (titleBar != null) {
            View titleView = titleBar.getTitleBar();
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
        } else {
            super.showTitleBar();
        }
    }

    public ITitleBar getTitleBar() {
        return titleBar != null ? titleBar : super.getTitleBar();
    }

    public void hideTitleBar() {
        if (titleBar != null) {
            View titleView = titleBar.getTitleBar();
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        } else {
            super.hideTitleBar();
        }
    }
    
    public void setTitle(CharSequence title) {
        if (titleBar != null) {
            // A null title is shown as an empty string.
            titleBar.setTitleText(title != null ? title.toString() : "");
        } else {
            super.setTitle(title);
        }
    }
    
    public void setTitleBarText(CharSequence title) {
        if (titleBar != null) {
            titleBar.setTitleText(title != null ? title.toString() : "");
        } else {
            super.setTitleBarText(title);
        }
    }
     
    @Override
    protected void onResume() {
        super.onResume();
        tabCreateFactory.onActivityResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        tabCreateFactory.onActivityPause();
    }
    
    @Override
    protected void onDestroy() {
        // The factory is torn down before the superclass destroys the activity.
        tabCreateFactory.onActivityDestroy();
        super.onDestroy();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The factory sees every key first; only a false return lets the superclass handle it.
        return tabCreateFactory.onKeyDown(keyCode, event)
                        ? true
                        : super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return tabCreateFactory.onKeyUp(keyCode, event)
                        ? true
                        : super.onKeyUp(keyCode, event);
    }

    protected void onNetworkAvailable(NetworkInfo info) {
        tabCreateFactory.onNetworkAvailable(info);
    }
    
    @Override
    public void createEmptyTabIfNeed() {
        super.createEmptyTabIfNeed();
    }

    @Override
    public boolean hasDummyTab() {
        return super.hasDummyTab();
    }
    
    @Override
    public void doRefresh() {
        // doRefresh passes false to the factory and doRefreshBackground passes true, each after
        // the superclass work.
        super.doRefresh();
        if (tabCreateFactory != null) {
            tabCreateFactory.doRefresh(false);
        }
    }
    
    @Override
    public void doRefreshBackground() {
        super.doRefreshBackground();
        if (tabCreateFactory != null) {
            tabCreateFactory.doRefresh(true);
        }
    }
    
    /**
     * Resolves the maker class from the Intent extra first, then from the manifest meta-data key
     * http.header.maker.class, and builds it with this activity as its Context. There is no
     * default maker here. When nothing resolves, or the instance is not an IHttpHeaderMaker, null
     * is returned and nothing is cached, so the lookup repeats on the next call.
     */
    public IHttpHeaderMaker getHttpHeaderMaker() {
        if (headerMaker != null) {
            return headerMaker;
        }
        
        String makerClass = null;
        String intentMakerClass = IntentUtil.getHttpHeaderMaker(getIntent());
        if (TextUtils.isEmpty(intentMakerClass)){
            Bundle b = Utils.getMetaData(this);
            if (b != null) {
                makerClass = b.getString("http.header.maker.class");
            }
        }
        else
            makerClass = intentMakerClass;
        
        if (!TextUtils.isEmpty(makerClass)) {
            Object loader = ReflectHelper.newInstance(makerClass,
                            new Class[] {
                                Context.class
                            },
                            new Object[] {
                                    this
                            });
            if (loader != null && loader instanceof IHttpHeaderMaker) {
                headerMaker = (IHttpHeaderMaker) loader;
                return headerMaker;
            }
        }
        
        return headerMaker;
    }
    
    public AbstractTabCreateFactory getTabCreateFactory() {
        return tabCreateFactory;
    }
}
