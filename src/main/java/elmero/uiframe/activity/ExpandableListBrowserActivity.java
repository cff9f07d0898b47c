/*
 * Shows an expandable list whose items come from one of three sources, picked by an intent extra:
 * a URL read through a JSON or XML factory, a Collection parked in a static map under an integer
 * key, or a custom AsyncExpandableListDataLoader. The static launch helpers build the intent,
 * onCreate creates the factory or loader, and onPostCreate or onNetworkAvailable starts the first
 * load. Parsers and the loader post results as message 3 to MessageHandler2, which binds them into
 * a SimpleExpandableListAdapter, takes page info, and may re-request a cached first page from the
 * network to replace it. Delayed messages 1 and 2 time out first-page and later-page loads, and
 * scrolling to the end requests further pages. Lifecycle, key, scroll and pull-refresh events are
 * forwarded to the factory or loader, and to list items that implement IActivityLifeCycleCallback.
 */
package elmero.uiframe.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.imageloader.FlingObserver;
import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.ICacheableEntity;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.R;
import elmero.uiframe.baseactivity.DefaultErrorViewBuild;
import elmero.uiframe.baseactivity.ExpandableListFrameActivity;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.datafactory.AbstractExpandableListDataFactory;
import elmero.uiframe.datafactory.AbstractJsonExpandableListDataFactory;
import elmero.uiframe.datafactory.AbstractListViewRecycler;
import elmero.uiframe.datafactory.AbstractMemExpandableListDataFactory;
import elmero.uiframe.datafactory.AbstractXMLExpandableListDataFactory;
import elmero.uiframe.datafactory.AsyncExpandableListDataLoader;
import elmero.uiframe.datafactory.IActivityLifeCycleCallback;
import elmero.uiframe.datafactory.JumpRule;
import elmero.uiframe.datafactory.SimpleExpandableListAdapter;
import elmero.uiframe.item.AbstractExpandableListItemData;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.NoMatchExpandableListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.parser.XMLBaseParser;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.PullRefreshLayout;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

/**
 * Most callbacks prefer dataFactory and fall back to dataLoader. getListDataFactory returns either
 * one as an AbstractExpandableListDataFactory, so the loader is itself a kind of factory.
 */
public class ExpandableListBrowserActivity extends ExpandableListFrameActivity
{

    // 数据获取方式-从远程Url获取数据
    public static final int DATA_FROM_URL = 0;

    // 数据获取方式-从外部内存获取数据
    public static final int DATA_FROM_MEMORY = 1;

    // 数据获取方式-从自定义的ListDataLoader获取数据
    public static final int DATA_FROM_LOADER = 2;

    /**
     * Fill types for the loading indicator and the error view. FILL_TYPE_PARENT leaves both views
     * to the superclass. FILL_TYPE_CONTENT, applied only on the UI thread, hides the list and
     * inserts the view into the list's parent at the list's own index.
     */
    public static final int FILL_TYPE_PARENT = 0;

    public static final int FILL_TYPE_CONTENT = 1;

    /**
     * 如果是DATA_FROM_MEMORY模式，那么传递过来的Collection用完后，会被保存在内存里面，此函数可以释放那个内存
     * @param intent
     */
    public static void freePassedParameters(final Intent intent)
    {
        // The index defaults to -1, which no parked collection uses, so an intent without a
        // collection does nothing here. A persistent collection stays in the shared map, and the
        // index extra is left on the intent in either case.
        int index = IntentUtil.getCollectionIndex(intent, -1);
        if (index >= 0 && passedCollections != null)
        {
            if (!IntentUtil.isCollectionPersist(intent))
            {
                passedCollections.remove(index);
            }
        }
    }

    /**
     * 获取ExpandableListBrowserActivity的启动Intent
     * @param context 当前的Context
     * @param updFragTag 保留参数，未使用
     * @param url 数据的url
     * @param factClz ExpandableListDataFactory抽象类的派生类
     * @param param 可能需要传到Factory的参数
     * @param isIphoneStyle 界面是否是iPhone风格
     * @param isCollectionPersist collection参数是否持久有效
     * @return ExpandableListBrowserActivity类型的Intent
     */
    public static Intent getLaunchMeIntent(Context context, String updFragTag, String url, String factClz,
            Collection param, boolean isIphoneStyle, boolean isCollectionPersist)
    {
        Intent intent = new Intent();
        // Inside an activity group, the intent also records this class as the caller through
        // IntentUtil.setObjCaller.
        if (context instanceof FrameActivityGroup || context instanceof ActivityGroup)
        {
            IntentUtil.setObjCaller(intent, ExpandableListBrowserActivity.class);
        }
        intent.setClass(context, ExpandableListBrowserActivity.class);
        IntentUtil.setContentUrl(intent, url);
        IntentUtil.setContentFactoryClass(intent, factClz);
        IntentUtil.setIPhoneStyle(intent, isIphoneStyle);

        if (param != null)
        {
            // Both statics are created lazily, on the first launch that carries a collection. The
            // concurrent map lets launchers and activities on different threads use it.
            if (passedCollections == null)
                passedCollections = new ConcurrentHashMap<Integer, Collection>();
            if (collectionIndexSeq == null)
                collectionIndexSeq = new AtomicInteger();
            // addAndGet starts from zero, so the first parked collection gets key 1 and the next
            // gets key 2. Each launch takes a new key, so a persistent collection is not
            // overwritten by a later launch.
            int passParamIdx = collectionIndexSeq.addAndGet(1);
            passedCollections.put(passParamIdx, param);
            IntentUtil.setCollectionIndex(intent, passParamIdx, isCollectionPersist);
            // A factory that derives from the XML or JSON factory still loads from the URL; the
            // collection then reaches that factory's constructor through createFactory. Any other
            // factory class is treated as a memory factory, which reads its items straight from
            // the collection.
            if (ReflectHelper.classDerivedFrom(factClz, AbstractXMLExpandableListDataFactory.class)
                    || ReflectHelper.classDerivedFrom(factClz, AbstractJsonExpandableListDataFactory.class))
            {
                IntentUtil.setDataFrom(intent, ExpandableListBrowserActivity.DATA_FROM_URL);
            }
            else
            {
                IntentUtil.setDataFrom(intent, ExpandableListBrowserActivity.DATA_FROM_MEMORY);
            }
        }
        else
        {
            // Without a collection, the data always comes from the URL.
            IntentUtil.setDataFrom(intent, ExpandableListBrowserActivity.DATA_FROM_URL);
        }
        return intent;
    }

    /**
     * 获取ExpandableListBrowserActivity的启动Intent
     * @param ctx 当前的Context
     * @param updFragTag 保留参数，未使用
     * @param url 数据的url
     * @param factClz ExpandableListDataFactory抽象类的派生类
     * @param param 可能需要传到Factory的参数
     * @param isIphoneStyle 界面是否是iPhone风格
     * @return ExpandableListBrowserActivity类型的Intent
     */
    public static Intent getLaunchMeIntent(Context ctx, String updFragTag, String url, String factClz,
            Collection param, boolean isIphoneStyle)
    {
        // Delegates with isCollectionPersist false, so the parked collection is removed from the
        // map the first time the activity reads it.
        return getLaunchMeIntent(ctx, updFragTag, url, factClz, param, isIphoneStyle, false);
    }

    /**
     * 启动一个ExpandableListBrowserActivity
     * @param context 当前的Context
     * @param updFragTag 保留参数，未使用
     * @param url 数据的url
     * @param factClz ExpandableListDataFactory抽象类的派生类
     * @param param 可能需要传到Factory的参数
     * @param isIphoneStyle 界面是否是iPhone风格
     */
    public static void launchMe(Context context, String updFragTag, String url, String factClz, Collection param,
            boolean isIphoneStyle)
    {
        Intent intent = getLaunchMeIntent(context, updFragTag, url, factClz, param, isIphoneStyle);
        context.startActivity(intent);
    }

    /**
     * 获取ExpandableListBrowserActivity的启动Intent
     * @param context 当前的Context
     * @param factClz 自定义的AsyncExpandableListDataLoader抽象类的派生类
     * @param isIphoneStyle 界面是否是iPhone风格
     * @return ExpandableListBrowserActivity类型的Intent
     */
    public static Intent getLaunchMeIntent(Context context, String factClz, boolean isIphoneStyle)
    {

        // The loader is later built by ReflectHelper.newInstance with exactly an (Activity,
        // ExpandableListItemListener) constructor. A class without that constructor is rejected
        // here and null is returned; launchMe checks for that null.
        if (!ReflectHelper.methodSupported(factClz, "<init>",
                new Class[] {
                        Activity.class,
                        AsyncExpandableListDataLoader.ExpandableListItemListener.class
                }))
        {
            AspLog.e("ExpandableListBrowserActivity",
                    factClz + "not found constructor " + factClz + "(Activity, ExpandableListItemListener)");
            return null;
        }

        Intent intent = new Intent();
        intent.setClass(context, ExpandableListBrowserActivity.class);
        IntentUtil.setContentFactoryClass(intent, factClz);
        IntentUtil.setIPhoneStyle(intent, isIphoneStyle);
        IntentUtil.setDataFrom(intent, ExpandableListBrowserActivity.DATA_FROM_LOADER);
        return intent;
    }

    /**
     * 启动一个基于自定义的AsyncExpandableListDataLoader的ExpandableListBrowserActivity
     * @param context 当前的Context
     * @param factClz 自定义的AsyncExpandableListDataLoader抽象类的派生类
     * @param isIphoneStyle 界面是否是iPhone风格
     */
    public static void launchMe(Context context, String factClz, boolean isIphoneStyle)
    {
        Intent intent = getLaunchMeIntent(context, factClz, isIphoneStyle);
        if (intent != null)
        {
            context.startActivity(intent);
        }
    }

    /**
     * Delay for timeout messages 1 and 2: three times DataLoader's default connection timeout. If
     * no result cancels them first, MessageHandler2 treats the load as timed out.
     */
    private final static int loadTimeout = DataLoader.DEF_CONNECTION_TIMEOUT * 3;

    /**
     * The counter and map are static and shared by all instances. getLaunchMeIntent parks a launch
     * Collection under a fresh key and stores only the key in the intent. onCreate,
     * onNetworkAvailable, doRefresh and freePassedParameters take the collection out again, unless
     * the intent marks it persistent.
     */
    private static AtomicInteger collectionIndexSeq;

    private static Map<Integer, Collection> passedCollections;

    private ExpandableListView listView;

    private SimpleExpandableListAdapter<AbstractExpandableListItemData> listAdapter;

    /**
     * Factory used in URL and memory modes. createFactory and createMemFactory reuse it when it
     * already has the needed type; otherwise they destroy it and replace it.
     */
    private AbstractExpandableListDataFactory dataFactory;

    /**
     * Loader used in DATA_FROM_LOADER mode. It reports results through itemListener, which posts
     * message 3 just as the parsers do.
     */
    private AsyncExpandableListDataLoader dataLoader;

    // 数据获取方式
    private int dataFrom;

    // dataFrom==0时，数据的url
    private String contentUrl;

    // 数据转换为ListView所用的dataList的工厂类
    private String factoryClassName;

    // 分页信息
    private PageInfo pageInfo;

    /**
     * Collection taken from the static map for this activity. In URL mode, a null or empty
     * collection means the data must come from the network (see passedCollectionAlreadyReady).
     */
    private Collection<Object> passedCollection;

    /**
     * Number of pages bound so far. It is 0 before the first result, becomes 1 when bindDataList
     * creates the adapter, and rises by one for each appended page. Many branches treat pageNo 0
     * as a first-page load (full-screen errors, timeout message 1) and larger values as paging
     * (footer, timeout message 2).
     */
    private int pageNo;

    /**
     * True while a request is outstanding. It is set before a load starts and cleared by
     * cancelLoading, by a non-replacing message 3, or by a cancelled parser. While set, it stops
     * onNetworkAvailable and scroll paging from starting a second load.
     */
    private boolean loading;

    /**
     * Set by doRefreshBackground so the current list stays visible. While it is set,
     * showLoadingIndicator and the error views do nothing, and bindDataList merges the result as a
     * new first page. Message 3, and in some cases the first-page timeout, clear it.
     */
    private boolean refreshingBackground;

    /**
     * URL of the latest paged request, as returned by getNextPageUrl. cancelLoading cancels this
     * URL in DataLoader, and message 3 checks it with Utils.isHttpUrl before re-requesting from
     * the network.
     */
    private String currentUrl;

    private PullRefreshLayout pullRefreshLayout;

    private PullRefreshLayout.RefreshListener refreshListener;

    /**
     * urlParser handles the normal, cache-allowed request; cacheParser handles the follow-up
     * request that ignores the cache and replaces cached items. Keeping them apart lets
     * cancelLoading and message 3 release each one on its own.
     */
    private AbstractDataParser urlParser;

    private AbstractDataParser cacheParser;

    /**
     * -1 means no explicit layout. reloadFromIntent compares the intent's layout with this value
     * to decide whether onLayoutChanged must rebuild the views.
     */
    private int layoutId = -1;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on the looper of the constructing thread. Worker threads post here to reach that thread.
     * Codes: 1 and 2 are timeouts, 3 is results, 4 and 5 show and hide the footer, 6 empties the
     * list, 7 appends, 8 and 9 are refreshes, and 12 and 13 add and remove groups.
     */
    private Handler messageHandler = new MessageHandler2();

    // 是否正在自动展开或折叠listview指定的group项
    private boolean adjustingGroups = false;

    // 界面下载指示View的填充方式
    private int loadingFillType = ExpandableListBrowserActivity.FILL_TYPE_PARENT;

    // 错误界面的填充方式
    private int errorFillType = ExpandableListBrowserActivity.FILL_TYPE_PARENT;

    // 是否需要从保存的状态中恢复数据
    private boolean restoreState;

    // 是否createFactory()/createLoader()调过onActivityCreate()方法了？
    private boolean factoryReady = false;

    // 列表与数据加载的监听器

    private AbsListView.OnScrollListener scrollListener;

    private AbsListView.RecyclerListener recyclerListener;

    /**
     * Created once in createLoader and handed to the loader's constructor. It turns loader
     * callbacks into message 3 or into emptyListView.
     */
    private AsyncExpandableListDataLoader.ExpandableListItemListener itemListener;

    // 用于底部点击加载的View
    private View footerView;

    // 最近一次底部的"加载更多"View是什么时候显示的，这个是为了防止刚显示的时候就马上隐藏
    private long lastFooterShownTime = System.currentTimeMillis();

    private IHttpHeaderMaker httpHeaderMaker;

    /**
     * Indicator view put in place of the list in FILL_TYPE_CONTENT mode. It is non-null only after
     * showLoadingIndicator inserted it there.
     */
    private View loadingIndicatorView;

    /**
     * Error view put in place of the list in FILL_TYPE_CONTENT mode. It is cleared by hideErrorMsg
     * and replaced by each new showErrorMsg.
     */
    private View errorView;

    /**
     * The list passed to the bindDataList call that created the adapter. A later replace-cache
     * result uses it as the set of items to swap out, and it is then set to null, so at most one
     * replacement happens per first page.
     */
    private List<AbstractExpandableListItemData> pendingItems = null;

    private AbstractListViewRecycler listViewRecycler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The fill types come from the intent, with the field values as defaults.
        loadingFillType = IntentUtil.getListIndLoadingFillType(intent, loadingFillType);
        errorFillType = IntentUtil.getListErrFillType(intent, errorFillType);

        // A positive layout id from the intent takes priority. iPhone style falls back to the
        // bundled layout. Otherwise the superclass's content view is kept, and layoutId stays -1.
        int lid = IntentUtil.getLayoutID(intent);
        if (lid > 0)
        {
            layoutId = lid;
            setContentView(layoutId);
        }
        else if (IntentUtil.getIPhoneStyle(intent))
        {
            layoutId = R.layout.uif_iphonestyle_listview_layout;
            setContentView(R.layout.uif_iphonestyle_listview_layout);
        }
        recyclerListener = new ScrapRecycler();
        AbstractListViewRecycler recycler = null;
        // An optional recycler class is built reflectively with an (Activity) constructor. An
        // object of any other type is dropped, and listViewRecycler stays null.
        String listRecyclerClass = IntentUtil.getListViewRecycler(intent);
        if (!TextUtils.isEmpty(listRecyclerClass))
        {
            Object obj = ReflectHelper.newInstance(listRecyclerClass, new Class[] {
                Activity.class
            }, new Object[] {
                this
            });
            if (obj != null)
            {
                if (obj instanceof AbstractListViewRecycler)
                {
                    recycler = (AbstractListViewRecycler) obj;
                }
            }
        }
        listViewRecycler = recycler;
        // onLayoutChanged repeats these same list settings for a rebuilt list view.
        listView = getExpandableListView();
        listView.setRecyclerListener(recyclerListener);
        listView.setGroupIndicator(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(true);
        listView.setCacheColorHint(0);
        // setScrollbarFadingEnabled is invoked by name through ReflectHelper rather than called
        // directly.
        ReflectHelper.callMethod(listView, "setScrollbarFadingEnabled", new Class[] {
            boolean.class
        }, new Object[] {
            true
        });

        contentUrl = IntentUtil.getContentUrl(intent);
        factoryClassName = IntentUtil.getContentFactoryClass(intent);
        dataFrom = IntentUtil.getDataFrom(intent);

        scrollListener = new ScrollListener();
        listView.setOnScrollListener(scrollListener);

        // Looked up only after listView is set, because the search walks up from the list's
        // parents.
        pullRefreshLayout = findPullRefreshLayout();
        if (pullRefreshLayout != null)
        {
            refreshListener = new PullRefreshHandler();
            pullRefreshLayout.setRefreshListener(refreshListener);
        }

        passedCollection = null;
        pageInfo = IntentUtil.getPageInfo(intent);

        switch (dataFrom)
        {
            case ExpandableListBrowserActivity.DATA_FROM_URL:
            {
                // The index defaults to -1, which is never a key in the map. An intent without a
                // collection therefore leaves passedCollection null, and the factory is built with
                // a null Collection.
                int index = IntentUtil.getCollectionIndex(intent, -1);
                if (passedCollections != null)
                {
                    passedCollection = passedCollections.get(index);
                    if (!IntentUtil.isCollectionPersist(intent))
                    {
                        passedCollections.remove(index);
                        IntentUtil.removeCollectionIndex(intent);
                    }
                }
                // createFactory throws IllegalArgumentException when the class is neither a JSON
                // nor an XML factory, so a wrong class name fails here, during onCreate.
                dataFactory = createFactory(passedCollection);
                Bundle factoryState = null;
                if (savedInstanceState != null)
                {
                    factoryState = savedInstanceState.getBundle("listfctstates");
                }
                // A saved factory bundle means the activity is being recreated. onNetworkAvailable
                // then asks the factory for its saved items before going to the network.
                restoreState = (factoryState != null);
                dataFactory.onActivityCreate(factoryState);
                factoryReady = true;
            }
                break;

            case ExpandableListBrowserActivity.DATA_FROM_MEMORY:
            {
                int index = IntentUtil.getCollectionIndex(intent, -1);
                // Unlike URL mode, the index must also be below the map's current size. If the
                // check fails or the collection is missing, no factory is made here, and
                // loadFromMemory builds one later with a null collection.
                if (passedCollections != null && index >= 0 && index < passedCollections.size())
                {
                    passedCollection = passedCollections.get(index);
                    if (!IntentUtil.isCollectionPersist(intent))
                    {
                        passedCollections.remove(index);
                        IntentUtil.removeCollectionIndex(intent);
                    }
                }

                Bundle factoryState = null;
                if (savedInstanceState != null)
                {
                    factoryState = savedInstanceState.getBundle("listfctstates");
                }

                if (passedCollection != null)
                {
                    restoreState = (factoryState != null);
                    dataFactory = createMemFactory(passedCollection);
                    dataFactory.onActivityCreate(factoryState);
                    factoryReady = true;
                }
            }
                break;

            case ExpandableListBrowserActivity.DATA_FROM_LOADER:
            {
                // createLoader builds the loader reflectively with this activity and the item
                // listener. The saved loader state is read from its own key.
                dataLoader = createLoader();
                Bundle factoryState = null;
                if (savedInstanceState != null)
                {
                    factoryState = savedInstanceState.getBundle("listldrstates");
                }
                restoreState = (factoryState != null);
                dataLoader.onActivityCreate(factoryState);
                factoryReady = true;
            }
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Loading starts at once unless three things hold together: isCMCCNetwork is true, the
        // network is unavailable, and no usable collection is present. In that case the first load
        // waits for a later onNetworkAvailable call.
        if (!NetworkManager.isCMCCNetwork(this) || isNetworkAvailable() || passedCollectionAlreadyReady())
        {
            // 不是CMCC网络、网络可用或者不需要从url加载空数据时，直接开始加载
            onNetworkAvailable(null);
        }

        // Loads post their results as message 3, so items from the load just started are not in
        // the adapter yet. This loop reaches only items that are already bound.
        if (listAdapter != null)
        {
            int groupCount = listAdapter.getGroupCount();
            for (int i = 0; i < groupCount; ++i)
            {
                Object parentObj = listAdapter.getGroup(i);
                if (parentObj instanceof IActivityLifeCycleCallback)
                {
                    ((IActivityLifeCycleCallback) parentObj).onActivityCreate(savedInstanceState);
                }

                int childCount = listAdapter.getChildrenCount(i);
                for (int j = 0; j < childCount; ++j)
                {
                    Object childObj = listAdapter.getChild(i, j);
                    if (childObj instanceof IActivityLifeCycleCallback)
                    {
                        ((IActivityLifeCycleCallback) childObj).onActivityCreate(savedInstanceState);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every group, and every child of it, that implements IActivityLifeCycleCallback is told
        // first; the factory and the loader follow. onPause and onDestroy walk the items in the
        // same order.
        if (listAdapter != null)
        {
            int groupCount = listAdapter.getGroupCount();
            for (int i = 0; i < groupCount; ++i)
            {
                Object parentObj = listAdapter.getGroup(i);
                if (parentObj instanceof IActivityLifeCycleCallback)
                {
                    ((IActivityLifeCycleCallback) parentObj).onActivityResume();
                }

                int childCount = listAdapter.getChildrenCount(i);
                for (int j = 0; j < childCount; ++j)
                {
                    Object childObj = listAdapter.getChild(i, j);
                    if (childObj instanceof IActivityLifeCycleCallback)
                    {
                        ((IActivityLifeCycleCallback) childObj).onActivityResume();
                    }
                }
            }
        }

        if (dataFactory != null)
        {
            dataFactory.onActivityResume();
        }
        if (dataLoader != null)
        {
            dataLoader.onActivityResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (listAdapter != null)
        {
            int groupCount = listAdapter.getGroupCount();
            for (int i = 0; i < groupCount; ++i)
            {
                Object parentObj = listAdapter.getGroup(i);
                if (parentObj instanceof IActivityLifeCycleCallback)
                {
                    ((IActivityLifeCycleCallback) parentObj).onActivityPause();
                }
                int childCount = listAdapter.getChildrenCount(i);
                for (int j = 0; j < childCount; ++j)
                {
                    Object childObj = listAdapter.getChild(i, j);
                    if (childObj instanceof IActivityLifeCycleCallback)
                    {
                        ((IActivityLifeCycleCallback) childObj).onActivityPause();
                    }
                }
            }
        }
        if (dataFactory != null)
        {
            dataFactory.onActivityPause();
        }
        if (dataLoader != null)
        {
            dataLoader.onActivityPause();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling first removes the timeouts and pending requests before the factory and loader
        // are destroyed and their fields set to null.
        cancelLoading();
        if (listAdapter != null)
        {
            int groupCount = listAdapter.getGroupCount();
            for (int i = 0; i < groupCount; ++i)
            {
                Object parentObj = listAdapter.getGroup(i);
                if (parentObj instanceof IActivityLifeCycleCallback)
                {
                    ((IActivityLifeCycleCallback) parentObj).onActivityDestroy();
                }

                int childCount = listAdapter.getChildrenCount(i);
                for (int j = 0; j < childCount; ++j)
                {
                    Object childObj = listAdapter.getChild(i, j);
                    if (childObj instanceof IActivityLifeCycleCallback)
                    {
                        ((IActivityLifeCycleCallback) childObj).onActivityDestroy();
                    }
                }
            }
        }
        if (dataFactory != null)
        {
            dataFactory.onActivityDestroy();
            dataFactory = null;
        }
        if (dataLoader != null)
        {
            dataLoader.onActivityDestroy();
            dataLoader = null;
        }

        // The recycler is told last, after the items and the data sources, just before the
        // superclass finishes.
        if (getListViewRecycler() != null)
        {
            listViewRecycler.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The bundle keys listldrstates and listfctstates are the keys onCreate reads back. A null
        // state is not stored, which makes restoreState false when the activity is recreated.
        super.onSaveInstanceState(outState);
        if (dataLoader != null)
        {
            Bundle listLoaderState = dataLoader.saveInstanceState();
            if (listLoaderState != null)
            {
                outState.putBundle("listldrstates", listLoaderState);
            }
        }
        if (dataFactory != null)
        {
            Bundle listFactoryState = dataFactory.saveInstanceState();
            if (listFactoryState != null)
            {
                outState.putBundle("listfctstates", listFactoryState);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The factory and the loader see the activity result before the superclass does.
        if (dataFactory != null)
        {
            dataFactory.onActivityResult(requestCode, resultCode, data);
        }
        if (dataLoader != null)
        {
            dataLoader.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // A first back press (repeat count 0) that closes a child activity is consumed. Otherwise
        // the factory gets the key, or the loader when there is no factory, and the superclass
        // handles it only if that call returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && finishChildActivity())
        {
            // 退出当前activity的子activity
            result = true;
        }
        else
        {
            if (dataFactory != null)
            {
                result = dataFactory.onKeyDown(keyCode, event);
            }
            else if (dataLoader != null)
            {
                result = dataLoader.onKeyDown(keyCode, event);
            }
            if (!result)
            {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Same order as onKeyDown: the factory, else the loader, then the superclass if the key
        // was not consumed.
        if (dataFactory != null)
        {
            result = dataFactory.onKeyUp(keyCode, event);
        }
        else if (dataLoader != null)
        {
            result = dataLoader.onKeyUp(keyCode, event);
        }
        return (result ? result : super.onKeyUp(keyCode, event));
    }

    @Override
    public void onNetworkAvailable(NetworkInfo ni)
    {
        // Runs only while nothing has been bound (pageNo 0) and no request is pending. Repeated
        // connectivity callbacks therefore do not restart a load in progress or reload a filled
        // list.
        if (pageNo <= 0 && !loading)
        {
            hideErrorMsg();
            switch (dataFrom)
            {
                case DATA_FROM_MEMORY:
                {
                    // If onCreate already removed a non-persistent collection, the index extra is
                    // gone and this lookup sets passedCollection to null. loadFromMemory then
                    // keeps the memory factory built in onCreate, because createMemFactory reuses
                    // an existing one and ignores its argument.
                    int index = IntentUtil.getCollectionIndex(getIntent(), -1);
                    if (passedCollections != null)
                    {
                        passedCollection = passedCollections.get(index);
                        if (!IntentUtil.isCollectionPersist(getIntent()))
                        {
                            passedCollections.remove(index);
                            IntentUtil.removeCollectionIndex(getIntent());
                        }
                    }
                    showLoadingIndicator();
                    loadFromMemory(passedCollection);
                }
                    break;

                case DATA_FROM_URL:
                {
                    // Only a URL containing :// is loaded. Anything else ends at the URL error
                    // view with code -200.
                    if (contentUrl != null && contentUrl.contains("://"))
                    {
                        // restoreState is used only once. The saved items go straight to message
                        // 3, marked as coming from cache, and the break leaves the switch. With no
                        // saved items, the code falls through to a normal network load.
                        if (restoreState)
                        {
                            restoreState = false;

                            if (dataFactory != null)
                            {
                                List<AbstractExpandableListItemData> items = dataFactory.readFromState();
                                if (items != null)
                                {
                                    showLoadingIndicator();
                                    loading = true;
                                    Map<String, Object> retMap = new HashMap<String, Object>();
                                    retMap.put("list", items);
                                    retMap.put("fromcache", true);
                                    messageHandler.obtainMessage(3, retMap).sendToTarget();
                                    break;
                                }
                            }
                        }
                        else if (passedCollection != null && pageNo <= 0 && dataFactory != null
                                && dataFactory instanceof AbstractMemExpandableListDataFactory)
                        {
                            List<AbstractExpandableListItemData> items = ((AbstractMemExpandableListDataFactory) dataFactory)
                                    .readItems();
                            if (items != null && items.size() > 0)
                            {
                                loading = true;
                                showLoadingIndicator();
                                Map<String, Object> retMap = new HashMap<String, Object>();
                                retMap.put("list", items);
                                retMap.put("fromcache", false);
                                messageHandler.obtainMessage(3, retMap).sendToTarget();
                                if (dataFactory instanceof AbstractJsonExpandableListDataFactory)
                                {
                                    if (((AbstractJsonExpandableListDataFactory) dataFactory).canReplaceCache())
                                    {
                                        loadContent(true);
                                    }
                                }
                                break;
                            }
                        }
                        // Default path: show the indicator and request page 0 (pageNo is 0 here),
                        // allowing the cache.
                        showLoadingIndicator();
                        loadContent(false);
                        break;
                    }
                    showErrorMsgAndRefresh(getString(R.string.text_urlerror), -200);
                    break;
                }

                case DATA_FROM_LOADER:
                {
                    showLoadingIndicator();
                    loadFromLoader();
                    break;
                }
            }
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition)
    {
        // Together with onGroupExpand, this reverts any user toggle of a group that the adapter
        // marks as not expandable, so such a group keeps the state bindDataList gave it.
        // adjustingGroups stops the programmatic expandGroup or collapseGroup from re-entering
        // this pair of handlers.
        if (listAdapter != null)
        {
            if (adjustingGroups)
            {
                return;
            }
            adjustingGroups = true;
            if (!listAdapter.isGroupdExpandable(groupPosition))
            {
                listView.expandGroup(groupPosition);
            }
            adjustingGroups = false;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition)
    {
        if (listAdapter != null)
        {
            if (adjustingGroups)
            {
                return;
            }

            adjustingGroups = true;
            if (!listAdapter.isGroupdExpandable(groupPosition))
            {
                listView.collapseGroup(groupPosition);
            }
            adjustingGroups = false;
        }
    }

    private boolean passedCollectionAlreadyReady()
    {
        // False only in URL mode with a null or empty collection; memory and loader modes always
        // count as ready. Example: URL mode with a three-item collection gives true, and URL mode
        // with no collection gives false.
        return !(dataFrom == DATA_FROM_URL && (passedCollection == null || passedCollection.size() == 0));
    }

    private void reloadFromIntent()
    {
        // Copies a changed URL, factory class and data source from the intent into the fields. A
        // null URL, a null class name or a data source of -1 leaves the matching field as it is.
        // Callers compare the factory class before calling this, because it overwrites
        // factoryClassName.
        Intent i = getIntent();

        String url = IntentUtil.getContentUrl(i);
        if (url != null && !url.equals(contentUrl))
        {
            contentUrl = url;
        }

        String factoryClassName = IntentUtil.getContentFactoryClass(i);
        if (factoryClassName != null && !factoryClassName.equals(this.factoryClassName))
        {
            this.factoryClassName = factoryClassName;
        }

        int df = IntentUtil.getDataFrom(i);
        if (df != -1 && df != dataFrom)
        {
            dataFrom = df;
        }

        int newLayoutId = IntentUtil.getLayoutID(i);
        boolean isIphoneStyle = IntentUtil.getIPhoneStyle(i);
        // iPhone style with no layout id maps to the bundled iPhone layout, so an unchanged
        // iPhone-style intent compares equal to the id onCreate chose. Only a real change triggers
        // onLayoutChanged.
        if (isIphoneStyle && newLayoutId == -1)
            newLayoutId = R.layout.uif_iphonestyle_listview_layout;
        if (newLayoutId != layoutId)
        {
            layoutId = newLayoutId;
            onLayoutChanged();
        }
    }

    protected void onLayoutChanged()
    {
        // With no layout id, a bare ExpandableListView is created with android.R.id.list, the id
        // getExpandableListView looks for. The new list then gets the same settings and listeners
        // as in onCreate, and the pull-refresh parent is searched again.
        if (layoutId != -1)
        {
            setContentView(layoutId);
        }
        else
        {
            ExpandableListView listView = new ExpandableListView(this);
            listView.setId(android.R.id.list);
            setContentView(listView);
        }
        this.listView = getExpandableListView();
        this.listView.setRecyclerListener(recyclerListener);
        this.listView.setGroupIndicator(null);
        this.listView.setDividerHeight(0);
        this.listView.setVerticalScrollBarEnabled(true);
        this.listView.setCacheColorHint(0);
        ReflectHelper.callMethod(this.listView, "setScrollbarFadingEnabled", new Class[] {
            boolean.class
        }, new Object[] {
            true
        });
        this.listView.setOnScrollListener(scrollListener);

        pullRefreshLayout = findPullRefreshLayout();
        if (pullRefreshLayout != null)
        {
            refreshListener = new PullRefreshHandler();
            pullRefreshLayout.setRefreshListener(refreshListener);
        }

        // The old adapter belonged to the old list. Dropping it makes the next bindDataList create
        // a fresh adapter and set pageNo back to 1.
        listAdapter = null;

    }

    public PullRefreshLayout getPullRefreshLayout()
    {
        return pullRefreshLayout;
    }

    private PullRefreshLayout findPullRefreshLayout()
    {
        // Walks up from the list's parent until it reaches a PullRefreshLayout or the root. Null
        // means there is no pull-to-refresh, and refreshListener is then left unset.
        View p = listView;
        ViewParent parent = p.getParent();
        while (parent != null && !(parent instanceof PullRefreshLayout))
        {
            parent = parent.getParent();
        }
        if (parent instanceof PullRefreshLayout)
        {
            return (PullRefreshLayout) parent;
        }
        return null;
    }


    protected boolean canRefresh()
    {
        // Only a non-empty contentUrl counts as refreshable. Memory and loader modes normally have
        // no URL and take doRefresh's early branch.
        return (contentUrl != null && contentUrl.length() > 0);
    }

    @Override
    public void doRefresh()
    {
        // Off the UI thread, the refresh is re-posted as message 8 and runs later on the handler's
        // thread.
        if (!isUIThread())
        {
            messageHandler.obtainMessage(8).sendToTarget();
            return;
        }

        if (loading)
        {
            cancelLoading();
        }

        if (dataFactory != null)
        {
            dataFactory.onCancel();
            dataFactory.onRefresh();
        }

        if (dataLoader != null)
        {
            dataLoader.onCancel();
            dataLoader.onRefresh();
        }

        // Drops queued timeouts, results, footer and list messages (codes 1 to 7), so nothing from
        // the cancelled load lands on the refreshed list.
        removeLoadingMessages();

        // The intent's factory class is compared before reloadFromIntent overwrites
        // factoryClassName; compared afterwards, it would always look unchanged.
        String fcName = IntentUtil.getContentFactoryClass(getIntent());
        boolean factoryChanged = false;
        if (fcName != null && !fcName.equals(factoryClassName))
        {
            factoryChanged = true;
        }
        reloadFromIntent();
        // Without a URL, memory mode rebuilds the memory factory from the collection parked under
        // the intent's index. Loader mode restarts the loader and recreates it only when the
        // factory class changed. If memory mode finds no index or no collection, nothing is
        // reloaded.
        if (!canRefresh())
        {
            if (dataFrom == DATA_FROM_MEMORY)
            {
                int index = IntentUtil.getCollectionIndex(getIntent(), -1);
                if (passedCollections != null)
                {
                    if (index >= 0)
                    {
                        Collection param = passedCollections.get(index);
                        if (!IntentUtil.isCollectionPersist(getIntent()))
                        {
                            passedCollections.remove(index);
                            IntentUtil.removeCollectionIndex(getIntent());
                        }
                        if (param != null)
                        {
                            this.passedCollection = param;
                            if (listAdapter != null)
                            {
                                listAdapter.clearDataList();
                            }
                            // The memory factory is destroyed and rebuilt here even when its class
                            // did not change, so that it reads the newly fetched collection;
                            // createMemFactory would otherwise reuse the old factory.
                            if (dataFactory != null)
                            {
                                dataFactory.onActivityPause();
                                dataFactory.onActivityDestroy();
                                factoryReady = false;
                                dataFactory = null;
                            }
                            dataFactory = null;
                            dataFactory = createMemFactory(passedCollection);
                            dataFactory.onActivityCreate(null);
                            factoryReady = true;

                            hideErrorMsg();
                            showLoadingIndicator();
                            pageNo = 0;
                            loadFromMemory(this.passedCollection);
                        }
                    }
                }
            }
            else if (dataFrom == DATA_FROM_LOADER)
            {
                if (listAdapter != null)
                {
                    listAdapter.clearDataList();
                }
                if (dataLoader != null)
                {
                    if (factoryChanged)
                    {
                        dataLoader.onActivityPause();
                        dataLoader.onActivityDestroy();
                        factoryReady = false;
                        dataLoader = null;
                    }
                }
                dataLoader = createLoader();
                dataLoader.onActivityCreate(null);
                factoryReady = true;
                hideErrorMsg();
                showLoadingIndicator();
                pageNo = 0;
                loadFromLoader();
            }
            return;
        }

        hideErrorMsg();
        showLoadingIndicator();

        if (listAdapter != null)
        {
            listAdapter.clearDataList();
        }

        // Only a factory whose class changed is destroyed. loadContent later rebuilds it through
        // createFactory, which otherwise keeps the existing JSON or XML factory.
        if (dataFactory != null)
        {
            if (factoryChanged)
            {
                dataFactory.onActivityPause();
                dataFactory.onActivityDestroy();
                factoryReady = false;
                dataFactory = null;
            }
        }

        // pageNo goes back to 0, so the request, the choice of timeout and bindDataList all treat
        // the result as a first page. The cleared adapter is kept, so the result is added to it
        // with an instance check.
        pageNo = 0;
        HttpEntity entity = null;
        if (dataFactory != null)
        {
            entity = dataFactory.getRequestEntity(contentUrl, pageNo);
        }
        else if (dataLoader != null)
        {
            entity = dataLoader.getRequestEntity(contentUrl, pageNo);
        }
        // When the request entity is an ICacheableEntity with a non-empty key, the cache entry is
        // keyed by the URL plus # plus that key. For example, contentUrl U with cache key k
        // removes entry U#k before the fresh load starts.
        String cacheUrl = contentUrl;
        if (entity != null && entity instanceof ICacheableEntity)
        {
            String cacheKey = ((ICacheableEntity) entity).getCacheKey();
            if (!TextUtils.isEmpty(cacheKey))
            {
                cacheUrl += "#" + cacheKey;
            }
        }

        DataLoader.getCachedUrlManager(this).delCache(cacheUrl);

        loadContent(false);
    }

    public boolean isRefreshingBackground()
    {
        return refreshingBackground;
    }

    @Override
    public void doRefreshBackground()
    {
        // Off the UI thread, the background refresh is re-posted as message 9.
        if (!isUIThread())
        {
            messageHandler.obtainMessage(9).sendToTarget();
            return;
        }

        // Set before anything else, so the indicator and the error views stay hidden for the whole
        // refresh, including the doRefresh fallback below.
        refreshingBackground = true;

        // Only the normal parser is cancelled. Unlike doRefresh, the list and the cache are left
        // as they are, and the old rows stay on screen until the result arrives.
        if (urlParser != null)
        {
            urlParser.cancel();
        }

        // As in doRefresh, the factory class is compared before reloadFromIntent overwrites it. A
        // changed class causes both the factory and the loader to be destroyed below.
        String fcName = IntentUtil.getContentFactoryClass(getIntent());
        boolean factoryChanged = false;
        if (fcName != null && !fcName.equals(factoryClassName))
        {
            factoryChanged = true;
        }
        reloadFromIntent();

        if (!canRefresh())
        {
            doRefresh();
            return;
        }

        if (dataFactory != null)
        {
            dataFactory.onCancel();
            dataFactory.onRefresh();
        }
        if (dataLoader != null)
        {
            dataLoader.onCancel();
            dataLoader.onRefresh();
        }

        if (factoryChanged)
        {
            if (dataFactory != null)
            {
                dataFactory.onActivityPause();
                dataFactory.onActivityDestroy();
                dataFactory = null;
                factoryReady = false;
            }
            if (dataLoader != null)
            {
                dataLoader.onActivityPause();
                dataLoader.onActivityDestroy();
                factoryReady = false;
                dataLoader = null;
            }
        }

        // In URL mode, loadContentFromUrl sees isRefreshingBackground and takes its refresh
        // branch: page 0 of contentUrl, with the refresh flag set and no timeout messages.
        if (dataFrom == DATA_FROM_LOADER)
        {
            loadFromLoader();
        }
        else
        {
            loadContent(false);
        }
    }

    public void notifyDataSetChanged()
    {
        // Notifies the whole adapter on the UI thread, posting through runOnUiThread when called
        // from another thread.
        final ExpandableListBrowserActivity activity = this;

        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                ExpandableListAdapter adapter = activity.getExpandableListAdapter();
                if (adapter != null && adapter instanceof BaseExpandableListAdapter)
                {
                    ((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
                }
            }
        };

        if (!isUIThread())
        {
            runOnUiThread(r);
        }
        else
        {
            r.run();
        }
    }

    public void notifyDataSetChanged(final AbstractListItemData item)
    {
        // Redraws only the row that shows item, without rebinding the whole list. Calls from other
        // threads re-enter this method on the UI thread.
        if (!isUIThread())
        {
            final ExpandableListBrowserActivity activity = this;
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    activity.notifyDataSetChanged(item);
                }
            });
            return;
        }

        long packedPosition = -1;
        AbstractListItemData current = item;
        // Climbs the getParent links first; the search below looks for the item at the root of
        // that chain.
        while (current.getParent() != null)
        {
            current = current.getParent();
        }
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter != null && current != null)
        {
            int groupCount = adapter.getGroupCount();
            if (groupCount > 0)
            {
                int groupIndex = -1;
                int childIndex = -1;
                groupIndex = 0;
                // Groups are matched by identity first. If none matches, each group's child list
                // is searched with indexOf, which compares with equals.
                for (; groupIndex < groupCount; ++groupIndex)
                {
                    if (adapter.getGroup(groupIndex) == current)
                    {
                        break;
                    }
                }
                if (groupIndex == groupCount)
                {
                    groupIndex = -1;
                }

                if (groupIndex == -1)
                {
                    outterFor: for (groupIndex = 0; groupIndex < groupCount; ++groupIndex)
                    {
                        Object groupObj = adapter.getGroup(groupIndex);
                        if (groupObj instanceof AbstractExpandableListItemData)
                        {
                            List<AbstractListItemData> itemList = ((AbstractExpandableListItemData) groupObj)
                                    .getDataList();
                            if (itemList != null)
                            {
                                childIndex = itemList.indexOf(current);
                                if (childIndex != -1)
                                {
                                    break outterFor;
                                }
                            }
                        }
                    }
                    if (groupIndex == groupCount)
                    {
                        groupIndex = -1;
                    }
                }

                // Example: a root found as child 2 of group 1 becomes the packed child position
                // (1, 2); a matching group alone becomes a packed group position. With no match,
                // groupIndex stays -1 and nothing is redrawn.
                if (groupIndex != -1 && childIndex != -1)
                {
                    packedPosition = ExpandableListView.getPackedPositionForChild(groupIndex, childIndex);
                }
                else if (groupIndex != -1)
                {
                    packedPosition = ExpandableListView.getPackedPositionForGroup(groupIndex);
                }

                if (groupIndex != -1)
                {
                    if (childIndex != -1)
                    {
                        refreshItemView(packedPosition);
                    }
                    else
                    {
                        refreshItemView(packedPosition);
                    }
                }
            }
        }
    }

    private void refreshItemView(long packedPosition)
    {
        if (!isUIThread())
        {
            final ExpandableListBrowserActivity activity = this;
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    activity.refreshItemView(packedPosition);
                }
            });
            return;
        }

        // Only rows now on screen are redrawn. The flat position is turned into an index among the
        // list's child views as flatPosition - first + headerCount. Example: first 10, flat 12 and
        // one header give child index 3, which is used only if it is below getChildCount.
        ExpandableListAdapter expandableAdapter = getExpandableListAdapter();

        if (expandableAdapter != null)
        {
            int headerCount = listView.getHeaderViewsCount();
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            int flatPosition = listView.getFlatListPosition(packedPosition);
            if (flatPosition >= first && flatPosition <= last)
            {
                BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) expandableAdapter;
                int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                if (groupPosition >= 0)
                {
                    int childCount = listView.getChildCount();
                    int index = flatPosition - first + headerCount;
                    if (index < childCount && index >= 0)
                    {
                        try
                        {
                            Object groupObj = adapter.getGroup(groupPosition);
                            Object childObj = null;
                            if (childPosition != -1)
                            {
                                childObj = adapter.getChild(groupPosition, childPosition);
                            }
                            // The row is redrawn in place through updateView: the group item for a
                            // group position, or the child item for a child position. Both cases
                            // require the group to be an AbstractExpandableListItemData.
                            if (groupObj instanceof AbstractExpandableListItemData)
                            {
                                View childView = listView.getChildAt(index);
                                if (childPosition < 0)
                                {
                                    ((AbstractExpandableListItemData) groupObj).updateView(childView, flatPosition,
                                            listView);
                                }
                                else
                                {
                                    if (childObj instanceof AbstractListItemData)
                                    {
                                        ((AbstractListItemData) childObj).updateView(childView, flatPosition, listView);
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // Any failure while redrawing is logged and does not reach the caller.
                            AspLog.e(TAG, "notifyDataChanged error reason=" + e);
                        }
                    }
                }
            }
        }
    }

    public boolean isInViewPort(AbstractListItemData item)
    {
        long packedPosition = -1;

        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter != null)
        {
            // Finds the item the same way as notifyDataSetChanged(item), then reports whether its
            // flat position lies between the first and last visible positions. The item must not
            // be null, because its parent chain is read before any check. An item that is in no
            // group, or an empty adapter, gives false.
            AbstractListItemData current = item;
            while (current.getParent() != null)
            {
                current = current.getParent();
            }
            BaseExpandableListAdapter baseAdapter = (BaseExpandableListAdapter) adapter;
            int groupCount = baseAdapter.getGroupCount();
            if (groupCount > 0)
            {
                int groupIndex = -1;
                int childIndex = -1;

                for (groupIndex = 0; groupIndex < groupCount; ++groupIndex)
                {
                    if (baseAdapter.getGroup(groupIndex) == current)
                    {
                        break;
                    }
                }
                if (groupIndex == groupCount)
                {
                    groupIndex = -1;
                }

                if (groupIndex == -1)
                {
                    outterFor: for (groupIndex = 0; groupIndex < groupCount; ++groupIndex)
                    {
                        Object groupObj = adapter.getGroup(groupIndex);
                        if (groupObj instanceof AbstractExpandableListItemData)
                        {
                            List<AbstractListItemData> itemList = ((AbstractExpandableListItemData) groupObj)
                                    .getDataList();
                            if (itemList != null)
                            {
                                childIndex = itemList.indexOf(current);
                                if (childIndex != -1)
                                {
                                    break outterFor;
                                }
                            }
                        }
                    }
                    if (groupIndex == groupCount)
                    {
                        groupIndex = -1;
                    }
                }
                if (groupIndex != -1 && childIndex != -1)
                {
                    packedPosition = ExpandableListView.getPackedPositionForChild(groupIndex, childIndex);
                }
                else if (groupIndex != -1)
                {
                    packedPosition = ExpandableListView.getPackedPositionForGroup(groupIndex);
                }
            }
            if (packedPosition == -1)
            {
                return false;
            }
            ExpandableListView listView = getExpandableListView();
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            int flatPosition = this.listView.getFlatListPosition(packedPosition);
            if (flatPosition >= first && flatPosition <= last)
            {
                return true;
            }
        }
        return false;
    }

    public int getPageCount()
    {
        // pageNo plus one. Right after the first page is bound, pageNo is 1 and this returns 2.
        return pageNo + 1;
    }

    private AbstractExpandableListDataFactory createMemFactory(Collection<Object> param)
    {
        // Reuses an existing memory factory and then ignores param. Otherwise it destroys the
        // current factory and builds factoryClassName reflectively with an (Activity, Collection)
        // constructor; a class that is not a memory factory fails the cast. factoryReady is
        // cleared for a new factory, so callers must call onActivityCreate before using it.
        if (dataFactory == null || !(dataFactory instanceof AbstractMemExpandableListDataFactory))
        {
            if (dataFactory != null)
            {
                dataFactory.onActivityDestroy();
            }
            dataFactory = (AbstractMemExpandableListDataFactory) ReflectHelper.newInstance(factoryClassName,
                    new Class[] {
                            Activity.class,
                            Collection.class
                    }, new Object[] {
                            this,
                            param
                    });
            factoryReady = false;
        }
        return dataFactory;
    }

    private AbstractExpandableListDataFactory createFactory(Collection<Object> param)
    {
        // An existing JSON or XML factory is kept as it is. Otherwise a new factory is built
        // reflectively with (Activity, Collection) when there is a collection or no factory at
        // all, and factoryReady is cleared. Any result that is not a JSON or XML factory,
        // including null, raises IllegalArgumentException.
        if (dataFactory == null
                || !(dataFactory instanceof AbstractJsonExpandableListDataFactory || dataFactory instanceof AbstractXMLExpandableListDataFactory))
        {

            if (dataFactory != null)
            {
                dataFactory.onActivityDestroy();
            }

            if (param != null || dataFactory == null)
            {
                dataFactory = (AbstractExpandableListDataFactory) ReflectHelper.newInstance(factoryClassName,
                        new Class[] {
                                Activity.class,
                                Collection.class
                        }, new Object[] {
                                this,
                                param
                        });
            }

            factoryReady = false;

            if (!(dataFactory instanceof AbstractJsonExpandableListDataFactory))
            {
                if (!(dataFactory instanceof AbstractXMLExpandableListDataFactory))
                {
                    throw new IllegalArgumentException(
                            "Class isn't derived from AbstractJsonExpandableListDataFactory or AbstractXMLExpandableListDataFactory");
                }
            }
        }
        return dataFactory;
    }

    private AsyncExpandableListDataLoader createLoader()
    {
        // Builds the listener and the loader only once; later calls return the same loader. The
        // loader class needs the (Activity, ExpandableListItemListener) constructor that
        // getLaunchMeIntent checks for.
        if (dataLoader == null)
        {
            itemListener = new AsyncExpandableListDataLoader.ExpandableListItemListener()
            {

                @Override
                public void onListItemReady(List<AbstractExpandableListItemData> items, String reason)
                {
                    // Loader results use the same message 3 as the parsers but carry no factory,
                    // so message 3 neither reads page info nor starts a cache replacement for
                    // them. A non-empty reason adds error code -300.
                    Map<String, Object> ret = new HashMap<String, Object>();
                    ret.put("list", items);
                    ret.put("fromcache", false);
                    if (reason != null && reason.length() > 0)
                    {
                        ret.put("reason", reason);
                        ret.put("errcode", -300);
                    }
                    // loading is set here because message 3 clears it when it handles the result.
                    loading = true;
                    messageHandler.obtainMessage(3, ret).sendToTarget();
                }

                @Override
                public void onEmptyListItem()
                {
                    // emptyListView re-posts itself as message 6 when the loader calls from
                    // another thread.
                    emptyListView();
                }
            };
            dataLoader = (AsyncExpandableListDataLoader) ReflectHelper.newInstance(factoryClassName,
                    new Class[] {
                            Activity.class,
                            AsyncExpandableListDataLoader.ExpandableListItemListener.class
                    }, new Object[] {
                            this,
                            itemListener
                    });
        }
        return dataLoader;
    }

    @SuppressWarnings("unchecked")
    private void loadFromMemory(Collection<Object> param)
    {
        Intent intent = getIntent();
        AbstractExpandableListDataFactory dataFactory = createMemFactory(param);
        if (dataFactory != null)
        {
            // A newly built factory gets onActivityCreate(null) before it is used.
            if (!factoryReady)
            {
                this.dataFactory.onActivityCreate(null);
                factoryReady = true;
            }

            if (loading)
            {
                cancelLoading();
            }

            loading = true;
            AspLog.w(TAG, "startLoadContentFromMemory ");
            // The factory turns the collection into items right away, but the result still goes
            // through message 3, so it binds along the same path as network results. It is marked
            // as from cache and carries no factory, so no network reload follows.
            List<AbstractExpandableListItemData> items = ((AbstractMemExpandableListDataFactory) dataFactory)
                    .readItems();
            Map<String, Object> ret = new HashMap<String, Object>();
            ret.put("list", items);
            ret.put("fromcache", true);
            messageHandler.obtainMessage(3, ret).sendToTarget();
        }
    }

    private void loadContentFromUrl(AbstractDataParser urlParser, boolean ignoreCache)
    {
        // A parser passed in (a retry passes itself) is reused only while the current factory is
        // JSON or XML. Otherwise the factory is fetched or built, and a new JsonParser or
        // XmlParser wraps it, with ignoreCache as its replace-cache flag.
        if (urlParser == null
                || !(dataFactory instanceof AbstractJsonExpandableListDataFactory
                        || dataFactory instanceof AbstractXMLExpandableListDataFactory))
        {
            AbstractExpandableListDataFactory factory = createFactory(passedCollection);
            if (factory == null)
            {
                AspLog.e(TAG, "startLoadContentFromUrl create factory fail!");
                return;
            }

            if (factory instanceof AbstractJsonExpandableListDataFactory)
            {
                urlParser = new JsonParser((AbstractJsonExpandableListDataFactory) factory, ignoreCache);
            }
            else if (factory instanceof AbstractXMLExpandableListDataFactory)
            {
                urlParser = new XmlParser((AbstractXMLExpandableListDataFactory) factory, ignoreCache);
            }
        }

        // A cache-ignoring request owns cacheParser and a normal request owns urlParser, so
        // cancelLoading and message 3 release the right one.
        if (ignoreCache)
        {
            cacheParser = urlParser;
        }
        else
        {
            this.urlParser = urlParser;
        }

        if (!factoryReady)
        {
            dataFactory.onActivityCreate(null);
            factoryReady = true;
        }

        // The refresh flag handed to DataLoader is true for cache-ignoring requests and during a
        // background refresh.
        boolean refresh = (ignoreCache || isRefreshingBackground());

        // Replacement and background requests always fetch page 0 of contentUrl and arm no
        // timeout. They also leave the loading flag and any paged load untouched until their
        // result arrives.
        if (ignoreCache || isRefreshingBackground())
        {
            String url = contentUrl;
            AspLog.w(TAG, "startLoadContent url=" + url + ",dontusecache=" + ignoreCache);
            DataLoader loader = DataLoader.getDefault(this);
            HttpEntity entity = dataFactory.getRequestEntity(url, 0);
            IHttpHeaderMaker headerMaker = dataFactory.getHttpHeaderMaker(url, 0);
            if (headerMaker == null)
            {
                // A header maker from the factory takes priority; otherwise the activity's own
                // maker is used, which may be null.
                headerMaker = getHttpHeaderMaker();
            }
            if (entity == null)
            {
                loader.loadUrl(url, (String) null, headerMaker, urlParser, refresh);
            }
            else
            {
                loader.loadUrl(url, entity, headerMaker, urlParser, refresh);
            }
        }
        else
        {
            // A normal request cancels any load in flight first. It then asks the factory for the
            // next page's URL from contentUrl, the current pageNo and the known total row count,
            // or -1 when there is no page info.
            if (loading)
            {
                cancelLoading();
            }
            currentUrl = dataFactory.getNextPageUrl(contentUrl, pageNo, (pageInfo != null ? pageInfo.totalRows : -1));
            loading = true;

            HttpEntity entity = dataFactory.getRequestEntity(currentUrl, pageNo);
            IHttpHeaderMaker headerMaker = dataFactory.getHttpHeaderMaker(currentUrl, pageNo);
            if (headerMaker == null)
            {
                headerMaker = getHttpHeaderMaker();
            }

            // A request for contentUrl itself, with no body or on the first page, counts as a
            // first-page load and is timed by message 1. Anything else shows the footer spinner
            // and is timed by message 2. Both paths clear pending timeouts first, so only one
            // timeout is armed.
            if (currentUrl.equals(contentUrl) && (entity == null || pageNo <= 0))
            {
                messageHandler.removeMessages(1);
                messageHandler.removeMessages(2);
                Message msg = messageHandler.obtainMessage(1);
                messageHandler.sendMessageDelayed(msg, loadTimeout);
            }
            else
            {
                showFooterRetry();
                messageHandler.removeMessages(1);
                messageHandler.removeMessages(2);
                Message msg = messageHandler.obtainMessage(2);
                messageHandler.sendMessageDelayed(msg, loadTimeout);
            }
            AspLog.w(TAG, "startLoadContent url=" + currentUrl + ",dontusecache=" + ignoreCache);

            DataLoader loader = DataLoader.getDefault(this);
            if (entity == null)
            {
                loader.loadUrl(currentUrl, (String) null, headerMaker, urlParser, refresh);
            }
            else
            {
                loader.loadUrl(currentUrl, entity, headerMaker, urlParser, refresh);
            }
        }
    }

    private void loadContent(boolean dontUseCache)
    {
        Intent intent = getIntent();
        // Always passes a null parser, so loadContentFromUrl builds a fresh parser for each new
        // request.
        loadContentFromUrl(null, dontUseCache);
    }

    private void loadFromLoader()
    {
        Intent intent = getIntent();
        // An existing loader has its current work cancelled before it starts again; a new loader
        // is created when none exists. Results arrive through itemListener.
        if (dataLoader == null)
        {
            dataLoader = createLoader();
        }
        else
        {
            dataLoader.cancel();
        }

        if (!factoryReady)
        {
            dataLoader.onActivityCreate(null);
            factoryReady = true;
        }

        loading = true;
        messageHandler.removeMessages(loadTimeout);
        Message msg = messageHandler.obtainMessage(loadTimeout);
        messageHandler.sendMessage(msg);
        AspLog.w(TAG, "startLoadContentFromLoader");
        dataLoader.startLoader();
    }

    private void cancelLoading()
    {
        // Acts only while a load is marked as running. It drops both timeout messages, cancels the
        // normal parser, and cancels either the DataLoader request for currentUrl or the custom
        // loader. The cache-replacement parser is cancelled even when nothing is loading.
        if (loading)
        {
            messageHandler.removeMessages(2);
            messageHandler.removeMessages(1);

            if (urlParser != null)
            {
                urlParser.cancel();
            }
            if (dataFrom != DATA_FROM_LOADER)
            {
                if (pageNo <= 0)
                {
                    messageHandler.removeMessages(1);
                }
                else
                {
                    messageHandler.removeMessages(2);
                }
                DataLoader loader = DataLoader.getDefault(this);
                loader.cancel(currentUrl, (String) null);
            }
            else
            {
                if (dataLoader != null)
                {
                    dataLoader.cancel();
                }
            }
            loading = false;
        }

        if (cacheParser != null)
        {
            cacheParser.cancel();
            cacheParser = null;
        }
    }

    private void showFooterRetry()
    {
        // Does nothing before the adapter exists. From another thread it removes any queued hide
        // (message 5) and posts message 4, so the footer is not hidden right after it is shown.
        if (listAdapter != null && listView != null)
        {
            if (!isUIThread())
            {
                messageHandler.removeMessages(5);
                messageHandler.obtainMessage(4).sendToTarget();
            }
            else
            {
                // The footer is inflated and attached once; later calls only make it visible
                // again.
                if (footerView == null)
                {
                    footerView = LayoutInflater.from(this).inflate(R.layout.uif_dyn_loadingitem, null);
                    View retryButton = footerView.findViewById(R.id.imageButton_retry);
                    if (retryButton != null)
                    {
                        retryButton.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // The retry button hides the footer at once and requests the page
                                // for the current pageNo again.
                                hideFooterLoading(true);
                                loadContent(false);
                            }
                        });
                    }
                    listAdapter.setFooterView(footerView);
                }
                else
                {
                    listAdapter.setFooterViewVisible(View.VISIBLE);
                }
                showFooterLoading(true);
                // The time is recorded so that hideFooterLoading can keep the footer up for at
                // least 3 seconds.
                lastFooterShownTime = System.currentTimeMillis();
            }
        }
    }

    private void showFooterLoading(boolean loading)
    {
        // Switches the footer between its two rows. True shows the loading row and hides the error
        // row; false does the reverse. Rows missing from the layout are skipped.
        if (footerView != null)
        {
            View loadItem = footerView.findViewById(R.id.linearLayout_loadingitem);
            View errorItem = footerView.findViewById(R.id.linearLayout_loaderroritem);
            if (loading)
            {
                if (errorItem != null)
                {
                    errorItem.setVisibility(View.GONE);
                }
                if (loadItem != null)
                {
                    loadItem.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (errorItem != null)
                {
                    errorItem.setVisibility(View.VISIBLE);
                }
                if (loadItem != null)
                {
                    loadItem.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideFooterLoading(boolean force)
    {
        if (listAdapter != null && footerView != null)
        {
            // Off the UI thread, it removes a queued show and posts message 5 with arg1 0, which
            // is a non-forced hide.
            if (!isUIThread())
            {
                messageHandler.removeMessages(4);
                messageHandler.obtainMessage(5).sendToTarget();
            }
            else
            {
                // A non-forced hide waits until the footer has been shown for 3000 ms; a time
                // difference of 0 or less hides it at once. Example: a footer shown 1200 ms ago
                // gets message 5 re-posted after 1800 ms, and that message checks the time again.
                long total = System.currentTimeMillis() - lastFooterShownTime;
                if (force || total >= 3000 || total <= 0)
                {
                    listAdapter.setFooterViewVisible(View.GONE);
                }
                else
                {
                    messageHandler.removeMessages(4);
                    Message msg = messageHandler.obtainMessage(5);
                    long delay = 3000 - total;
                    messageHandler.sendMessageDelayed(msg, delay);
                    AspLog.w(TAG, "hideDynloadingIndicator will be executed again after " + delay + "ms");
                }
            }
        }
    }

    protected boolean isVisible()
    {
        return !isInPause() && !isFinishing();
    }

    private void bindDataList(List<AbstractExpandableListItemData> dataList, boolean replaceCachedItems)
    {
        AspLog.i(TAG, "bindDataList replaceCachedItems=" + replaceCachedItems);
        // Normal results (replaceCachedItems false) create the adapter on the first call and
        // append pages after that. Replacement results swap out the first page kept in
        // pendingItems.
        if (!replaceCachedItems)
        {
            if (listAdapter == null)
            {
                // The first list becomes the adapter's data and is also kept in pendingItems. The
                // view type count is set only when the factory or the loader reports a value above
                // 0.
                int viewTypeCount = -1;
                pendingItems = dataList;
                if (dataFactory != null)
                {
                    viewTypeCount = dataFactory.getSupportedViewTypeCount();
                }
                else if (dataLoader != null)
                {
                    viewTypeCount = dataLoader.getSupportedViewTypeCount();
                }
                listAdapter = new SimpleExpandableListAdapter<AbstractExpandableListItemData>(dataList);
                if (listViewRecycler != null)
                {
                    listAdapter.setListViewRecycler(listViewRecycler);
                }
                if (viewTypeCount > 0)
                {
                    listAdapter.setViewTypeCount(viewTypeCount);
                }
                // pageNo becomes 1 after the first page; paging and getPageCount build on this
                // value.
                pageNo = 1;
                setListAdapter(listAdapter);
            }
            else
            {
                // A background refresh restarts paging. pageNo drops to 0, so the result counts as
                // a new first page and is added with an instance check. For example, after
                // doRefresh the check is on; appending page 2 turns it off.
                if (isRefreshingBackground())
                {
                    pageNo = 0;
                }
                boolean withInstanceCheck = (pageNo == 0);
                pageNo += 1;
                listAdapter.addDataList(dataList, withInstanceCheck);
            }
            // Every group is set to the adapter's needExpandGroup state. adjustingGroups is raised
            // around each call, so onGroupExpand and onGroupCollapse do not undo it.
            int i = 0, n = listAdapter.getGroupCount();
            for (; i < n; ++i)
            {
                adjustingGroups = true;
                if (listAdapter.needExpandGroup(i))
                {
                    listView.expandGroup(i);
                }
                else
                {
                    listView.collapseGroup(i);
                }
                adjustingGroups = false;
            }
        }
        else
        {
            // Replacement happens only if the adapter exists and a first page is still pending.
            // pendingItems is then cleared, so a second replacement result is ignored.
            if (listAdapter != null && pendingItems != null)
            {
                listAdapter.replaceWith(pendingItems, dataList);
                pendingItems = null;
            }
        }
    }

    public void addListView(List<AbstractExpandableListItemData> list, boolean replaceCachedItems)
    {
        // On the UI thread, the list is appended as a normal result. From other threads it goes
        // through message 7, whose handler calls back here on the handler's thread with the flag
        // carried in arg1.
        if (isUIThread())
        {
            bindDataList(list, false);
        }
        else
        {
            Message msg = messageHandler.obtainMessage(7, list);
            msg.arg1 = (replaceCachedItems ? 1 : 0);
            msg.sendToTarget();
        }
    }

    public void emptyListView()
    {
        // Resets paging and page info, clears the pending first page and drops the adapter. Image
        // views in the list are recycled before the adapter is detached. From other threads this
        // posts message 6.
        if (isUIThread())
        {
            pageNo = 0;
            pageInfo = null;
            if (pendingItems != null)
            {
                pendingItems.clear();
            }
            if (listAdapter != null)
            {
                listAdapter.clearDataList();
                listAdapter = null;
            }
            if (listView != null)
            {
                Utils.recycleAllImageView(listView);
                setListAdapter(null);
            }
        }
        else
        {
            messageHandler.obtainMessage(6, null).sendToTarget();
        }
    }


    public void addListGroupItem(AbstractExpandableListItemData item, int position)
    {
        // From other threads, the item and its position travel in message 12. When there is no
        // adapter yet, the item becomes a one-group first page through bindDataList, and the
        // position is not used.
        if (!isUIThread())
        {
            Message msg = messageHandler.obtainMessage(12, item);
            msg.arg1 = position;
            msg.sendToTarget();
        }
        else
        {
            if (listAdapter == null)
            {
                List<AbstractExpandableListItemData> list = new ArrayList<AbstractExpandableListItemData>();
                list.add(item);
                bindDataList(list, false);
            }
            else
            {
                listAdapter.addGroupItem(item, position);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    public void removeListGroupItem(AbstractExpandableListItemData item)
    {
        if (!isUIThread())
        {
            messageHandler.obtainMessage(13, item).sendToTarget();
        }
        else
        {
            if (listAdapter != null)
            {
                // Group counts before and after removal are compared, so the list is redrawn only
                // when the item was actually present.
                int count1 = listAdapter.getGroupCount();
                listAdapter.removeGroupItem(item);
                int count2 = listAdapter.getGroupCount();
                if (count1 != count2)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void removeLoadingMessages()
    {
        // Removes codes 1 to 7 only. Queued refreshes (8 and 9) and group edits (12 and 13) still
        // run.
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(3);
        messageHandler.removeMessages(4);
        messageHandler.removeMessages(5);
        messageHandler.removeMessages(6);
        messageHandler.removeMessages(7);
    }

    protected void showErrorMsgAndRefresh(String reason, int type)
    {
        // Nothing is shown during a background refresh. Otherwise the loader (in loader mode) or
        // the factory may show the error itself and return true. If it returns false, or neither
        // exists, the superclass shows the error without a retry flag.
        boolean en = true;
        if (!isRefreshingBackground())
        {
            if (dataFrom == DATA_FROM_LOADER && dataLoader != null)
            {
                en = !dataLoader.showErrorMsg(reason, type);
            }
            else if (dataFactory != null)
            {
                en = !dataFactory.showErrorMsg(reason, type);
            }
            if (en)
            {
                super.showErrorMsg(reason, type, false);
            }
        }
    }

    @Override
    public void showErrorMsg(AbstractListItemData itemData, ViewGroup.LayoutParams lp)
    {
        if (!isRefreshingBackground())
        {
            // FILL_TYPE_PARENT, or a call from another thread, uses the superclass view. In
            // content mode the previous error view is removed, the item's own view is put at the
            // list's index in the list's parent, and the list is hidden. Without layout params,
            // Utils.getChildLayoutParams supplies them from the parent.
            if (errorFillType != FILL_TYPE_CONTENT || !isUIThread())
            {
                super.showErrorMsg(itemData, lp);
            }
            else
            {
                if (errorView != null)
                {
                    removeFromParent(errorView);
                }
                errorView = itemData.getView(0, null);
                ExpandableListView content = getExpandableListView();
                ViewGroup parentView = (ViewGroup) content.getParent();
                if (lp == null)
                {
                    lp = Utils.getChildLayoutParams(parentView);
                }
                int idx = parentView.indexOfChild(content);
                content.setVisibility(View.GONE);
                parentView.addView(errorView, idx, lp);
            }
        }
    }

    @Override
    public void showErrorMsg(String reason, int type, boolean isRetry)
    {
        if (!isRefreshingBackground())
        {
            // Same swap as the item variant, but the view comes from DefaultErrorViewBuild and
            // takes the list's own layout params, so it sits exactly where the list was.
            if (errorFillType != FILL_TYPE_CONTENT || !isUIThread())
            {
                super.showErrorMsg(reason, type, isRetry);
            }
            else
            {
                if (errorView != null)
                {
                    removeFromParent(errorView);
                }
                errorView = DefaultErrorViewBuild.buildErrorView(this, reason, type, isRetry);
                ExpandableListView content = getExpandableListView();
                ViewGroup parentView = (ViewGroup) content.getParent();
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                int idx = parentView.indexOfChild(content);
                content.setVisibility(View.GONE);
                parentView.addView(errorView, idx, lp);
            }
        }
    }

    @Override
    public void hideErrorMsg()
    {
        // The superclass hides its own error view in every mode. The content-mode view is removed,
        // and the list shown again, only on the UI thread.
        super.hideErrorMsg();
        if (errorView != null && errorFillType == FILL_TYPE_CONTENT && isUIThread())
        {
            ExpandableListView content = getExpandableListView();
            removeFromParent(errorView);
            errorView = null;
            content.setVisibility(View.VISIBLE);
        }
    }

    public void setMakeHttpHead(IHttpHeaderMaker ht)
    {
        // A header maker set here is returned by getHttpHeaderMaker without any lookup.
        httpHeaderMaker = ht;
    }

    public IHttpHeaderMaker getHttpHeaderMaker()
    {
        // Lookup order: the cached or set maker, then a class named in the intent, then the
        // application meta-data key http.header.maker.class. The class is built with a (Context)
        // constructor and cached only if it implements IHttpHeaderMaker. Otherwise null is
        // returned, and the lookup runs again on the next call.
        if (httpHeaderMaker != null)
        {
            return httpHeaderMaker;
        }
        String className = IntentUtil.getHttpHeaderMaker(getIntent());

        if (TextUtils.isEmpty(className))
        {
            String metaClassName = null;
            Bundle metaData = Utils.getMetaData(this);
            if (metaData != null)
            {
                metaClassName = metaData.getString("http.header.maker.class");
            }
            className = metaClassName;
        }

        if (!TextUtils.isEmpty(className))
        {
            Object obj = ReflectHelper.newInstance(className, new Class[] {
                Context.class
            }, new Object[] {
                this
            });
            if (obj instanceof IHttpHeaderMaker)
            {
                httpHeaderMaker = (IHttpHeaderMaker) obj;
            }
        }
        return httpHeaderMaker;
    }

    public void setIndicatorLoadingViewFillType(int fillType)
    {
        // Changing a fill type affects only later show calls. A view already put in place of the
        // list is removed by the hide methods only while the type is still FILL_TYPE_CONTENT.
        loadingFillType = fillType;
    }

    public int getIndicatorLoadingViewFillType()
    {
        return loadingFillType;
    }

    public void setErrorViewFillType(int fillType)
    {
        errorFillType = fillType;
    }

    public int getErrorViewFillType()
    {
        return errorFillType;
    }

    private static void removeFromParent(View v)
    {
        // Detaching first matters because ViewGroup.addView throws when the child already has a
        // parent. Null views, and parents that are not ViewGroups, are ignored.
        if (v != null)
        {
            ViewParent parent = v.getParent();
            if (parent != null)
            {
                if (parent instanceof ViewGroup)
                {
                    ((ViewGroup) parent).removeView(v);
                }
            }
        }
    }

    @Override
    public void showLoadingIndicator()
    {
        // Skipped during a background refresh so the old list stays visible. In content mode on
        // the UI thread, the superclass's indicator view is detached from wherever it was and put
        // in the list's place, with the list's layout params, and the list is hidden.
        if (!isRefreshingBackground())
        {
            if (loadingFillType != FILL_TYPE_CONTENT || !isUIThread())
            {
                super.showLoadingIndicator();
            }
            else
            {
                ensureLoadingIndicatorView();
                loadingIndicatorView = getLoadingIndicatorView();
                removeFromParent(loadingIndicatorView);
                AbsListView content = getExpandableListView();
                ViewGroup parentView = (ViewGroup) content.getParent();
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                int idx = parentView.indexOfChild(content);
                content.setVisibility(View.GONE);
                // 把下载指示View放在列表原来的位置上
                parentView.addView(loadingIndicatorView, idx, lp);
            }
        }
    }

    @Override
    public void hideLoadingIndicator()
    {
        // The superclass hide always runs. The list is shown again only if this class inserted the
        // indicator in content mode.
        super.hideLoadingIndicator();

        if (loadingIndicatorView != null && loadingFillType == FILL_TYPE_CONTENT && isUIThread())
        {
            AbsListView content = getExpandableListView();
            removeFromParent(loadingIndicatorView);
            loadingIndicatorView = null;
            content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean loadingIndicatorIsShown()
    {
        // In content mode, the indicator counts as shown while it is attached to a parent.
        if (loadingFillType != FILL_TYPE_CONTENT)
        {
            return super.loadingIndicatorIsShown();
        }
        return (loadingIndicatorView != null && loadingIndicatorView.getParent() != null);
    }

    public AbstractListViewRecycler getListViewRecycler()
    {
        return listViewRecycler;
    }

    public boolean containItem(AbstractListItemData item)
    {
        // Climbs to the root item, then compares it by identity with every group and every child.
        // A null item, or no adapter, gives false.
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter != null && item != null)
        {
            AbstractListItemData current = item;
            while (current.getParent() != null)
            {
                current = current.getParent();
            }
            BaseExpandableListAdapter baseAdapter = (BaseExpandableListAdapter) adapter;
            int groupCount = baseAdapter.getGroupCount();
            for (int i = 0; i < groupCount; ++i)
            {
                if (baseAdapter.getGroup(i) == current)
                {
                    return true;
                }
                int childCount = baseAdapter.getChildrenCount(i);
                for (int j = 0; j < childCount; ++j)
                {
                    if (baseAdapter.getChild(i, j) == current)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public AsyncExpandableListDataLoader getListDataLoader()
    {
        return dataLoader;
    }

    public void scrollToTop()
    {
        if (listView instanceof ListView)
        {
            // When AbsListView has smoothScrollToPosition(int), a list longer than one screen
            // first jumps to the last row of the top screen and then smooth-scrolls to 0, so the
            // animation covers at most one screen. Example: rows 40 to 49 visible out of 100 give
            // visibleCount 10, then setSelection(9), then a smooth scroll to 0. Without the
            // method, the list jumps straight to 0.
            if (ReflectHelper.methodSupported(AbsListView.class.getName(), "smoothScrollToPosition", new Class[] {
                int.class
            }))
            {
                int first = listView.getFirstVisiblePosition();
                final int visibleCount = listView.getLastVisiblePosition() - first + 1;
                int count = listView.getCount();
                // 先跳到一屏以内的位置，再平滑滚动到顶部
                Runnable selectRunnable = new Runnable()
                {

                    @Override
                    public void run()
                    {
                        listView.setSelection(visibleCount - 1);
                    }
                };
                Runnable smoothScrollRunnable = new Runnable()
                {

                    @Override
                    public void run()
                    {
                        ReflectHelper.callMethod(listView, "smoothScrollToPosition", new Class[] {
                            int.class
                        }, new Object[] {
                            0
                        });
                    }
                };
                // Both runnables are posted to the main looper in order, so the jump is applied
                // before the smooth scroll starts.
                Handler handler = new Handler(getMainLooper());
                if (count > visibleCount)
                {
                    handler.post(selectRunnable);
                }
                handler.post(smoothScrollRunnable);
            }
            else
            {
                listView.setSelection(0);
            }
        }
        else
        {
            listView.setSelection(0);
        }
    }

    public void scrollToBottom()
    {
        // Selects item 0 with a top offset of the list height minus the first child's height. The
        // list must have at least one child view, because getChildAt(0) is dereferenced.
        int height = listView.getHeight();
        if (listView instanceof ListView)
        {
            listView.setSelectionFromTop(0, height - listView.getChildAt(0).getHeight());
        }
    }

    public AbstractExpandableListDataFactory getListDataFactory()
    {
        // Returns the URL or memory factory when present, otherwise the loader, which is itself an
        // AbstractExpandableListDataFactory.
        return dataFactory != null ? dataFactory : dataLoader;
    }

    /**
     * Calls Utils.stopAnimationDrawable on each row the list moves to its scrap heap.
     */
    final class ScrapRecycler implements AbsListView.RecyclerListener
    {

        @Override
        public void onMovedToScrapHeap(View v)
        {
            Utils.stopAnimationDrawable(v);
        }
    }

    /**
     * Forwards each pull-to-refresh callback to the factory, or to the loader when there is no
     * factory. With neither, the event is dropped.
     */
    final class PullRefreshHandler implements PullRefreshLayout.RefreshListener
    {

        private ExpandableListBrowserActivity activity = ExpandableListBrowserActivity.this;

        @Override
        public void dragDown(int delta)
        {
            AbstractExpandableListDataFactory factory = null;
            if (activity.dataFactory != null)
            {
                factory = activity.dataFactory;
            }
            else if (activity.dataLoader != null)
            {
                factory = activity.dataLoader;
            }
            if (factory != null)
            {
                factory.dragDown(delta);
            }
        }

        @Override
        public void dragUp(int delta)
        {
            AbstractExpandableListDataFactory factory = null;
            if (activity.dataFactory != null)
            {
                factory = activity.dataFactory;
            }
            else if (activity.dataLoader != null)
            {
                factory = activity.dataLoader;
            }
            if (factory != null)
            {
                factory.dragUp(delta);
            }
        }

        @Override
        public void onRefresh(PullRefreshLayout l)
        {
            AbstractExpandableListDataFactory factory = null;
            if (activity.dataFactory != null)
            {
                factory = activity.dataFactory;
            }
            else if (activity.dataLoader != null)
            {
                factory = activity.dataLoader;
            }
            if (factory != null)
            {
                factory.onRefresh(l);
            }
        }

        @Override
        public void onRefreshComplete(boolean hasNewData)
        {
            AbstractExpandableListDataFactory factory = null;
            if (activity.dataFactory != null)
            {
                factory = activity.dataFactory;
            }
            else if (activity.dataLoader != null)
            {
                factory = activity.dataLoader;
            }
            if (factory != null)
            {
                factory.onRefreshComplete(hasNewData);
            }
        }

    }

    final class ScrollListener implements AbsListView.OnScrollListener
    {

        private ExpandableListBrowserActivity activity = ExpandableListBrowserActivity.this;

        /**
         * Throttles scroll-driven paging to at most one request per 2000 ms.
         */
        private long lastScrollLoadTime = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Scroll events go to the factory, or to the loader when there is no factory, before
            // any paging check.
            if (activity.dataFactory != null)
            {
                activity.dataFactory.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            else if (activity.dataLoader != null)
            {
                activity.dataLoader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (activity.dataFactory != null)
            {
                activity.dataFactory.onScrollStateChanged(view, scrollState);
            }
            else if (activity.dataLoader != null)
            {
                activity.dataLoader.onScrollStateChanged(view, scrollState);
            }
            // Flinging
            FlingObserver.getInstance().onScrollStateChanged(view, scrollState);

            // Paging is checked when scrolling stops or a fling starts. The next page is requested
            // if the last row is visible, nothing is loading, another page exists and a URL is
            // set. Example: totalPage 3 with pageNo 2 loads, since 3 <= 3; with pageNo 3, 4 > 3
            // stops paging. Without page info, nothing is paged.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            {
                if (System.currentTimeMillis() - lastScrollLoadTime >= 2000)
                {
                    if (activity.listView.getLastVisiblePosition() >= activity.listView.getCount() - 1 && !activity.loading)
                    {
                        if ((activity.pageInfo != null && activity.pageNo + 1 <= activity.pageInfo.totalPage)
                                && (activity.contentUrl != null && activity.contentUrl.length() > 0))
                        {
                            lastScrollLoadTime = System.currentTimeMillis();
                            activity.loadContent(false);
                        }
                    }
                    // 滚动到第一个item时，复位listview的滚动位置
                    if (activity.listView.getFirstVisiblePosition() == 0)
                    {
                        activity.listView.scrollTo(0, 0);
                    }
                }
            }
        }
    }

    /**
     * Turns a JSON response into items with the factory, then either posts the outcome to the
     * activity as message 3 or retries the same request. Each instance serves one kind of request,
     * normal or cache-replacing, as given by replaceCacheItems.
     */
    final class JsonParser extends JsonBaseParser
    {

        private ExpandableListBrowserActivity activity = ExpandableListBrowserActivity.this;

        private AbstractJsonExpandableListDataFactory factory;

        private boolean replaceCacheItems;

        /**
         * Counts retries for this parser. It is reset after a result is posted, and set to 3 to
         * stop further retries after an error item on a later page.
         */
        private int parseRetryCount = 0;

        public JsonParser(AbstractJsonExpandableListDataFactory factory, boolean replaceCacheItems)
        {
            super(ExpandableListBrowserActivity.this);
            this.factory = factory;
            this.replaceCacheItems = replaceCacheItems;
        }

        @Override
        public void doParse(String url, HttpResponse response, InputStream is, String encoding)
        {
            // Passes the raw response to the factory, along with whether the request was a POST,
            // before the base class parses the body and calls parseJsonData.
            boolean postMethod = false;
            HttpRequestBase req = this.getHttpRequest();
            if (req != null && "POST".equals(req.getMethod()))
            {
                postMethod = true;
            }
            factory.onHttpResponse(response, postMethod);
            super.doParse(url, response, is, encoding);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String reason, boolean fromCache)
                throws UniformErrorException
        {
            boolean succ = false;
            List<AbstractExpandableListItemData> items = null;
            // Starts from the base class's error code. The branches below fill in a default (-300
            // or -301) only when the code is still 0.
            int e = getErrorCode();
            if (reader != null)
            {
                try
                {
                    // readItems runs under the factory's lock because the normal parser and the
                    // cache-replacing parser can share one factory.
                    synchronized (factory)
                    {
                        items = factory.readItems(reader);
                    }
                    // Success means at least one item. Everything below handles an empty or null
                    // result.
                    succ = (items != null && items.size() > 0);
                    if (!succ)
                    {
                        // For normal requests, a factory error, an empty first page and an empty
                        // later page are handled differently. A cache-replacing request that comes
                        // back empty is simply a failure, so the cached list stays on screen.
                        if (!replaceCacheItems)
                        {
                            ErrorInfo errorInfo = factory.checkErrorIfOccured();
                            if (errorInfo == null)
                            {
                                // An empty first page with no factory error is not treated as an
                                // error. It shows a no-match placeholder item, unless the factory
                                // supplies a jump rule.
                                if (activity.pageNo == 0)
                                {
                                    if (items == null)
                                    {
                                        items = new ArrayList<AbstractExpandableListItemData>();
                                    }

                                    if (items.size() == 0)
                                    {
                                        final JumpRule rule = factory.getNextJumpRuleIfNoData();
                                        if (rule == null)
                                        {
                                            NoMatchExpandableListItemData data = new NoMatchExpandableListItemData(activity);
                                            items.add(data);
                                        }
                                        else
                                        {
                                            // 按跳转规则重新加载，之后恢复原来的Intent参数
                                            final JumpRule oldRule = new JumpRule();
                                            // The jump points the intent at the rule's layout,
                                            // factory and URL, runs doRefresh (which reads them
                                            // through reloadFromIntent), and then restores the old
                                            // values, so a later refresh returns to the original
                                            // source. The runnable runs on the UI thread, so
                                            // doRefresh does its work there directly instead of
                                            // re-posting.
                                            oldRule.mLayoutId = activity.layoutId;
                                            oldRule.mFactoryClassName = activity.factoryClassName;
                                            oldRule.mRequestUrl = activity.contentUrl;
                                            final Intent intent = activity.getIntent();
                                            activity.runOnUiThread(new Runnable()
                                            {

                                                @Override
                                                public void run()
                                                {
                                                    IntentUtil.setLayoutID(intent, rule.mLayoutId);
                                                    IntentUtil.setContentFactoryClass(intent, rule.mFactoryClassName);
                                                    IntentUtil.setContentUrl(intent, rule.mRequestUrl);
                                                    activity.doRefresh();
                                                    IntentUtil.setLayoutID(intent, oldRule.mLayoutId);
                                                    IntentUtil.setContentFactoryClass(intent, oldRule.mFactoryClassName);
                                                    IntentUtil.setContentUrl(intent, oldRule.mRequestUrl);
                                                }
                                            });
                                            // No message 3 is posted here, so the result on screen
                                            // comes from the load that the posted doRefresh starts.
                                            return false;
                                        }
                                    }

                                }
                                else
                                {
                                    // An empty later page with no factory error is a failure, with
                                    // code -300 by default, which makes the footer show its error
                                    // row.
                                    succ = false;
                                    reason = "获取数据失败，请点击刷新重试";
                                    items = null;
                                    if (e == 0)
                                    {
                                        e = -300;
                                    }
                                }
                            }
                            else
                            {
                                // A factory error without its own item passes its reason and code
                                // through.
                                if (errorInfo.getErrorListItemData() == null)
                                {
                                    succ = false;
                                    reason = errorInfo.getReason();
                                    e = errorInfo.getErrorCode();
                                }
                                else
                                {
                                    // A factory error with its own item view: on the first page,
                                    // the timeouts are dropped, the indicator is hidden, the item
                                    // is shown as the error view, and nothing is posted. On later
                                    // pages it becomes a plain failure that is not retried.
                                    activity.removeLoadingMessages();
                                    if (activity.pageNo == 0)
                                    {
                                        activity.hideLoadingIndicator();
                                        activity.showErrorMsg(errorInfo.getErrorListItemData());
                                        return false;
                                    }
                                    else
                                    {
                                        succ = false;
                                        parseRetryCount = 3;
                                        reason = "获取数据失败，请点击刷新重试";
                                        items = null;
                                        if (e == 0)
                                        {
                                            e = -300;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            succ = false;
                            items = null;
                            reason = "获取数据失败，请点击刷新重试.";
                            if (e == 0)
                            {
                                e = -300;
                            }
                        }
                    }
                }
                catch (IOException ex)
                {
                    // A read failure takes code -301 by default, and the request headers are
                    // logged through AspLog.h.
                    succ = false;
                    items = null;

                    HttpRequestBase request = getHttpRequest();
                    URI uri = (request != null ? request.getURI() : null);
                    AspLog.e(TAG, "readFromJson fail2:reason=" + ex + ",uri=" + uri);
                    if (request != null)
                    {
                        AspLog.h(TAG, "readFromJsonfail2", request.getAllHeaders());
                    }
                    reason = "获取数据失败，请点击刷新重试";
                    if (e == 0)
                    {
                        e = -301;
                    }
                }
                catch (UniformErrorException ex)
                {
                    // Timeouts are removed before the UniformErrorException goes up to the base
                    // parser, so no timeout fires for this failed load.
                    activity.removeLoadingMessages();
                    throw ex;
                }
                catch (Exception ex)
                {
                    succ = false;
                    items = null;
                    // Any other failure takes code -301 by default; when AspLog.isPrintLog is set,
                    // the exception text is appended to the reason.
                    reason = "获取数据失败，请稍候刷新重试";
                    if (AspLog.isPrintLog)
                    {
                        reason += ("\n," + ex);
                    }
                    if (e == 0)
                    {
                        e = -301;
                    }
                }
            }

            // A cancelled parse posts nothing and clears loading; mRespCode is reset to 0.
            if (mBeCancel)
            {
                mRespCode = 0;
                activity.loading = false;
            }
            else if (succ == false && e < 0 && parseRetryCount < 3 && (fromCache || mRespCode != 200))
            {
                parseRetryCount++;
                AspLog.w(TAG, "parseJsonData fail,try again.url=" + activity.currentUrl + ",replacecacheditems="
                        + replaceCacheItems + ",reason=" + reason);
                // loading is cleared first, so the cancelLoading inside loadContentFromUrl does
                // not cancel this parser, which is still urlParser. The retry then runs as a new
                // normal request with the same parser.
                if (!replaceCacheItems)
                {
                    activity.loading = false;
                }
                activity.loadContentFromUrl(this, replaceCacheItems);
            }
            else
            {
                parseRetryCount = 0;
                // The posted map carries list, factory, errcode, reason, fromcache and
                // replacecacheitems, which MessageHandler2 case 3 reads back.
                Map<String, Object> ret = new HashMap<String, Object>();
                ret.put("list", items);
                ret.put("factory", factory);
                ret.put("errcode", e);
                if (reason != null)
                {
                    ret.put("reason", reason);
                }
                ret.put("fromcache", fromCache);
                ret.put("replacecacheitems", replaceCacheItems);
                // For normal requests, the result cancels both timeouts, and only a successful
                // first page reports success to the base parser.
                if (!replaceCacheItems)
                {
                    activity.messageHandler.removeMessages(2);
                    activity.messageHandler.removeMessages(1);

                    // 只有第一页加载成功时才返回成功
                    succ &= (activity.pageNo == 0);
                }
                activity.messageHandler.obtainMessage(3, ret).sendToTarget();
            }
            return succ;
        }
    }

    /**
     * Same flow as JsonParser, for XML bodies, with these differences: there is no jump rule, a
     * factory error always passes only its reason and code, an empty cache-replacing result
     * defaults to -301, every exception maps to -301, and a cancelled parse also reports failure.
     */
    final class XmlParser extends XMLBaseParser
    {

        private ExpandableListBrowserActivity activity = ExpandableListBrowserActivity.this;

        private AbstractXMLExpandableListDataFactory factory;

        private boolean replaceCacheItems;

        private int parseRetryCount = 0;

        public XmlParser(AbstractXMLExpandableListDataFactory factory, boolean replaceCacheItems)
        {
            super(ExpandableListBrowserActivity.this);
            this.factory = factory;
            this.replaceCacheItems = replaceCacheItems;
        }

        @Override
        protected boolean parseXMLData(String xml, String reason, boolean bFromCache)
        {
            boolean succ = false;
            int e = getErrorCode();
            List<AbstractExpandableListItemData> items = null;

            if (xml != null)
            {
                try
                {
                    // Locked on the factory for the same reason as in JsonParser: both parsers can
                    // share one factory.
                    synchronized (factory)
                    {
                        items = factory.readItems(xml);
                    }
                    succ = (items != null && items.size() > 0);
                    if (!succ)
                    {
                        if (!replaceCacheItems)
                        {
                            ErrorInfo errorInfo = factory.checkErrorIfOccured();
                            if (errorInfo == null)
                            {
                                if (activity.pageNo == 0)
                                {
                                    if (items == null)
                                    {
                                        items = new ArrayList<AbstractExpandableListItemData>();
                                    }
                                    if (items.size() == 0)
                                    {
                                        NoMatchExpandableListItemData data = new NoMatchExpandableListItemData(activity);
                                        items.add(data);
                                    }
                                }
                                else
                                {
                                    succ = false;
                                    reason = "获取数据失败，请稍候刷新重试";
                                    items = null;
                                    if (e == 0)
                                    {
                                        e = -300;
                                    }
                                }
                            }
                            else
                            {
                                succ = false;
                                reason = errorInfo.getReason();
                                e = errorInfo.getErrorCode();
                            }
                        }
                        else
                        {
                            succ = false;
                            items = null;
                            reason = "获取数据失败";
                            if (e == 0)
                            {
                                e = -301;
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    succ = false;
                    items = null;
                    AspLog.e(activity.TAG, "readFromJson fail:reason=" + ex.getMessage());
                    reason = "获取数据失败，请稍候刷新重试";
                    if (e == 0)
                    {
                        e = -301;
                    }
                }
            }

            if (mBeCancel)
            {
                succ = false;
                mRespCode = 0;
                activity.loading = false;
            }
            else if (succ == false && e < 0 && parseRetryCount < 3 && (bFromCache || mRespCode != 200))
            {
                parseRetryCount++;
                AspLog.w(activity.TAG, "parseXMLData fail,try again.url=" + activity.currentUrl + ",replacecacheditems="
                        + replaceCacheItems + ",reason=" + reason);
                // Cleared so that the cancelLoading inside loadContentFromUrl does not cancel this
                // parser before it retries.
                if (!replaceCacheItems)
                {
                    activity.loading = false;
                }
                activity.loadContentFromUrl(this, replaceCacheItems);
            }
            else
            {
                parseRetryCount = 0;
                Map<String, Object> ret = new HashMap<String, Object>();
                ret.put("list", items);
                ret.put("factory", factory);
                ret.put("errcode", e);
                if (reason != null)
                {
                    ret.put("reason", reason);
                }
                ret.put("fromcache", bFromCache);
                ret.put("replacecacheitems", replaceCacheItems);
                // Normal requests drop both timeouts, and only a successful first page reports
                // success.
                if (!replaceCacheItems)
                {
                    activity.messageHandler.removeMessages(2);
                    activity.messageHandler.removeMessages(1);
                    // 只有第一页加载成功时才返回成功
                    succ &= (activity.pageNo == 0);
                }
                activity.messageHandler.obtainMessage(3, ret).sendToTarget();
            }
            return succ;
        }
    }

    /**
     * Runs the UI side of loading: timeouts, result binding, footer changes, and requests
     * re-posted from other threads.
     */
    final class MessageHandler2 extends Handler
    {

        private ExpandableListBrowserActivity activity = ExpandableListBrowserActivity.this;

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                case 2:
                {
                    // Timeout: the load is cancelled, and a first-page timeout (pageNo 0) shows
                    // the timeout error with code -103. While the activity is visible, a
                    // later-page timeout (code 2) shows the footer error row; a first-page timeout
                    // (code 1) hides the footer, shows a toast and ends a pending pull or
                    // background refresh.
                    activity.cancelLoading();
                    boolean bFooter = (msg.what != 1);
                    AspLog.w(activity.TAG, "loading timeout message=" + msg.what + ",pageno=" + activity.pageNo);
                    activity.hideLoadingIndicator();
                    if (activity.pageNo == 0)
                    {
                        activity.showErrorMsgAndRefresh(
                                "当前网络状况不佳，请稍后重试", -103);
                    }
                    if (activity.isVisible())
                    {
                        if (bFooter)
                        {
                            activity.showFooterLoading(false);
                        }
                        else
                        {
                            activity.hideFooterLoading(true);
                            ToastUtil.showCommonToast(activity,
                                    "抱歉！获取页面超时", Toast.LENGTH_SHORT);
                            if (isRefreshingBackground() || pageNo == 0)
                            {
                                if (refreshListener != null)
                                {
                                    refreshListener.onRefreshComplete(false);
                                }
                                refreshingBackground = false;
                            }
                        }
                    }
                }
                    break;

                case 3:
                {
                    Map<String, Object> ret = (Map<String, Object>) msg.obj;
                    List<AbstractExpandableListItemData> items = (List<AbstractExpandableListItemData>) ret
                            .get("list");
                    // Flags missing from the map default to false.
                    Boolean b = (Boolean) ret.get("fromcache");
                    boolean fromCache = (b != null ? b.booleanValue() : false);
                    b = (Boolean) ret.get("replacecacheitems");
                    boolean replaceCacheItems = (b != null ? b.booleanValue() : false);
                    AbstractExpandableListDataFactory factory = (AbstractExpandableListDataFactory) ret
                            .get("factory");
                    String reason = (String) ret.get("reason");

                    // Pull-to-refresh is told whether any items arrived, before binding.
                    if (refreshListener != null)
                    {
                        refreshListener.onRefreshComplete(items != null && items.size() > 0);
                    }

                    if (!replaceCacheItems)
                    {
                        activity.hideLoadingIndicator();
                        if (items != null)
                        {
                            // Success: the footer is hidden, the timeout for this kind of page is
                            // dropped, and the items are bound. Page info is taken from the
                            // factory only for the first page, when pageNo is 1 right after
                            // binding it.
                            activity.hideFooterLoading(true);
                            // 不是replacecache模式，说明获取到数据后，要取消超时的加载
                            activity.messageHandler.removeMessages((activity.pageNo > 0 ? 2 : 1));
                            activity.bindDataList(items, replaceCacheItems);
                            if (factory != null)
                            {
                                if (activity.pageNo <= 1)
                                {
                                    activity.pageInfo = factory.getPageInfo();
                                }
                                boolean canReplaceCache = false;
                                if (factory instanceof AbstractJsonExpandableListDataFactory)
                                {
                                    canReplaceCache = ((AbstractJsonExpandableListDataFactory) factory)
                                            .canReplaceCache();
                                }
                                else if (factory instanceof AbstractXMLExpandableListDataFactory)
                                {
                                    canReplaceCache = ((AbstractXMLExpandableListDataFactory) factory)
                                            .canReplaceCache();
                                }
                                // When the first page came from cache and the factory allows
                                // replacement for an http URL, a cache-ignoring request starts.
                                // Its result arrives as another message 3 with replacecacheitems
                                // set and swaps out the cached items through bindDataList.
                                if (activity.pageNo <= 1 && fromCache && !replaceCacheItems && canReplaceCache
                                        && Utils.isHttpUrl(activity.currentUrl))
                                {
                                    // 从本地Cache回来数据后，继续从Url请求数据
                                    activity.loadContentFromUrl(null, true);
                                }
                            }
                        }
                        else
                        {
                            // Failure: errcode defaults to -300. On the first page the full error
                            // view appears; on later pages the footer shows its error row. A toast
                            // follows only while the activity is visible.
                            Integer i = (Integer) ret.get("errcode");
                            int e = (i == null ? -300 : i.intValue());
                            if (activity.pageNo == 0)
                            {
                                activity.hideFooterLoading(true);
                                activity.showErrorMsgAndRefresh(reason, e);
                            }
                            else
                            {
                                activity.showFooterLoading(false);
                            }
                            if (activity.isVisible())
                            {
                                ToastUtil.showCommonToast(activity, "获取数据失败",
                                        Toast.LENGTH_SHORT);
                            }
                        }
                        // In both cases the normal request is finished: the parser is released and
                        // loading is cleared, so new loads can start.
                        activity.urlParser = null;
                        activity.loading = false;
                    }
                    else
                    {
                        // Replacement result: only a non-null list is applied, page info is
                        // updated when the factory has some, and cacheParser is released. A failed
                        // replacement leaves the cached list on screen.
                        if (items != null)
                        {
                            activity.bindDataList(items, replaceCacheItems);
                            PageInfo pi = factory.getPageInfo();
                            if (pi != null)
                            {
                                activity.pageInfo = pi;
                            }
                            activity.cacheParser = null;
                        }
                    }
                    // A background refresh, or a result that left pageNo at 0 because nothing was
                    // bound, ends the refresh state.
                    if (isRefreshingBackground() || pageNo == 0)
                    {
                        if (refreshListener != null)
                        {
                            refreshListener.onRefreshComplete(items != null && items.size() > 0);
                        }
                        refreshingBackground = false;
                    }
                }
                    break;
                case 4:
                {
                    // Codes 4 to 13 repeat the request on the handler's thread. A hide from
                    // message 5 is forced only when arg1 is 1.
                    activity.showFooterRetry();
                }
                    break;
                case 5:
                {
                    activity.hideFooterLoading(msg.arg1 == 1);
                }
                    break;
                case 6:
                {
                    activity.emptyListView();
                }
                    break;
                case 7:
                {
                    activity.addListView((List<AbstractExpandableListItemData>) msg.obj, msg.arg1 == 1);
                }
                    break;

                case 8:
                {
                    activity.doRefresh();
                }
                    break;
                case 9:
                {
                    activity.doRefreshBackground();
                }
                    break;
                case 12:
                {
                    activity.addListGroupItem((AbstractExpandableListItemData) msg.obj, msg.arg1);
                }
                    break;
                case 13:
                {
                    activity.removeListGroupItem((AbstractExpandableListItemData) msg.obj);
                }
                    break;
                default:
                {
                    super.handleMessage(msg);
                }
                    break;
            }
        }

    }

}
