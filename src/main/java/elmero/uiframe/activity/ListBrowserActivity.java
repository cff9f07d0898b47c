/*
 * An activity that shows a scrolling ListView or GridView whose rows come from one of four sources
 * named in the launch intent: a URL parsed by a JSON or XML list factory, an in-memory collection,
 * an item creator, or an asynchronous loader. The static launch helpers park any passed collection
 * in a static map and put only its integer key into the intent; onCreate takes the key back and
 * builds the factory or loader by reflection. Loads run off the UI thread; parsers and loaders
 * post MSG_BIND_DATA to the inner handler, which appends each page to one SimpleListAdapter,
 * advances pageIndex and may start a no-cache reload that swaps out items first shown from cache.
 * Delayed timeout messages, a footer loading view and the scroll listener drive error display and
 * next-page loading. Lifecycle, key, touch and pull-to-refresh events are forwarded to whichever
 * factory or loader is current.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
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
import java.util.concurrent.CopyOnWriteArrayList;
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
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.baseactivity.ListFrameActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractListViewRecycler;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.datafactory.AbstractXMLListDataFactory;
import elmero.uiframe.datafactory.AsyncListDataLoader;
import elmero.uiframe.datafactory.IActivityLifeCycleCallback;
import elmero.uiframe.datafactory.JumpRule;
import elmero.uiframe.datafactory.LayoutRecycler;
import elmero.uiframe.datafactory.SimpleListAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.item.NoMatchListItemData;
import elmero.uiframe.item.PreloadListItemData;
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
import elmero.util.ThreadUtil;
import elmero.util.Utils;

public class ListBrowserActivity extends ListFrameActivity{
    /**
     * 通过{@link #getLaunchMeIntent(Context, String, String, String, Collection)} 或
     * {@link #launchMe(Context, String, String, String, Collection)}传递的参数都
     * 必须通过它进行释放
     *
     * @param forwardIntent
     */
    public static void freePassedParameters(Intent forwardIntent) {
        // The intent carries only the key of a parked collection; the default of -1 means nothing
        // was parked. Collections flagged as persistent stay in the static map until this is
        // called, so a receiver that asked for persistence must call it once it has used the data;
        // non-persistent entries are removed here together with the intent's key.
        int index;
        if ((index = IntentUtil.getCollectionIndex(forwardIntent, -1)) >= 0
                && (pendingCollections != null)) {
            if (!IntentUtil.isCollectionPersist(forwardIntent)) {
                pendingCollections.remove(index);
                IntentUtil.removeCollectionIndex(forwardIntent);
            }
        }
    }

    /**
     * 获取启动列表的Intent
     *
     * @param context
     * @param tag 意图
     * @param url 要请求的url
     * @param listDataFactoryName 列表条目工厂
     * @param data 数据集合，可将请求URL的网络数据，填充的本地数据，或者静态数据传递给列表
     * @return Intent
     */
    public static Intent getLaunchMeIntent(Context context, String tag, String url, String listDataFactoryName, Collection data) {
        // Delegates with passException false, so the parked collection is removed from the static
        // map as soon as the launched activity reads it in onCreate.
        return getLaunchMeIntent(context, tag, url, listDataFactoryName, data, false);
    }

    /**
     * 获取启动列表的Intent
     *
     * @param context
     * @param tag 意图
     * @param url 要请求的url
     * @param listDataFactoryName 列表条目工厂
     * @param data 数据集合，可将请求URL的网络数据，填充的本地数据，或者静态数据传递给列表
     * @param passException 为真时集合在下一个activity中保留，处理过之后，要调用{@link #freePassedParameters(Intent)}
     * @return Intent
     */
    public static Intent getLaunchMeIntent(Context context, String tag, String url, String listDataFactoryName, Collection data, boolean passException) {
        // Builds an explicit intent for this activity; url and factory class name travel as extras
        // through IntentUtil and are read back in onCreate and reloadIntentParams.
        Intent intent = new Intent();
        // When the caller is an activity group, the intent is also tagged with this class as the
        // caller object through IntentUtil.setObjCaller.
        if(context instanceof FrameActivityGroup
                || context instanceof ActivityGroup) {
            IntentUtil.setObjCaller(intent, ListBrowserActivity.class);
        }
        intent.setClass(context, ListBrowserActivity.class);
        IntentUtil.setContentUrl(intent, url);
        IntentUtil.setContentFactoryClass(intent, listDataFactoryName);

        // The collection is never put into the intent; it goes into a static map shared by all
        // instances, and only its integer key is stored, so any object collection can be handed
        // over without serialization.
        if (data != null) {
            // The map and the counter are created lazily on the first call that passes data and
            // then live for the whole process.
            if (pendingCollections == null) {
                pendingCollections = new ConcurrentHashMap<Integer, Collection>();
            }

            if (collectionIndexCounter == null) {
                collectionIndexCounter = new AtomicInteger();
            }

            // addAndGet(1) makes the first key 1 and each later key one higher, so a key read back
            // as -1 can only mean that no collection was passed.
            int index = collectionIndexCounter.addAndGet(1);
            pendingCollections.put(index, data);
            IntentUtil.setCollectionIndex(intent, index, passException);

            // A JSON or XML factory class means the collection is seed data for a URL-backed list,
            // so the source stays DATA_FROM_URL; any other factory class makes the list purely
            // memory-backed.
            if (ReflectHelper.classDerivedFrom(listDataFactoryName, AbstractXMLListDataFactory.class)
                    || ReflectHelper.classDerivedFrom(listDataFactoryName, AbstractJsonListDataFactory.class)) {
                IntentUtil.setDataFrom(intent, DATA_FROM_URL);
            } else {
                IntentUtil.setDataFrom(intent, DATA_FROM_MEMORY);
            }
        } else {
            // Without a collection the list is always loaded from the URL.
            IntentUtil.setDataFrom(intent, DATA_FROM_URL);
        }
        return intent;
    }

    /**
     * 获取启动列表的Intent，把数据来源设置成DATA_FROM_LISTCREATOR
     * @param context
     * @param tag
     * @param url
     * @param listDataFactoryName
     * @param initListItemCreatorClassName
     * @return
     */
    public static Intent getLaunchMeIntentExt(Context context, String tag, String url, String listDataFactoryName, String initListItemCreatorClassName) {
        // Same intent as getLaunchMeIntent, but the items come from an AbstractListItemCreator
        // that onCreate and onNetworkAvailable instantiate by class name.
        Intent intent = new Intent();
        if(context instanceof FrameActivityGroup
                || context instanceof ActivityGroup) {
            IntentUtil.setObjCaller(intent, ListBrowserActivity.class);
        }
        intent.setClass(context, ListBrowserActivity.class);
        IntentUtil.setContentUrl(intent, url);
        IntentUtil.setContentFactoryClass(intent, listDataFactoryName);

        // An empty class name, or one not derived from AbstractListItemCreator, makes this throw
        // IllegalArgumentException before any intent is returned.
        if (TextUtils.isEmpty(initListItemCreatorClassName)) {
            throw new IllegalArgumentException("initListItemCreatorClassName can't be null");
        }
        if (!ReflectHelper.classDerivedFrom(initListItemCreatorClassName, AbstractListItemCreator.class)) {
            throw new IllegalArgumentException(initListItemCreatorClassName + " isn't derived from AbstractListItemCreator");
        }

        IntentUtil.setListItemsCreator(intent, initListItemCreatorClassName);
        // DATA_FROM_LISTCREATOR is turned into DATA_FROM_MEMORY once the creator returns a
        // non-null collection.
        IntentUtil.setDataFrom(intent, DATA_FROM_LISTCREATOR);

        return intent;
    }

    /**
     * 获取启动列表的Intent，把数据来源设置成DATA_FROM_LOADER
     * @param context
     * @param listDataLoaderName
     * @return
     */
    public static Intent getLaunchMeIntent(Context context, String listDataLoaderName) {
        // Returns null when the loader class cannot be used, so callers must check the result.
        Intent intent = null;
        // The loader must have an (Activity, ListItemListener) constructor, because
        // createAsyncLoader instantiates it with exactly these argument types; otherwise the
        // problem is logged and no intent is built.
        if (ReflectHelper.methodSupported(listDataLoaderName, "<init>", new Class[]{Activity.class, AsyncListDataLoader.ListItemListener.class})) {
            intent = new Intent();
            intent.setClass(context, ListBrowserActivity.class);
            IntentUtil.setContentFactoryClass(intent, listDataLoaderName);
            IntentUtil.setDataFrom(intent, DATA_FROM_LOADER);
        } else {
            AspLog.e("ListBrowserActivity", listDataLoaderName + "not found constructor "
                    + listDataLoaderName
                    + "(Activity, ListItemListener)");
        }
        return intent;
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is added so the activity can be started from a non-activity context
     * such as a service or the application.
     */
    public static void launchMe(Context context, String tag, String url, String listDataFactoryName, Collection data) {
        Intent intent = getLaunchMeIntent(context, tag, url, listDataFactoryName, data, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Starts nothing when getLaunchMeIntent returned null for an unusable loader class; unlike the
     * other launchMe this adds no NEW_TASK flag.
     */
    public static void launchMe(Context context, String listDataLoaderName) {
        Intent intent = getLaunchMeIntent(context, listDataLoaderName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Reads display options and the data source from the intent, wires the list view, scroll,
     * recycler and pull-refresh listeners, then builds the factory or loader for the chosen
     * source; the first load itself starts later in onPostCreate through onNetworkAvailable.
     */
    @SuppressWarnings("rawtypes")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Both fill types default to the current field values, which are FILL_TYPE_PARENT unless
        // changed.
        indicatorFillType = IntentUtil.getListIndLoadingFillType(intent, indicatorFillType);
        errorFillType = IntentUtil.getListErrFillType(intent, errorFillType);
        int layout = IntentUtil.getLayoutID(intent);
        // A layout id is applied only when positive; otherwise the content view set by the base
        // class stays and layoutId keeps -1.
        if (layout > 0){
        	this.layoutId = layout;
        	setContentView(layoutId);
        }

        // The recycler listener stops animation drawables on rows moved to the scrap heap so
        // off-screen rows do not keep animating.
        recyclerListener = new ItemRecyclerListener();
        String lvRecyCls = IntentUtil.getListViewRecycler(intent);
        if (!TextUtils.isEmpty(lvRecyCls)) {
            // The optional list view recycler is built by reflection with an (Activity)
            // constructor; any object that is not an AbstractListViewRecycler is ignored and
            // listViewRecycler stays null.
            Object obj = ReflectHelper.newInstance(lvRecyCls, new Class[]{Activity.class}, new Object[]{this});
            if (obj != null && obj instanceof AbstractListViewRecycler) {
                listViewRecycler = (AbstractListViewRecycler) obj;
            }
        }
        listView = getAbsListView();
        listView.setRecyclerListener(recyclerListener);

        // ListView rows get no divider; a GridView has no footer views, so the footer container
        // from the layout is used to show the paging footer instead.
        if (listView instanceof ListView) {
            ((ListView) listView).setDividerHeight(0);
        } else if (listView instanceof GridView) {
            findViewById(R.id.header);
            footerContainer = (ViewGroup) findViewById(R.id.footer);
        }
        // Turning the scrolling cache off and setting the cache colour hint to 0 lets rows draw
        // over a custom background.
        listView.setVerticalScrollBarEnabled(true);
        listView.setCacheColorHint(0);
        listView.setScrollingCacheEnabled(false);
        /*
         * 允许滚动条能自动消失*/
        ReflectHelper.callMethod(listView, "setScrollbarFadingEnabled", new Class[]{boolean.class}, new Object[]{true});

        // The pull-to-refresh layout is found by walking the list view's ancestors; without one no
        // refresh listener is installed.
        this.pullRefreshLayout = findPullRefreshLayout();
        if (this.pullRefreshLayout != null) {
            this.refreshListener = new ListRefreshListener();
            this.pullRefreshLayout.setRefreshListener(this.refreshListener);
        }
        requestUrl = IntentUtil.getContentUrl(intent);
        factoryClassName = IntentUtil.getContentFactoryClass(intent);
        dataSourceType = IntentUtil.getDataFrom(intent);
        // The scroll listener forwards scroll events to the factory or loader and starts next-page
        // loads.
        scrollListener = new ListScrollListener();
        listView.setOnScrollListener(scrollListener);

        dataCollection = null;
        // Page info from the intent seeds paging; it is replaced by the first page's info once
        // data is bound.
        pageInfo = IntentUtil.getPageInfo(intent);
        preloadEnabled = IntentUtil.getListViewPreloadType(intent);

        switch (dataSourceType) {
            case ListBrowserActivity.DATA_FROM_URL:
                // A collection parked for a URL list is taken from the static map; a key of -1
                // simply yields null. The entry is removed unless the intent marked it persistent.
                int index = IntentUtil.getCollectionIndex(intent, -1);
                if (pendingCollections != null) {
                    dataCollection = pendingCollections.get(index);
                    if (!IntentUtil.isCollectionPersist(intent)) {
                        pendingCollections.remove(index);
                        IntentUtil.removeCollectionIndex(intent);
                    }
                    IntentUtil.removeCollectionIndex(intent);
                }
                // createListFactory throws IllegalArgumentException when the class is neither a
                // JSON nor an XML list factory.
                dataFactory = createListFactory(dataCollection);
                // State saved under "listfctstates" is handed to the factory; restoringState makes
                // onNetworkAvailable bind the items restored from that state instead of loading
                // the URL again.
                Bundle states = null;
                if(savedInstanceState != null) {
                    states = savedInstanceState.getBundle("listfctstates");
                }
                restoringState = (states != null);
                dataFactory.onActivityCreate(states);
                factoryCreated = true;

                break;
            case DATA_FROM_LISTCREATOR:
                // The creator's items turn the source into DATA_FROM_MEMORY; the case then falls
                // through to the memory case whether or not items were created.
                AbstractListItemCreator creator = (AbstractListItemCreator) ReflectHelper.newInstance(IntentUtil.getListItemsCreator(intent), new Class[]{Activity.class}, new Object[]{this});
                dataCollection = creator.createListItems();
                if (dataCollection != null) {
                    dataSourceType = DATA_FROM_MEMORY;
                }

            case DATA_FROM_MEMORY: {
                int index1 = IntentUtil.getCollectionIndex(intent, -1);

                // The parked collection is only looked up when the creator did not already supply
                // one.
                if (pendingCollections != null && dataCollection == null) {
                    dataCollection = pendingCollections.get(index1);
                    if (!IntentUtil.isCollectionPersist(intent)) {
                        pendingCollections.remove(index1);
                        IntentUtil.removeCollectionIndex(intent);
                    }
                    IntentUtil.removeCollectionIndex(intent);
                }
                Bundle states1 = null;
                if(savedInstanceState != null) {
                    states1 = savedInstanceState.getBundle("listfctstates");
                }
                // A memory factory is built only when a collection exists; otherwise dataFactory
                // stays null and onNetworkAvailable loads nothing.
                if (dataCollection != null) {
                    restoringState = (states1 != null);
                    dataFactory = createMemFactory(dataCollection);
                    dataFactory.onActivityCreate(states1);
                    factoryCreated = true;
                }
                break;
            }
            case DATA_FROM_LOADER:
                // The loader's saved state uses its own key, "listldrstates", matching
                // onSaveInstanceState.
                asyncLoader = createAsyncLoader();
                Bundle states2 = null;
                if(savedInstanceState != null) {
                    states2 = savedInstanceState.getBundle("listldrstates");
                }
                restoringState = (states2 != null);
                asyncLoader.onActivityCreate(states2);
                factoryCreated = true;

                break;

        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPostCreate(android.os.Bundle)
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        // Loading is skipped only when isCMCCNetwork reports true, no network is available and the
        // list is URL-backed with a null or empty seed collection; in every other case the first
        // load starts here with a null NetworkInfo.
        super.onPostCreate(savedInstanceState);
        if(!NetworkManager.isCMCCNetwork(this)||isNetworkAvailable() ||!(dataSourceType==DATA_FROM_URL&&(dataCollection == null
                || dataCollection.size() == 0))){
        	onNetworkAvailable(null);
        }
        // Items that implement IActivityLifeCycleCallback receive the activity's lifecycle calls,
        // here and in onResume, onPause and onDestroy.
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                Object obj = adapter.getItem(i);
                if (obj instanceof IActivityLifeCycleCallback) {
                    ((IActivityLifeCycleCallback) obj).onActivityCreate(savedInstanceState);
                }
            }
        }
    }

    /**
     * Items are resumed before the factory and the loader.
     */
    protected void onResume() {

        super.onResume();

        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                Object obj = adapter.getItem(i);
                if (obj instanceof IActivityLifeCycleCallback) {
                    ((IActivityLifeCycleCallback) obj).onActivityResume();
                }
            }
        }
        if (dataFactory != null) {
            dataFactory.onActivityResume();
        }
        if (asyncLoader != null) {
            asyncLoader.onActivityResume();
        }
    }

    /**
     * After pausing items, factory and loader, the recycler's scrap views are discarded so
     * prebuilt rows are not kept while paused.
     */
    protected void onPause() {
        super.onPause();

        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                Object obj = adapter.getItem(i);
                if (obj instanceof IActivityLifeCycleCallback) {
                    ((IActivityLifeCycleCallback) obj).onActivityPause();
                }
            }
        }
        if (dataFactory != null) {
            dataFactory.onActivityPause();
        }
        if (asyncLoader != null) {
            asyncLoader.onActivityPause();
        }
        if (listViewRecycler != null) {
            listViewRecycler.zapScrapViews(null);
        }
    }

    /**
     * cancelLoading runs first so timeout messages and the running request stop before the factory
     * and loader are destroyed and nulled.
     */
    protected void onDestroy() {

        cancelLoading();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                Object obj = adapter.getItem(i);
                if (obj instanceof IActivityLifeCycleCallback) {
                    ((IActivityLifeCycleCallback) obj).onActivityDestroy();
                }
            }
        }
        if (dataFactory != null) {
            dataFactory.onActivityDestroy();
            dataFactory = null;
        }
        if (asyncLoader != null) {
            asyncLoader.onActivityDestroy();
            asyncLoader = null;
        }
        // getListViewRecycler returns the listViewRecycler field, so the null check guards the
        // call on that field.
        if (getListViewRecycler() != null) {
            listViewRecycler.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AspLog.i(TAG, "onNewIntent intent=" + intent);
        super.onNewIntent(intent);
    }

    /**
     * The factory and loader states are stored under the same keys that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(asyncLoader != null) {
            Bundle asyncState = asyncLoader.saveInstanceState();
            if(asyncState != null) {
                outState.putBundle("listldrstates", asyncState);
            }
        }
        if(dataFactory != null) {
            Bundle factoryState = dataFactory.saveInstanceState();
            if(factoryState != null) {
                outState.putBundle("listfctstates", factoryState);
            }
        }
    }

    /**
     * Results are offered to the factory and the loader before the base class handles them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(dataFactory != null) {
            dataFactory.onActivityResult(requestCode, resultCode, data);
        }
        if(asyncLoader != null) {
            asyncLoader.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A first back press goes to finishChildActivity first; otherwise the factory, or the loader
     * when there is no factory, may consume the key before the base class sees it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)
                && finishChildActivity()) {
            return true;
        }
        if (dataFactory != null) {
            processed = dataFactory.onKeyDown(keyCode, event);
        } else if (asyncLoader != null) {
            processed = asyncLoader.onKeyDown(keyCode, event);
        }

        if (!processed) {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    /**
     * Same priority as onKeyDown: factory first, then loader, then the base class.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = false;
        if (dataFactory != null) {
            processed = dataFactory.onKeyUp(keyCode, event);
        } else if (asyncLoader != null) {
            processed = asyncLoader.onKeyUp(keyCode, event);
        }

        if (!processed) {
            processed = super.onKeyUp(keyCode, event);
        }
        return processed;
    }
    /**
     * Acts only before any page is bound and while no request is in flight, so a later network
     * event does not reload a list that is already shown or loading.
     */
    public void onNetworkAvailable(NetworkInfo info) {
        if(pageIndex <= 0  && !loading) {
            hideErrorMsg();
            switch (dataSourceType) {
                case ListBrowserActivity.DATA_FROM_URL:
                    // A URL without "://" cannot be requested, so error -200 is shown and nothing
                    // is loaded.
                    if (requestUrl == null || !requestUrl.contains("://")) {
                        showErrorMsg(getString(R.string.text_urlerror), -200, false);
                        return;
                    }
                    // The restore flag is consumed once; restored items are bound through the
                    // handler marked as coming from cache. When the state yields no list the code
                    // falls through to a normal network load.
                    if (restoringState) {
                        restoringState = false;
                        if(dataFactory != null) {
                            List<AbstractListItemData> listItemData = dataFactory.readFromState();
                            if (listItemData != null) {
                                showLoadingIndicator();
                                // The message map uses the keys that MSG_BIND_DATA reads: "list"
                                // for the items and "fromcache" for their origin; loading is set
                                // first so a second network event is ignored.
                                Map<String, Object> msgData = new HashMap<String, Object>();
                                loading = true;
                                msgData.put("list", listItemData);
                                msgData.put("fromcache", true);
                                handler.obtainMessage(MSG_BIND_DATA, msgData).sendToTarget();
                                return;
                            }
                        }
                    } else {
                        // With a seed collection and a memory factory, the seed items are bound
                        // first; a JSON factory that allows cache replacement also reloads from
                        // the network without cache, and that result replaces the seed items.
                        if (this.dataCollection != null && this.pageIndex <= 0) {
                            if (this.dataFactory != null
                                    && this.dataFactory instanceof AbstractMemListDataFactory) {
                                //先从collection中读出缓存的列表
                                List<AbstractListItemData> cmdLists = ((AbstractMemListDataFactory) this.dataFactory).readItems();
                                if (cmdLists != null && cmdLists.size() > 0) {
                                    Map<String, Object> msgData = new HashMap<String, Object>();
                                    loading = true;
                                    showLoadingIndicator();
                                    msgData.put("list", cmdLists);
                                    msgData.put("fromcache", false);
                                    handler.obtainMessage(MSG_BIND_DATA, msgData).sendToTarget();//绑定框架内存数据
                                    //如果是可替换缓存的JSON工厂，再从网络加载一次
                                    if (this.dataFactory instanceof AbstractJsonListDataFactory
                                            && ((AbstractJsonListDataFactory) this.dataFactory).canReplaceCache()) {
                                        loadContent(true);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    // Default path: show the full loading indicator and request the first page,
                    // allowing a cached response.
                    showLoadingIndicator();
                    loadContent(false);
                    break;
                case ListBrowserActivity.DATA_FROM_LOADER:
                    showLoadingIndicator();
                    startLoadContentFromLoader();
                    break;
                // The creator is built again so each call gets fresh items; the case then falls
                // through to the memory case.
                case ListBrowserActivity.DATA_FROM_LISTCREATOR:
                    AbstractListItemCreator creator = (AbstractListItemCreator) ReflectHelper.newInstance(IntentUtil.getListItemsCreator(getIntent()), new Class[]{Activity.class}, new Object[]{this});
                    dataCollection = creator.createListItems();
                    if (dataCollection != null) {
                        dataSourceType = DATA_FROM_MEMORY;
                    }
                case ListBrowserActivity.DATA_FROM_MEMORY: {
                    int index1 = IntentUtil.getCollectionIndex(getIntent(), -1);
                    // The parked collection is only read when the key is valid and no collection
                    // is set yet; without any collection nothing is loaded and no indicator is
                    // shown.
                    if (pendingCollections != null && index1 >= 0 && dataCollection == null) {
                        dataCollection = pendingCollections.get(index1);
                        if (!IntentUtil.isCollectionPersist(getIntent())) {
                            pendingCollections.remove(index1);
                            IntentUtil.removeCollectionIndex(getIntent());
                        }
                        IntentUtil.removeCollectionIndex(getIntent());
                    }
                    if (dataCollection != null) {
                        showLoadingIndicator();
                        loadContentFromMemory(dataCollection);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Copies url, factory class, data source and layout from the intent into the fields; a null
     * url or class, or a data source of -1, leaves the current value.
     */
    private void reloadIntentParams() {
        Intent intent = getIntent();

        String url = IntentUtil.getContentUrl(intent);
        if(url != null && !url.equals(requestUrl)) {
            requestUrl = url;
        }

        String factoryClsName = IntentUtil.getContentFactoryClass(intent);
        if(factoryClsName != null && !factoryClsName.equals(factoryClassName)) {
            factoryClassName = factoryClsName;
        }

        int datafrom = IntentUtil.getDataFrom(intent);
        if(datafrom != -1 && datafrom != dataSourceType) {
            dataSourceType = datafrom;
        }

        int layout = IntentUtil.getLayoutID(intent);
        // A different layout id rebuilds the content view, so the list view and adapter are
        // recreated before the next bind.
        if (layout != this.layoutId) {
            this.layoutId = layout;
            onLayoutChanged();
        }
    }
    /**
     * Builds either the intent's layout or a bare ListView with id android.R.id.list when layoutId
     * is -1, then redoes the list setup from onCreate. The adapter is dropped so the next bind
     * creates a new one and attaches it with setListAdapter.
     */
    protected void onLayoutChanged() {
        if (this.layoutId != -1) {
            setContentView(this.layoutId);
        } else {
            ListView listView = new ListView(this);
            listView.setId(android.R.id.list);
            setContentView(listView);
        }
        this.listView = getListView();
        this.listView.setRecyclerListener(recyclerListener);

        if (listView instanceof ListView) {
            ((ListView) listView).setDividerHeight(0);
        }

        listView.setVerticalScrollBarEnabled(true);
        listView.setCacheColorHint(0);
        listView.setScrollingCacheEnabled(false);
        /*
         * 允许滚动条能自动消失*/
        ReflectHelper.callMethod(listView, "setScrollbarFadingEnabled", new Class[]{boolean.class}, new Object[]{true});

        listView.setOnScrollListener(scrollListener);

        this.pullRefreshLayout = findPullRefreshLayout();
        if (this.pullRefreshLayout != null) {
            refreshListener = new ListRefreshListener();
            this.pullRefreshLayout.setRefreshListener(refreshListener);
        }
        adapter = null;
    }

    public PullRefreshLayout getPullRefreshLayout() {
        return this.pullRefreshLayout;
    }

    /**
     * Walks up the parents of the list view until a PullRefreshLayout is found, returning null
     * when there is none.
     */
    private PullRefreshLayout findPullRefreshLayout() {
        ViewParent p = this.listView.getParent();
        while (p != null && !(p instanceof PullRefreshLayout)) {
            p = p.getParent();
        }
        if (p != null && (p instanceof PullRefreshLayout)) {
            return (PullRefreshLayout) p;
        } else {
            return null;
        }
    }

    /**
     * Only a non-empty request URL makes a network refresh possible; otherwise doRefresh rebuilds
     * from memory, creator or loader.
     */
    protected boolean canRefresh() {
        return (this.requestUrl != null && this.requestUrl.length() > 0);
    }

    /**
     * Calls from a worker thread are reposted as MSG_REFRESH so all adapter and view changes
     * happen on the UI thread.
     */
    public void doRefresh() {
        if (!isUIThread()) {
            handler.obtainMessage(MSG_REFRESH).sendToTarget();
        } else {
            ((ListScrollListener)scrollListener).lastFirstVisible = 0;
            // Resetting lastFirstVisible and cachedItems stops the scroll listener and a pending
            // cache swap from acting on the old list.
            cachedItems = null;
            if (this.loading) {
                cancelLoading();
            }
            if (this.dataFactory != null) {
                this.dataFactory.onCancel();
                this.dataFactory.onRefresh();
            }
            if (this.asyncLoader != null) {
                this.asyncLoader.onCancel();
                this.asyncLoader.onRefresh();
            }
            removePendingMessages();

            // The factory class is compared before reloadIntentParams overwrites factoryClassName;
            // afterwards the change could no longer be detected.
            boolean onFactoryChanged = false;
            String clsName = IntentUtil.getContentFactoryClass(getIntent());
            if (clsName != null && !clsName.equals(factoryClassName)) {
                onFactoryChanged = true;
            }

            reloadIntentParams();

            if (!canRefresh()) {
                // A creator source rebuilds its items, destroys the old factory and binds a new
                // memory factory from page 0.
                if (this.dataSourceType == DATA_FROM_LISTCREATOR) {//如果子类有动态生成数据，则刷新时重新生成
                    AbstractListItemCreator creator = (AbstractListItemCreator) ReflectHelper.newInstance(IntentUtil.getListItemsCreator(getIntent()), new Class[]{Activity.class}, new Object[]{this});
                    dataCollection = creator.createListItems();
                    if (dataCollection != null) {
                        this.dataSourceType = DATA_FROM_MEMORY;
                        if (this.adapter != null) {
                            this.adapter.clearDataList();
                        }
                        if (this.dataFactory != null) {
                            this.dataFactory.onActivityPause();
                            this.dataFactory.onActivityDestroy();
                            this.dataFactory = null;
                            this.factoryCreated = false;
                        }
                        this.dataFactory = createMemFactory(dataCollection);
                        this.dataFactory.onActivityCreate(null);
                        this.factoryCreated = true;
                        this.pageIndex = 0;
                        hideErrorMsg();
                        showLoadingIndicator();
                        loadContentFromMemory(dataCollection);
                    }
                } else if (this.dataSourceType == DATA_FROM_MEMORY) {
                    // A memory source reloads only when a new collection is parked under the
                    // intent's key; the entry is removed regardless of the persistence flag, and
                    // nothing happens when no entry exists.
                    int index = IntentUtil.getCollectionIndex(getIntent(), -1);
                    if (pendingCollections != null && index >= 0) {
                        Collection<Object> tmp = pendingCollections.get(index);
                        pendingCollections.remove(index);
                        IntentUtil.removeCollectionIndex(getIntent());
                        if (tmp != null) {
                            this.dataCollection = tmp;
                            if (this.adapter != null) {
                                this.adapter.clearDataList();
                            }
                            if (this.dataFactory != null) {
                                this.dataFactory.onActivityPause();
                                this.dataFactory.onActivityDestroy();
                                this.dataFactory = null;
                                this.factoryCreated = false;
                            }
                            this.dataFactory = createMemFactory(dataCollection);
                            this.dataFactory.onActivityCreate(null);
                            this.factoryCreated = true;
                            this.pageIndex = 0;
                            hideErrorMsg();
                            showLoadingIndicator();
                            loadContentFromMemory(dataCollection);
                        }
                    }
                } else if (this.dataSourceType == DATA_FROM_LOADER) {
                    // The loader is destroyed only when the factory class changed; otherwise
                    // createAsyncLoader returns the existing loader, which gets
                    // onActivityCreate(null) again before loading restarts.
                    if (this.adapter != null) {
                        this.adapter.clearDataList();
                    }
                    if (this.asyncLoader != null) {
                        if (onFactoryChanged) {
                            this.asyncLoader.onActivityPause();
                            this.asyncLoader.onActivityDestroy();
                            this.factoryCreated = false;
                            this.asyncLoader = null;
                        }
                    }
                    this.asyncLoader = createAsyncLoader();
                    this.asyncLoader.onActivityCreate(null);
                    this.factoryCreated = true;
                    this.pageIndex = 0;
                    hideErrorMsg();
                    showLoadingIndicator();
                    startLoadContentFromLoader();
                }
            } else {
                hideErrorMsg();

                // Preload items are kept on a network refresh: they are merged into an empty list
                // and put back, and the adapter is cleared only when there are none.
                if (this.adapter != null) {
                    List<PreloadListItemData> preloadItems = getPreloadListItems();
                    List<AbstractListItemData> combineItems = mergePreloadItems(new ArrayList<AbstractListItemData>(), preloadItems);
                    if (combineItems.size() > 0) {
                        this.adapter.addDataList(combineItems, true);
                        this.adapter.notifyDataSetInvalidated();
                    } else {
                        this.adapter.clearDataList();
                    }
                }

                showLoadingIndicator();
                // On a class change the old factory or loader is destroyed so the following load
                // builds one of the new class.
                if (onFactoryChanged) {
                    if (this.dataFactory != null) {
                        this.dataFactory.onActivityPause();
                        this.dataFactory.onActivityDestroy();
                        this.dataFactory = null;
                        this.factoryCreated = false;
                    }
                    if (this.asyncLoader != null) {
                        this.asyncLoader.onActivityPause();
                        this.asyncLoader.onActivityDestroy();
                        this.factoryCreated = false;
                        this.asyncLoader = null;
                    }
                }
                this.pageIndex = 0;

                HttpEntity entity = null;
                if(dataFactory != null) {
                    entity = dataFactory.getRequestEntity(requestUrl, 0);
                } else if(asyncLoader != null) {
                    entity = asyncLoader.getRequestEntity(requestUrl, 0);
                }
                String cacheUrl = requestUrl;
                if (entity != null && entity instanceof ICacheableEntity) {
                    ICacheableEntity ice = (ICacheableEntity) entity;
                    String suffix = ice.getCacheKey();
                    if (!TextUtils.isEmpty(suffix)) {
                        cacheUrl = cacheUrl+"#"+suffix;
                    }
                }
                DataLoader.getCachedUrlManager(this).delCache(cacheUrl);

                // Every network refresh restarts from page 0 because pageIndex was reset above.
                if (this.dataSourceType != DATA_FROM_LOADER) {
                    loadContent(false);
                } else {
                    startLoadContentFromLoader();
                }

            }
        }
    }

    public boolean isRefreshingBackground() {
        return this.refreshingInBackground;
    }

    /**
     * Reloads while keeping the current rows on screen: the flag set here makes
     * showLoadingIndicator and showErrorMsg stay silent and makes bindDataList restart paging;
     * MSG_BIND_DATA or a timeout clears it again.
     */
    public void doRefreshBackground() {
        if (!isUIThread()) {
            handler.obtainMessage(MSG_BACKGROUND_REFRESH).sendToTarget();
        } else {
            this.refreshingInBackground = true;

            // Only the foreground parser is cancelled; loading is not cleared, so
            // startLoadContentFromUrl takes its background branch below.
            if (this.pendingParser != null) {
                this.pendingParser.cancel();
            }

            boolean onFactoryChanged = false;
            String clsName = IntentUtil.getContentFactoryClass(getIntent());
            if (clsName != null && !clsName.equals(factoryClassName)) {
                onFactoryChanged = true;
            }

            reloadIntentParams();

            // Without a URL there is nothing to load in the background, so a full refresh runs
            // instead.
            if (!canRefresh()) {
                doRefresh();
            } else {
                if (this.dataFactory != null) {
                    this.dataFactory.onCancel();
                    this.dataFactory.onRefresh();
                }
                if (this.asyncLoader != null) {
                    this.asyncLoader.onCancel();
                    this.asyncLoader.onRefresh();
                }
                if (onFactoryChanged) {
                    if (this.dataFactory != null) {
                        this.dataFactory.onActivityPause();
                        this.dataFactory.onActivityDestroy();
                        this.dataFactory = null;
                        this.factoryCreated = false;
                    }
                    if (this.asyncLoader != null) {
                        this.asyncLoader.onActivityPause();
                        this.asyncLoader.onActivityDestroy();
                        this.factoryCreated = false;
                        this.asyncLoader = null;
                    }
                }
                if (this.dataSourceType != DATA_FROM_LOADER) {
                    loadContent(false);
                } else {
                    startLoadContentFromLoader();
                }
            }
        }
    }

    /**
     * An existing memory factory is reused and keeps its own collection, so callers that need new
     * data null dataFactory first; any other factory is destroyed and replaced.
     */
    @SuppressWarnings("rawtypes")
    private AbstractListDataFactory createMemFactory(Collection<Object> data) {
        if (this.dataFactory == null || !(this.dataFactory instanceof AbstractMemListDataFactory)) {
            if (this.dataFactory != null) {
                this.dataFactory.onActivityDestroy();
            }
            // The class is instantiated with (Activity, Collection); factoryCreated is cleared so
            // the caller must call onActivityCreate on the new factory.
            this.dataFactory = (AbstractMemListDataFactory) ReflectHelper.newInstance(factoryClassName, new Class[]{Activity.class, Collection.class}, new Object[]{this, data});
            this.factoryCreated = false;
        }
        return this.dataFactory;
    }

    /**
     * An existing JSON or XML factory is reused as is; otherwise a new instance is built by
     * reflection with (Activity, Collection).
     */
    @SuppressWarnings("rawtypes")
    private AbstractListDataFactory createListFactory(Collection<Object> data) {
        if (this.dataFactory == null || (!(this.dataFactory instanceof AbstractJsonListDataFactory)
                && !(this.dataFactory instanceof AbstractXMLListDataFactory))) {
            if (this.dataFactory != null) {
                this.dataFactory.onActivityDestroy();
            }
            if (data != null
                    || this.dataFactory == null) {
                this.dataFactory = (AbstractListDataFactory) ReflectHelper.newInstance(factoryClassName, new Class[]{Activity.class, Collection.class}, new Object[]{this, data});
            }
            this.factoryCreated = false;
            // Whatever ends up in dataFactory must be a JSON or XML list factory, or
            // IllegalArgumentException is thrown.
            if (this.dataFactory instanceof AbstractJsonListDataFactory
                    || this.dataFactory instanceof AbstractXMLListDataFactory) {
                // ok does nothing
            } else {
                throw new IllegalArgumentException(factoryClassName + " Class isn't derived from AbstractJsonListDataFactory or AbstractXMLListDataFactory");
            }
        }
        return this.dataFactory;
    }

    /**
     * The loader is built once and reused; its listener may be called from any thread, so results
     * are posted to the handler instead of touching views.
     */
    private AsyncListDataLoader createAsyncLoader() {
        if (this.asyncLoader == null) {
            this.itemListener = new AsyncListDataLoader.ListItemListener() {
                public final void onListItemReady(List<AbstractListItemData> data, String reason) {
                    Map<String, Object> msgData = new HashMap<String, Object>();
                    msgData.put("list", data);
                    msgData.put("fromcache", false);
                    // A non-empty reason attaches error code -300 to the message; MSG_BIND_DATA
                    // uses it only when the list is null.
                    if (reason != null && reason.length() > 0) {
                        msgData.put("reason", reason);
                        msgData.put("errcode", -300);
                    }
                    loading = true;
                    handler.obtainMessage(MSG_BIND_DATA, msgData).sendToTarget();//绑定异步数据
                }
                // emptyListView reposts itself to the UI thread when called from the loader's
                // thread.
                public final void onEmptyListItem() {
                    emptyListView();
                }
            };

            this.asyncLoader = (AsyncListDataLoader) ReflectHelper.newInstance(factoryClassName, new Class[]{Activity.class, AsyncListDataLoader.ListItemListener.class}, new Object[]{this, this.itemListener});
            this.factoryCreated = false;
        }
        return this.asyncLoader;
    }

    /**
     * Binds a memory factory's items: any in-flight load is cancelled, the adapter is cleared, and
     * pending bind messages are removed so an older bind cannot add stale rows after the new ones.
     */
    private void loadContentFromMemory(Collection<Object> data) {
        getIntent();

        this.dataFactory = createMemFactory(data);

        if (this.dataFactory != null) {
            // A factory built by createMemFactory has not received onActivityCreate yet;
            // factoryCreated makes sure that happens exactly once per factory.
            if (!this.factoryCreated) {
                this.dataFactory.onActivityCreate(null);
                this.factoryCreated = true;
            }

            if (this.loading) {
                cancelLoading();
            }
            List<AbstractListItemData> listItems = ((AbstractMemListDataFactory) this.dataFactory).readItems();
            AspLog.w(TAG, "startLoadContentFromMemory listitems="+listItems);
            if (listItems != null) {
                if (this.adapter != null) {
                    this.adapter.clearDataList();
                }
                this.loading = true;
                this.handler.removeMessages(MSG_BIND_DATA);
                Map<String, Object> msgData = new HashMap<String, Object>();
                msgData.put("list", listItems);
                // The items are marked as coming from cache; with no factory in the message
                // MSG_BIND_DATA stores them as cachedItems.
                msgData.put("fromcache", true);
                this.handler.obtainMessage(MSG_BIND_DATA, msgData).sendToTarget();
            }
        }
    }

    /**
     * Starts one page request. Retries pass their own parser back in; a null parser, or a factory
     * that is not JSON or XML, makes a new factory and a matching parser be built.
     */
    private void startLoadContentFromUrl(AbstractDataParser parser, boolean dontUseCache) {
        //映射工厂和解析器
        if (parser == null
                || !(this.dataFactory instanceof AbstractJsonListDataFactory
                || this.dataFactory instanceof AbstractXMLListDataFactory)) {

            AbstractListDataFactory factory =  createListFactory(dataCollection);
            if (factory == null) {
                AspLog.e(TAG, "startLoadContentFromUrl create factory fail!");
                return;
            } else if (factory instanceof AbstractJsonListDataFactory) {
                parser = new JsonListParser((AbstractJsonListDataFactory) factory, dontUseCache);
            } else if (factory instanceof AbstractXMLListDataFactory) {
                parser = new XmlListParser((AbstractXMLListDataFactory) factory, dontUseCache);
            }
        }

        // The two parsers are kept apart so cancelLoading can stop the foreground request without
        // losing the background one, and the reverse.
        if (dontUseCache) {
            backgroundParser = parser;
        } else {
            pendingParser = parser;
        }

        if (!this.factoryCreated) {
            this.dataFactory.onActivityCreate(null);
            this.factoryCreated = true;
        }

        // Background mode is passed to DataLoader for both no-cache reloads and background
        // refreshes.
        boolean bgMode = (dontUseCache || isRefreshingBackground());

        if (!dontUseCache && !isRefreshingBackground()) {
            if (this.loading) {
                cancelLoading();
            }
            // Marks the load as in flight; the factory then builds the URL for pageIndex, given
            // totalRows from the last page info or -1 when unknown.
            this.loading = true;

            //重新构建请求的参数
            this.loadingUrl = this.dataFactory.getNextPageUrl(this.requestUrl, pageIndex, (this.pageInfo != null ? this.pageInfo.totalRows
                    : -1));
            HttpEntity entity = this.dataFactory.getRequestEntity(this.loadingUrl, this.pageIndex);
            // When the page URL equals the base URL and there is no POST entity or this is page 0,
            // the first-page timeout MSG_BIND_DELAY_ERR is armed; otherwise the footer spinner is
            // shown and MSG_BIND_ERR is armed. Both fire after loadTimeoutMessage ms unless a
            // parser result removes them first.
            if (this.loadingUrl.equals(this.requestUrl)
                    && (entity == null || this.pageIndex <= 0)) {
                this.handler.removeMessages(MSG_BIND_DELAY_ERR);
                this.handler.removeMessages(MSG_BIND_ERR);
                Message msg = this.handler.obtainMessage(MSG_BIND_DELAY_ERR);
                this.handler.sendMessageDelayed(msg, loadTimeoutMessage);
            } else {
                showDynLoadingIndicator();
                this.handler.removeMessages(MSG_BIND_DELAY_ERR);
                this.handler.removeMessages(MSG_BIND_ERR);
                Message msg = this.handler.obtainMessage(MSG_BIND_ERR);
                this.handler.sendMessageDelayed(msg, loadTimeoutMessage);
            }
            AspLog.w(TAG, "startLoadContent url=" + this.loadingUrl + ",dontusecache=" + dontUseCache);

            DataLoader dataLoader = DataLoader.getDefault(this);
            // The factory may supply a header maker per page; without one the activity-wide maker
            // from getHttpHeaderMaker is used.
            IHttpHeaderMaker hm = this.dataFactory.getHttpHeaderMaker(this.loadingUrl, this.pageIndex);
            if (hm == null) {
                hm = getHttpHeaderMaker();
            }
            // Without an entity the overload with a null String argument is called; with one, the
            // entity is sent with the request.
            if (entity == null) {
                dataLoader.loadUrl(this.loadingUrl, (String) null, hm, parser, bgMode);
            } else {
                dataLoader.loadUrl(this.loadingUrl, entity, hm, parser, bgMode);
            }
        } else {//背景更新和不使用缓存的情况
            // Background refreshes and no-cache reloads always request page 0 of requestUrl and
            // arm no timeout, and the loading flag is left unchanged.
            String url = this.requestUrl;
            AspLog.w(TAG, "startLoadContent url=" + url + ",dontusecache=" + dontUseCache);
            DataLoader dataLoader = DataLoader.getDefault(this);
            HttpEntity entity = this.dataFactory.getRequestEntity(url, 0);
            IHttpHeaderMaker hm = this.dataFactory.getHttpHeaderMaker(this.requestUrl, 0);
            if (hm == null) {
                hm = getHttpHeaderMaker();
            }
            if (entity == null) {
                dataLoader.loadUrl(url, (String) null, hm, parser, bgMode);
            } else {
                dataLoader.loadUrl(url, entity, hm, parser, bgMode);
            }
        }
    }

    /**
     * Each call passes a null parser, so a fresh parser is made for every page while a JSON or XML
     * factory is reused.
     */
    private void loadContent(boolean dontUseCache) {
        getIntent();
        //每次列表刷新都应该用此映射规则创建一个新的工厂或者解析器
        startLoadContentFromUrl(null, dontUseCache);
    }
    private void startLoadContentFromLoader() {
        getIntent();

        // A running loader is cancelled before restarting, and the adapter is cleared because the
        // loader delivers the whole list again.
        if (this.asyncLoader == null) {
            this.asyncLoader = createAsyncLoader();
        } else {
            this.asyncLoader.cancel();
        }

        if (this.adapter != null) {
            this.adapter.clearDataList();
        }

        // onActivityCreate is called only once per loader instance, tracked by factoryCreated.
        if (!this.factoryCreated) {
            this.asyncLoader.onActivityCreate(null);
            this.factoryCreated = true;
        }

        this.loading = true;

        AspLog.w(TAG, "startLoadContentFromLoader stack=");
        this.handler.removeMessages(loadTimeoutMessage);
        Message msg = this.handler.obtainMessage(loadTimeoutMessage);
        this.handler.sendMessage(msg);
        this.asyncLoader.startLoader();
    }

    /**
     * While a load runs, hides the footer at once, drops both timeout messages, cancels the
     * foreground parser and stops the DataLoader request for loadingUrl, or the loader for a
     * loader source.
     */
    private void cancelLoading() {
        if (this.loading) {
            hideDynLoadingIndicator(true);
            this.handler.removeMessages(MSG_BIND_ERR);
            this.handler.removeMessages(MSG_BIND_DELAY_ERR);
            if (this.pendingParser != null) {
                this.pendingParser.cancel();
            }
            if (this.dataSourceType != DATA_FROM_LOADER) {
                DataLoader.getDefault(this).cancel(this.loadingUrl, (String) null);
            } else if (this.asyncLoader != null) {
                this.asyncLoader.cancel();
            }

            this.loading = false;
        }
        // The background parser is cancelled whether or not a foreground load was running.
        if (this.backgroundParser != null) {
            this.backgroundParser.cancel();
            this.backgroundParser = null;
        }
    }

    /**
     * Shows the paging footer under the list; needs both an adapter and a list view. Calls from
     * other threads remove a pending hide first so this show is not undone by it.
     */
    private void showDynLoadingIndicator() {
        if (this.adapter != null && this.listView != null) {
            if (!isUIThread()) {
                this.handler.removeMessages(MSG_HIDE_DYN_LOADING);
                Message msg = this.handler.obtainMessage(MSG_DYN_LOADING);
                msg.sendToTarget();
            } else {
                if (!(listView instanceof GridView)) {
                    // The ListView footer is inflated once and given to the adapter; its retry
                    // button hides the footer and tries the next page again. Later calls only make
                    // it visible.
                    if (this.footerLoadingView == null) {
                        this.footerLoadingView = LayoutInflater.from(this).inflate(R.layout.uif_dyn_loadingitem, null);
                        View imgBtn = this.footerLoadingView.findViewById(R.id.imageButton_retry);
                        if (imgBtn != null) {
                            final ListBrowserActivity activity = this;
                            imgBtn.setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View v) {
                                    ListBrowserActivity.this.hideDynLoadingIndicator(true);
                                    activity.tryLoadNextPageContent();
                                }
                            });
                        }
                        this.adapter.setFooterView(this.footerLoadingView);
                    } else {
                        this.adapter.setFooterViewVisible(View.VISIBLE);
                    }
                } else if (footerContainer != null) {
                    // GridView has no footer views, so the same layout is placed into the footer
                    // container instead.
                    if (footerLoadingView == null) {
                        footerLoadingView = LayoutInflater.from(this).inflate(
                                R.layout.uif_dyn_loadingitem, footerContainer, false);
                        View imgBtn = this.footerLoadingView.findViewById(R.id.imageButton_retry);
                        if (imgBtn != null) {
                            final ListBrowserActivity activity = this;
                            imgBtn.setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View v) {
                                    activity.tryLoadNextPageContent();
                                }
                            });
                        }
                    }
                    // The footer is added to the container only when not already attached, which
                    // avoids adding one view to two parents.
                    if (footerLoadingView.getParent() == null) {
                        footerContainer.removeAllViews();
                        footerContainer.addView(footerLoadingView);
                    }
                    footerContainer.setVisibility(View.VISIBLE);
                }
                updateDynLoadingItem(true);
                // The show time feeds the 3000 ms minimum display time kept by
                // hideDynLoadingIndicator.
                lastLoadingShowTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Switches the footer between its spinner part and its error part; showLoading false shows the
     * error part with the retry button.
     */
    private void updateDynLoadingItem(boolean showLoading) {
        if (this.footerLoadingView != null) {
            View loadingItem = this.footerLoadingView.findViewById(R.id.linearLayout_loadingitem);
            View errorItem = this.footerLoadingView.findViewById(R.id.linearLayout_loaderroritem);
            if (showLoading) {
                if (errorItem != null) {
                    errorItem.setVisibility(View.GONE);
                }
                if (loadingItem != null) {
                    loadingItem.setVisibility(View.VISIBLE);
                }
            } else {
                if (errorItem != null) {
                    errorItem.setVisibility(View.VISIBLE);
                }
                if (loadingItem != null) {
                    loadingItem.setVisibility(View.GONE);
                }
            }
            // For a GridView, scrollToBottom is posted so it runs after the footer change is laid
            // out.
            if (listView instanceof GridView) {
                final ListBrowserActivity activity = this;
                listView.post(new Runnable() {
                    public final void run() {
                        activity.scrollToBottom();
                    }
                });
            }
        }
    }

    /**
     * manually true hides at once. Otherwise the footer stays at least 3000 ms: shown 1200 ms ago,
     * the hide is reposted after 1800 ms with arg1 0 and runs as a normal hide.
     */
    private void hideDynLoadingIndicator(boolean manually) {
        if (this.adapter != null && this.footerLoadingView != null) {
            if (!isUIThread()) {
                this.handler.removeMessages(MSG_DYN_LOADING);
                Message msg = this.handler.obtainMessage(MSG_HIDE_DYN_LOADING);
                msg.arg1 = (manually ? 1 : 0);
                msg.sendToTarget();
            } else {
                long diff = System.currentTimeMillis() - this.lastLoadingShowTime;
                // A difference of 0 or less hides at once, so a clock that moved backwards cannot
                // keep the footer up.
                if (manually || diff >= 3000L || diff <= 0L) {
                    if (!(listView instanceof GridView)) {
                        this.adapter.setFooterViewVisible(View.GONE);
                    } else if(footerContainer != null) {
                        footerContainer.setVisibility(View.GONE);
                    }
                } else {
                    this.handler.removeMessages(MSG_DYN_LOADING);
                    Message msg = this.handler.obtainMessage(MSG_HIDE_DYN_LOADING);
                    this.handler.sendMessageDelayed(msg, 3000L - diff);
                    AspLog.w(TAG, "hideDynloadingIndicator will be executed again after " + (3000L - diff) + "ms");
                }
            }
        }
    }


    protected boolean isVisible() {
        return ((!isInPause()) && (!isFinishing()));
    }
    /**
     * Builds row views ahead of display and stores them in the recycler's scrap, skipping items
     * that already have a scrap view. The index passed is the position within listItems, not
     * within the adapter. Any exception is logged and stops the loop.
     */
    private void preloadListItems(List<AbstractListItemData> listItems, boolean fromCache, boolean replaceCachedItems) {
        if (listItems != null && this.listViewRecycler != null) {
            try {
                int i = 0;
                for (AbstractListItemData data : listItems) {
                    View v = listViewRecycler.getScrapView(data, i);
                    if (v == null) {
                        v = data.getView(i, listView);
                        listViewRecycler.addScrapView(data, v, i);
                    }
                    i++;
                }
            } catch (Exception e) {
                AspLog.e(TAG, "preloadItems error occured, reason="+e);
            }
        }
    }

    /**
     * Hook run after each bind; when a recycler exists, the adapter is not empty and lastPos is
     * above 0, new items not found among adapter positions 0 to lastPos-1 are prebuilt on a worker
     * thread via ThreadUtil.
     */
    protected void onDataBound(List<AbstractListItemData> listItems, final boolean fromCache, final boolean replaceCachedItems) {
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();
        int viewCount = listView.getChildCount();
        int itemCount = listView.getCount();
        if (AspLog.isPrintLog) {
            AspLog.i(TAG, "onDataBound firstpos=" + firstPos + ",lastpos=" + lastPos + ",viewcount=" + viewCount + ",itemtotal=" + itemCount + ",datacout=" + ((listItems != null) ? listItems.size():0) + ",updatedata="+replaceCachedItems);
        }

        int adpApiCount = (adapter != null) ? adapter.getCount():0;
        // listItems must be non-null when these conditions hold, because addAll is called on it.
        if (listViewRecycler != null && adpApiCount > 0 && lastPos > 0) {
            final List<AbstractListItemData> preloadItems = new ArrayList<AbstractListItemData>();
            preloadItems.addAll(listItems);
            // Example: 10 new rows appended at adapter positions 20 to 29 with lastPos 8 match
            // nothing in positions 0 to 7, so all 10 are prebuilt.
            for (int i = 0; i < lastPos && i < adpApiCount; i++) {
                Object item = adapter.getItem(i);
                if (listItems.contains(item)) {
                    preloadItems.remove((AbstractListItemData) item);
                }
            }
            if (preloadItems.size() > 0) {
                final ListBrowserActivity activity = this;
                ThreadUtil.queueWork(new Runnable() {
                    public final void run() {
                        activity.preloadListItems(preloadItems, fromCache, replaceCachedItems);
                    }
                });

            }
        }
    }
    /**
     * replaceCachedItems true means the result of a no-cache reload: the rows first shown from
     * cache are swapped for the fresh ones in place, and pageIndex is left alone by the handler.
     */
    private void bindDataList(final List<AbstractListItemData> listItems, boolean fromCache, boolean replaceCachedItems) {
        AspLog.i(TAG, "bindDataList replaceCachedItems=" + replaceCachedItems);
        if (replaceCachedItems) {
            if (this.adapter != null && this.cachedItems != null) {
                this.adapter.replaceWith(this.cachedItems, listItems);
                this.cachedItems = null;
                ensureBottomHint();
            }
            hideLoadingIndicator();
            onDataBound(listItems, fromCache, true);
        } else {//新增数据分页
            // A non-empty adapter means a further page or a background refresh is being added.
            if (this.adapter != null && this.adapter.getCount() != 0) {//后面分页就走这里
                // Factory mode 1 together with a background refresh hands the new items to the
                // factory's onBindBackgoundRefreshAddData instead of to the adapter.
                int mode = (this.dataFactory != null) ? this.dataFactory.getBackgroundRefreshMode()
                        : 0;
                boolean bgRefresh = (isRefreshingBackground() && (mode == 1));
                // A background refresh starts paging over, so the first page replaces the list
                // instead of being appended.
                if (isRefreshingBackground()) {
                    this.pageIndex = 0;
                    ((ListScrollListener) this.scrollListener).lastFirstVisible = 0;
                }
                // On page 0 the adapter contents are replaced by the new items, with existing
                // preload items merged back in.
                boolean first = (this.pageIndex == 0 && (!bgRefresh));
                if (first) {
                    List<PreloadListItemData> preloadItems = getPreloadListItems();
                    List<AbstractListItemData> newList = mergePreloadItems(listItems, preloadItems);
                    this.adapter.addDataList(newList, first);
                } else if (bgRefresh) {
                    if (this.dataFactory != null) {
                        this.dataFactory.onBindBackgoundRefreshAddData(listItems, this.adapter);
                    }
                } else {
                    this.adapter.addDataList(listItems, first);
                }
                this.adapter.notifyDataSetChanged();
            } else {//首次刷新列表应该走这里
                // The view type count is set before setListAdapter, because a ListView reads the
                // adapter's view type count when the adapter is attached.
                int viewTypeCount = -1;
                if (this.dataFactory != null) {
                    viewTypeCount = this.dataFactory.getSupportedViewTypeCount();
                } else if (this.asyncLoader != null) {
                    viewTypeCount = this.asyncLoader.getSupportedViewTypeCount();
                }
                boolean hasAdp = true;
                if (this.adapter == null) {
                    this.adapter = new SimpleListAdapter<AbstractListItemData>(listItems);
                    hasAdp = false;
                } else {
                    this.adapter.addDataList(listItems, true);
                }
                if (this.listViewRecycler != null) {
                    this.adapter.setListViewRecycler(listViewRecycler);
                }
                if (viewTypeCount > 0) {
                    this.adapter.setViewTypeCount(viewTypeCount);
                }
                setListAdapter(this.adapter);
                // Only a reused adapter needs a change notification; a new one is read in full
                // when attached.
                if (hasAdp) {
                    this.adapter.notifyDataSetChanged();
                }
            }

            // After binding, the bottom hint is checked, both loading indicators are hidden, and
            // for the first two pages, or when preload is enabled, a next-page check runs after
            // 500 ms so a page that does not fill the screen still leads to more loading.
            ensureBottomHint();
            hideLoadingIndicator();
            hideDynLoadingIndicator(true);//得到数据就说明现在不是在刷新状态了
            if (this.pageIndex < 2 || preloadEnabled) {//前两页或开启预加载时，延时尝试加载下一页
                this.handler.removeMessages(MSG_DYN_LOADING_PRE);
                this.handler.sendEmptyMessageDelayed(MSG_DYN_LOADING_PRE, 500);
            }

            onDataBound(listItems, fromCache, false);
        }
    }

    // 下面的emptyListView方法可能在后台线程中被调用，所以通过消息转到UI线程处理
    public void emptyListView() {
        // Resets paging and page info, clears cached and adapter items, recycles image views and
        // detaches the adapter, so the next bind creates a new adapter.
        if (isUIThread()) {
            this.pageIndex = 0;
            this.pageInfo = null;

            if (this.cachedItems != null) {
                this.cachedItems.clear();
            }
            if (this.adapter != null) {
                this.adapter.clearDataList();
                this.adapter = null;
            }
            if (this.listView != null) {
                Utils.recycleAllImageView(this.listView);
                setListAdapter(null);
            }
        } else {
            this.handler.obtainMessage(MSG_CLEAR_LIST, null).sendToTarget();
        }
    }

    // 下面的addListView方法可能在后台线程中被调用，所以通过消息转到UI线程处理
    public void addListView(List<AbstractListItemData> listItems, boolean empty) {
        // empty true clears existing rows first; the items are then bound as a normal non-cache
        // page through bindDataList.
        if (isUIThread()) {
            if (empty && this.adapter != null) {
                this.adapter.clearDataList();
            }
            bindDataList(listItems, false, false);
        } else {
            Message msg = this.handler.obtainMessage(MSG_APPEND_LIST, listItems);
            msg.arg1 = (empty ? 1 : 0);
            msg.sendToTarget();
        }
    }

    /**
     * Worker-thread calls are reposted as MSG_ADD_ITEM with the position in arg1. Without an
     * adapter the item becomes a one-row list bound through bindDataList.
     */
    public void addListItem(AbstractListItemData item, int position) {
        if (!isUIThread()) {
            Message msg = this.handler.obtainMessage(MSG_ADD_ITEM, item);
            msg.arg1 = position;
            msg.sendToTarget();
        } else {
            if (this.adapter == null) {
                List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
                items.add(item);
                bindDataList(items, true, false);
            } else {
                // A preload item is placed by the insert positions of existing preload items:
                // before the first one whose insert position is above the requested position, or
                // after the last one otherwise. Example: preload items at adapter indexes 0 and 3
                // with insert positions 0 and 5 and a requested position 2 give index 3.
                if (item instanceof PreloadListItemData) {
                    List<PreloadListItemData> preloadItems = getPreloadListItems();
                    if (preloadItems != null && preloadItems.size() > 0) {
                        int pos = 0;
                        int indexPos = 0;
                        while(pos < preloadItems.size()) {
                            PreloadListItemData preloadItem = preloadItems.get(pos);
                            if (position < preloadItem.getInsertPosition()) {
                                indexPos = 0 + indexOfListItem(preloadItem);
                                break;
                            } else {
                                indexPos = indexOfListItem(preloadItem)+1;
                            }
                            pos++;
                        }
                        position = indexPos;
                    } else {
                        position = 0;
                    }
                    // Only for preload items is a negative position raised to 0; other items are
                    // passed on with the position as given.
                    if (position < 0) {
                        position = 0;
                    }
                }
                this.adapter.addItem(item, position);
                this.adapter.notifyDataSetChanged();
            }

        }
    }

    // 下面的removeListItem方法可能在后台线程中被调用，所以通过消息转到UI线程处理
    public void removeListItem(AbstractListItemData item) {
        // The list is notified only when removal changed the adapter count, so removing an item
        // that is not present causes no redraw.
        if (!isUIThread()) {
            Message msg = this.handler.obtainMessage(MSG_REMOVE_ITEM, item);
            msg.sendToTarget();
        } else {
            if (this.adapter != null) {
                int count = this.adapter.getCount();
                this.adapter.removeItem(item);
                if (count != this.adapter.getCount()) {
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * The adapter holds only top-level items, so the item is first replaced by its outermost
     * parent and then found by identity; returns -1 when there is no adapter or no match.
     */
    public int indexOfListItem(AbstractListItemData item) {
        if (adapter != null) {
            int count = adapter.getCount();
            if (count != 0) {
                AbstractListItemData data = item;
                for (;data.getParent() != null;data = data.getParent());
                for (int i = 0; i < count; ++i) {
                    if (adapter.getItem(i) == data) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Refreshes whatever BaseAdapter is attached, running at once on the UI thread or through
     * runOnUiThread from others.
     */
    public void notifyDataSetChanged() {
        final ListBrowserActivity activity = this;
        Runnable task = new Runnable() {
            public final void run() {
                ListAdapter adapter = activity.getListAdapter();
                if (adapter != null && adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        };
        if (!isUIThread()) {
            runOnUiThread(task);
        } else {
            task.run();
        }
    }
    /**
     * Redraws a single visible row in place through updateView instead of notifying the whole
     * adapter; positions outside the visible range or the adapter are ignored.
     */
    public void notifyDataChanged(final int position) {
        if (!isUIThread()) {
            final ListBrowserActivity activity = this;
            runOnUiThread(new Runnable() {
                public final void run() {
                    activity.notifyDataChanged(position);
                }
            });
        } else {
            ListAdapter listAdapter = getListAdapter();
            if (listAdapter != null && position >= 0) {
                AbsListView absListView = this.getAbsListView();
                int headerSize = 0;
                if (absListView instanceof ListView) {
                    headerSize = ((ListView) absListView).getHeaderViewsCount();
                }
                int firstPos = absListView.getFirstVisiblePosition();
                int lastPos = absListView.getLastVisiblePosition();
                if (position >= firstPos && position <= lastPos) {
                    BaseAdapter adapter = (BaseAdapter) listAdapter;
                    if (position < adapter.getCount()) {
                        // The child index is the position minus the first visible position plus
                        // the header count: firstPos 10, position 12 and one header give child 3.
                        int viewIndex = position - firstPos + headerSize;
                        if (viewIndex < absListView.getChildCount() && viewIndex >= 0) {
                            try {
                                Object item = adapter.getItem(position);
                                if (item instanceof AbstractListItemData) {
                                    View v = absListView.getChildAt(viewIndex);
                                    ((AbstractListItemData) item).updateView(
                                            v, position, absListView);
                                }
                            } catch (Exception e) {
                                AspLog.e(TAG, "notifyDataChanged error reason="+e);
                            }
                        }
                    }

                }
            }
        }
    }
    /**
     * Resolves the item's top-level parent to an adapter position and delegates; when the item is
     * not found the position -1 is ignored by the position overload.
     */
    public void notifyDataChanged(final AbstractListItemData item) {
        if (!isUIThread()) {
            final ListBrowserActivity activity = this;
            runOnUiThread(new Runnable() {
                public final void run() {
                    activity.notifyDataChanged(item);
                }
            });
        } else {
            AbstractListItemData data = item;
            while (data.getParent() != null) {
                data = data.getParent();
            }
            ListAdapter listAdapter = getListAdapter();
            if (listAdapter != null && data != null) {
                BaseAdapter adapter = (BaseAdapter) listAdapter;
                int pageSize = adapter.getCount();
                int position = -1;
                for (int i = 0; i < pageSize; ++i) {
                    if (adapter.getItem(i) == data) {
                        position = i;
                        break;
                    }
                }
                notifyDataChanged(position);
            }
        }
    }

    /**
     * True only when the item's top-level parent is in the adapter and its position lies between
     * the first and last visible positions.
     */
    public boolean isInViewPort(AbstractListItemData item) {
        ListAdapter listAdapter = getListAdapter();
        if (listAdapter != null && item != null) {
            AbstractListItemData data = item;
            while (data.getParent() != null) {
                data = data.getParent();
            }
            BaseAdapter adapter = (BaseAdapter) listAdapter;
            int pageSize = adapter.getCount();
            int position = -1;
            for (int i = 0; i < pageSize; ++i) {
                if (adapter.getItem(i) == data) {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                return false;
            } else {
                AbsListView absListView = getAbsListView();
                int firstPos = absListView.getFirstVisiblePosition();
                int lastPos = absListView.getLastVisiblePosition();
                return (position >= firstPos) && (position <= lastPos);
            }
        } else {
            return false;
        }
    }

    /**
     * Matches by identity on the top-level parent, like indexOfListItem.
     */
    public boolean containItem(AbstractListItemData item) {
        ListAdapter listAdapter = getListAdapter();
        if (listAdapter != null && item != null) {
            AbstractListItemData data = item;
            while (data.getParent() != null) {
                data = data.getParent();
            }
            BaseAdapter adapter = (BaseAdapter) listAdapter;
            int pageSize = adapter.getCount();
            for (int i = 0; i < pageSize; ++i) {
                if (adapter.getItem(i) == data) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 获得当前的页数pageIndex
     * @return pageIndex
     */
    public int getPageCount() {
        // pageIndex counts bound pages, so one is added to give the page number.
        return (this.pageIndex + 1);
    }

    /**
     * 获得当前页的条目数
     * @return itemCount
     */
    public int getItemCount() {
        return (this.adapter != null) ? this.adapter.getCount() : 0;
    }

    /**
     * Out-of-range positions, a missing adapter or an item that is not list item data all give
     * null.
     */
    public AbstractListItemData getItem(int position) {
        AbstractListItemData result = null;
        if (this.adapter == null || position < 0 || position >= this.adapter.getCount()) {
            // ok
        } else {
            Object item = this.adapter.getItem(position);
            if (item instanceof AbstractListItemData) {
                result = (AbstractListItemData) item;
            }

        }
        return result;
    }

    /**
     * The scrap layout recycler is created lazily; both methods synchronize on the activity so the
     * recycler can be used from several threads.
     */
    public synchronized void addScrapLayout(int layout, View view) {
        if (this.scrapLayoutRecycler == null) {
            this.scrapLayoutRecycler = new LayoutRecycler();
        }
        this.scrapLayoutRecycler.addLayout(layout, view);
    }

    public synchronized View getScrapView(int layout) {
        View scrapView = null;
        if (this.scrapLayoutRecycler != null) {
            scrapView = this.scrapLayoutRecycler.getViewFromScrap(layout);
        }
        return scrapView;
    }
    /**
     * Clears timeout, bind, footer, clear-list and append messages; next-page checks, refresh,
     * item and preload messages stay queued.
     */
    final void removePendingMessages() {
        handler.removeMessages(MSG_BIND_DELAY_ERR);
        handler.removeMessages(MSG_BIND_ERR);
        handler.removeMessages(MSG_BIND_DATA);
        handler.removeMessages(MSG_DYN_LOADING);
        handler.removeMessages(MSG_HIDE_DYN_LOADING);
        handler.removeMessages(MSG_CLEAR_LIST);
        handler.removeMessages(MSG_APPEND_LIST);
    }

    /**
     * 为本次请求绑定一个HttpHeader处理器
     *
     * @param listener
     * 处理监听器
     */
    public void setHttpHeaderMakder(IHttpHeaderMaker listener) {
        headerMaker = listener;
    }

    /**
     * 获取当前的Http请求头生成器
     *
     * @return 请求头生成器
     */
    public IHttpHeaderMaker getHttpHeaderMaker() {
        // An explicit maker wins; otherwise a class name from the intent, or from the manifest
        // meta-data key "http.header.maker.class", is instantiated with (Context) and cached in
        // headerMaker so later calls reuse it. Returns null when none is configured.
        IHttpHeaderMaker hm = null;
        if (headerMaker != null) {
            hm = headerMaker;
        } else {
            String className = IntentUtil.getHttpHeaderMaker(getIntent());
            if (TextUtils.isEmpty(className)) {
                Bundle b = Utils.getMetaData(this);
                if (b != null) {
                    className = b.getString("http.header.maker.class");
                }
            }
            if (!TextUtils.isEmpty(className)) {
                Object obj = ReflectHelper.newInstance(className, new Class[]{Context.class}, new Object[]{this});
                if (obj instanceof IHttpHeaderMaker) {
                    headerMaker = (IHttpHeaderMaker) obj;
                    hm = headerMaker;
                }
            }
        }
        return hm;
    }
    /**
     * 设置读取条目View时，是占据整个屏，还是填充ListView/GridView所在容器。
     *
     * @param fillType
     * 请参考@link #FILL_TYPE_CONTENT或者@link #FILL_TYPE_PARENT
     */
    public void setIndicatorLoadingViewFillType(int fillType) {
        this.indicatorFillType = fillType;
    }

    /**
     * 获取读取条目View时，是占据整个屏，还是填充ListView/GridView所在容器。
     *
     * @return 填充类型
     */
    public int getIndicatorLoadingViewFillType() {
        return this.indicatorFillType;
    }

    /**
     * 请参考{@link #setIndicatorLoadingViewFillType(int)}
     */
    public void setErrorViewFillType(int fillType) {
        this.errorFillType = fillType;
    }

    /**
     * 请参考{@link #getIndicatorLoadingViewFillType()}
     */
    public int getErrorViewFillType() {
        return this.errorFillType;
    }

    /**
     * Removes a view from its ViewGroup parent so it can be added elsewhere; views without a
     * parent are left as they are.
     */
    private static void detachView(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * The intent may name a container id; it is used only when that view exists and is a
     * ViewGroup, otherwise the base content view is returned.
     */
    protected View getContentView() {
        View v = null;
        int id = IntentUtil.getContentViewId(getIntent());
        if (id > 0) {
            View vp = findViewById(id);
            if (vp != null && vp instanceof ViewGroup) {
                v = vp;
            }
        }
        return (v != null) ? v : super.getContentView();
    }

    /**
     * Nothing is shown while preload items are in the list or during a background refresh, so
     * visible rows are not covered.
     */
    public void showLoadingIndicator() {
        AspLog.i(TAG, "showLoadingIndicator url=" + requestUrl);
        List<PreloadListItemData> preloadItems = getPreloadListItems();
        if ((preloadItems == null || preloadItems.size() <= 0) && (!isRefreshingBackground())) {
            // FILL_TYPE_CONTENT puts the indicator in place of the list, at its index and with its
            // layout params; other fill types, or calls off the UI thread, use the base class
            // indicator.
            if (((indicatorFillType == FILL_TYPE_CONTENT) || (indicatorFillType == FILL_TYPE_CUSTOM_CONTENT))
                    && isUIThread()) {
                ensureLoadingIndicatorView();
                // 先清除错误消息
                hideErrorMsg();
                this.loadingIndicatorView = getLoadingIndicatorView();
                detachView(loadingIndicatorView);
                AbsListView absListView = getAbsListView();
                // FILL_TYPE_CUSTOM_CONTENT hides every child of the content view and saves its
                // visibility in the R.id.visibility tag; a child that already has a saved value
                // keeps it, so repeated calls do not save GONE over the real state.
                if (indicatorFillType == FILL_TYPE_CUSTOM_CONTENT) {
                    ViewGroup container = (ViewGroup) getContentView();
                    int childCount = container.getChildCount();
                    for (int i = 0; i < childCount; ++i) {
                        View child = container.getChildAt(i);
                        Object tag = child.getTag(R.id.visibility);
                        if (tag == null || !(tag instanceof Integer)) {
                            child.setTag(R.id.visibility, child.getVisibility());
                            child.setVisibility(View.GONE);
                        }
                    }
                    container.addView(loadingIndicatorView, Utils.getChildLayoutParams(container));
                } else {
                    ViewGroup container = (ViewGroup) absListView.getParent();
                    ViewGroup.LayoutParams lp = absListView.getLayoutParams();
                    int loadingViewIndex = container.indexOfChild(absListView);
                    absListView.setVisibility(View.GONE);
                    container.addView(loadingIndicatorView, loadingViewIndex, lp);
                }
            } else {
                super.showLoadingIndicator();
            }
        }
    }

    /**
     * Restores what showLoadingIndicator changed: saved child visibilities are put back and their
     * tags cleared, or the list view is shown again in place of the indicator.
     */
    @Override
    public void hideLoadingIndicator() {
        AspLog.i(TAG, "hideLoadingIndicator url=" + requestUrl);
        super.hideLoadingIndicator();
        if (this.loadingIndicatorView != null) {
            if (((indicatorFillType == FILL_TYPE_CONTENT) || (indicatorFillType == FILL_TYPE_CUSTOM_CONTENT))
                    && isUIThread()) {
                if (indicatorFillType == FILL_TYPE_CUSTOM_CONTENT) {
                    ViewGroup container = (ViewGroup) getContentView();
                    detachView(this.loadingIndicatorView);
                    int childCount = container.getChildCount();
                    for (int i = 0; i < childCount; ++i) {
                        View child = container.getChildAt(i);
                        Object tag = child.getTag(R.id.visibility);
                        if (tag != null && tag instanceof Integer) {
                            child.setVisibility((Integer) tag);
                            child.setTag(R.id.visibility, null);
                        }
                    }
                } else {
                    AbsListView absListView = getAbsListView();
                    detachView(this.loadingIndicatorView);
                    this.loadingIndicatorView = null;
                    absListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * In the content fill modes the indicator counts as shown while it is attached to a parent;
     * other modes ask the base class.
     */
    public boolean loadingIndicatorIsShown() {
        boolean shown = false;
        if ((indicatorFillType != FILL_TYPE_CONTENT) && (indicatorFillType != FILL_TYPE_CUSTOM_CONTENT)) {
            shown = super.loadingIndicatorIsShown();
        } else {
            shown = (loadingIndicatorView != null && loadingIndicatorView.getParent() != null);
        }
        return shown;
    }

    /**
     * With preload items in the list the error is appended as a list row, once, unless it is
     * already there; during a background refresh it is dropped unless the intent asks to show
     * background errors.
     */
    @Override
    public void showErrorMsg(AbstractListItemData errItem, ViewGroup.LayoutParams lp) {
        List<PreloadListItemData> preloadItems = getPreloadListItems();
        if (preloadItems != null && preloadItems.size() > 0) {
            if (this.errorListItem == null || indexOfListItem(this.errorListItem) < 0) {
                this.errorListItem = errItem;
                addListItem(this.errorListItem, -1);
            }
        } else if (isRefreshingBackground()
                && (!IntentUtil.getCollectBackgroundIsShowError(getIntent()))) {
            return;
        } else if (((errorFillType == FILL_TYPE_CONTENT) || (errorFillType == FILL_TYPE_CUSTOM_CONTENT))
                && isUIThread()) {
            if (errorView != null) {
                detachView(this.errorView);
            }
            // The error item's view replaces the list or the content children, like the loading
            // indicator; lp, when given, overrides the list's layout params.
            errorView = errItem.getView(0, null);
            if (errorFillType == FILL_TYPE_CUSTOM_CONTENT) {
                ViewGroup container = (ViewGroup) getContentView();
                int childCount = container.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    View child = container.getChildAt(i);
                    child.setTag(R.id.visibility, child.getVisibility());
                    child.setVisibility(View.GONE);
                }
                container.addView(errorView, Utils.getChildLayoutParams(container));
            } else {
                AbsListView absListView = getAbsListView();
                ViewGroup container = (ViewGroup) absListView.getParent();
                ViewGroup.LayoutParams alp = (lp != null) ? lp : absListView.getLayoutParams();
                int errViewIndex = container.indexOfChild(absListView);
                absListView.setVisibility(View.GONE);
                container.addView(errorView, errViewIndex, alp);
            }
        } else {
            super.showErrorMsg(errItem, lp);
        }
    }


    /**
     * Builds a standard error view from text, code and retry flag; nothing is shown while preload
     * items exist or during a background refresh.
     */
    @Override
    public void showErrorMsg(String errString, int errValue, boolean errRetry) {
        List<PreloadListItemData> preloadItems = getPreloadListItems();
        if (preloadItems != null && preloadItems.size() > 0) {
            // ok just block old errorview show
            if (this.errorListItem != null) {
                indexOfListItem(this.errorListItem);
            }
        } else if (!isRefreshingBackground()) {
            if (((errorFillType == FILL_TYPE_CONTENT) || (errorFillType == FILL_TYPE_CUSTOM_CONTENT))
                    && isUIThread()) {
                // The loading indicator is removed first so the error view takes its place instead
                // of being stacked on it.
                hideLoadingIndicator();
                if (errorView != null) {
                    detachView(this.errorView);
                }
                errorView = DefaultErrorViewBuild.buildErrorView(this, errString, errValue,
                        errRetry);
                if (errorFillType == FILL_TYPE_CUSTOM_CONTENT) {
                    ViewGroup container = (ViewGroup) getContentView();
                    int childCount = container.getChildCount();
                    for (int i = 0; i < childCount; ++i) {
                        View child = container.getChildAt(i);
                        child.setTag(R.id.visibility, child.getVisibility());
                        child.setVisibility(View.GONE);
                    }
                    container.addView(errorView, Utils.getChildLayoutParams(container));
                } else {
                    AbsListView absListView = getAbsListView();
                    ViewGroup container = (ViewGroup) absListView.getParent();
                    ViewGroup.LayoutParams lp = absListView.getLayoutParams();
                    int errViewIndex = container.indexOfChild(absListView);
                    absListView.setVisibility(View.GONE);
                    container.addView(errorView, errViewIndex, lp);
                }
            } else {
                super.showErrorMsg(errString, errValue, errRetry);
            }
        }
    }

    /**
     * An error shown as a list row is removed from the list; otherwise the base error is hidden
     * and a content-mode error view is detached, with saved child visibilities or the list view
     * restored.
     */
    public void hideErrorMsg() {
        if (this.errorListItem != null) {
            removeListItem(errorListItem);
            this.errorListItem = null;
        } else {
            super.hideErrorMsg();
            if (errorView != null) {
                if (((errorFillType == FILL_TYPE_CONTENT) || (errorFillType == FILL_TYPE_CUSTOM_CONTENT))
                        && isUIThread()) {
                    if (errorFillType == FILL_TYPE_CUSTOM_CONTENT) {
                        ViewGroup container = (ViewGroup) getContentView();
                        detachView(this.errorView);
                        int childCount = container.getChildCount();
                        for (int i = 0; i < childCount; ++i) {
                            View child = container.getChildAt(i);
                            Object tag = child.getTag(R.id.visibility);
                            if (tag != null && tag instanceof Integer) {
                                child.setVisibility((Integer) tag);
                            }
                        }
                    } else {
                        AbsListView absListView = getAbsListView();
                        detachView(this.errorView);
                        this.errorView = null;
                        absListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    /**
     * Returns true when a next-page load was started. Loading needs page info with another page
     * left (pageIndex+1 at most totalPage), no load in flight and a URL; with preload off it also
     * needs the unseen row count to be at most the rows per page.
     */
    private boolean tryLoadNextPageContent() {
        boolean result = true;
        boolean loadNext = false;
        int lastPos = listView.getLastVisiblePosition();
        int adpApiCount = 0;
        if (adapter != null) {
            adpApiCount = adapter.getCount();//获取列表里总共有多少个对象
        }
        // Rows per page is totalRows divided by totalPage, at least 8: 100 rows over 5 pages give
        // 20, 45 over 9 give 5, raised to 8. A GridView uses 0, so it loads only once its last row
        // is visible.
        int PAGE_ITEM_COUNT = 8;//每页显示项;
        int TOTALPAGE = 1;
        if (pageInfo != null && pageInfo.totalRows > 0 && pageInfo.totalPage > 0) {
            PAGE_ITEM_COUNT = pageInfo.totalRows/pageInfo.totalPage;
            TOTALPAGE = pageInfo.totalPage;
        }
        if (PAGE_ITEM_COUNT < 8) {
            PAGE_ITEM_COUNT = 8;
        }
        if (listView instanceof GridView) {
            PAGE_ITEM_COUNT = 0;
        }
        // Rows after the last visible one: an adapter of 40 with lastPos 25 leaves 14, which at 20
        // rows per page starts a load.
        int leftCount = adpApiCount-lastPos-1;	//最后一个可见条目之后还剩多少个条目
        boolean canContinue = (pageInfo != null && pageIndex+1 <= pageInfo.totalPage) && (!loading) && (!TextUtils.isEmpty(requestUrl));
        if (!preloadEnabled) {
            loadNext = (canContinue && (leftCount <= PAGE_ITEM_COUNT));
        } else {
            loadNext = (canContinue);
        }
        if (AspLog.isPrintLog && canContinue) {
            AspLog.i(TAG, "tryLoadNextPageContent loadnext="+loadNext+",leftCount="+leftCount+",rowperpage="+PAGE_ITEM_COUNT +",TOTALPAGE="+TOTALPAGE+",ItemCount="+adpApiCount);
        }
        if (loadNext) {
            this.handler.removeMessages(MSG_DYN_LOADING_PRE);
            loadContent(false);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Handles MSG_PRELOAD_ITEM; it uses listViewRecycler directly, so it must only be reached
     * while a recycler is set.
     */
    private void preLoadListItem(AbstractListItemData data, int position) {
        if (data != null) {
            AspLog.i(TAG, "preLoadListItem item=" + data.getClass().getSimpleName() + ",position=" + position);
            View v = listViewRecycler.getScrapView(data, position);
            if (v == null) {
                v = data.getView(position, listView);
                listViewRecycler.addScrapView(data, v, position);
            }
        }
    }

    /**
     * Switches the list to another layout, factory and URL by writing the rule into the intent,
     * refreshing, and writing the previous values back. The fields keep the rule's values while
     * the intent again holds the old ones, which a later doRefresh reads back. Off the UI thread
     * the work is posted and true is returned at once.
     */
    private boolean handleJumpRule(final JumpRule jumpRule) {
        boolean result = true;
        if (jumpRule == null) {
            result = false;
        } else {
            if (!isUIThread()) {
                runOnUiThread(new JumpRuleTask(this, jumpRule));
            } else {
                removePendingMessages();
                JumpRule curRule = new JumpRule();
                curRule.mAdvPlaceId = null;
                curRule.mLayoutId = this.layoutId;
                curRule.mFactoryClassName = this.factoryClassName;
                curRule.mRequestUrl = this.requestUrl;
                Intent intent = getIntent();
                IntentUtil.setLayoutID(intent, jumpRule.mLayoutId);
                IntentUtil.setContentFactoryClass(intent, jumpRule.mFactoryClassName);
                IntentUtil.setContentUrl(intent, jumpRule.mRequestUrl);
                doRefresh();
                IntentUtil.setLayoutID(intent, curRule.mLayoutId);
                IntentUtil.setContentFactoryClass(intent, curRule.mFactoryClassName);
                IntentUtil.setContentUrl(intent, curRule.mRequestUrl);
            }
        }
        return result;
    }

    /**
     * Passes the stored activity and rule to handleJumpRule when run.
     */
    static final class JumpRuleTask implements Runnable {
        private final ListBrowserActivity activity;
        private final JumpRule rule;

        JumpRuleTask(ListBrowserActivity activity, JumpRule rule) {
            this.activity = activity;
            this.rule = rule;
        }

        @Override
        public final void run() {
            activity.handleJumpRule(rule);
        }
    }

    /**
     * The recycler is set in onCreate from the intent and may be null.
     */
    public AbstractListViewRecycler getListViewRecycler() {
        return this.listViewRecycler;
    }

    /**
     * Returns null when there is no adapter and an empty list when the adapter holds no preload
     * items; callers check both cases.
     */
    private List<PreloadListItemData> getPreloadListItems() {
        if (this.adapter != null) {
            List<PreloadListItemData> preloadItems = new ArrayList<PreloadListItemData>();
            int count = this.adapter.getCount();
            for (int i = 0; i < count; ++i) {
                Object item = this.adapter.getItem(i);
                if (item instanceof PreloadListItemData) {
                    preloadItems.add((PreloadListItemData) item);
                }
            }
            return preloadItems;
        }
        return null;
    }

    /**
     * Inserts all preload items as one block at the adapter index of the first preload item,
     * clamped to the request list size: first preload at index 5 with 3 new items puts the block
     * at 3. Without preload items the input list itself, possibly null, is returned.
     */
    private List<AbstractListItemData> mergePreloadItems(List<AbstractListItemData> requestItems,
                                                         List<PreloadListItemData> preloadItems) {
        List<AbstractListItemData> toItems = requestItems;
        if (preloadItems != null && preloadItems.size() != 0) {
            toItems = (requestItems != null) ? new ArrayList<AbstractListItemData>(requestItems): new ArrayList<AbstractListItemData>();
            int insertIndex = indexOfListItem(preloadItems.get(0));
            if (insertIndex < 0) {
                insertIndex = 0;
            } else if (insertIndex > toItems.size()) {
                insertIndex = toItems.size();
            }
            toItems.addAll(insertIndex, preloadItems);
        }
        return toItems;
    }

    /**
     * Adds the factory's or loader's bottom hint row once the last page is bound, for lists other
     * than GridView with more than two rows: with totalPage 3 the last page is bound while
     * pageIndex is 2, and 3 is at most 2+1.
     */
    private void ensureBottomHint() {
        if (this.adapter == null) {
            return;
        }
        int count = this.adapter.getCount();
        if (!(mList instanceof GridView)&& count > 2 && (pageInfo == null  || (pageInfo != null && pageInfo.totalPage <= (pageIndex+1)))) {
            Object item = this.adapter.getItem(count-1);
            if (item instanceof ListDownToBottomHintItem) {
                ;
            } else {
                boolean add = true;
                ListAdapter listAdapter = getListAdapter();
                if (listAdapter != null) {
                    BaseAdapter baseAdapter = (BaseAdapter) listAdapter;
                    int listCount = baseAdapter.getCount();
                    for (int i = 0; i < listCount; ++i) {
                        if (baseAdapter.getItem(i) instanceof ListDownToBottomHintItem) {
                            add = false;
                            break;
                        }
                    }
                }
                // A hint found elsewhere in the list is removed before a new one is appended at
                // the end.
                if (!add) {
                    if (this.adapter != null) {
                        int adpCount = this.adapter.getCount();
                        for (int i = 0; i < adpCount; ++i) {
                            Object adpItem = this.adapter.getItem(i);
                            if (adpItem instanceof ListDownToBottomHintItem) {
                                removeListItem((ListDownToBottomHintItem) adpItem);
                                break;
                            }
                        }
                    }
                }
                AbstractListItemData bhItem = null;
                if (this.dataFactory != null) {
                    bhItem = this.dataFactory.createBottomHint();//每页结束时,添加到底部
                } else if (this.asyncLoader != null) {
                    bhItem = this.asyncLoader.createBottomHint();
                }
                if (bhItem != null) {
                    addListItem(bhItem, count);
                }
            }
        }
    }

    /**
     * Smooth scrolling is used on a ListView only when the platform has smoothScrollToPosition,
     * checked by reflection; otherwise the list jumps.
     */
    public void scrollToPosition(int position, boolean smooth) {
        if (listView instanceof ListView) {
            if (smooth
                    && ReflectHelper.methodSupported(AbsListView.class.getName(),
                    "smoothScrollToPosition", new Class[] { int.class })) {
                ReflectHelper.callMethod(listView, "smoothScrollToPosition", new Class[] { int.class },
                        new Object[] { position });
            } else {
                listView.setSelection(position);
            }
        } else {
            listView.setSelection(position);
        }
    }

    /**
     * Far down a long list, the list first jumps to the last row of one screen and after 100 ms
     * scrolls smoothly to 0, so the animation covers one screen: 10 visible rows at first position
     * 200 jump to row 9.
     */
    public void scrollToTop() {
        if (listView instanceof ListView) {
            if (ReflectHelper.methodSupported(AbsListView.class.getName(), "smoothScrollToPosition",
                    new Class[] { int.class })) {
                int firstVisible = listView.getFirstVisiblePosition();
                final int perVisiblePage = listView.getLastVisiblePosition() - firstVisible + 1;
                int totalItemCount = listView.getCount();
                // 先跳到首屏末尾附近，再平滑滚动到顶部
                final ListBrowserActivity activity = this;
                Runnable lastOne = new Runnable() {
                    public final void run() {
                        activity.listView.setSelection(perVisiblePage - 1);
                    }
                };
                Runnable top = new Runnable() {
                    public final void run() {
                        ReflectHelper.callMethod(activity.listView, "smoothScrollToPosition",
                                new Class[] { int.class }, new Object[] { 0 });
                    }
                };
                Handler handler = new Handler(getMainLooper());
                if (totalItemCount > perVisiblePage
                        && firstVisible > 0) {
                    handler.post(lastOne);
                    handler.postDelayed(top, 100);
                } else {
                    handler.post(top);
                }
            } else {
                listView.setSelection(0);
            }
        } else {
            listView.setSelection(0);
        }
    }
    /**
     * On a ListView, places row 0 so its bottom meets the bottom edge of the list; it reads the
     * height of the first child view.
     */
    public void scrollToBottom() {
        int maxHeight = listView.getHeight();
        if (listView instanceof ListView) {
            ((ListView) listView).setSelectionFromTop(0, maxHeight - listView.getChildAt(0).getHeight());
        }
    }

    /**
     * The factory takes priority; otherwise the async loader is returned, or null when neither
     * exists.
     */
    public AbstractListDataFactory getListDataFactory() {
        return this.dataFactory != null ? this.dataFactory : this.asyncLoader;
    }

    /**
     * The current factory or loader may consume the touch event; the base class still receives
     * every event they do not consume.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatched = false;
        switch (dataSourceType) {
            case DATA_FROM_MEMORY:
            case DATA_FROM_LISTCREATOR:
            case DATA_FROM_URL: {
                if (this.dataFactory != null) {
                    dispatched = this.dataFactory.dispatchTouchEvent(event);
                }
                break;
            }
            case DATA_FROM_LOADER: {
                if (this.asyncLoader != null) {
                    dispatched = this.asyncLoader.dispatchTouchEvent(event);
                }
                break;
            }
        }
        return dispatched || super.dispatchTouchEvent(event);
    }

    /**
     * Handler message codes run consecutively from 1; MSG_BIND_DELAY_ERR is the first-page timeout
     * and MSG_BIND_ERR the next-page timeout.
     */
    private static final int MSG_GET_BASE = 1;
    private static final int MSG_BIND_DELAY_ERR = MSG_GET_BASE;
    private static final int MSG_BIND_ERR = (MSG_GET_BASE + 1);
    private static final int MSG_BIND_DATA = (MSG_GET_BASE + 2);
    private static final int MSG_DYN_LOADING = (MSG_GET_BASE + 3);
    private static final int MSG_HIDE_DYN_LOADING = (MSG_GET_BASE + 4);
    private static final int MSG_CLEAR_LIST = (MSG_GET_BASE + 5);
    private static final int MSG_APPEND_LIST = (MSG_GET_BASE + 6);
    private static final int MSG_REFRESH = (MSG_GET_BASE + 7);
    private static final int MSG_BACKGROUND_REFRESH = (MSG_GET_BASE + 8);
    private static final int MSG_DYN_LOADING_PRE = (MSG_GET_BASE + 9);
    private static final int MSG_PRELOAD_ITEM = (MSG_GET_BASE + 10);
    private static final int MSG_ADD_ITEM = (MSG_GET_BASE + 11);
    private static final int MSG_REMOVE_ITEM = (MSG_GET_BASE + 12);

    /**
     * Data source codes stored in the intent through IntentUtil.setDataFrom and read back in
     * onCreate and reloadIntentParams.
     */
    public static final int DATA_FROM_URL = 0;
    public static final int DATA_FROM_MEMORY = 1;
    public static final int DATA_FROM_LOADER = 2;
    public static final int DATA_FROM_LISTCREATOR = 3;

    /**
     * Fill types for the loading and error views: the base class view, in place of the list view,
     * or in place of all content children.
     */
    public static final int FILL_TYPE_PARENT = 0;
    public static final int FILL_TYPE_CONTENT = 1;
    public static final int FILL_TYPE_CUSTOM_CONTENT = 2;

    /**
     * Timeout delay in ms for both timeout messages: twice DataLoader's connection timeout.
     */
    private static final int loadTimeoutMessage = (DataLoader.DEF_CONNECTION_TIMEOUT << 1);
    /**
     * -1 means no custom layout; onLayoutChanged then builds a plain ListView.
     */
    int layoutId = -1;
    /**
     * Time the paging footer was last shown, used for its minimum display time.
     */
    private long lastLoadingShowTime = System.currentTimeMillis();
    /**
     * Static and shared by all instances: the key counter and the collections parked by the launch
     * helpers until the launched activity takes them.
     */
    private static AtomicInteger collectionIndexCounter = null;
    private static Map<Integer, Collection> pendingCollections = null;
    /**
     * Created with the instance, so the handler uses the main looper, and every posted message
     * runs on the UI thread.
     */
    private Handler handler = new MessageHandler2();
    private int dataSourceType;
    /**
     * URL of the last foreground page request, used to cancel it and to check for an HTTP URL
     * before a cache replacement.
     */
    private String loadingUrl;
    String requestUrl;
    String factoryClassName;
    private Collection<Object> dataCollection;
    private AbsListView listView;
    /**
     * Items of the first page bound from cache; the no-cache reload swaps them for the fresh rows
     * in bindDataList.
     */
    private List<AbstractListItemData> cachedItems = null;
    private PullRefreshLayout pullRefreshLayout;
    private PullRefreshLayout.RefreshListener refreshListener;
    private AbstractListViewRecycler listViewRecycler = null;
    private boolean refreshingInBackground;
    private AbsListView.RecyclerListener recyclerListener;
    /**
     * True while a foreground page load runs; it blocks new page loads and makes cancelLoading
     * act.
     */
    private boolean loading;
    private View loadingIndicatorView;
    private View errorView;
    private SimpleListAdapter<AbstractListItemData> adapter;
    private AbstractListDataFactory dataFactory;
    /**
     * Set when saved factory or loader state was passed in onCreate; onNetworkAvailable consumes
     * it once.
     */
    private boolean restoringState;
    /**
     * Whether onActivityCreate was called on the current factory or loader; the create methods
     * clear it for each new instance.
     */
    private boolean factoryCreated = false;
    private AbsListView.OnScrollListener scrollListener;
    private IHttpHeaderMaker headerMaker;
    /**
     * Number of pages bound; 0 means no data yet, which selects full-screen instead of footer
     * errors.
     */
    private int pageIndex;
    private PageInfo pageInfo;
    /**
     * Parser of the running foreground request; cleared when its result is handled.
     */
    private AbstractDataParser pendingParser;
    /**
     * Parser of the running no-cache reload; cleared once its replacement items are bound.
     */
    private AbstractDataParser backgroundParser;
    private AsyncListDataLoader asyncLoader;
    private AsyncListDataLoader.ListItemListener itemListener;
    private int indicatorFillType = FILL_TYPE_PARENT;
    private int errorFillType = FILL_TYPE_PARENT;
    private ViewGroup footerContainer;	//only for whole page and gridview
    private View footerLoadingView;
    private LayoutRecycler scrapLayoutRecycler = null;
    /**
     * Error row shown inside the list when preload items exist; hideErrorMsg removes it.
     */
    private AbstractListItemData errorListItem;
    /**
     * When true, next pages load as soon as possible instead of waiting until the user nears the
     * end of the list.
     */
    private boolean preloadEnabled = false;

    /**
     * Runs on the UI thread and applies everything that parsers, loaders and worker threads post:
     * binding pages, timeouts, footer changes, list edits and refreshes.
     */
    final class MessageHandler2 extends Handler {
        private ListBrowserActivity activity = ListBrowserActivity.this;
        MessageHandler2() {
        }

        @Override
        public final void handleMessage(Message msg) {
            boolean retry;
            switch (msg.what) {
                case MSG_BIND_ERR:
                case MSG_BIND_DELAY_ERR: {
                    // A timeout cancels the request and shows a full-screen error -103 when
                    // nothing has been bound yet.
                    activity.cancelLoading();
                    AspLog.w(TAG, "loading timeout message=" + msg.what + ",pageno=" + activity.pageIndex);
                    activity.hideLoadingIndicator();
                    if (activity.pageIndex == 0) {
                        activity.showErrorMsg(activity.getString(R.string.text_networkerror1), -103, false);
                    }
                    if (activity.isVisible()) {
                        // For a next-page timeout the footer switches to its error part with a
                        // retry button; a first-page timeout hides the footer, shows a toast and
                        // ends a running refresh as failed.
                        if (msg.what == MSG_BIND_ERR) {
                            activity.updateDynLoadingItem(false);
                        } else {
                            activity.hideDynLoadingIndicator(true);
                            ToastUtil.showCommonToast(activity, "抱歉！获取页面超时", Toast.LENGTH_SHORT);

                            if (activity.isRefreshingBackground() || activity.pageIndex == 0) {
                                if (activity.refreshListener != null) {
                                    activity.refreshListener.onRefreshComplete(false);
                                }
                                activity.refreshingInBackground = false;
                            }
                        }

                    } else {
                        activity.hideDynLoadingIndicator(true);
                    }
                    break;
                }
                case MSG_BIND_DATA: {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    @SuppressWarnings("unchecked")
                    List<AbstractListItemData> items = (List<AbstractListItemData>) data
                            .get("list");
                    Boolean fromCache = (Boolean) data.get("fromcache");
                    // "fromcache" marks cached data, "replacecacheitems" marks a no-cache reload,
                    // "factory" carries the producing factory and "reason" an error text.
                    boolean deliverZapCache = (fromCache != null && fromCache.booleanValue());
                    Boolean replaceCache = (Boolean) data.get("replacecacheitems");
                    boolean backupData = (replaceCache != null && replaceCache.booleanValue());
                    AbstractListDataFactory currentFactory = (AbstractListDataFactory) data
                            .get("factory");
                    String reason = (String) data.get("reason");
                    if (!backupData) {
                        if (items != null) {
                            // Only the timeout matching the page kind is removed: the footer
                            // timeout after page 0, otherwise the first-page one.
                            activity.handler.removeMessages(activity.pageIndex > 0 ? MSG_BIND_ERR : MSG_BIND_DELAY_ERR);
                            PageInfo pInfo = (currentFactory != null) ? currentFactory.getPageInfo() : null;
                            if (activity.adapter == null) {
                                activity.pageIndex = 0;
                            }
                            // A background refresh restarts counting when the result is page 1 or
                            // has no page info.
                            if (activity.isRefreshingBackground()
                                    && (pInfo == null || (pInfo != null && pInfo.curPage == 1))) {
                                activity.pageIndex = 0;
                            }
                            // curPage is 1-based, so a result whose page is already bound is
                            // dropped: with two pages bound a late page 2 is discarded and page 3
                            // is bound.
                            if (pInfo != null && (pInfo.curPage <= activity.pageIndex)) {
                                AspLog.w(TAG, "Throw away wrong data.");
                            } else {
                                if (currentFactory != null) {
                                    // Page info is taken only while pageIndex is 0 or 1.
                                    if (activity.pageIndex <= 1) {
                                        activity.pageInfo = pInfo;
                                    }
                                }
                                activity.bindDataList(items, deliverZapCache, backupData);
                                activity.pageIndex = (activity.pageIndex + 1);
                                if (currentFactory != null) {
                                    boolean canReplaceCache = false;
                                    if (currentFactory instanceof AbstractJsonListDataFactory) {
                                        canReplaceCache = ((AbstractJsonListDataFactory) currentFactory)
                                                .canReplaceCache();
                                    } else if (currentFactory instanceof AbstractXMLListDataFactory) {
                                        canReplaceCache = ((AbstractXMLListDataFactory) currentFactory)
                                                .canReplaceCache();
                                    }
                                    // After a first page from cache, with a factory that allows
                                    // cache replacement and an HTTP URL, the items are kept as
                                    // cachedItems and a no-cache reload of page 0 starts; its
                                    // result comes back with replacecacheitems true.
                                    if (activity.pageIndex <= 1
                                            && deliverZapCache
                                            && (!backupData)
                                            && canReplaceCache
                                            && Utils
                                            .isHttpUrl(activity.loadingUrl)) {
                                        activity.cachedItems = new CopyOnWriteArrayList<AbstractListItemData>(
                                                items);
                                        activity.startLoadContentFromUrl(null, true);
                                    }
                                } else {
                                    activity.cachedItems = new CopyOnWriteArrayList<AbstractListItemData>(
                                            items);
                                }
                            }
                        } else {
                            // A null list is an error: with nothing bound a full-screen error
                            // shows the code, default -300, otherwise the footer shows its error
                            // part.
                            activity.hideLoadingIndicator();
                            Integer errObj = (Integer) data.get("errcode");
                            int errCode = (errObj != null) ? errObj.intValue()
                                    : -300;
                            if (activity.pageIndex == 0) {
                                activity.hideDynLoadingIndicator(true);
                                activity.showErrorMsg(reason, errCode, false);
                            } else {
                                activity.updateDynLoadingItem(false);
                            }
                        }
                        // The foreground request is finished, so the next page may start.
                        activity.pendingParser = null;
                        activity.loading = false;
                    } else {
                        // A replacement result swaps the cached rows, takes the new page info and
                        // releases the background parser; pageIndex is unchanged.
                        if (items != null) {
                            PageInfo pInfo = (currentFactory != null) ? currentFactory.getPageInfo() : null;
                            activity.bindDataList(items, deliverZapCache, backupData);
                            if (pInfo != null) {
                                activity.pageInfo = pInfo;
                            }
                            activity.backgroundParser = null;
                        }
                    }
                    // Refresh completion is reported during a background refresh or while nothing
                    // is bound, as success when the list is not empty.
                    if (activity.isRefreshingBackground() || activity.pageIndex == 0) {
                        if (activity.refreshListener != null) {
                            activity.refreshListener.onRefreshComplete((items != null && items.size() > 0));
                        }
                        activity.refreshingInBackground = false;
                    }
                    break;
                }
                case MSG_DYN_LOADING: {
                    activity.showDynLoadingIndicator();
                    break;
                }
                case MSG_HIDE_DYN_LOADING: {
                    retry = (msg.arg1 == 1);
                    activity.hideDynLoadingIndicator(retry);
                    break;
                }
                case MSG_CLEAR_LIST: {
                    activity.emptyListView();
                    break;
                }
                case MSG_APPEND_LIST: {
                    retry = (msg.arg1 == 1);
                    activity.addListView((List<AbstractListItemData>) msg.obj, retry);
                    break;
                }
                case MSG_REFRESH: {
                    activity.doRefresh();
                    break;
                }
                case MSG_BACKGROUND_REFRESH: {
                    activity.doRefreshBackground();
                    break;
                }
                case MSG_DYN_LOADING_PRE: {
                    activity.tryLoadNextPageContent();
                    break;
                }
                case MSG_PRELOAD_ITEM: {
                    activity.preLoadListItem((AbstractListItemData) msg.obj, msg.arg1);
                    break;
                }
                case MSG_ADD_ITEM: {
                    activity.addListItem((AbstractListItemData) msg.obj, msg.arg1);
                    break;
                }
                case MSG_REMOVE_ITEM: {
                    activity.removeListItem((AbstractListItemData) msg.obj);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }
    /**
     * Forwards scroll events to the factory or loader and, when scrolling stops or a fling starts,
     * checks for a next page at most once per 2000 ms.
     */
    final class ListScrollListener implements AbsListView.OnScrollListener {
        private ListBrowserActivity activity = ListBrowserActivity.this;
        private long lastScrollTime = 0;
        int lastFirstVisible = 0;

        private ListScrollListener() {
        }

        public final void onScroll(AbsListView view, int firstVisibleItem,
                                   int visibleItemCount, int totalItemCount) {
            if (activity.dataFactory != null) {
                activity.dataFactory.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            } else if (activity.asyncLoader != null) {
                activity.asyncLoader.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        }

        public final void onScrollStateChanged(AbsListView view, int scrollState) {
            if (activity.dataFactory != null) {
                activity.dataFactory.onScrollStateChanged(view, scrollState);
            } else if (activity.asyncLoader != null) {
                activity.asyncLoader.onScrollStateChanged(view, scrollState);
            }
            FlingObserver.getInstance().onScrollStateChanged(view, scrollState);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (System.currentTimeMillis() - lastScrollTime >= 2000) {
                    int firstVisible = view.getFirstVisiblePosition();
                    int lastPos = view.getLastVisiblePosition();
                    int adpApiCount = 0;
                    ListAdapter listAdapter = activity.getListAdapter();
                    if (listAdapter != null) {
                        adpApiCount = listAdapter.getCount();//获取列表里总共有多少个对象
                    }
                    // A ListView's header and footer rows count too, so they are added before
                    // comparing with the last visible position.
                    if (view instanceof ListView) {
                        adpApiCount += ((ListView) view).getHeaderViewsCount();
                        adpApiCount += ((ListView) view).getFooterViewsCount();
                    }
                    // The next page is tried when the first visible row moved past the one
                    // recorded at the last load, or when the whole list fits on screen.
                    boolean bottom = (firstVisible == 0 && lastPos >= adpApiCount-1);//整个列表都已可见
                    if (firstVisible > lastFirstVisible || bottom) {
                        if (activity.tryLoadNextPageContent()) {
                            lastScrollTime = System.currentTimeMillis();
                            // After a load triggered with the whole list visible the wait becomes
                            // 4000 ms, so a short list does not request pages on every scroll
                            // event.
                            if (bottom) {
                                lastScrollTime += 2000;
                            }
                            lastFirstVisible = firstVisible;
                        }
                    }

                }
            }
        }
    }

    /**
     * Stops animation drawables in rows moved to the scrap heap.
     */
    final class ItemRecyclerListener implements AbsListView.RecyclerListener {
        public final void onMovedToScrapHeap(View view) {
            Utils.stopAnimationDrawable(view);
        }
    }

    /**
     * Forwards pull-to-refresh callbacks to the factory, or to the loader when there is no
     * factory.
     */
    final class ListRefreshListener implements PullRefreshLayout.RefreshListener {

        private ListRefreshListener() {
        }

        @Override
        public void onRefresh(PullRefreshLayout view) {
            AbstractListDataFactory factory = null;
            if (ListBrowserActivity.this.dataFactory != null) {
                factory = ListBrowserActivity.this.dataFactory;
            } else if (ListBrowserActivity.this.asyncLoader != null) {
                factory = ListBrowserActivity.this.asyncLoader;
            }
            if (factory != null) {
                factory.onRefresh(view);
            }
        }

        @Override
        public void onRefreshComplete(boolean reloadSuccess) {
            AbstractListDataFactory factory = null;
            if (ListBrowserActivity.this.dataFactory != null) {
                factory = ListBrowserActivity.this.dataFactory;
            } else if (ListBrowserActivity.this.asyncLoader != null) {
                factory = ListBrowserActivity.this.asyncLoader;
            }
            if (factory != null) {
                factory.onRefreshComplete(reloadSuccess);
            }
        }

        @Override
        public void dragUp(int yBorder) {
            AbstractListDataFactory factory = null;
            if (ListBrowserActivity.this.dataFactory != null) {
                factory = ListBrowserActivity.this.dataFactory;
            } else if (ListBrowserActivity.this.asyncLoader != null) {
                factory = ListBrowserActivity.this.asyncLoader;
            }
            if (factory != null) {
                factory.dragUp(yBorder);
            }
        }

        @Override
        public void dragDown(int yBorder) {
            AbstractListDataFactory factory = null;
            if (ListBrowserActivity.this.dataFactory != null) {
                factory = ListBrowserActivity.this.dataFactory;
            } else if (ListBrowserActivity.this.asyncLoader != null) {
                factory = ListBrowserActivity.this.asyncLoader;
            }
            if (factory != null) {
                factory.dragDown(yBorder);
            }
        }
    }

    /**
     * Parses one XML page for a factory; replaceCache true marks the no-cache reload whose result
     * replaces cached rows.
     */
    final class XmlListParser extends XMLBaseParser {
        private ListBrowserActivity activity;
        private AbstractXMLListDataFactory factory;
        private boolean replaceCache;
        private int retryCount = 0;

        public XmlListParser(AbstractXMLListDataFactory factory, boolean replaceCache) {
            super(ListBrowserActivity.this);
            this.activity = ListBrowserActivity.this;
            this.factory = factory;
            this.replaceCache = replaceCache;
        }

        /**
         * An empty result on page 0 without a factory error becomes a single no-match row bound as
         * data; on later pages it becomes an error with code -300 when none is set. In replace
         * mode, or on an exception, the code defaults to -301.
         */
        @Override
        protected final boolean parseXMLData(String data, String reason, boolean fromCache) {
            boolean result = false;
            int errCode = getErrorCode();
            List<AbstractListItemData> listData = null;
            ErrorInfo errInfo = null;
            if (data != null) {
                try {
                    if (AspLog.isPrintLog) {
                        AspLog.d(TAG, "parseXMLData:");
                        AspLog.d(TAG, data.toString());
                    }

                    // The foreground and background parsers share one factory, so readItems calls
                    // are serialized on it.
                    synchronized (this.factory) {
                        listData = this.factory.readItems(data);
                    }
                    if (listData != null && listData.size() > 0) {
                        result = true;
                    }
                    if (!result) {
                        if (replaceCache == false) {
                            errInfo = this.factory.checkErrorIfOccured();
                            if (errInfo == null) {
                                if (activity.pageIndex == 0) {
                                    if (listData == null) {
                                        listData = new ArrayList<AbstractListItemData>();
                                    }
                                    if (listData.size() == 0) {
                                        NoMatchListItemData nomatch = new NoMatchListItemData(activity);
                                        listData.add(nomatch);
                                    }
                                } else {
                                    if (errCode == 0) {
                                        errCode = -300;
                                    }
                                    reason = activity.getString(R.string.text_networkerror3);
                                    listData = null;
                                }
                            } else {
                                errCode = errInfo.getErrorCode();//返回错误不为空,得到错误码
                                reason = errInfo.getReason();//返回错误不为空,得到提示信息
                            }
                        } else {
                            if (errCode == 0) {
                                errCode = -301;
                            }
                            reason = activity.getString(R.string.text_networkerror4);
                            listData = null;
                        }
                    }
                } catch (Exception e) {
                    if (errCode == 0) {
                        errCode = -301;
                    }
                    AspLog.e(TAG, "parseXMLData fail:reason=" + e.getMessage());
                    reason = activity.getString(R.string.text_networkerror3);
                    listData = null;
                }
            }
            boolean hasData = (result);
            // A cancelled request posts nothing, returns false and clears the loading flag.
            if (mBeCancel) {
                mRespCode = 0;
                activity.loading = false;
                hasData = false;
            } else if ((!result) && (errCode < 0) && retryCount < 3
                    && ((fromCache == true) || (mRespCode != 200))) {
                retryCount = (retryCount + 1);
                AspLog.w(TAG, "parseXMLData fail,try again.url=" + activity.loadingUrl + ",replacecacheditems=" + replaceCache + ",reason=" + reason);
                // loading is cleared before the restart so startLoadContentFromUrl does not run
                // cancelLoading, which would cancel this same parser.
                if (!replaceCache) {
                    activity.loading = false;
                }
                activity.startLoadContentFromUrl(this, replaceCache);
            } else {
                retryCount = 0;
                Map<String, Object> msgData = new HashMap<String, Object>();
                msgData.put("list", listData);
                msgData.put("factory", this.factory);
                msgData.put("errcode", Integer.valueOf(errCode));
                if (reason != null) {
                    msgData.put("reason", reason);
                }
                msgData.put("fromcache", Boolean.valueOf(fromCache));
                msgData.put("replacecacheitems", Boolean.valueOf(replaceCache));
                if (!replaceCache) {
                    activity.handler.removeMessages(MSG_BIND_ERR);
                    activity.handler.removeMessages(MSG_BIND_DELAY_ERR);
                    // In foreground mode the return value is true only for data on the first page.
                    hasData = hasData&&(activity.pageIndex == 0);
                }
                activity.handler.obtainMessage(MSG_BIND_DATA, msgData).sendToTarget();
            }
            return hasData;
        }
    }

    /**
     * Parses one JSON page and also passes the HTTP response and network errors to the factory.
     */
    final class JsonListParser extends JsonBaseParser {
        private ListBrowserActivity activity;
        private AbstractJsonListDataFactory factory;
        private boolean replaceCache;
        private int retryCount = 0;

        public JsonListParser(AbstractJsonListDataFactory factory, boolean replaceCache) {
            super(ListBrowserActivity.this);
            this.activity = ListBrowserActivity.this;
            this.factory = factory;
            this.replaceCache = replaceCache;
        }

        @Override
        public final void doParse(String contentType, HttpResponse response, InputStream inputStream, String charset) {
            // The factory is told whether the request was a POST, based on the request's method
            // name.
            boolean isPost = false;
            HttpRequestBase httprequest = getHttpRequest();
            if (httprequest != null) {
                isPost = "POST".equals(httprequest.getMethod());
            }
            factory.onHttpResponse(response, isPost);
            super.doParse(contentType, response, inputStream, charset);
        }

        @Override
        public final void doNetworkError(String serverKey, String requestUrl, int dataErrorCode, String excption, String message) {
            super.doNetworkError(serverKey, requestUrl, dataErrorCode, excption, message);
            factory.onNetworkError(serverKey, dataErrorCode, excption, message);
        }

        /**
         * Unlike the XML parser, an empty first page is handled here directly: the factory's jump
         * rule switches the list, or a no-match row is shown as an error, and nothing is posted.
         */
        @Override
        protected final boolean parseJsonData(JsonObjectReader object, String reason, boolean fromCache) throws UniformErrorException {
            boolean result = false;
            int errCode = getErrorCode();
            List<AbstractListItemData> listData = null;
            ErrorInfo errInfo = null;

            if (object != null) {
                try {
                    synchronized (this.factory) {
                        listData = this.factory.readItems(object, fromCache);
                    }
                    if (listData != null && listData.size() > 0) {
                        result = true;
                    }
                    if (!result) {
                        if (replaceCache == false) {
                            errInfo = this.factory.checkErrorIfOccured();
                            if (errInfo == null) {//没有错误信息
                                if (activity.pageIndex == 0) {//首页没有错误也没有数据
                                    if (listData == null) {
                                        listData = new ArrayList<AbstractListItemData>();
                                    }
                                    if (listData.size() == 0) {
                                        JumpRule jumpRule = this.factory.getNextJumpRuleIfNoData();
                                        if (jumpRule == null) {
                                            activity.removePendingMessages();//停止超时等消息
                                            activity.hideLoadingIndicator();
                                            activity.hideDynLoadingIndicator(true);
                                            activity.showErrorMsg(new NoMatchListItemData(activity));//显示暂无数据
                                            return result;
                                        } else {//内容为空时按跳转规则切换
                                            if (activity.handleJumpRule(jumpRule)) {
                                                return result;
                                            }
                                        }
                                    }
                                } else {
                                    if (errCode == 0) {
                                        errCode = -300;
                                    }
                                    reason = activity.getString(R.string.text_networkerror2);
                                }
                            } else {//有错误信息
                                // An error without its own row gives code and reason; an error row
                                // is shown at once on page 0, while on later pages retryCount is
                                // set to 2 so no retry follows.
                                if (errInfo.getErrorListItemData() == null) {
                                    errCode = errInfo.getErrorCode();
                                    reason = errInfo.getReason();
                                } else {
                                    if (activity.pageIndex == 0) {//首页直接显示错误条目
                                        activity.removePendingMessages();
                                        activity.hideLoadingIndicator();
                                        activity.hideDynLoadingIndicator(true);
                                        activity.showErrorMsg(errInfo.getErrorListItemData());
                                        return result;
                                    } else {
                                        retryCount = 2;
                                        reason = activity.getString(R.string.text_networkerror2);
                                        if (errCode == 0) {
                                            errCode = -300;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (errCode == 0) {
                                errCode = -300;
                            }
                            reason = activity.getString(R.string.text_networkerror2);
                        }
                    }
                } catch (IOException e) {
                    HttpRequestBase httprequest = getHttpRequest();
                    URI uri = (httprequest != null ? httprequest.getURI() : null);
                    AspLog.e(TAG, "readFromJson fail2:reason=" + e + ",uri=" + uri);
                    if (httprequest != null) {
                        AspLog.h(TAG, "readFromJsonfail2", httprequest.getAllHeaders());
                    }
                    if (errCode == 0) {
                        errCode = -301;
                    }
                    reason = activity.getString(R.string.text_networkerror2);
                } catch (UniformErrorException e) {
                    activity.removePendingMessages();
                    throw e;
                } catch (Exception e) {
                    if (AspLog.isPrintLog) {
                        AspLog.e(TAG, "readFromJson fail3:reason=" + e + ",trace=" + Log.getStackTraceString(e));
                    }

                    reason = activity.getString(R.string.text_networkerror2);
                    if (AspLog.isPrintLog) {
                        reason = (reason + "\n," + e);
                    }
                    if (errCode == 0) {
                        errCode = -301;
                    }
                }
            }
            boolean hasData = (result);
            if (mBeCancel) {
                mRespCode = 0;
                activity.loading = false;
            } else if ((!hasData) && (errCode < 0) && retryCount < 2
                    && ((fromCache == true) || (mRespCode != 200))) {
                retryCount = (retryCount + 1);
                AspLog.w(TAG, "parseJsonData fail,count=" + retryCount + ",try again.url=" + activity.loadingUrl + ",replacecacheditems=" + replaceCache + ",reason=" + reason);
                if (!replaceCache) {
                    activity.loading = false;
                }
                activity.startLoadContentFromUrl(this, replaceCache);
            } else {
                retryCount = 0;
                // Replacement rows are prebuilt in the recycler on the parser's thread before they
                // are posted.
                if (replaceCache && listData != null && listData.size() > 0) {
                    activity.preloadListItems(listData, fromCache, true);
                }
                Map<String, Object> msgData = new HashMap<String, Object>();
                // An empty list is posted as null so the handler takes its error branch.
                msgData.put("list", (listData == null || listData.size() <= 0) ? null : listData);
                msgData.put("factory", factory);
                msgData.put("errcode", Integer.valueOf(errCode));
                if (reason != null) {
                    msgData.put("reason", reason);
                }
                msgData.put("fromcache", fromCache);
                msgData.put("replacecacheitems", Boolean.valueOf(replaceCache));
                if (!replaceCache) {
                    activity.handler.removeMessages(MSG_BIND_ERR);
                    activity.handler.removeMessages(MSG_BIND_DELAY_ERR);
                    // In foreground mode the return value is true only when the page info is
                    // absent or reports page 1.
                    PageInfo pageInfo = this.factory.getPageInfo();
                    boolean ok = (pageInfo == null || pageInfo.curPage == 1);
                    hasData = hasData&&ok;
                }
                activity.handler.obtainMessage(MSG_BIND_DATA, msgData).sendToTarget();
            }
            return hasData;
        }
    }



}
