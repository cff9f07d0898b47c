/*
 * Shows a paged list in a RecyclerView whose rows come from a pluggable data factory chosen by
 * class name in the launch intent. The rows come from one of four sources: JSON fetched page by
 * page over HTTP, an in-memory collection handed over through a static map keyed by a counter, an
 * item-creator class, or an asynchronous loader. Static helpers build the launch intent, onCreate
 * builds the factory or loader for the source, and onPostCreate and onNetworkAvailable start the
 * first load. Every load result, timeout and request from another thread passes through
 * MessageHandler2, which binds rows into BrowserAdapter and advances pageIndex. The scroll
 * listener and a delayed message then pull further pages, and the code shares the
 * loadingInProgress, pageIndex, pageInfo and cachedItems state.
 */
package elmero.uiframe.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import elmero.uiframe.datafactory.AbstractJsonRecyclerDataFactory;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemRecyclerDataFactory;
import elmero.uiframe.datafactory.AbstractRecyclerDataFactory;
import elmero.uiframe.datafactory.AsyncRecyclerDataLoader;
import elmero.uiframe.datafactory.JumpRule;
import elmero.uiframe.datafactory.SimpleListAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.DynLoadingItem;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.item.NoMatchListItemData;
import elmero.uiframe.item.PreloadListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.DummyView;
import elmero.uiframe.widget.PullRefreshLayout;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

public class RecyclerBrowserActivity extends ListFrameActivity {

	/**
	 * Data-source codes stored in the launch intent and kept in dataFrom; onCreate,
	 * onNetworkAvailable, doRefresh and dispatchTouchEvent switch on them. DATA_FROM_LISTCREATOR
	 * is turned into DATA_FROM_MEMORY as soon as its creator yields a non-null collection.
	 */
	public static final int DATA_FROM_URL = 0;
	public static final int DATA_FROM_MEMORY = 1;
	public static final int DATA_FROM_LOADER = 2;
	public static final int DATA_FROM_LISTCREATOR = 3;
	
	/**
	 * Placement of the loading indicator and the error view. PARENT defers to the base class.
	 * CONTENT puts the view at the RecyclerView's slot in its parent and hides the list.
	 * CUSTOM_CONTENT hides every child of the content view and appends the view to it.
	 */
	public static final int FILL_TYPE_PARENT = 0;
	public static final int FILL_TYPE_CONTENT = 1;
	public static final int FILL_TYPE_CUSTOM_CONTENT = 2;
			
	/**
	 * Row shown while a further page loads. The factory or loader creates it once and it is then
	 * reused: it becomes the last list row for plain linear layouts, or is inflated into the
	 * footer view for other layout managers.
	 */
	private DynLoadingItem dynLoadingItem;
	/**
	 * Error row put into the list instead of a full error view while preload items are present, so
	 * they stay visible; hideErrorMsg removes it.
	 */
	private AbstractListItemData errorItem;
	/**
	 * Null until the first list is bound; emptyListView sets it back to null so that the next bind
	 * builds a fresh adapter.
	 */
	private BrowserAdapter adapter;
	/**
	 * -1 means no custom layout, and onLayoutChanged then uses a bare RecyclerView as the content.
	 */
	private int layoutId = -1;
	private RecyclerView recyclerView;
	/**
	 * Optional view with id footer, which holds the loading row when the layout manager is not a
	 * plain LinearLayoutManager.
	 */
	private ViewGroup footer;
	private PullRefreshLayout.RefreshListener refreshListener;
	private PullRefreshLayout pullRefreshLayout;
	private RecyclerView.OnScrollListener scrollListener;
	/**
	 * Both views are managed here only for the CONTENT and CUSTOM_CONTENT fill types; for PARENT
	 * the base class handles them.
	 */
	private View loadingIndicatorView;
	private View errorView;

	/**
	 * Items passed in by the launcher through collectionMap or built by an item creator; for URL
	 * sources it is also handed to the JSON factory constructor.
	 */
	private Collection<Object> dataCollection;
	private AbstractRecyclerDataFactory dataFactory;
	/**
	 * Parser of the current foreground page load; cancelLoading cancels it and a handled result
	 * message clears it.
	 */
	private AbstractDataParser parser;
	/**
	 * Parser of a cache-bypassing reload whose rows replace cachedItems in place; it is cleared
	 * when that result is bound or when loading is cancelled.
	 */
	private AbstractDataParser backgroundParser; 
	/**
	 * URL of the last foreground request, used to cancel it and to check that it is HTTP before a
	 * background reload starts.
	 */
	private String pendingUrl;
	private IHttpHeaderMaker httpHeaderMaker;
	/**
	 * Rows bound from the first page when they came from cache, or from a source without a
	 * factory. A later reload swaps exactly these rows out through replaceWith.
	 */
	private List<AbstractListItemData> cachedItems;
	// 1:表示从内存中获取数据，2：表示由直接建立的loader获取数据，其它是DataFactory  
	private int dataFrom;   
	/**
	 * Both values are read from the intent in onCreate and read again by reloadIntentParams on
	 * every refresh.
	 */
	String contentUrl;
	String contentFactoryClass;
	/**
	 * Number of pages bound so far: 0 before the first page, increased after each accepted page in
	 * message 3. onNetworkAvailable does nothing once it is above 0.
	 */
	private int pageIndex;
	/**
	 * Paging data first from the intent, then from the factory of the first two pages; totalPage
	 * drives tryLoadNextPage and the bottom hint.
	 */
	private PageInfo pageInfo;
	
	/**
	 * True from the start of a foreground load until its result is handled or it is cancelled;
	 * while set, onNetworkAvailable and tryLoadNextPage do not start another load.
	 */
	private boolean loadingInProgress;	
	/**
	 * Set when onCreate finds saved factory or loader state; onNetworkAvailable then replays rows
	 * from that state once instead of fetching.
	 */
	private boolean restoredFromState;
	/**
	 * Set by doRefreshBackground. It suppresses the loading and error views, makes the load bypass
	 * the cache and makes message 3 restart at page 0; it is cleared when the refresh completes or
	 * times out.
	 */
	private boolean refreshingInBackground;
	/**
	 * Whether onActivityCreate has run on the current factory or loader. The create methods clear
	 * it when they build a new instance, so that the start-load methods call onActivityCreate
	 * exactly once.
	 */
	private boolean activityCreated = false;
	private int indicatorFillType = FILL_TYPE_PARENT;
	private int errorFillType = FILL_TYPE_PARENT;
	/**
	 * Time the footer indicator was last shown; hideDynLoadingIndicator keeps the indicator up for
	 * at least 3000 ms afterwards unless forced.
	 */
	private long lastDynLoadingTime = System.currentTimeMillis();
	/**
	 * Twice the loader's default connection timeout, used as the sendMessageDelayed delay, in
	 * milliseconds, of timeout messages 1 and 2.
	 */
	private static final int loadTimeoutWhat = DataLoader.DEF_CONNECTION_TIMEOUT << 1;
	/**
	 * Each load result and each UI request made off the main thread is posted here;
	 * MessageHandler2 lists the codes.
	 */
	private Handler handler = new MessageHandler2();
	/**
	 * Static registry that carries collections from the launcher to the new activity, since the
	 * intent only carries the integer key. It is created lazily in getLaunchMeIntent, and an entry
	 * is removed on first read unless the intent marks it persistent.
	 */
	private static Map<Integer, Collection>  collectionMap;
	/**
	 * Source of the map keys; addAndGet makes the first key 1.
	 */
	private static AtomicInteger collectionCounter;
	/**
	 * Used only for DATA_FROM_LOADER; the listener is the callback the loader reports its rows to.
	 */
	private AsyncRecyclerDataLoader dataLoader;
	private AsyncRecyclerDataLoader.ListItemListener listItemListener;
	
	/**
	 * Drops the collection registered for this intent. Intents without a key (-1) and persistent
	 * entries are left alone.
	 */
	public static void freePassedParameters(Intent intent){
		int index = IntentUtil.getCollectionIndex(intent, -1); 
		if (index >= 0 && collectionMap != null && 
				!IntentUtil.isCollectionPersist(intent)) {
			collectionMap.remove(index);
			IntentUtil.removeCollectionIndex(intent);
		}
	}
	
	/**
	 * Same as the full overload with persist set to false, so the collection is removed once the
	 * activity has read it.
	 */
	public static Intent getLaunchMeIntent(Context ctx, String title, String url,
			final String factoryClassName, Collection infoCollection) {
		return getLaunchMeIntent(ctx, title, url, factoryClassName, infoCollection, false);
	}

	/**
	 * 构造该activity所需的参数
	 * @param ctx
	 * @param title 未使用
	 * @param url 内容地址
	 * @param factoryClassName 必选
	 * @param infoCollection 可选参数
	 * @param persist 可选 默认为false页面结束后会删除infoCollection数据，如果设成true则不删除
	 * @return
	 */
	public static Intent getLaunchMeIntent(Context ctx, String title, String url,
			final String factoryClassName, Collection infoCollection, boolean persist) {
		// When the context is an activity group, ListBrowserActivity is recorded as the caller
		// class in the intent.
		Intent intent = new Intent();
		if (ctx instanceof FrameActivityGroup || ctx instanceof ActivityGroup) {
			IntentUtil.setObjCaller(intent, ListBrowserActivity.class);
		}
		intent.setClass(ctx, RecyclerBrowserActivity.class);
		IntentUtil.setContentUrl(intent, url);
		IntentUtil.setContentFactoryClass(intent, factoryClassName);
		// The collection is stored under the next counter key; for example the first call stores
		// it under 1. A factory that is not a JSON factory makes the list come from memory, while
		// a JSON factory still loads from the URL and receives the collection in its constructor.
		if (infoCollection != null) {
			if (collectionMap == null) {
				collectionMap = new ConcurrentHashMap<Integer, Collection>();
			}
			if (collectionCounter == null) {
				collectionCounter = new AtomicInteger();
			}
			int index = collectionCounter.addAndGet(1);
			collectionMap.put(index, infoCollection);
			IntentUtil.setCollectionIndex(intent, index, persist);
			if (!ReflectHelper.classDerivedFrom(factoryClassName, AbstractJsonRecyclerDataFactory.class)) {
				IntentUtil.setDataFrom(intent, DATA_FROM_MEMORY);
				return intent;
			}
		} 
		IntentUtil.setDataFrom(intent, DATA_FROM_URL);
		return intent;
	}
	
	/**
	 * Builds an intent whose rows come from an AbstractListItemCreator subclass that the new
	 * activity instantiates with (Activity). It throws IllegalArgumentException if the creator
	 * name is empty or the class does not derive from that type; the title is not used.
	 */
	public static Intent getLaunchMeIntentExt(Context ctx, String title, String url, String factoryClassName, 
			String initListItemCreatorClassName) {
		Intent intent = new Intent();
		if (ctx instanceof FrameActivityGroup || ctx instanceof ActivityGroup) {
			IntentUtil.setObjCaller(intent, ListBrowserActivity.class);
		}
		intent.setClass(ctx, RecyclerBrowserActivity.class);
		IntentUtil.setContentUrl(intent, url);
		IntentUtil.setContentFactoryClass(intent, factoryClassName);
		if (TextUtils.isEmpty(initListItemCreatorClassName)) {
			throw new IllegalArgumentException("initListItemCreatorClassName can't be null");
		} 
		if (!ReflectHelper.classDerivedFrom(initListItemCreatorClassName, AbstractListItemCreator.class)) {
			throw new IllegalArgumentException(initListItemCreatorClassName + " isn't derived from AbstractListItemCreator");
		}
		IntentUtil.setListItemsCreator(intent, initListItemCreatorClassName);
		IntentUtil.setDataFrom(intent, DATA_FROM_LISTCREATOR);
		return intent;
	}
	
	/**
	 * Loader launch: it only checks, by reflection, that the factory class has an (Activity,
	 * ListItemListener) constructor. If not, it logs and returns null, so callers must handle a
	 * null intent as launchMe(Context, String) does.
	 */
	public static Intent getLaunchMeIntent (Context ctx, String factoryClassName) {
		Class<?>[] types = {Activity.class, AsyncRecyclerDataLoader.ListItemListener.class};
		Intent intent = null;
		boolean methodSup = ReflectHelper.methodSupported(factoryClassName, "<init>",types);
		if (!methodSup) {
			AspLog.e("ListBrowserActivity", factoryClassName + "not found constructor " + factoryClassName +  "(Activity, ListItemListener)");
		} else {
			intent = new Intent();
			intent.setClass(ctx, RecyclerBrowserActivity.class);
			IntentUtil.setContentFactoryClass(intent, factoryClassName);
			IntentUtil.setDataFrom(intent, DATA_FROM_LOADER);
		}
		return intent;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start the activity from a context that is not an activity.
	 */
	public static void launchMe(Context ctx, String title, String url,
			final String factoryClassName, Collection infoCollection) {
		Intent intent = getLaunchMeIntent(ctx, title, url, factoryClassName, infoCollection, false);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public static void launchMe(Context ctx, String factoryClassName) {
		Intent intent = getLaunchMeIntent(ctx, factoryClassName);
		if (intent != null) {
			ctx.startActivity(intent);
		}
	}

	/**
	 * Reads the fill types, layout and data source from the intent, finds the list and any
	 * pull-to-refresh parent, then builds the factory or loader for the source and gives it any
	 * saved state. Loading itself starts later, from onPostCreate. A layout id of 0 or less keeps
	 * the default content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Intent intent = getIntent();
		indicatorFillType = IntentUtil.getListIndLoadingFillType(intent, indicatorFillType);
		errorFillType = IntentUtil.getListErrFillType(intent, errorFillType);
		int tmpLayId = IntentUtil.getLayoutID(intent);
		if (tmpLayId > 0) {
			layoutId = tmpLayId;
			setContentView(tmpLayId);
		}
		// After setContentView, onContentChanged has already picked up the list; otherwise
		// ensureRecyclerView installs a bare RecyclerView.
		recyclerView = getRecyclerView();
		pullRefreshLayout = findPullRefreshLayout();
		if (pullRefreshLayout != null) {
			refreshListener = new RefreshCallback();
			recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			pullRefreshLayout.setRefreshListener(refreshListener);
		}
		footer = (ViewGroup) findViewById(R.id.footer);
		recyclerView.setVerticalScrollBarEnabled(true);
		contentUrl = IntentUtil.getContentUrl(intent);
		contentFactoryClass = IntentUtil.getContentFactoryClass(intent);
		dataFrom = IntentUtil.getDataFrom(intent);
		scrollListener = new ScrollListener();
		recyclerView.addOnScrollListener(scrollListener);
		dataCollection = null;
		pageInfo = IntentUtil.getPageInfo(intent);
		switch (dataFrom) {
		case DATA_FROM_URL: {
			restoredFromState = false;
			// The collection is taken from the map and removed unless it is persistent, so a
			// recreated activity finds nothing under the key and passes null to the factory.
			int collectionIndex = IntentUtil.getCollectionIndex(intent, -1);
			if (collectionMap != null) {
				dataCollection = collectionMap.get(collectionIndex);
				if (!IntentUtil.isCollectionPersist(intent)) {
					collectionMap.remove(collectionIndex);
					IntentUtil.removeCollectionIndex(intent);
				}
				IntentUtil.removeCollectionIndex(intent);
			}
			dataFactory = createJsonFactory(dataCollection);
			// Saved factory state marks the activity as restored, so onNetworkAvailable replays
			// rows from that state instead of fetching.
			Bundle state = savedInstanceState != null?
					savedInstanceState.getBundle("listfctstates") : null;
			if (state != null) {
				restoredFromState = true;
			}
			dataFactory.onActivityCreate(state);
			activityCreated = true;				
		}
			break;
		// Rows are built now, and a non-null result switches the source to memory. There is no
		// break: control falls into the memory case, which skips the map lookup because
		// dataCollection is already set.
		case DATA_FROM_LISTCREATOR:
			AbstractListItemCreator creator = (AbstractListItemCreator) ReflectHelper
					.newInstance(IntentUtil.getListItemsCreator(intent), 
							new Class[]{Activity.class}, 
							new Object[]{this});
			dataCollection = creator.createListItems();
			if (dataCollection != null) {
				dataFrom = DATA_FROM_MEMORY;
			}
		case DATA_FROM_MEMORY: {
			restoredFromState = false;
			int collectionIndex = IntentUtil.getCollectionIndex(intent, -1);
			if ((collectionMap != null) && (dataCollection == null)) {
				dataCollection = collectionMap.get(collectionIndex);
				if (!IntentUtil.isCollectionPersist(intent)) {
					collectionMap.remove(collectionIndex);
					IntentUtil.removeCollectionIndex(intent);
				}
				IntentUtil.removeCollectionIndex(intent);
			}
			Bundle state = savedInstanceState != null?
					savedInstanceState.getBundle("listfctstates") : null;
			// Without a collection no factory is created, and nothing is loaded for this source.
			if (dataCollection != null) {
				if (state != null) {
					restoredFromState = true;
				}
				dataFactory = createMemFactory(dataCollection);
				dataFactory.onActivityCreate(state);
				activityCreated = true;
			}								
		}
			break;	
		// The loader is built through createAsyncLoader and receives its own saved bundle, stored
		// under a key separate from the factory's.
		case DATA_FROM_LOADER:
			restoredFromState = false;
			dataLoader = this.createAsyncLoader();
			Bundle state = savedInstanceState != null? 
					savedInstanceState.getBundle("listldrstates") : null ;
			if (state != null) {
				restoredFromState = true;
			}
			dataLoader.onActivityCreate(state);
			activityCreated = true;
			break;
		default:
			break;
		}
	}

	/**
	 * This activity has no ListView or list adapter, so all three inherited accessors return null;
	 * getRecyclerView and the adapter methods below replace them.
	 */
	@Override
	@Deprecated
	public ListView getListView () {
		return null;
	}

	@Override
	@Deprecated
	public AbsListView getAbsListView() {
		return null;
	}
	@Override
	@Deprecated	
	public ListAdapter getListAdapter() {
		return null;
	}
	
	public RecyclerView getRecyclerView() {
		ensureRecyclerView();
		return recyclerView;
	}
	/**
	 * When the inherited mViewOverrided flag is set, the new content must hold a RecyclerView with
	 * id android.R.id.list, or a RuntimeException is thrown.
	 */
	@Override
	public void onContentChanged() {
		if (mViewOverrided) {
			recyclerView = ((RecyclerView)findViewById(android.R.id.list));
			if (recyclerView == null) {
				throw new RuntimeException(
						"Your content must have a RecyclerView whose id attribute is " +
						"'android.R.id.list'");
			}
		}
	}

	/**
	 * Only acts while no list is known. recyclerView is assigned by onContentChanged after
	 * setContentView, not here.
	 */
	private void ensureRecyclerView() {
		if (recyclerView == null) {
			RecyclerView tmpRecyleView = new RecyclerView(this);
			tmpRecyleView.setId(android.R.id.list);
			setContentView(tmpRecyleView);
		}	
	}

	/**
	 * Starts the first load. When NetworkManager.isCMCCNetwork returns false it loads at once;
	 * otherwise it needs an available network or local data. Every source other than URL counts as
	 * local data, and a URL source counts only when a non-empty collection came with it.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 非URL数据源，或URL数据源已带有数据时，无需网络也可加载
		boolean hasLocalData = true;
		if (dataFrom == DATA_FROM_URL) {
			if (dataCollection == null || 
					dataCollection.size() == 0) {
				hasLocalData = false;
			}
		}
		if (!NetworkManager.isCMCCNetwork(this)) {
			onNetworkAvailable(null);
		} else if (isNetworkAvailable() || hasLocalData) {
			onNetworkAvailable(null);
		}
	}

	/**
	 * Lifecycle calls are forwarded to whichever of the factory and loader exists; in practice
	 * only one of them is set.
	 */
	@Override
	protected void onResume() {		
		super.onResume();
		if (dataFactory != null) {
			dataFactory.onActivityResume();
		} 
		if (dataLoader != null) {
			dataLoader.onActivityResume();
		}
	}

	@Override
	protected void onPause() {	
		super.onPause();
		if (dataFactory != null) {
			dataFactory.onActivityPause();
		} 
		if (dataLoader != null) {
			dataLoader.onActivityPause();
		}
	}

	/**
	 * Any running load is cancelled before the factory and loader are destroyed, and both are then
	 * set to null so code that checks them sees nothing.
	 */
	@Override
	protected void onDestroy() {		
		cancelLoading();
		if (dataFactory != null) {
			dataFactory.onActivityDestroy();
			dataFactory = null;
		} 
		if (dataLoader != null) {
			dataLoader.onActivityDestroy();
			dataLoader = null;
		}	
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		AspLog.i(TAG, "onNewIntent intent=" + intent);
		super.onNewIntent(intent);
	}	
	
	/**
	 * The loader and factory states are saved under listldrstates and listfctstates, the keys
	 * onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (dataLoader != null) {
			Bundle state = dataLoader.saveInstanceState();
			if (state != null) {
				outState.putBundle("listldrstates", state);
			}
		}
		if (dataFactory != null) {
			Bundle state = dataFactory.saveInstanceState();
			if (state != null) {
				outState.putBundle("listfctstates", state);
			}
		}
	}
	
	/**
	 * The factory and loader see the result before the base class does.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (dataFactory != null) {
			dataFactory.onActivityResult(requestCode, resultCode, data);
		}
		if (dataLoader != null) {
			dataLoader.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A first back press goes to finishChildActivity, and if that handles it nothing else sees the
	 * key. Otherwise the factory, or the loader when there is no factory, gets the key, and the
	 * base class only sees it if they return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 
				&& finishChildActivity()) {
			ret = true;
		} else {
			if (dataFactory != null){ 
				ret = dataFactory.onKeyDown(keyCode, event);
			} else if (dataLoader != null) {
				ret = dataLoader.onKeyDown(keyCode, event);
			}
			if (!ret) {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (dataFactory != null) {		
			ret = dataFactory.onKeyUp(keyCode, event);
		} else if (dataLoader != null) {
			ret = dataLoader.onKeyUp(keyCode, event);
		}
		if (!ret) {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/**
	 * Starts only the first page: it returns when a page is already bound or a load is running.
	 * For URL sources it replays saved-state rows once, or shows a memory factory's rows at once,
	 * or else fetches the URL; a URL without :// shows an error with code -200.
	 */
	@Override
	public void onNetworkAvailable(NetworkInfo networkinfo) {
		boolean bContent = false;
		Intent tmpIntent;
		if (pageIndex > 0 || loadingInProgress) {
			return;
		}
		hideErrorMsg();
		switch (dataFrom) {
        case DATA_FROM_URL:
        	// The URL must contain :// to be fetched at all.
        	bContent = (contentUrl != null && contentUrl.contains("://"));
        	if (bContent) {
				if (restoredFromState) {
					restoredFromState = false;
					if (dataFactory != null) {
						// Restored rows are posted as a cached result through message 3, so they
						// pass through the same binding and paging logic as fetched pages.
						List<AbstractListItemData> listItemData = dataFactory.readFromState();
						if (listItemData != null) {
							Map<String, Object> parameters = new HashMap<String, Object>();
							loadingInProgress = true;
							parameters.put("list", listItemData);
							parameters.put("fromcache", true);
							handler.obtainMessage(3, parameters).sendToTarget();
							return;
						}
					}
				} else if (dataCollection != null && pageIndex <= 0) {					
					if (dataFactory != null && (dataFactory instanceof AbstractMemRecyclerDataFactory)) {
						List<AbstractListItemData> listItemData = ((AbstractMemRecyclerDataFactory) dataFactory).readItems();
						if (listItemData != null && listItemData.size() > 0) {
							Map<String, Object> parameters = new HashMap<String, Object>();
							loadingInProgress = true;
							parameters.put("list", listItemData);
							parameters.put("fromcache", false);
							handler.obtainMessage(3, parameters).sendToTarget();
							// Besides the immediate rows, a JSON factory that allows replacing its
							// cache also fetches page 0 with dontUseCache set. That fetch uses
							// backgroundParser and leaves the foreground load state alone.
							if ((dataFactory instanceof AbstractJsonRecyclerDataFactory) &&
									((AbstractJsonRecyclerDataFactory)dataFactory).canReplaceCache()) {
								startLoadContentFromUrl(null, true);
							}
							return;
						}
					}
				}
				startLoadContentFromUrl(null, false);
			} else {
				showErrorMsg(getString(R.string.text_urlerror), -200, false);
			}
			return;
        case DATA_FROM_MEMORY:
			break;
        case DATA_FROM_LOADER:
        	startLoadContentFromLoader();
        	return;
        case DATA_FROM_LISTCREATOR:
        	tmpIntent = getIntent();
        	AbstractListItemCreator creator = (AbstractListItemCreator) ReflectHelper
					.newInstance(IntentUtil.getListItemsCreator(tmpIntent), 
							new Class[]{Activity.class}, 
							new Object[]{this});
			dataCollection = creator.createListItems();
			if (dataCollection != null) {
				dataFrom = DATA_FROM_MEMORY;
			}
			break;
		default:
			return;
		}
		// Sources that reach this point look in the map only if no collection is set yet; a
		// collection found anywhere is then loaded from memory.
		int collectionIndex = IntentUtil.getCollectionIndex(getIntent(), -1);
		if ((collectionMap != null) && (collectionIndex >= 0) 
				&& (dataCollection == null)) {
			dataCollection = collectionMap.get(collectionIndex);
			if (!IntentUtil.isCollectionPersist(getIntent())) {
				collectionMap.remove(collectionIndex);
				IntentUtil.removeCollectionIndex(getIntent());
			}
			IntentUtil.removeCollectionIndex(getIntent());
		}
		if (dataCollection != null) {
			startLoadContentFromMemory(dataCollection);
		}
	}

	/**
	 * Picks up values written into the intent, for example by jumpToRule. The URL and factory
	 * class are taken only when non-null and different, the source unless it is -1, and the layout
	 * whenever its id changed, which rebuilds the content view.
	 */
	private void reloadIntentParams() {
		Intent intent = getIntent();
		String tmpUrl = IntentUtil.getContentUrl(intent);
		if (tmpUrl != null && !tmpUrl.equals(contentUrl)) {
			contentUrl = tmpUrl;
		}
		String tmpFactory = IntentUtil.getContentFactoryClass(intent);
		if (tmpFactory != null && !tmpFactory.equals(contentFactoryClass)) {
			contentFactoryClass = tmpFactory;
		}
		int tmpDataFrom = IntentUtil.getDataFrom(intent);
		if (tmpDataFrom != -1 && (tmpDataFrom != dataFrom)) {
			dataFrom = tmpDataFrom;
		}
		int tmpLayoutId = IntentUtil.getLayoutID(intent);
		if (tmpLayoutId != layoutId) {	
			layoutId = tmpLayoutId;
			onLayoutChanged();
		}
	}
	
	/**
	 * Rebuilds the view hierarchy for the new layout, then reattaches the existing scroll
	 * listener, the pull-to-refresh callback and the adapter, because setContentView discards the
	 * old list view.
	 */
	protected void onLayoutChanged () {
		if (layoutId != -1) {
			setContentView(layoutId);
		} else {
			RecyclerView tmpRecyleView = new RecyclerView(this);
			tmpRecyleView.setId(android.R.id.list);
			setContentView(tmpRecyleView);
		}	
		recyclerView = getRecyclerView();
		footer = (ViewGroup) findViewById(R.id.footer);
		pullRefreshLayout = findPullRefreshLayout();
		if (pullRefreshLayout != null) {
			refreshListener = new RefreshCallback();
			recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			pullRefreshLayout.setRefreshListener(refreshListener);
		}
		recyclerView.setVerticalScrollBarEnabled(true);
		recyclerView.addOnScrollListener(scrollListener);
		if (adapter != null) {
			setAdapter(adapter);
		}
	}

	public PullRefreshLayout getPullRefreshLayout() {
		return pullRefreshLayout;
	}
	
	/**
	 * Walks up the list's ancestors and returns the nearest PullRefreshLayout, or null if the list
	 * has none.
	 */
	private PullRefreshLayout findPullRefreshLayout() {
		ViewParent	parent = recyclerView.getParent();
		while (parent != null) {
			if (parent instanceof PullRefreshLayout) {
				break;
			}
			parent = parent.getParent();
		}
		return (parent instanceof PullRefreshLayout) ? (PullRefreshLayout)parent : null;
	}
	
	/**
	 * A URL refresh needs a non-empty content URL; without one, doRefresh rebuilds from memory,
	 * the creator or the loader instead.
	 */
	protected boolean canRefresh() {
		return contentUrl != null && contentUrl.length() > 0;
	}

	/**
	 * A null adapter is accepted; emptyListView uses it to detach the list.
	 */
	protected void setAdapter(BrowserAdapter adapter) {
		ensureRecyclerView();
		recyclerView.setAdapter(adapter);
		if (this.adapter != adapter) {
			this.adapter = adapter;
		}
	}

	/**
	 * Full reload from page 0 on the UI thread; other threads post message 8. It cancels work in
	 * progress, notifies the factory and loader, and rereads the intent. It then rebuilds a
	 * memory, creator or loader source, or for a URL clears the list except preload items, deletes
	 * the cached first page and fetches again.
	 */
	@Override
	public void doRefresh() {
		if (!isUIThread()) {
			handler.obtainMessage(8).sendToTarget();
			return;
		} 
		((ScrollListener)scrollListener).lastFirstVisible = 0;
		// With the scroll listener's baseline reset to the top, cached rows are forgotten, so
		// nothing is left for a reload to swap in place.
		cachedItems = null;
		if (loadingInProgress) {
			cancelLoading();
		} 
		if (dataFactory != null) {
			dataFactory.onCancel();
			dataFactory.onRefresh();
		}
		if (dataLoader != null) {
			dataLoader.onCancel();
			dataLoader.onRefresh();
		}
		removeLoadMessages();
		// A change of factory class must be detected before reloadIntentParams overwrites
		// contentFactoryClass; when it changed, the old factory or loader is destroyed so the next
		// load builds one from the new class.
		Intent intent = getIntent();
		String tmpFactory = IntentUtil.getContentFactoryClass(intent);
		boolean changeFactoryClass = false;
		if (tmpFactory != null && !tmpFactory.equals(contentFactoryClass)) {
			changeFactoryClass = true;
		}
		reloadIntentParams();		
		if (!canRefresh()) {
			// 支持刷新 dataFrom == DATA_FROM_LISTCREATOR方式
			if (dataFrom == DATA_FROM_LISTCREATOR) {
				AbstractListItemCreator creator = (AbstractListItemCreator) ReflectHelper
						.newInstance(IntentUtil.getListItemsCreator(intent), 
								new Class[]{Activity.class}, 
								new Object[]{this});
				dataCollection = creator.createListItems();
				if (dataCollection != null) {
					dataFrom = DATA_FROM_MEMORY;
					if (adapter != null) {
						adapter.a.clearDataList();
					}
					if (dataFactory != null) {
						dataFactory.onActivityPause();
						dataFactory.onActivityDestroy();
						dataFactory = null;
						activityCreated = false;
					}
					dataFactory = createMemFactory(dataCollection);
					dataFactory.onActivityCreate(null);
					activityCreated = true;
					pageIndex = 0;
					hideErrorMsg();
					showLoadingIndicator();
					startLoadContentFromMemory(dataCollection);
				} else {
					return;
				}
			} else if (dataFrom == DATA_FROM_MEMORY) {
				// Only a collection still registered in the map can be reloaded, and it is removed
				// even if marked persistent. Without a collection the refresh does nothing.
				int collectionIndex = IntentUtil.getCollectionIndex(getIntent(), -1);
				if ((collectionMap != null) && (collectionIndex >= 0)) {
					Collection tmpCollection = collectionMap.get(collectionIndex);
					collectionMap.remove(collectionIndex);
					IntentUtil.removeCollectionIndex(getIntent());
					if (tmpCollection != null) {
						dataCollection = tmpCollection;
						if (adapter != null) {
							adapter.a.clearDataList();
						}
						if (dataFactory != null) {
							dataFactory.onActivityPause();
							dataFactory.onActivityDestroy();
							dataFactory = null;
							activityCreated = false;
						}
						dataFactory = createMemFactory(dataCollection);
						dataFactory.onActivityCreate(null);
						activityCreated = true;
						pageIndex = 0;
						hideErrorMsg();
						showLoadingIndicator();
						startLoadContentFromMemory(dataCollection);
					} else {
						return;
					}
				}  else {
					return;
				}
			} else if (dataFrom == DATA_FROM_LOADER) {
				if (adapter != null) {
					adapter.a.clearDataList();
				}
				if (dataLoader != null) {
					if (changeFactoryClass) {
						dataLoader.onActivityPause();
						dataLoader.onActivityDestroy();
						activityCreated = false;
						dataLoader = null;
					}
				}
				dataLoader = this.createAsyncLoader();
				dataLoader.onActivityCreate(null);
				activityCreated = true;
				pageIndex = 0;
				hideErrorMsg();
				showLoadingIndicator();
				startLoadContentFromLoader();
			} else {
				return;
			}
		} else {
			hideErrorMsg();
			if (adapter != null) {
				// Preload items survive a URL refresh: the list is refilled with them alone, or
				// cleared when there are none.
				List<PreloadListItemData> preListItemData = getPreloadItems();
				List<AbstractListItemData> newDataList = mergePreloadItems(new ArrayList<AbstractListItemData>(), preListItemData);
				if (newDataList.size() > 0) {
					adapter.a.addDataList(newDataList, true);
					adapter.notifyDataSetChanged();
				} else {
					adapter.a.clearDataList();
				}
			} 
			showLoadingIndicator();
			if (changeFactoryClass) {
				if (dataFactory != null) {
					dataFactory.onActivityPause();
					dataFactory.onActivityDestroy();
					dataFactory = null;
					activityCreated = false;
				}
				if (dataLoader != null) {
					dataLoader.onActivityPause();
					dataLoader.onActivityDestroy();
					activityCreated = false;
					dataLoader = null;
				}
			}
			pageIndex = 0;
			HttpEntity entity = null;
			if (dataFactory != null) {
				entity = dataFactory.getRequestEntity(contentUrl, pageIndex);
			} else if (dataLoader != null) {
				entity = dataLoader.getRequestEntity(contentUrl, pageIndex);
			}

			// The cache key for page 0 is the URL itself, or the URL plus # plus the entity's key
			// when the request entity is cacheable and gives a non-empty key; for example URL u
			// and key k give u#k. Deleting it forces the following load to go to the network.
			String cacheUrlKey = contentUrl;
			if (entity != null && entity instanceof ICacheableEntity) {
				String cacheKey = ((ICacheableEntity)entity).getCacheKey();
				if (!TextUtils.isEmpty(cacheKey)) {
					cacheUrlKey = contentUrl + "#" + cacheKey;
				}
			}
			DataLoader.getCachedUrlManager(this).delCache(cacheUrlKey);	
			
			if (dataFrom != DATA_FROM_LOADER) {
				startLoadContentFromUrl (null, false);
			} else {
				startLoadContentFromLoader();
			}
		}
	}

	public boolean isRefreshingBackground() {
		return refreshingInBackground;
	}

	/**
	 * Refreshes without clearing the list or showing the loading or error views. The flag makes
	 * the load bypass the cache, and message 3 then restarts binding at page 0 and clears the
	 * flag. Without a URL it falls back to a full doRefresh.
	 */
	@Override
	public void doRefreshBackground() {
		if (!isUIThread()) {
			handler.obtainMessage(9).sendToTarget();
			return;
		} else {
			refreshingInBackground = true;
		}
		if (parser != null) {
			parser.cancel();
		}
		Intent intent = getIntent();
		String tmpFactory = IntentUtil.getContentFactoryClass(intent);
		boolean changeFactoryClass = false;
		if (tmpFactory != null && !tmpFactory.equals(contentFactoryClass)) {
			changeFactoryClass = true;
		}
		reloadIntentParams();		
		if (!canRefresh()) {
			doRefresh();
			return;
		} else {
			if (dataFactory != null) {
				dataFactory.onCancel();
				dataFactory.onRefresh();
			}
			if (dataLoader != null) {
				dataLoader.onCancel();
				dataLoader.onRefresh();
			}
			if (changeFactoryClass) {
				if (dataFactory != null) {
					dataFactory.onActivityPause();
					dataFactory.onActivityDestroy();
					dataFactory = null;
					activityCreated = false;
				}
				if (dataLoader != null) {
					dataLoader.onActivityPause();
					dataLoader.onActivityDestroy();
					activityCreated = false;
					dataLoader = null;
				}
			}
			if (dataFrom != DATA_FROM_LOADER) {
				startLoadContentFromUrl (null, false);
			} else {
				startLoadContentFromLoader();
			}
		}		
	}
	
	/**
	 * Reuses an existing memory factory, in which case the collection argument is ignored.
	 * Otherwise it destroys any other factory, builds contentFactoryClass by reflection with
	 * (Activity, Collection), and clears activityCreated so the caller runs onActivityCreate.
	 */
	private AbstractRecyclerDataFactory createMemFactory (Collection<Object> params) {
		if ((dataFactory != null) && (dataFactory instanceof AbstractMemRecyclerDataFactory)) {
			return dataFactory;
		}
		if (dataFactory != null) {
			dataFactory.onActivityDestroy();
		}
		dataFactory = (AbstractMemRecyclerDataFactory) ReflectHelper
				.newInstance(contentFactoryClass, new Class[]{Activity.class, Collection.class}, 
						new Object[]{this, params});
		activityCreated = false;		
		return dataFactory;
	}

	/**
	 * Keeps an existing JSON factory. Otherwise it destroys the current factory and builds a new
	 * one when a collection is given or no factory exists, then throws IllegalArgumentException if
	 * the result is not a JSON factory.
	 */
	private AbstractRecyclerDataFactory createJsonFactory (Collection<Object> params) {
		if (dataFactory == null || !(dataFactory instanceof AbstractJsonRecyclerDataFactory)) {
			if (dataFactory != null) {
				dataFactory.onActivityDestroy();
			}
			if (params != null || dataFactory == null) {
				dataFactory = (AbstractJsonRecyclerDataFactory)ReflectHelper
						.newInstance(contentFactoryClass, new Class[]{Activity.class, Collection.class}, 
								new Object[]{this, params});		
			}
			activityCreated = false;			
			if (!(dataFactory instanceof AbstractJsonRecyclerDataFactory)) {
				throw new IllegalArgumentException(contentFactoryClass
						+ " Class isn't derived from AbstractJsonRecyclerDataFactory ");
			}
		}
		return dataFactory;
	}
	
	/**
	 * Builds the loader once; later calls return the same instance. Its listener turns each result
	 * into message 3 with fromcache false, adding a reason and code -300 when error text is given,
	 * and sets loadingInProgress so that handling the message ends the load.
	 */
	private AsyncRecyclerDataLoader createAsyncLoader () {
		if (dataLoader == null) {
			listItemListener = new AsyncRecyclerDataLoader.ListItemListener() {
				
				@Override
				public void onListItemReady(List<AbstractListItemData> listItems,
						String errInfo) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("list", listItems);
					params.put("fromcache", false);
					if ((errInfo != null) && (errInfo.length() > 0)) {
						params.put("reason", errInfo);
						params.put("errcode", -300);
					}
					loadingInProgress = true;
					handler.obtainMessage(3, params).sendToTarget();
				}
				
				@Override
				public void onEmptyListItem() {
					emptyListView();
				}
			};
			dataLoader = (AsyncRecyclerDataLoader) ReflectHelper.newInstance(
					contentFactoryClass, new Class[]{Activity.class, AsyncRecyclerDataLoader.ListItemListener.class}, 
					new Object[]{this, listItemListener});
			activityCreated = false;
		}
		return dataLoader;
	}
	
	/**
	 * Reads every row synchronously from the memory factory and posts them as one cached result.
	 * Pending result messages are dropped first so only this list is bound, and a null row list
	 * leaves the view unchanged.
	 */
	private void startLoadContentFromMemory(Collection<Object> dataClts) {
		dataFactory = createMemFactory(dataClts);
		if (dataFactory != null) {
			if (!activityCreated) {
				dataFactory.onActivityCreate(null);
				activityCreated = true;
			}
			if (loadingInProgress) {
				cancelLoading();
			}
			List<AbstractListItemData> listItemData = ((AbstractMemRecyclerDataFactory)dataFactory).readItems();
			AspLog.w(TAG, "startLoadContentFromMemory listitems=" + listItemData);
			if (listItemData != null) {
				if (adapter != null) {
					adapter.a.clearDataList();
				}
				loadingInProgress = true;
				handler.removeMessages(3);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("list", listItemData);
				parameters.put("fromcache", true);
				handler.obtainMessage(3, parameters).sendToTarget();
			}
		}
	}

	/**
	 * Sends one HTTP request through the shared DataLoader with a JsonListParser; reusedParser is
	 * passed by that parser's own retry. A foreground load asks the factory for the URL of page
	 * pageIndex and arms a timeout. A cache-replacing or background load always requests page 0 of
	 * contentUrl, with no timeout, and leaves loadingInProgress alone.
	 */
	private void startLoadContentFromUrl (AbstractDataParser reusedParser, 
			boolean dontUseCache) { 
		AbstractDataParser tmpParser = reusedParser;
		if (tmpParser == null) {
			AbstractRecyclerDataFactory factory = createJsonFactory(dataCollection);		
			if (factory == null) {
				AspLog.e(TAG, "startLoadContentFromUrl create factory fail!");
				return;
			} 
			tmpParser = new JsonListParser((AbstractJsonRecyclerDataFactory)factory, 
					dontUseCache);	
		}
		if (dontUseCache) {
			backgroundParser = tmpParser;
		} else {
			parser = tmpParser;
		}
		if (!activityCreated) {
			dataFactory.onActivityCreate(null);
			activityCreated = true;
		}
		boolean nocache = false;
		if (dontUseCache || isRefreshingBackground()) {
			nocache = true;
		} 
		if (!dontUseCache && !isRefreshingBackground()) {
			if (loadingInProgress) {
				cancelLoading();
			}
			loadingInProgress = true;
			// totalRows is -1 when no paging data is known yet.
			int totalRows = pageInfo != null?  pageInfo.totalRows : -1;
			String tmpUrl = pendingUrl = dataFactory.getNextPageUrl(contentUrl, pageIndex, totalRows);
			HttpEntity entity = dataFactory.getRequestEntity(tmpUrl, pageIndex); 
			Message msg;
			if (pendingUrl.equals(contentUrl) && 
					(entity == null || pageIndex <= 0)) {
				handler.removeMessages(1);
				handler.removeMessages(2);
				msg = handler.obtainMessage(1);
				handler.sendMessageDelayed(msg, loadTimeoutWhat);
			} else {
				showDynLoadingIndicator(); 
				handler.removeMessages(1);
				handler.removeMessages(2);
				msg = handler.obtainMessage(2);
				handler.sendMessageDelayed(msg, loadTimeoutWhat);
			}

			AspLog.w(TAG, "startLoadContent url=" + pendingUrl + ",dontusecache=" + dontUseCache);
            DataLoader tmpLoader = DataLoader.getDefault(this);
            // The entity overload is used only when the factory supplies a request entity for this
            // page.
            if (entity == null) {
				tmpLoader.loadUrl(pendingUrl, (String)null, getHttpHeaderMaker(), tmpParser, nocache);				
            } else {
				tmpLoader.loadUrl(pendingUrl, entity, getHttpHeaderMaker(), tmpParser, nocache);	
            }
		} else {
			// A cache-replacing or background load always targets page 0, whatever page the list
			// has reached.
			String tmpUrl = contentUrl;
			AspLog.w(TAG, "startLoadContent url=" + tmpUrl + ",dontusecache=" + dontUseCache);
            DataLoader tmpLoader = DataLoader.getDefault(this);
    		HttpEntity entity = dataFactory.getRequestEntity(tmpUrl, 0); 
            if (entity == null) {
				tmpLoader.loadUrl(tmpUrl, (String)null, getHttpHeaderMaker(), tmpParser, nocache);				
            } else {
				tmpLoader.loadUrl(tmpUrl, entity, getHttpHeaderMaker(), tmpParser, nocache);	
            }
		}
	}
	
	/**
	 * The page to fetch follows from pageIndex, which message 3 advanced after the previous page.
	 */
	private void loadNextPage() {
		startLoadContentFromUrl (null,false);
	}
	
	/**
	 * Cancels a running loader or creates one, clears the list and starts the loader; its rows
	 * come back through listItemListener.
	 */
	private void startLoadContentFromLoader() {
		if (dataLoader == null) {
			dataLoader = createAsyncLoader();
		} else {
			dataLoader.cancel();
		}
		if (adapter != null) {
			adapter.a.clearDataList();
		}		
		if (!activityCreated) {
			dataLoader.onActivityCreate(null);
			activityCreated = true;
		}
		loadingInProgress = true;
		AspLog.w(TAG, "startLoadContentFromLoader stack=");
		handler.removeMessages(loadTimeoutWhat);
		handler.obtainMessage(loadTimeoutWhat).sendToTarget();
		dataLoader.startLoader();
	}

	/**
	 * Stops the foreground load. It hides the footer indicator, drops the timeout messages, and
	 * cancels the parser and the pending request: through DataLoader for URL sources, or the async
	 * loader otherwise.
	 */
	private void cancelLoading() {
		if (loadingInProgress) {
			hideDynLoadingIndicator(true);
			handler.removeMessages(2);
			handler.removeMessages(1);
			if (parser != null) {
				parser.cancel();
			}
			if (dataFrom != DATA_FROM_LOADER) {
				DataLoader.getDefault(this).cancel(pendingUrl, (String) null);
			} else {
				if (dataLoader != null) {
					dataLoader.cancel();
				}
			}
			loadingInProgress = false;
		}
		// A background parser is cancelled and dropped even when no foreground load is running.
		if (backgroundParser != null) {
			backgroundParser.cancel();
			backgroundParser = null;
		}
	}
	
	/**
	 * Needs an adapter and a list; from another thread it drops a pending hide (5) and posts
	 * message 4. For a plain LinearLayoutManager, where GridLayoutManager is excluded because it
	 * subclasses it, the row goes at the end of the list. Other managers use the footer, and
	 * without a footer nothing is shown.
	 */
	private void showDynLoadingIndicator() {
		if ((adapter == null) || (recyclerView == null)) {
			return;
		} else if (!isUIThread()) {
			handler.removeMessages(5);
			handler.obtainMessage(4).sendToTarget();
			return;
		} 
		boolean listViewImpl = false;
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager && 
				!(layoutManager instanceof GridLayoutManager)) {
			listViewImpl = true;
		}
		if (listViewImpl) {
			if (dynLoadingItem == null) {
				if (dataFactory != null) {
					dynLoadingItem = dataFactory.createDynLoadingItem();
				} else if (dataLoader != null) {
					dynLoadingItem = dataLoader.createDynLoadingItem();
				} else {
					return;
				}
				final RecyclerBrowserActivity activity = this;
				// Clicking the row in the list hides it and tries the next page, which retries
				// after a timeout or error; the footer version below only tries the next page.
				dynLoadingItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activity.hideDynLoadingIndicator(true);
						activity.tryLoadNextPage();
					}
				});
			}
			// Any earlier copy is removed first, so the list holds a single loading row.
			DynLoadingItem oldItem = findDynLoadingItem();
			if (oldItem != null) {
					adapter.a.removeItem(oldItem);
				}
				adapter.a.addItem(dynLoadingItem, -1);
				adapter.notifyDataSetChanged();
		} else if (footer != null) {
			if (dynLoadingItem == null) {
				if (dataFactory != null) {
					dynLoadingItem = dataFactory.createDynLoadingItem();
				} else if (dataLoader != null) {
					dynLoadingItem = dataLoader.createDynLoadingItem();
				} else {
					return;
				}
				final RecyclerBrowserActivity activity = this;
				dynLoadingItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.tryLoadNextPage();	
					}
				});
			}
			View childView = dynLoadingItem.getView(0, footer);
			footer.removeAllViewsInLayout();
			footer.addView(childView);
			footer.setVisibility(View.VISIBLE);
		} 
		updateDynLoadingIndicator(true);
		lastDynLoadingTime = System.currentTimeMillis();
	}
	
	/**
	 * Switches the loading row between spinning and still; still is used after a timeout or a
	 * failed page, and a click on the row then retries. The scroll to the last row is posted so
	 * that it runs after the list has laid out the change.
	 */
	private void updateDynLoadingIndicator(boolean showLoadingIcon) {
		if (dynLoadingItem == null) {
			return;
		}
		boolean listViewImpl = false;
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager && 
				!(layoutManager instanceof GridLayoutManager)) {
			listViewImpl = true;
		}
		if (listViewImpl) {
			dynLoadingItem.setShowLoading(showLoadingIcon);
			notifyDataChanged(dynLoadingItem);
		} else if (footer != null) {
			View childView = dynLoadingItem.getCreatedView();
			dynLoadingItem.setShowLoading(showLoadingIcon);
			dynLoadingItem.updateView(childView, 0, footer);
		}
		final RecyclerBrowserActivity activity = this;
		// scrollToBottom reads the adapter, and this runs after callers have checked the adapter
		// exists.
		recyclerView.post(new Runnable() {
			
			@Override
			public void run() {
				activity.scrollToBottom();
			}
		});
	}
	
	/**
	 * Keeps the indicator up for at least 3000 ms after it was shown unless force is set; other
	 * threads post message 5 with force in arg1.
	 */
	private void hideDynLoadingIndicator(boolean force) {
		if (adapter == null) {
			return;
		} 
		if (!isUIThread()) {
			handler.removeMessages(4);
			Message msg = handler.obtainMessage(5);
			msg.arg1 = force ? 1 : 0;
			msg.sendToTarget();
			return;
		} 
		// For example, a non-forced call 1200 ms after showing posts message 5 with an 1800 ms
		// delay. That message's arg1 is 0, so the call is again non-forced, but by then the
		// elapsed time has reached 3000 ms.
		long tickCount = System.currentTimeMillis() - lastDynLoadingTime;
		if (!force && tickCount < 3000 && tickCount > 0) {
			handler.removeMessages(4);
			Message msg = handler.obtainMessage(5);
			handler.sendMessageDelayed(msg, 3000 - tickCount);
			AspLog.w(TAG, "hideDynloadingIndicator will be executed again after " 
					+ (3000 - tickCount) + "ms");
			return;
		}	
		boolean listViewImpl = false;
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager && 
				!(layoutManager instanceof GridLayoutManager)) {
			listViewImpl = true;
		}
		if (listViewImpl) {
			DynLoadingItem item = findDynLoadingItem();
			if (item != null) {
				adapter.a.removeItem(item);
				adapter.notifyDataSetChanged();
			}
		} else if (footer != null) {
			footer.setVisibility(View.GONE);
		} 
	}
	
	protected boolean isVisible() {
		return (!isInPause() && !isFinishing());
	}

	/**
	 * Hook for subclasses, called after each bind; update is true when cached rows were replaced
	 * by fresh ones.
	 */
	protected void onDataBound (List<AbstractListItemData> data, boolean fromCache, boolean update) {}

	/**
	 * Covers three cases: rows from a cache-replacing reload swap cachedItems in place; the first
	 * data builds the adapter; and otherwise rows are added to the existing adapter. Afterwards it
	 * adds the end-of-list hint and hides both indicators. For the first two pages it schedules
	 * message 10 after 500 ms, so a short list can fetch more without scrolling.
	 */
	private void bindDataList(List<AbstractListItemData> listItemData, boolean fromcache, boolean replaceCachedItems) {
		AspLog.i(TAG, "bindDataList replaceCachedItems=" + replaceCachedItems);
		if (replaceCachedItems) {
			if (adapter != null && cachedItems != null) {
				adapter.a.replaceWith(cachedItems, listItemData);
				cachedItems = null;
				addBottomHintIfNeeded();
			}
			hideLoadingIndicator();
			onDataBound(listItemData, fromcache, true);
			return;
		}
		if (adapter == null) {
			int typeCount = -1;
			if (dataFactory != null) {
				typeCount = dataFactory.getSupportedViewTypeCount();
			} else if (dataLoader != null) {
				typeCount = dataLoader.getSupportedViewTypeCount();
			}
			SimpleListAdapter<AbstractListItemData> tmpAdapter = new SimpleListAdapter<AbstractListItemData>(listItemData);
			if (typeCount > 0) {
				tmpAdapter.setViewTypeCount(typeCount);
			}
			adapter = new BrowserAdapter(tmpAdapter);
			setAdapter(adapter);
		} else {
			// A background refresh restarts at page 0, so its rows are bound as a first page.
			if (isRefreshingBackground()) {
				pageIndex = 0;
				((ScrollListener)scrollListener).lastFirstVisible = 0;
			}
			// Page 0 goes through addDataList with true, with preload items merged in at their
			// position; later pages use false.
			if (pageIndex == 0) {
				List<PreloadListItemData> preListItemData = getPreloadItems();
				List<AbstractListItemData> newDataList = mergePreloadItems(listItemData, preListItemData);
				adapter.a.addDataList(newDataList, true);
			} else {
				adapter.a.addDataList(listItemData, false);
			}
			adapter.notifyDataSetChanged();
		}
		
		// pageIndex still counts the pages before this one here, because message 3 increments it
		// after the bind.
		addBottomHintIfNeeded();
		hideLoadingIndicator(); 
		hideDynLoadingIndicator(true);
		if (pageIndex < 2) {
			handler.removeMessages(10);
			handler.sendEmptyMessageDelayed(10, 500);
		}
		onDataBound(listItemData, fromcache, false);
	}

	/**
	 * Returns the first DynLoadingItem in the list, or null if there is none or no adapter.
	 */
	private DynLoadingItem findDynLoadingItem() {
		DynLoadingItem dynItem = null;
		BaseAdapter tmpAdapter = adapter == null? null : adapter.a;
		if (tmpAdapter != null) {
			for (int i = 0, len = tmpAdapter.getCount(); i < len; i++) {
				Object obj  = tmpAdapter.getItem(i);
				if (obj instanceof DynLoadingItem) {
					dynItem = (DynLoadingItem) obj;
					break;
				}
			}
		}
		return dynItem;
	}
	
	/**
	 * Resets paging, then drops the adapter entirely, recycling image views and detaching the
	 * list; the next bound data creates a new adapter at page 0. Off the UI thread it posts
	 * message 6.
	 */
	public void emptyListView() {
		if (isUIThread()) {
			pageIndex = 0;
			pageInfo = null;
			if (cachedItems != null) {
				cachedItems.clear();
			}
			if (adapter != null) {
				adapter.a.clearDataList();
				adapter = null;
			}		
			if (recyclerView != null) {
				Utils.recycleAllImageView(recyclerView);
				setAdapter(null);
			}
		} else {
			handler.obtainMessage(6, null).sendToTarget();
		}	 
	}
	
	/**
	 * With noCache the current rows are cleared first, and the rows are then bound as non-cached.
	 * Off the UI thread this becomes message 7, with noCache carried in arg1.
	 */
	public void addListView(List<AbstractListItemData> list, boolean noCache) {
		if (isUIThread()) {
			if (noCache) {
				if (adapter != null) {
					adapter.a.clearDataList();
				} 	
			}
			bindDataList(list, false, false);
		} else {
			Message msg = handler.obtainMessage(7, list);
			msg.arg1 = noCache? 1 : 0;
			msg.sendToTarget();
		}		
	}
	
	/**
	 * With no adapter the item alone is bound as a cached first list. Off the UI thread it posts
	 * message 12 with the position in arg1.
	 */
	public void addListItem(AbstractListItemData item, int position) {
		if (!isUIThread()) {
			Message msg = handler.obtainMessage(12, item);
			msg.arg1 = position;
			msg.sendToTarget();
		} else {
			if (adapter == null) {
				List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
				list.add(item);
				bindDataList(list, true, false);
				return;
			} else {
				// A preload item is placed among the existing preload items by insert position: it
				// goes before the first one whose insert position exceeds the requested one, or
				// after the last. For example, with preload rows at indexes 0 and 3 and insert
				// positions 2 and 5, a request for 4 lands at index 3.
				if (item instanceof PreloadListItemData) {
					List<PreloadListItemData> preListItemData = getPreloadItems();
					int startpos = 0;
					if (preListItemData != null && preListItemData.size() > 0) {
						for (int i = 0; i < preListItemData.size(); i++) {
							PreloadListItemData preItem = preListItemData.get(i);
							if (position < preItem.getInsertPosition()) {
								startpos = indexOfListItem(preItem);
								break;
							} else {
								startpos = indexOfListItem(preItem) + 1;
							}
						}
					}
					position = startpos >= 0? startpos : 0;
				}
				adapter.a.addItem(item, position);
				adapter.notifyDataSetChanged();
			}
		}  
	}

	/**
	 * The adapter is notified only when the row count actually changed, that is when the item was
	 * in the list.
	 */
	public void removeListItem(AbstractListItemData removeItem) {
		if (!isUIThread()) {
			Message msg = handler.obtainMessage(13, removeItem);
			msg.sendToTarget();
		} else  {
			if (adapter != null) {
				int count = adapter.getItemCount();
				adapter.a.removeItem(removeItem);
				count = adapter.getItemCount() - count;
				if (count != 0) {
					adapter.notifyDataSetChanged();
				}
			} 
		}
	}
	
	/**
	 * Matches by identity, not equals; returns -1 when there is no adapter or the item is absent.
	 */
	public int indexOfListItem(AbstractListItemData listItem) {
		if (adapter == null) {
			return -1;
		}
		int count = adapter.getItemCount();
		if (count == 0) {
			return -1;
		}
		for (int i = 0; i < count; i++) {
			Object item = adapter.a.getItem(i);
			if (item == listItem) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The adapter is read only when the task runs, so it may have been replaced or nulled in
	 * between.
	 */
	public void notifyDataSetChanged() {
		Runnable notityTask = new Runnable() {
			
			@Override
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} 
			}
		};
		if (!isUIThread()) {
			runOnUiThread(notityTask);
		} else {
			notityTask.run();
		}
	}
	
	/**
	 * Refreshes one on-screen row in place without rebinding. Positions outside the visible range
	 * are skipped, since they are bound when scrolled in. Exceptions from updateView are logged.
	 */
	public void  notifyDataChanged (int pos) {
		if (!isUIThread()) {
			final int position = pos;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataChanged(position);
				}
			});
			return;
		}
		int count;
		if (adapter == null || pos < 0) {
			return;
		}
		int firstVisible = findFirstVisiblePosition();
		int lastVisible = findLastVisiblePosition();
		if (pos < firstVisible || pos > lastVisible) {
			return;
		}
		if (pos >= adapter.getItemCount()) {
			return;			
		}
		// The child index is the offset from the first visible position; for example position 7
		// with first visible 5 updates child 2.
		count = pos - firstVisible;
		if (count < recyclerView.getChildCount() && count >= 0) {
			try {
				Object item = adapter.a.getItem(pos);
				if (item instanceof AbstractListItemData) {
					View childview = recyclerView.getChildAt(count);
					((AbstractListItemData)item).updateView(childview, pos, recyclerView);
				}
			} catch (Exception e) {
				AspLog.e(TAG, "notifyDataChanged error reason=" + e);
			}
		}
	}

	/**
	 * Finds the item's position by identity and refreshes that row; items not in the list are
	 * ignored.
	 */
	public void notifyDataChanged(final AbstractListItemData updateItem) {
		if (!isUIThread()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					notifyDataChanged(updateItem);
				}
			});
			return;
		}
		if (adapter == null || updateItem == null) {
			return;
		}

		for (int pos = 0, len = adapter.getItemCount(); pos < len; pos++) {
			if (adapter.a.getItem(pos) ==  updateItem) {
				notifyDataChanged(pos);
				return;
			}
		}	
	}
		
	/**
	 * True only when the item is in the list, by identity, and its position lies between the first
	 * and last visible positions.
	 */
	public boolean isInViewPort(AbstractListItemData dataItem) {
		if (adapter == null || dataItem == null) {
			return false;
		}
		int pos = -1;
		for (int i = 0, len = adapter.getItemCount(); i < len; i++) {
			if (adapter.a.getItem(i) ==  dataItem) {
				pos = i;
				break;
			}
		}
		if (pos < 0) {
			return false;
		}
		int firstVisible = findFirstVisiblePosition();
		int lastVisible = findLastVisiblePosition();
		if (pos < firstVisible || pos > lastVisible) {
			return false;
		}
		return true;
	}
	
	public boolean containItem(AbstractListItemData dataItem) {
		if (adapter == null || dataItem == null) {
			return false;
		}
		for (int i = 0, len = adapter.getItemCount(); i < len; i++) {
			if (adapter.a.getItem(i) ==  dataItem) {
				return true;
			}
		}	
		return false;
	}

	/**
	 * Returns 1 before any page is bound, because it is pageIndex plus one.
	 */
	public int getPageCount() {
		return pageIndex + 1;
	}
	
	/**
	 * Drops timeouts, pending results and queued indicator and list changes (1 to 7); refresh,
	 * next-page and item messages (8 to 13) stay queued.
	 */
	final void removeLoadMessages() {
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.removeMessages(4);
		handler.removeMessages(5);
		handler.removeMessages(6);
		handler.removeMessages(7);
	}

	/**
	 * Message codes: 1 and 2 are first-page and next-page timeouts; 3 carries a load result map; 4
	 * and 5 show and hide the footer indicator; 6 and 7 empty or add to the list. 8 and 9 run
	 * doRefresh and doRefreshBackground, 10 tries the next page, 11 only logs, and 12 and 13 add
	 * and remove an item.
	 */
	final class MessageHandler2  extends Handler {
		private RecyclerBrowserActivity activity = RecyclerBrowserActivity.this;
		
		@Override
		public final void handleMessage(Message msg) {
			boolean bSuccess;
			switch (msg.what) {
			// A timeout cancels the request and shows a network error only for the first page. A
			// next-page timeout on a visible activity leaves the footer up with its spinner off.
			// Otherwise the footer is hidden, a timeout toast is shown and any pull-to-refresh is
			// reported as failed.
			case 1: 
			case 2:	
				activity.cancelLoading();
				AspLog.w(TAG, "loading timeout message=" + msg.what + 
						",pageno=" + activity.pageIndex);
				activity.hideLoadingIndicator();
				if (activity.pageIndex == 0) {
					activity.showErrorMsg("当前网络状况不佳，请稍后重试", -103, false);
				} 
				if (activity.isVisible()) {
					if (msg.what == 2) {
						activity.updateDynLoadingIndicator(false);
						break;
					}
					activity.hideDynLoadingIndicator(true);
					ToastUtil.showCommonToast(activity, "抱歉！获取页面超时", Toast.LENGTH_SHORT);
					if (isRefreshingBackground() || activity.pageIndex == 0) {
						if (refreshListener != null) {
							refreshListener.onRefreshComplete(false);
						}
						refreshingInBackground = false;
					}
				}  else {
					activity.hideDynLoadingIndicator(true);
				}
				break;
			case 3:
				Map<String, Object> parameters = (Map<String, Object>)msg.obj;
				List<AbstractListItemData> list 
						= (List<AbstractListItemData>) parameters.get("list");
				Boolean isFromCache = (Boolean) parameters.get("fromcache");
				boolean fromcache = isFromCache == null? false : isFromCache;
				isFromCache = (Boolean) parameters.get("replacecacheitems");
				boolean replaceCacheItems = isFromCache == null?  false : isFromCache;
				AbstractRecyclerDataFactory factory = (AbstractRecyclerDataFactory) parameters.get("factory");	
				String errorDement = (String)parameters.get("reason");

				// For a normal result the matching timeout is removed. A page whose factory
				// reports a curPage not above the pages already bound is discarded as stale; for
				// example curPage 2 arriving when pageIndex is already 2.
				if (!replaceCacheItems) {
					if (list != null) {				
						activity.handler.removeMessages((activity.pageIndex > 0)?
								2 : 1);
						PageInfo tmpPageInfo = factory != null? factory.getPageInfo() : null;
						// No adapter means the list was emptied, so the result counts as the first
						// page.
						if (activity.adapter == null) {
							activity.pageIndex = 0;
						}
						// A background refresh counts its result as the first page when there is
						// no paging data or curPage is 1.
						if (isRefreshingBackground()) {
							if (tmpPageInfo == null || 
									(tmpPageInfo != null && tmpPageInfo.curPage == 1)) {
								activity.pageIndex = 0;
							}
						}
						if (tmpPageInfo != null && tmpPageInfo.curPage <= activity.pageIndex) {
							AspLog.w(TAG, "Throw away wrong data.");
						} else {
							// Paging data is taken only from the first two pages' factory.
							if (factory != null && activity.pageIndex <= 1) {
								activity.pageInfo = tmpPageInfo;
							}
							activity.bindDataList(list, fromcache, replaceCacheItems);
							activity.pageIndex++;
							if (factory != null) {
								boolean cacheMultiPages = false;
								if (factory instanceof AbstractJsonRecyclerDataFactory) {
									cacheMultiPages = ((AbstractJsonRecyclerDataFactory)factory).canReplaceCache();
								}
								// After a first page that came from cache, if the JSON factory
								// allows replacing its cache and the URL is HTTP, those rows are
								// remembered and a cache-bypassing reload starts. Its result comes
								// back with replacecacheitems set and swaps them in place.
								if (activity.pageIndex <= 1 && cacheMultiPages
										&& fromcache && !replaceCacheItems && 
										Utils.isHttpUrl(activity.pendingUrl)) {
									activity.cachedItems = new CopyOnWriteArrayList<AbstractListItemData>(list);
									activity.startLoadContentFromUrl(null, true);
								}
							} else {
								activity.cachedItems = new CopyOnWriteArrayList<AbstractListItemData>(list);
							}
						}
					} else {
						// No rows means an error, with -300 when no code was given: page 0 gets
						// the full error view, while later pages leave the footer row still so it
						// can be clicked to retry.
						activity.hideLoadingIndicator();
						Integer tmpCode = (Integer) parameters.get("errcode");
						int errorCode = tmpCode == null? -300 : tmpCode;
						if (activity.pageIndex == 0) {
							activity.hideDynLoadingIndicator(true);
							activity.showErrorMsg(errorDement, errorCode, false);
						} else {
							activity.updateDynLoadingIndicator(false);
						}
					}
					// Success and failure both end the foreground load here.
					parser = null;
					loadingInProgress = false;
				} else {
					if (list != null) {				
						PageInfo tmpPageInfo = factory != null? factory.getPageInfo() : null;
						activity.bindDataList(list, fromcache, replaceCacheItems);
						if (tmpPageInfo != null) {
							activity.pageInfo = tmpPageInfo;
						}
						backgroundParser = null;
					}
				}
				// Pull-to-refresh completion is reported for background refreshes and while no
				// page is bound; success means a non-empty row list.
				bSuccess = (list != null && list.size() > 0);
				if (isRefreshingBackground() || activity.pageIndex == 0) {
					if (refreshListener != null) {
						refreshListener.onRefreshComplete(bSuccess);
					}
					refreshingInBackground = false;
				}
				break;
			case 4:
				activity.showDynLoadingIndicator();
				break;
			case 5:
				activity.hideDynLoadingIndicator(msg.arg1 == 1);
				break;
			case 6:
				activity.emptyListView();
				break;
			case 7:
				activity.addListView((List<AbstractListItemData>)msg.obj, msg.arg1 == 1);
				break;
			case 8:
				activity.doRefresh();
				break;
			case 9:
				activity.doRefreshBackground();
				break;
			case 10:
				activity.tryLoadNextPage();
				break;
			case 11:
				AbstractListItemData addItem = (AbstractListItemData) msg.obj;
				if (addItem != null) {
					AspLog.i(TAG, "preLoadListItem item=" + addItem.getClass().getSimpleName() + ",position=" + msg.arg1);
				}
				break;
			case 12:
				addItem = (AbstractListItemData) msg.obj;
				activity.addListItem(addItem, msg.arg1);
				break;
			case 13:
				addItem = (AbstractListItemData) msg.obj;
				activity.removeListItem(addItem);
				break;
			default:
				super.handleMessage(msg);
				break;
			}

		}
	}
	
	public void setHttpHeaderMakder(IHttpHeaderMaker httpmaker) {
		httpHeaderMaker = httpmaker;
	}
	
	/**
	 * Resolved once and then cached: the maker set explicitly, else a class named in the intent,
	 * else the meta-data key http.header.maker.class, built with (Context). It returns null when
	 * none is named or the instance is not an IHttpHeaderMaker.
	 */
	public IHttpHeaderMaker getHttpHeaderMaker() {
		if (httpHeaderMaker != null) {
			return httpHeaderMaker;
		}
		String httpMakerClass = IntentUtil.getHttpHeaderMaker(getIntent());
		if (TextUtils.isEmpty(httpMakerClass)) {
			Bundle md = Utils.getMetaData(this);
			if (md != null) {
				httpMakerClass = md.getString("http.header.maker.class");
			}
		}
		if (!TextUtils.isEmpty(httpMakerClass)) {
			Object obj = ReflectHelper.newInstance(httpMakerClass, 
					new Class[]{Context.class}, new Object[]{this});
			if (obj instanceof IHttpHeaderMaker) {
				httpHeaderMaker = (IHttpHeaderMaker) obj;
			}
		}	
		return httpHeaderMaker;
	}
	
	public void setIndicatorLoadingViewFillType (int type) {
		indicatorFillType = type;
	}
	
	public int getIndicatorLoadingViewFillType () {
		return indicatorFillType;
	}
	
	public void setErrorViewFillType (int type) {
		errorFillType = type;
	}
	
	public int getErrorViewFillType () {
		return errorFillType;
	}
	
	private static void removeFromParent(View v) {
		if (v != null) {
			ViewParent parent = v.getParent();
			if (parent != null && (parent instanceof ViewGroup))  {
				((ViewGroup)parent).removeView(v);
			}
		}
	}
	
	/**
	 * The intent may name a ViewGroup inside the layout to serve as the content area for
	 * CUSTOM_CONTENT placement; otherwise the base class decides.
	 */
	@Override
	protected View getContentView() {
		Intent intent =  getIntent();
		int tmpContentId = IntentUtil.getContentViewId(intent);
		View tmpView = null;
		if (tmpContentId > 0) {
			tmpView = findViewById(tmpContentId);
			if (tmpView != null && (tmpView instanceof ViewGroup)) {
				return tmpView;
			}
		} 
		tmpView = super.getContentView();
		return tmpView;
	}
	
	/**
	 * No full-screen indicator is shown while preload items are in the list or during a background
	 * refresh. For CONTENT it takes the list's index and layout params while the list is hidden;
	 * for CUSTOM_CONTENT each child's visibility is saved in tag R.id.visibility before hiding.
	 * Off the UI thread the base version is used.
	 */
	@Override
	public void showLoadingIndicator () {
		AspLog.i(TAG, "showLoadingIndicator url=" + contentUrl);
		List<PreloadListItemData> preListItemData = getPreloadItems();
		if (preListItemData != null && preListItemData.size() > 0) {
			return;
		}
		if (isRefreshingBackground()) {
			return;
		}
		if (indicatorFillType == FILL_TYPE_CONTENT || 
				indicatorFillType == FILL_TYPE_CUSTOM_CONTENT) {
			if (!isUIThread()) {
				super.showLoadingIndicator();
				return;
			}
			ensureLoadingIndicatorView();
			loadingIndicatorView = getLoadingIndicatorView();
			removeFromParent(loadingIndicatorView);
			if (indicatorFillType == FILL_TYPE_CUSTOM_CONTENT) {
				ViewGroup oldContentView = (ViewGroup) getContentView();
				int count = oldContentView.getChildCount();
				for (int i = 0; i < count; i++) {
					View subView = oldContentView.getChildAt(i);
					subView.setTag(R.id.visibility, subView.getVisibility());
					subView.setVisibility(View.GONE);
				}
				oldContentView.addView(loadingIndicatorView, Utils.getChildLayoutParams(oldContentView));
			} else {
				ViewGroup parent = (ViewGroup)recyclerView.getParent();
				ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
				int index = parent.indexOfChild(recyclerView);
				recyclerView.setVisibility(View.GONE);
				parent.addView(loadingIndicatorView, index, params);
			}
		} else {
			super.showLoadingIndicator();
		}
	}
	
	/**
	 * Undoes either placement; CUSTOM_CONTENT restores each child's saved visibility. In that mode
	 * loadingIndicatorView stays set, so loadingIndicatorIsShown relies on the view having no
	 * parent after removal.
	 */
	@Override
	public void hideLoadingIndicator () {
		AspLog.i(TAG, "hideLoadingIndicator url=" + contentUrl);
		super.hideLoadingIndicator();
		if (loadingIndicatorView != null) {
			if (indicatorFillType == FILL_TYPE_CONTENT ||
					indicatorFillType == FILL_TYPE_CUSTOM_CONTENT) {
				if (!isUIThread()) {
					return;
				}
				if (indicatorFillType == FILL_TYPE_CUSTOM_CONTENT) {
					ViewGroup oldContentView = (ViewGroup) getContentView();
					removeFromParent(loadingIndicatorView);
					int count = oldContentView.getChildCount();
					for (int i = 0; i < count; i++) {
						View subView = oldContentView.getChildAt(i);
						Object tag = subView.getTag(R.id.visibility);
						if ((tag != null) && (tag instanceof Integer)) {
							subView.setVisibility((Integer)tag);
						}
					}
				} else {
					removeFromParent(loadingIndicatorView);
					loadingIndicatorView = null;
					recyclerView.setVisibility(View.VISIBLE);
				}			
			}
		}
	}
	
	/**
	 * For the custom fill types, shown means the indicator view is currently attached to a parent.
	 */
	@Override
	public boolean loadingIndicatorIsShown() {
		boolean isShown;
		if (indicatorFillType == FILL_TYPE_CONTENT
				|| indicatorFillType == FILL_TYPE_CUSTOM_CONTENT) {
			if (loadingIndicatorView == null || loadingIndicatorView.getParent() == null) {
				isShown = false;
			} else {
				isShown = true;
			}
		} else {
			isShown = super.loadingIndicatorIsShown();
		}
		return isShown;
	}
	
	/**
	 * With preload items the error becomes a single list row, so preload content stays visible;
	 * during a background refresh no error is shown. Otherwise it is placed like the loading
	 * indicator, using the given layout params if any.
	 */
	@Override
	public void showErrorMsg(AbstractListItemData item, ViewGroup.LayoutParams params) {
		List<PreloadListItemData> preListItemData = getPreloadItems();
		if (preListItemData != null && preListItemData.size() > 0) {
			if (errorItem == null || indexOfListItem(errorItem) < 0) {
				errorItem = item;
				addListItem(errorItem, -1);
			}
			return;
		}

		if (isRefreshingBackground()) {
			return;
		}

		if (errorFillType == FILL_TYPE_CONTENT || 
				errorFillType == FILL_TYPE_CUSTOM_CONTENT) {
			if (!isUIThread()) {
				super.showErrorMsg(item, params);
				return;
			}
			if (errorView != null) {
				removeFromParent(errorView);
			}
			errorView = item.getView(0, null);

			if (errorFillType == FILL_TYPE_CUSTOM_CONTENT) {
				ViewGroup oldContentView = (ViewGroup) getContentView();
				int count = oldContentView.getChildCount();
				for (int i = 0; i < count; i++) {
					View subView = oldContentView.getChildAt(i);
					subView.setTag(R.id.visibility, subView.getVisibility());
					subView.setVisibility(View.GONE);
				}
				oldContentView.addView(errorView, Utils.getChildLayoutParams(oldContentView));
			} else {
				ViewGroup parent = (ViewGroup)recyclerView.getParent();
				ViewGroup.LayoutParams tmpParams = params == null? recyclerView.getLayoutParams() : params;
				int index = parent.indexOfChild(recyclerView);
				recyclerView.setVisibility(View.GONE);
				parent.addView(errorView, index, tmpParams);
			}
		} else {
			super.showErrorMsg(item, params);
		}
	}
	
	/**
	 * Builds the default error view from text, code and refresh flag and places it like the item
	 * version. While preload items are present it shows nothing.
	 */
	@Override
	public void showErrorMsg(String errorInfo, int errorCode, boolean refreshAction) {
		List<PreloadListItemData> preListItemData = getPreloadItems();
		if (preListItemData != null && preListItemData.size() > 0) {
			if (errorItem != null) {
				indexOfListItem(errorItem);
			}
			return;
		} 

		if (isRefreshingBackground()) {
			return;
		}

		if (errorFillType == FILL_TYPE_CONTENT || 
				errorFillType == FILL_TYPE_CUSTOM_CONTENT) {
			if (!isUIThread()) {
				super.showErrorMsg(errorInfo, errorCode, refreshAction);
				return;
			}
			if (errorView != null) {
				removeFromParent(errorView);
			}
			errorView = DefaultErrorViewBuild.buildErrorView(this, errorInfo, errorCode, refreshAction);
			
			if (errorFillType == FILL_TYPE_CUSTOM_CONTENT) {
				ViewGroup oldContentView = (ViewGroup) getContentView();
				int count = oldContentView.getChildCount();
				for (int i = 0; i < count; i++) {
					View subView = oldContentView.getChildAt(i);
					subView.setTag(R.id.visibility, subView.getVisibility());
					subView.setVisibility(View.GONE);
				}
				oldContentView.addView(errorView, Utils.getChildLayoutParams(oldContentView));
			} else {
				ViewGroup parent = (ViewGroup)recyclerView.getParent();
				ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
				int index = parent.indexOfChild(recyclerView);
				recyclerView.setVisibility(View.GONE);
				parent.addView(errorView, index, params);
			}
		} else {
			super.showErrorMsg(errorInfo, errorCode, refreshAction);
		}
	}
	
	/**
	 * An error row takes precedence: when one exists only that row is removed, and the base or
	 * custom error view is left as it is.
	 */
	@Override
	public void hideErrorMsg() {
		if (errorItem != null) {
			removeListItem(errorItem);
			errorItem = null;
		} else {
			super.hideErrorMsg();
			if (errorView != null) {
				if (errorFillType == FILL_TYPE_CONTENT
						|| errorFillType == FILL_TYPE_CUSTOM_CONTENT) {
					if (!isUIThread()) {
						return;
					}
					if (errorFillType == FILL_TYPE_CUSTOM_CONTENT) {
						ViewGroup oldContentView = (ViewGroup) getContentView();
						removeFromParent(errorView);
						int count = oldContentView.getChildCount();
						for (int i = 0; i < count; i++) {
							View subView = oldContentView.getChildAt(i);
							Object tag = subView.getTag(R.id.visibility);
							if ((tag != null) && (tag instanceof Integer)) {
								subView.setVisibility((Integer) tag);
							}
						}
					} else {
						removeFromParent(errorView);
						errorView = null;
						recyclerView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Takes the smallest first position across spans for staggered grids, and returns 0 for layout
	 * managers that are neither linear nor staggered.
	 */
	private int findFirstVisiblePosition() {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		int firstVisiblePosition = 0;
		if (layoutManager instanceof LinearLayoutManager) {
			firstVisiblePosition = ((LinearLayoutManager)layoutManager)
					.findFirstVisibleItemPosition();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
			int[] positions = gridLayoutManager.findFirstVisibleItemPositions(
					new int[gridLayoutManager.getSpanCount()]);
			firstVisiblePosition = Integer.MAX_VALUE;
			for (int position : positions) {
				firstVisiblePosition = Math.min(firstVisiblePosition, position);
			}
		}
		return firstVisiblePosition;
	}

	/**
	 * Takes the largest last position across spans for staggered grids; for any other non-linear
	 * manager it assumes the last item is visible.
	 */
	private int findLastVisiblePosition() {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		int lastVisiblePosition = 0;
		if (layoutManager instanceof LinearLayoutManager) {
			lastVisiblePosition = ((LinearLayoutManager)layoutManager)
					.findLastVisibleItemPosition();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
			int[] positions = gridLayoutManager.findLastVisibleItemPositions(
					new int[gridLayoutManager.getSpanCount()]);
			lastVisiblePosition = Integer.MIN_VALUE;
			for (int position : positions) {
				lastVisiblePosition = Math.max(lastVisiblePosition, position);
			}
		} else {
			lastVisiblePosition = layoutManager.getItemCount() - 1;
		}
		return lastVisiblePosition;
	}
	
	/**
	 * Loads the next page when no load is running, paging data exists, pages remain, a URL is set,
	 * and few enough rows lie beyond the last visible one. The threshold is rows per page
	 * (totalRows divided by totalPage, at least 8) for linear lists, and 0 for grids.
	 */
	private boolean tryLoadNextPage() {
		boolean bLoad = false;
		int lastVisiblePosition = findLastVisiblePosition();
		int ItemCount = adapter != null ? adapter.getItemCount() : 0;
		int TOTALPAGE = 1;
		int rowsPerPage = 8;
		if (pageInfo != null && pageInfo.totalRows > 0 && pageInfo.totalPage > 0) {
			rowsPerPage = pageInfo.totalRows / pageInfo.totalPage;
			TOTALPAGE = pageInfo.totalPage;
		}

		// 每页行数小于8时，按照8来计算
		if (rowsPerPage < 8) {
			// For example totalRows 100 over 5 pages gives 20: with 40 items and last visible 22,
			// 17 rows remain, so the next page loads; with 30 rows over 10 pages, 3 is raised to
			// 8.
			rowsPerPage = 8;
		}

		boolean listViewImpl = false;
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager && 
				!(layoutManager instanceof GridLayoutManager)) {
			listViewImpl = true;
		}
		// In grids a load starts only once the last item is visible, because leftCount must then
		// be 0 or less.
		if (!listViewImpl) {
			rowsPerPage = 0;
		}
		int leftCount = 0;
		leftCount = ItemCount - lastVisiblePosition - 1;
		boolean canLoad = (!loadingInProgress && pageInfo != null
				&& (pageIndex + 1 <= pageInfo.totalPage) && !TextUtils
				.isEmpty(contentUrl));
		bLoad = canLoad && 
				(leftCount <= rowsPerPage);
		if (AspLog.isPrintLog && canLoad) {
			AspLog.i(TAG, "tryLoadNextPageContent loadnext=" + bLoad
					+ ",leftCount=" + leftCount + ",rowperpage=" + rowsPerPage
					+ ",TOTALPAGE=" + TOTALPAGE + ",ItemCount=" + ItemCount);
		}
		if (bLoad) {
			handler.removeMessages(10);
			loadNextPage();
		}
		return bLoad;
	}
	
	/**
	 * Carries a jump rule over to the UI thread, where jumpToRule runs again.
	 */
	static final class JumpRuleTask implements Runnable {
		private final RecyclerBrowserActivity activity;
		private final JumpRule rule;

		JumpRuleTask(RecyclerBrowserActivity activity, JumpRule rule) {
			this.activity = activity;
			this.rule = rule;
		}

		@Override
		public final void run() {
			activity.jumpToRule(rule);
		}
	}

	/**
	 * Writes the rule's layout, factory class and URL into the intent, runs doRefresh, which reads
	 * them through reloadIntentParams and rebuilds as needed, then writes the old values back. A
	 * later refresh therefore returns to the original content. Off the UI thread it posts itself
	 * and returns true at once.
	 */
	private boolean jumpToRule(final JumpRule jumpRule) {
		if (jumpRule == null) {
			return false;
		}
		if (!isUIThread()) {
			runOnUiThread(new JumpRuleTask(this, jumpRule));
			return true;
		}
		removeLoadMessages();
		JumpRule oldRule =  new JumpRule();
		oldRule.mLayoutId = layoutId;
		oldRule.mFactoryClassName = contentFactoryClass;
		oldRule.mRequestUrl = contentUrl;
		Intent intent = getIntent();
		IntentUtil.setLayoutID(intent, jumpRule.mLayoutId);
		IntentUtil.setContentFactoryClass(intent, jumpRule.mFactoryClassName);
		IntentUtil.setContentUrl(intent, jumpRule.mRequestUrl);
		doRefresh();
		IntentUtil.setLayoutID(intent, oldRule.mLayoutId);
		IntentUtil.setContentFactoryClass(intent, oldRule.mFactoryClassName);
		IntentUtil.setContentUrl(intent, oldRule.mRequestUrl);	
		return true;
	}
	
	/**
	 * Returns null without an adapter; otherwise returns the preload rows in list order, which may
	 * be an empty list.
	 */
	private List<PreloadListItemData> getPreloadItems() {
		if (adapter != null) {
			List<PreloadListItemData> preItemDatas = new ArrayList<PreloadListItemData>();
			int count = adapter.getItemCount();
			for (int i = 0; i < count; i++) {
				Object obj = adapter.a.getItem(i);
				if (obj instanceof PreloadListItemData) {
					preItemDatas.add((PreloadListItemData)obj);
				}
			}
			return preItemDatas;
		}	
		return null;
	}
	
	/**
	 * Returns a copy with all preload items inserted as one block at the current list index of the
	 * first preload item, clamped to the new list's size. For example, first preload at index 5
	 * with 3 new rows puts the block at 3. With no preload items the input list itself is
	 * returned.
	 */
	private List<AbstractListItemData> mergePreloadItems(List<AbstractListItemData> mergeItems, List<PreloadListItemData> preListItemData) {
		if (preListItemData == null || preListItemData.size() == 0) {
			return mergeItems;
		}
		List<AbstractListItemData> dataList = mergeItems != null? 
				(new ArrayList<AbstractListItemData> (mergeItems)) : 
					(new ArrayList<AbstractListItemData> ());
		Object item = preListItemData.get(0);
		int index = indexOfListItem((AbstractListItemData) item);
		if (index < 0) {
			index = 0;
		} else if (index > dataList.size()) {
			index = dataList.size();
		}
		dataList.addAll(index, preListItemData);
		return dataList;
	}

	// 已到最后一页时，在列表末尾添加到底提示项
	private void addBottomHintIfNeeded() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemCount();
		// Only lists with more than two rows qualify, with the last page bound or no paging data,
		// and with a last row that is not already the hint. For example totalPage 3 qualifies
		// while binding the third page, since pageIndex is still 2. A hint elsewhere is removed
		// before the new one is appended.
		if (count > 2 && (pageInfo == null || pageInfo.totalPage <= pageIndex + 1)
				&& !(adapter.a.getItem(count - 1) instanceof ListDownToBottomHintItem)) {
			boolean hasBottomHint = false;
			BaseAdapter tmpAdapter = adapter.a;
			if (tmpAdapter != null) {
				for (int i = 0, len = tmpAdapter.getCount(); i < len; i++) {
					if (tmpAdapter.getItem(i) instanceof ListDownToBottomHintItem) {
						hasBottomHint = true;
						break;
					}
				}
			}
			if (hasBottomHint && adapter != null) {
				for (int i = 0, len = adapter.getItemCount(); i < len; i++) {
					Object obj = adapter.a.getItem(i);
					if (obj instanceof ListDownToBottomHintItem) {
						removeListItem((ListDownToBottomHintItem) obj);
						break;
					}
				}
			}
			ListDownToBottomHintItem hintItem = null;
			if (dataFactory != null) {
				hintItem = dataFactory.createBottomHint();
			} else if (dataLoader != null) {
				hintItem = dataLoader.createBottomHint();
			}
			if (hintItem != null) {
				addListItem(hintItem, count);
			}
		}
	}

	public void scrollToPosition(int position, boolean smooth) {
		if (smooth) {
			recyclerView.smoothScrollToPosition(position);
		} else {
			recyclerView.scrollToPosition(position);
		}
	}

	public void scrollToTop() {
		recyclerView.scrollToPosition(0);
	}

	/**
	 * Requires an adapter; an empty list is not scrolled.
	 */
	public void scrollToBottom() {
		int count = adapter.getItemCount();
		if (count > 0) {
			recyclerView.scrollToPosition(count - 1);
		}
	}

	/**
	 * The loader is returned as a factory when no factory exists.
	 */
	public AbstractRecyclerDataFactory getListDataFactory() {
		return dataFactory != null ? dataFactory : dataLoader;
	}

	/**
	 * The factory, or the loader for loader sources, may consume any touch first; only events it
	 * leaves reach the normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = false;
		switch (dataFrom) {
		case DATA_FROM_URL:
		case DATA_FROM_MEMORY:
		case DATA_FROM_LISTCREATOR:
			if (dataFactory != null) {
				handled = dataFactory.dispatchTouchEvent(event);
			}
			break;
		case DATA_FROM_LOADER:
			if (dataLoader != null) {
				handled = dataLoader.dispatchTouchEvent(event);
			}
			break;
		default:
			break;
		}
		return handled ? true : super.dispatchTouchEvent(event);
	}
	
	/**
	 * Relays change and invalidation notices from the list-style SimpleListAdapter to the
	 * RecyclerView adapter, so edits made through it refresh the list.
	 */
	static final class AdapterObserver extends DataSetObserver {
		private BrowserAdapter adapter;
		
		AdapterObserver(BrowserAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onChanged() {
			super.onChanged();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			adapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * RecyclerView adapter over a SimpleListAdapter of row objects that create and update their
	 * own views. View types are assigned per row class on first sight, starting at 1, and the
	 * first row of each class is kept as the prototype that builds views for that type.
	 */
	static final class BrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		SimpleListAdapter<AbstractListItemData> a;
		private int typeCount = 0;
		private Map<Class<?>, Integer> itemTypeMap;
		private Map<Integer, Object> viewTypeItems;

		BrowserAdapter(SimpleListAdapter<AbstractListItemData> adapter) {
			a = adapter;
			a.registerDataSetObserver(new AdapterObserver(this));
			itemTypeMap = new HashMap<Class<?>, Integer>();
			viewTypeItems = new HashMap<Integer, Object>();
		}
		
		@Override
		public int getItemCount() {
			return a.getCount();
		}

		@Override
		public long getItemId(int position) {
			return a.getItemId(position);
		}

		/**
		 * For example the first class seen gets 1 and a second class 2, and later rows of the
		 * first class get 1 again; a null row would fail on getClass.
		 */
		@Override
		public int getItemViewType(int position) {
			Object item = a.getItem(position);
			Class<?> itemClass = item.getClass();
			Integer viewType = itemTypeMap.get(itemClass);
			if (viewType != null) {
				return viewType;
			} else {
				typeCount++;
				viewType = typeCount;
				itemTypeMap.put(itemClass, typeCount);
				viewTypeItems.put(typeCount, item);
				return viewType;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			// Binding always goes through the row's updateView with the holder's view, the
			// position and the parent the holder was created in.
			Object item = a.getItem(position);
			if (item instanceof AbstractListItemData) {
				((AbstractListItemData)item).updateView(viewHolder.itemView, 
						position, ((ItemViewHolder)viewHolder).container);
			}
		}

		/**
		 * The prototype row builds the view with position 0; a DummyView is used when the type has
		 * no prototype.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Object viewTypeItem = viewTypeItems.get(viewType);
			View childView = null;
 			if (viewTypeItem instanceof AbstractListItemData) {
				childView = ((AbstractListItemData)viewTypeItems.get(viewType))
						.getView(0, parent);
			} else if (viewTypeItem instanceof View) {
				childView = (View)viewTypeItem;
			} else {
				childView = new DummyView(parent.getContext());
			}
			return new ItemViewHolder(parent, childView);
		}
	}
	
	/**
	 * Keeps the parent passed to onCreateViewHolder, which binding hands to updateView.
	 */
	static final class ItemViewHolder extends RecyclerView.ViewHolder {
		private ViewGroup container;
		
		public ItemViewHolder(ViewGroup container,View itemView) {
			super(itemView);
			this.container = container;
		}
	}
	
	/**
	 * Forwards scroll events to the factory or loader and to the shared FlingObserver. On idle or
	 * drag it checks for a next page, at most once every 2000 ms after a load it triggered.
	 * Scrolls that have not moved past the first visible position recorded at that load are
	 * ignored unless the whole list fits on screen.
	 */
	final class ScrollListener extends RecyclerView.OnScrollListener {
		private RecyclerBrowserActivity activity = RecyclerBrowserActivity.this;
		private long lastScrollTime = 0;
		int lastFirstVisible = 0;
		
		@Override
		public void onScrollStateChanged(RecyclerView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			if (activity.dataFactory != null) {
				activity.dataFactory.onScrollStateChanged(view, scrollState);
			} else if (activity.dataLoader != null) {
				activity.dataLoader.onScrollStateChanged(view, scrollState);
			}
			FlingObserver.getInstance().onScrollStateChanged(view, scrollState);

			// lastScrollTime is 0 at first, so the first check is never held back.
			if ((scrollState == RecyclerView.SCROLL_STATE_IDLE || 
					scrollState == RecyclerView.SCROLL_STATE_DRAGGING) &&
					System.currentTimeMillis() - lastScrollTime >= 2000) {
				int firstVisiblePosition = findFirstVisiblePosition();
				int lastVisiblePosition = findLastVisiblePosition();
				int ItemCount = adapter != null ? adapter.getItemCount() : 0;

				boolean isTop = false;
				if (firstVisiblePosition <= lastFirstVisible) {
					isTop = firstVisiblePosition == 0 && lastVisiblePosition >= (ItemCount - 1);
					if (!isTop) {
						return;
					}
				}

				// When the whole list fits on screen the wait after a triggered load is doubled to
				// 4000 ms.
				boolean loadned = tryLoadNextPage();

				if (loadned) {
					lastScrollTime = System.currentTimeMillis();
					if (isTop) {
						lastScrollTime += 2000;
					}
					lastFirstVisible = firstVisiblePosition;
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			super.onScrolled(view, dx, dy);
			if (activity.dataFactory != null) {
				activity.dataFactory.onScrolled(view, dx, dy);
			} else if (activity.dataLoader != null) {
				activity.dataLoader.onScrolled(view, dx, dy);
			}			
		}
	}
	
	/**
	 * Forwards each pull-to-refresh callback to the factory, or to the loader when there is no
	 * factory.
	 */
	final class RefreshCallback implements PullRefreshLayout.RefreshListener {
		private RecyclerBrowserActivity activity = RecyclerBrowserActivity.this;

		@Override
		public void dragDown(int dist) {
			AbstractRecyclerDataFactory tmpFactory = null;
			if (activity.dataFactory != null) {
				tmpFactory = activity.dataFactory;
			} else if (activity.dataLoader != null) {
				tmpFactory = activity.dataLoader;
			}
			if (tmpFactory != null) {
				tmpFactory.dragDown(dist);
			}
		}
		
		@Override
		public void dragUp(int up) {
			AbstractRecyclerDataFactory tmpFactory = null;
			if (activity.dataFactory != null) {
				tmpFactory = activity.dataFactory;
			} else if (activity.dataLoader != null) {
				tmpFactory = activity.dataLoader;
			}
			if (tmpFactory != null) {
				tmpFactory.dragUp(up);
			}
		}

		@Override
		public void onRefresh(PullRefreshLayout view) {
			AbstractRecyclerDataFactory tmpFactory = null;
			if (activity.dataFactory != null) {
				tmpFactory = activity.dataFactory;
			} else if (activity.dataLoader != null) {
				tmpFactory = activity.dataLoader;
			}
			if (tmpFactory != null) {
				tmpFactory.onRefresh(view);
			}
		}
		
		@Override
		public void onRefreshComplete(boolean success) {
			AbstractRecyclerDataFactory tmpFactory = null;
			if (activity.dataFactory != null) {
				tmpFactory = activity.dataFactory;
			} else if (activity.dataLoader != null) {
				tmpFactory = activity.dataLoader;
			}
			if (tmpFactory != null) {
				tmpFactory.onRefreshComplete(success);
			}
		}
	}
	
	/**
	 * Parses one JSON response through the factory and either reports the outcome as message 3 or
	 * retries the request. replaceCache marks a cache-bypassing reload whose rows replace
	 * cachedItems.
	 */
	final class JsonListParser extends JsonBaseParser {
		private RecyclerBrowserActivity activity;
		private AbstractJsonRecyclerDataFactory factory;
		private boolean replaceCache;
		private int retryCount = 0;

		public JsonListParser(AbstractJsonRecyclerDataFactory factory, boolean replaceCache) {		
			super(RecyclerBrowserActivity.this);	
			activity = RecyclerBrowserActivity.this;
			this.factory = factory;
			this.replaceCache = replaceCache;
		}

		/**
		 * The factory sees the raw response, and whether the request was a POST, before the body
		 * is parsed.
		 */
		@Override
		public final void doParse(String url, HttpResponse httpresp,
				InputStream data, String host) {	
			HttpRequestBase request = getHttpRequest();
			boolean xmlPost = request != null? "POST".equals(request.getMethod()) : false;
			factory.onHttpResponse(httpresp, xmlPost);
			super.doParse(url, httpresp, data, host);
		}
		
		/**
		 * Classifies an empty result. On page 0 without a factory error it follows a jump rule or
		 * shows a no-match row. A factory error shows its own row on page 0, or becomes a generic
		 * error with retries stopped on later pages. Empty reloads always become a generic error,
		 * and -300 or -301 is used when the parser reports no code.
		 */
		@Override
		protected final boolean parseJsonData(JsonObjectReader reader,
               String dataUrl, boolean cachedata) throws UniformErrorException {
			boolean result = false;
			String errorDement = dataUrl;
			int errorCode = this.getErrorCode();
			List<AbstractListItemData> list = null;
			boolean hasData = false;
			if (reader != null) {
				try {
					// Reading holds the factory's lock, so only one response at a time is read
					// into the same factory.
					synchronized(factory) {
						list = factory.readItems(reader, cachedata);
					}
					if (list != null && list.size() > 0) {
						hasData = true;
					}

					if (!hasData) {		
						if (!replaceCache) {
							ErrorInfo errorInfo = factory.checkErrorIfOccured();
							if (errorInfo == null) {
								if (activity.pageIndex == 0) {
									if (list == null) {
										list = new ArrayList<AbstractListItemData>();
									}
									if (list.size() == 0) {
										JumpRule jumpRule = factory.getNextJumpRuleIfNoData();
										if (jumpRule == null) {
											activity.removeLoadMessages();
											activity.hideLoadingIndicator();
											activity.hideDynLoadingIndicator(true);
											activity.showErrorMsg(new NoMatchListItemData(activity));
											return false;
										} else if (activity.jumpToRule(jumpRule)){
											return false;
										}
									}
								} else {
									list = null;
									errorDement = "获取数据失败，请点击刷新重试";
									if (errorCode == 0) {
										errorCode = -300;
									}
								}
							} else {
								if (errorInfo.getErrorListItemData() != null) {
									if (activity.pageIndex == 0) {
										activity.removeLoadMessages();
										activity.hideLoadingIndicator();
										activity.hideDynLoadingIndicator(true);
										activity.showErrorMsg(errorInfo.getErrorListItemData());
										return false;
									} else {
										// 处理翻页时出错
										list = null;
										errorDement = "获取数据失败，请点击刷新重试";
										// Setting the count to 2 stops the retry below for a
										// failed later page.
										this.retryCount  = 2;
										if (errorCode == 0) {
											errorCode = -300;
										}										
									}
								} else {
									errorCode = errorInfo.getErrorCode();
									errorDement = errorInfo.getReason();	
								}
							}						
						} else {
							list = null;
							errorDement = "获取数据失败，请点击刷新重试.";
							if (errorCode == 0) {
								errorCode = -300;
							}			
						}
					}
				} catch (IOException e) {
					HttpRequestBase request = getHttpRequest();
					URI uri = request != null? request.getURI() : null;
					AspLog.e(TAG, "readFromJson fail2:reason=" + e + ",uri=" + uri);
					if (request != null) {
						AspLog.h(TAG, "readFromJsonfail2", request.getAllHeaders());
					}
					errorDement = "获取数据失败，请点击刷新重试";
					if (errorCode == 0) {
						errorCode = -301;
					}
					list = null;
				} catch (UniformErrorException ex){
					activity.removeLoadMessages();
					throw ex;
				} catch (Exception e) {
					list = null;
					errorDement = "获取数据失败，请点击刷新重试";
					if (AspLog.isPrintLog) {
						AspLog.e(TAG, "readFromJson fail3:reason=" + e
								+ ",trace=" + Log.getStackTraceString(e));
						errorDement = "获取数据失败，请点击刷新重试" + "\n," + e;
					}
					if (errorCode == 0) {
						errorCode = -301;
					} 
				}
			}

			// A cancelled parse posts nothing and only ends the load.
			if (mBeCancel) {
				mRespCode = 0;
				activity.loadingInProgress = false;
				result = hasData;
			} else {
				// Retries at most twice on an empty, failed result that came from cache or had an
				// HTTP code other than 200, reusing this parser so the count carries over. For
				// foreground loads the flag is cleared first, so startLoadContentFromUrl does not
				// cancel this parser as a running load.
				if (!hasData && errorCode < 0 && retryCount < 2 && 
						(cachedata || mRespCode != 200)) {
					retryCount++;
					AspLog.w(TAG, "parseJsonData fail," 
							+ "count=" + retryCount
							+ ",try again.url=" + activity.pendingUrl + ",replacecacheditems=" + replaceCache
							+ ",reason=" + errorDement);
					if (!replaceCache) {
						activity.loadingInProgress = false;
					}
					activity.startLoadContentFromUrl(this, replaceCache);
				} else {
					retryCount = 0;
					Map<String, Object> parameters = new HashMap<String, Object>();
					// An empty row list is posted as null, so message 3 treats it as an error.
					parameters.put("list", list != null && list.size() > 0? list : null);
					parameters.put("factory", factory);
					parameters.put("errcode", errorCode);
					if (errorDement != null) {
						parameters.put("reason", errorDement);
					}				
					parameters.put("fromcache", cachedata);
					parameters.put("replacecacheitems", replaceCache);
					if (!replaceCache) {
						activity.handler.removeMessages(2);
						activity.handler.removeMessages(1);
						// For foreground loads the return value is true only when the first page
						// had rows.
						hasData &= (activity.pageIndex == 0);
					}
					activity.handler.obtainMessage(3,parameters).sendToTarget();
					result = hasData;
				}
			}
			return result;
		}
	}
}
