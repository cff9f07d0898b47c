/*
 * Hosts a paged, pull-to-refresh list whose items come from one of four sources chosen at launch:
 * a URL parsed by a JSON or XML list factory, a collection passed through a static map, a
 * list-item creator class, or an asynchronous loader. Static launch helpers write the source, URL
 * and factory class name into the Intent. onCreate builds the factory or loader by reflection, and
 * onNetworkAvailable starts the first load. Loader results, parser callbacks and UI calls made
 * from other threads all pass through one Handler, mainly as MSG_LOAD_COMPLETE, which binds items
 * into a SimpleListAdapter on the UI thread. Two FlowPageInfo arrays, indexed by page mode minus
 * one, decide whether a result is a first page, whether it is stale, and whether scrolling may
 * fetch the next page; loadingInProgress and delayed dismiss messages put a timeout around each
 * foreground load.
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
import elmero.uiframe.proto.FlowPageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.PullRefreshLayout;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ReflectHelper;
import elmero.util.ThreadUtil;
import elmero.util.Utils;

public class FlowListBrowserActivity extends ListFrameActivity {

	/**
	 * Fill types for the loading indicator and the error view. PARENT defers to ListFrameActivity.
	 * CONTENT puts the view in the list view's slot in its parent. CUSTOM_CONTENT hides every
	 * child of the content view and appends the view after them.
	 */
	public static final int FILL_TYPE_PARENT = 0;
	public static final int FILL_TYPE_CONTENT = 1;
	public static final int FILL_TYPE_CUSTOM_CONTENT = 2;
	
  /**
   * Delay before a foreground URL load is dismissed as timed out: twice DataLoader's default
   * connection timeout.
   */
  private static final int loadTimeout = DataLoader.DEF_CONNECTION_TIMEOUT<<1;
  /**
   * Shared across instances. Launch helpers store a caller's collection under a fresh index, and
   * onCreate, onNetworkAvailable or doRefresh look it up by the index carried in the Intent. Both
   * fields are created lazily and stay null until a collection is first passed; indices start at 1
   * because addAndGet runs before the first use.
   */
  private static AtomicInteger collectionIndexSeq;
  private static Map<Integer,Collection> passedCollections;
  /**
   * Data sources kept in the Intent and in dataFrom. DATA_FROM_LISTCREATOR becomes
   * DATA_FROM_MEMORY once the creator returns a non-null collection.
   */
  public final static int DATA_FROM_URL = 0, DATA_FROM_MEMORY = 1, DATA_FROM_LOADER = 2, DATA_FROM_LISTCREATOR = 3;

  /**
   * -1 means the Intent gave no layout; onLayoutChanged then builds a bare ListView.
   */
  int layoutId = -1;
  private AbstractListDataFactory dataFactory;
  private AsyncListDataLoader asyncLoader;
  private int dataFrom;
	private AbsListView.OnScrollListener scrollListener;
  /**
   * restoreFromState is set in onCreate when a saved bundle exists, and the first
   * onNetworkAvailable consumes it. factoryCreated records whether onActivityCreate has already
   * been called on the current factory or loader; the create helpers clear it, so the next load
   * calls onActivityCreate with null. loadingInProgress marks a foreground load whose completion
   * or cancel has not yet been handled.
   */
  private boolean restoreFromState, factoryCreated, loadingInProgress;
  private ViewGroup footerView;
  private View loadingItemView,loadingIndicatorView, errorView;
  private int indicatorFillType = FILL_TYPE_PARENT;
  private int errorFillType = FILL_TYPE_PARENT;
  /**
   * Time the footer loading row was last shown; hideFooterLoadingItem uses it to keep the row up
   * for at least three seconds.
   */
  private long lastLoadingShowTime = System.currentTimeMillis();
  /**
   * Items first shown from cache while their replacement is fetched in the background.
   * bindDataList swaps them out through replaceWith and then clears this field.
   */
  private List<AbstractListItemData> cachedListItems = null;
  private LayoutRecycler layoutRecycler = null;
  private AbstractListViewRecycler listViewRecycler = null;
  private AsyncListDataLoader.ListItemListener listItemListener;
  private IHttpHeaderMaker httpHeaderMaker;
  /**
   * URL of the latest foreground page request, computed from contentUrl and the current page info.
   * cancelLoading cancels the request by this URL.
   */
  private String currentUrl;
  String contentFactoryClass, contentUrl;
  private boolean refreshingBackground;
  /**
   * refreshParser belongs to the foreground load and backgroundParser to the cache-replacing load
   * started with dontusecache; each is cancelled separately.
   */
  private AbstractDataParser refreshParser, backgroundParser;
  /**
   * Page ranges per mode, in slot mode-1. currentPageInfos tracks the last page bound and
   * cachedPageInfos the first page of a fresh list. emptyListView sets cachedPageInfos to null,
   * which stops loadMoreIfNearEnd.
   */
  private FlowPageInfo[]cachedPageInfos = new FlowPageInfo[2];
  private FlowPageInfo[]currentPageInfos = new FlowPageInfo[2];
  private RecycleListener recycleListener;
  private AbsListView listView;
  private SimpleListAdapter<AbstractListItemData> listAdapter;
  /**
   * Collection taken from the static map or from a creator. For URL sources it is handed to the
   * factory constructor.
   */
  private Collection<Object> passedItems;
  /**
   * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
   * constructs the activity, which is the main thread. Every cross-thread update goes through it.
   */
  private Handler messageHandler = new MessageHandler2();
  /**
   * Error shown as a list row instead of a separate view. It is used while preload items are
   * listed, so those items stay visible.
   */
  private AbstractListItemData errorListItem;

  /**
   * Removes the collection the Intent refers to from the static map and clears the Intent's index,
   * but only when the Intent is not marked persistent. An index below 0 or a map that was never
   * created leaves everything alone.
   */
  public static void freePassedParameters(Intent intent){
  	int index = IntentUtil.getCollectionIndex(intent,-1);
  	if(index >= 0){
  		if(passedCollections != null){
    		if(!IntentUtil.isCollectionPersist(intent)){
      		passedCollections.remove(index);
      		IntentUtil.removeCollectionIndex(intent);
    		}
  		}
  	}
  }
  
  public static Intent getLaunchMeIntent(Context context, String contentName,
			String contentUrl, String classname, Collection collection) {
		return getLaunchMeIntent(context, contentName, contentUrl, classname, collection, false);
	}
	
  /**
   * Builds the Intent for URL or memory sources. A collection is stored in the static map under
   * the next index. The source is then DATA_FROM_URL when classname derives from the XML or JSON
   * list factory, in which case the collection seeds that factory, and DATA_FROM_MEMORY otherwise.
   * Without a collection the source is DATA_FROM_URL.
   */
  public static Intent getLaunchMeIntent(Context context,String contentName,
  		String contentUrl,String classname,Collection collection,boolean manualfreepassparam) {
    Intent intent = new Intent();
    // When the caller is an activity group, the caller class is also recorded in the Intent.
    if((context instanceof FrameActivityGroup) || (context instanceof ActivityGroup)){
    	IntentUtil.setObjCaller(intent,FlowListBrowserActivity.class);
    }
    intent.setClass(context,FlowListBrowserActivity.class);
  	IntentUtil.setContentUrl(intent,contentUrl);
  	IntentUtil.setContentFactoryClass(intent,classname);
  	if(collection != null){
    	if(passedCollections == null){
    		passedCollections = new ConcurrentHashMap<Integer, Collection>();
    	}
    	if(collectionIndexSeq == null){
    		collectionIndexSeq = new AtomicInteger();
    	}
    	int index = collectionIndexSeq.addAndGet(1);
  		passedCollections.put(index, collection);
  		IntentUtil.setCollectionIndex(intent,index,manualfreepassparam);
    	if(ReflectHelper.classDerivedFrom(classname,AbstractXMLListDataFactory.class)
    			|| ReflectHelper.classDerivedFrom(classname,AbstractJsonListDataFactory.class)){
    		IntentUtil.setDataFrom(intent, DATA_FROM_URL);
    	}else{
    		IntentUtil.setDataFrom(intent, DATA_FROM_MEMORY);
    	}
  	}else{
  		IntentUtil.setDataFrom(intent, DATA_FROM_URL);
  	}
    return intent;
  }
  
  /**
   * Builds an Intent whose items come from a creator class. The class name is checked before
   * anything is stored: an empty name, or a class that does not derive from
   * AbstractListItemCreator, throws IllegalArgumentException.
   */
  public static Intent getLaunchMeIntentExt(Context context,String contentName,String contentUrl, 
  		String classname, String initListItemCreatorClassName) {
    Intent intent = new Intent();
    if((context instanceof FrameActivityGroup) || (context instanceof ActivityGroup)){
    	IntentUtil.setObjCaller(intent,FlowListBrowserActivity.class);
    }
    intent.setClass(context,FlowListBrowserActivity.class);
  	IntentUtil.setContentUrl(intent,contentUrl);
  	IntentUtil.setContentFactoryClass(intent,classname);
    if(TextUtils.isEmpty(initListItemCreatorClassName)){
    	throw new IllegalArgumentException("initListItemCreatorClassName can't be null");
    }
    if(!ReflectHelper.classDerivedFrom(initListItemCreatorClassName, AbstractListItemCreator.class)){
    	throw new IllegalArgumentException(initListItemCreatorClassName + " isn't derived from AbstractListItemCreator");
    }
    IntentUtil.setListItemsCreator(intent,initListItemCreatorClassName);
    IntentUtil.setDataFrom(intent, DATA_FROM_LISTCREATOR);
    return intent;
  }
  
  /**
   * Builds an Intent for an AsyncListDataLoader source. The class must have the (Activity,
   * ListItemListener) constructor that createAsyncLoader calls; otherwise an error is logged and
   * null is returned.
   */
  public static Intent getLaunchMeIntent(Context context, String classname) {
    Intent intent = null;
  	if(!ReflectHelper.methodSupported(classname,"<init>",new Class[]{Activity.class,AsyncListDataLoader.ListItemListener.class})){
  		AspLog.e("ListBrowserActivity", classname + "not found constructor " + classname + "(Activity, ListItemListener)");
  	}else{
    	intent = new Intent();
    	intent.setClass(context,FlowListBrowserActivity.class);
  		IntentUtil.setContentFactoryClass(intent,classname);
    	IntentUtil.setDataFrom(intent, DATA_FROM_LOADER);
  	}
    return intent;
  }

  /**
   * Adds FLAG_ACTIVITY_NEW_TASK so the activity can be started from a context that is not itself
   * an activity.
   */
  public static void launchMe(Context context,String contentName,
  		String contentUrl,String classname,Collection collection) {
    Intent intent = getLaunchMeIntent(context,contentName,contentUrl,classname,collection,false);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
  
  /**
   * Starts nothing when the loader class lacks the required constructor, because getLaunchMeIntent
   * then returns null.
   */
  public static void launchMe(Context context,String classname){
    Intent intent = getLaunchMeIntent(context,classname);
    if(intent != null){
      context.startActivity(intent);
    }
  }
  
  /**
   * Reads display options from the Intent, prepares the list view, and creates the factory or
   * loader for the chosen source with any saved state. No load starts here; onPostCreate triggers
   * it through onNetworkAvailable.
   */
  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	  Intent intent = this.getIntent();
	  indicatorFillType = IntentUtil.getListIndLoadingFillType(intent, indicatorFillType);
	  errorFillType = IntentUtil.getListErrFillType(intent, errorFillType);
	  int layoutid = IntentUtil.getLayoutID(intent);
	  // Only a positive layout id replaces the content view; otherwise the layout set up by the
	  // parent class stays.
	  if(layoutid > 0){
	  	layoutId = layoutid;
	  	setContentView(layoutid);
	  }
	  recycleListener = new RecycleListener();
	  String listViewRecyclerClass = IntentUtil.getListViewRecycler(intent);
	  // The optional view recycler is built by reflection with an (Activity) constructor and kept
	  // only if it is an AbstractListViewRecycler.
	  if(!TextUtils.isEmpty(listViewRecyclerClass)){
	  	Object obj = ReflectHelper.newInstance(listViewRecyclerClass, 
	  			new Class[] {Activity.class}, new Object[]{this});
	  	if((obj != null) && (obj instanceof AbstractListViewRecycler)){
	  		listViewRecycler = (AbstractListViewRecycler)obj;
	  	}
	  }
  	listView = getAbsListView();
  	listView.setRecyclerListener(recycleListener);
  	if(listView instanceof ListView){
  		ListView list = (ListView)listView;
  		list.setDividerHeight(0);
  	}else if(listView instanceof GridView){
  		findViewById(R.id.header);
  		footerView = (ViewGroup) findViewById(R.id.footer);
  	}
  	listView.setVerticalScrollBarEnabled(true);
  	listView.setCacheColorHint(0);
  	listView.setScrollingCacheEnabled(false);
  	ReflectHelper.callMethod(listView,"setScrollbarFadingEnabled",new Class[]{boolean.class},new Object[]{true});
  	// Pull-to-refresh is wired only when an ancestor of the list is a PullRefreshLayout.
  	pullRefreshLayout = findPullRefreshLayout();
  	if(pullRefreshLayout != null){
  		refreshListener = new PullRefreshListener();
  		pullRefreshLayout.setRefreshListener(refreshListener);
  	}
  	contentUrl = IntentUtil.getContentUrl(intent);
  	contentFactoryClass = IntentUtil.getContentFactoryClass(intent);
	  dataFrom = IntentUtil.getDataFrom(intent);
	  scrollListener = new ScrollListener();
  	listView.setOnScrollListener(scrollListener);
  	passedItems = null;
  	Bundle state = null;
  	// For DATA_FROM_LISTCREATOR the creator runs here and control falls through into the
  	// DATA_FROM_MEMORY case. If the creator returned items, passedItems is already set and the
  	// static map lookup is skipped.
  	switch(dataFrom){
  	case DATA_FROM_LISTCREATOR:
    	String creatorClass = IntentUtil.getListItemsCreator(intent);
    	AbstractListItemCreator creator = (AbstractListItemCreator) ReflectHelper.newInstance(creatorClass, new Class[]{Activity.class}, new Object[]{FlowListBrowserActivity.this});
    	passedItems = creator.createListItems();
    	if(passedItems != null){
    		dataFrom = DATA_FROM_MEMORY;
    	}
  	case DATA_FROM_MEMORY:
    	// The map entry is removed after reading unless the Intent marks it persistent, so a later
    	// lookup finds it gone. An index of -1 just yields null.
    	int index = IntentUtil.getCollectionIndex(intent,-1);
    	if(passedCollections != null){
    		if(passedItems == null){
        	passedItems = (Collection<Object>)passedCollections.get(index);
        	if(!IntentUtil.isCollectionPersist(intent)){
          	passedCollections.remove(index);
          	IntentUtil.removeCollectionIndex(intent);
        	}
        	IntentUtil.removeCollectionIndex(intent);
    		}
    	}
    	if(savedInstanceState != null){
    		state = savedInstanceState.getBundle("listfctstates");
    	}
    	// If no collection is found, no factory is created here, and onNetworkAvailable tries the
    	// lookup again.
    	if(passedItems != null){
    		restoreFromState = state != null;
    	  dataFactory = createMemoryFactory(passedItems);
    	  dataFactory.onActivityCreate(state);
      	factoryCreated = true;
    	}
    	break;
  	// A URL source may still carry a collection, which goes to the factory constructor.
  	// createFactory throws if the class is not an XML or JSON list factory.
  	case DATA_FROM_URL:
    	if(passedCollections != null){
      	int index2 = IntentUtil.getCollectionIndex(intent,-1);
      	passedItems = (Collection<Object>)passedCollections.get(index2);
      	if(!IntentUtil.isCollectionPersist(intent)){
        	passedCollections.remove(index2);
        	IntentUtil.removeCollectionIndex(intent);
      	}
      	IntentUtil.removeCollectionIndex(intent);
    	}
  		dataFactory = createFactory(passedItems);
    	if(savedInstanceState != null){
    		state = savedInstanceState.getBundle("listfctstates");
    	}
    	restoreFromState = state != null;
    	dataFactory.onActivityCreate(state);
    	factoryCreated = true;
    	break;
  	// Loader state is saved under a different key from factory state; onSaveInstanceState writes
  	// both keys.
  	case DATA_FROM_LOADER:
  		asyncLoader = createAsyncLoader();
    	if(savedInstanceState != null){
    		state = savedInstanceState.getBundle("listldrstates");
    	}
    	restoreFromState = state != null;
    	asyncLoader.onActivityCreate(state);
    	factoryCreated = true;
  		break;
  	}
	}

	/**
	 * Starts the first load unless NetworkManager's network check is true, no network is available
	 * and the data is not already in hand. dataOK holds for non-URL sources, or for a URL source
	 * with a non-empty passed collection. When the load is skipped, it waits for a later
	 * onNetworkAvailable call.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		boolean dataOK = (dataFrom != DATA_FROM_URL) || ((passedItems != null) && (passedItems.size() > 0));
		if(!NetworkManager.isCMCCNetwork(this) || isNetworkAvailable() || dataOK){
			onNetworkAvailable(null);
		}
  	// Items that implement IActivityLifeCycleCallback receive the create event. The same loop
  	// forwards resume, pause and destroy in the methods below.
  	if(listAdapter != null){
  		int count = listAdapter.getCount();
  		for(int i = 0;i < count;i++){
  			Object obj = listAdapter.getItem(i);
  			if(obj instanceof IActivityLifeCycleCallback){
  				((IActivityLifeCycleCallback)obj).onActivityCreate(savedInstanceState);
  			}
  		}
  	}
	}

  @Override
  protected void onResume() {
    super.onResume();
    if(listAdapter != null){
      int count = listAdapter.getCount();
      for(int i = 0;i < count;i++){
        Object obj = listAdapter.getItem(i);
        if(obj instanceof IActivityLifeCycleCallback){
          ((IActivityLifeCycleCallback)obj).onActivityResume();
        }
      }
    }
    if(dataFactory != null){
    	dataFactory.onActivityResume();
    }
    if(asyncLoader != null){
    	asyncLoader.onActivityResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if(listAdapter != null){
      int count = listAdapter.getCount();
      for(int i = 0;i < count;i++){
        Object obj = listAdapter.getItem(i);
        if(obj instanceof IActivityLifeCycleCallback){
          ((IActivityLifeCycleCallback)obj).onActivityPause();
        }
      }
    }
    if(dataFactory != null){
    	dataFactory.onActivityPause();
    }
    if(asyncLoader != null){
    	asyncLoader.onActivityPause();
    }
    // Scrap views held by the optional recycler are dropped on every pause.
    if(listViewRecycler != null){
    	listViewRecycler.zapScrapViews(null);
    }
  }

  @Override
	protected void onDestroy() {
    // Loading is cancelled first so that no timeout or parser result arrives for a destroyed
    // factory.
    cancelLoading();
    if(listAdapter != null){
      int count = listAdapter.getCount();
      for(int i = 0;i < count;i++){
        Object obj = listAdapter.getItem(i);
        if(obj instanceof IActivityLifeCycleCallback){
          ((IActivityLifeCycleCallback)obj).onActivityDestroy();
        }
      }
    }
    if(dataFactory != null){
    	dataFactory.onActivityDestroy();
    	dataFactory = null;
    }
    if(asyncLoader != null){
    	asyncLoader.onActivityDestroy();
    	asyncLoader = null;
    }
    if(getListViewRecycler() != null){
    	listViewRecycler.onActivityDestroy();
    }
    super.onDestroy();
	}
  
  @Override
 	protected void onNewIntent(Intent intent) {
 		AspLog.i(TAG,"onNewIntent intent=" + intent);
 		super.onNewIntent(intent);
 	}
  
  @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    // These keys match the ones read back in onCreate: listldrstates for the loader and
    // listfctstates for the factory.
    if(asyncLoader != null){
    	Bundle state = asyncLoader.saveInstanceState();
	    if(state != null){
	    	outState.putBundle("listldrstates", state);
	    }
    }
    if(dataFactory != null){
      Bundle state = dataFactory.saveInstanceState();
      if(state != null){
        outState.putBundle("listfctstates", state);
      }
    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(dataFactory != null){
    	dataFactory.onActivityResult(requestCode, resultCode, data);
    }
    if(asyncLoader != null){
    	asyncLoader.onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A first back press first tries to finish a child activity. Otherwise the factory, or the
	 * loader when there is no factory, may consume the key; the default handling runs only after
	 * that.
	 */
	@Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      if(finishChildActivity()){
        return true;
      }
    }
    if (!result && (dataFactory != null)) {
      result = dataFactory.onKeyDown(keyCode, event);
    }else if(!result && (asyncLoader != null)){
      result = asyncLoader.onKeyDown(keyCode, event);
    }
    if (!result) {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }
  
	/**
	 * The factory takes precedence over the loader, and the parent class handles the key only when
	 * neither consumed it.
	 */
	@Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean result = false;
    if(dataFactory != null){
    	result = dataFactory.onKeyUp(keyCode, event);
    }else if(asyncLoader != null){
    	result = asyncLoader.onKeyUp(keyCode, event);
    }
    return result?result:super.onKeyUp(keyCode, event);
  }
	
	/**
	 * Runs the initial load for the current source, but only while neither page mode has a cached
	 * page and no load is in progress, so a network reconnect does not reload a list that already
	 * has data. URL sources try saved state first, then passed items, then a fresh request.
	 * Creator and memory sources bind their collection, and loader sources start the loader.
	 */
	@Override
  public void onNetworkAvailable(NetworkInfo info) {
  	if(needsPageLoad(FlowPageInfo.DATAMODE_PULLUP, cachedPageInfos) && needsPageLoad(FlowPageInfo.DATAMODE_PULLDOWN, cachedPageInfos) && !loadingInProgress){
  		hideErrorMsg();
  		switch(dataFrom){
      case DATA_FROM_URL:
      	// A URL without a scheme separator is rejected with error code -200, and no request is
      	// made.
      	if((contentUrl == null) || !contentUrl.contains("://")){
          showErrorMsg(getString(R.string.text_urlerror),-200,false);
      	}else{
        	// Restored state is used once. The flag is cleared, and the saved list is posted as a
        	// cached result, so MSG_LOAD_COMPLETE binds it like any other load.
        	if(restoreFromState){
          	restoreFromState = false;
          	if(dataFactory != null){
            	List<AbstractListItemData> list = dataFactory.readFromState();
            	if(list != null){
              	showLoadingIndicator();
              	Map<String,Object> messageData = new HashMap<String,Object>();
              	loadingInProgress = true;
              	messageData.put("list", list);
              	messageData.put("fromcache", true);
              	messageHandler.obtainMessage(MSG_LOAD_COMPLETE,messageData).sendToTarget();
              	return;
            	}
          	}
        	}else if((passedItems != null) && needsPageLoad(FlowPageInfo.DATAMODE_PULLUP, cachedPageInfos) && needsPageLoad(FlowPageInfo.DATAMODE_PULLDOWN, cachedPageInfos)){
          	// Passed items held by a memory factory are shown immediately. When the factory is
          	// also a JSON factory that allows cache replacement, a background load with
          	// dontusecache follows to refresh them.
          	if((dataFactory != null) && (dataFactory instanceof AbstractMemListDataFactory)){
            	List<AbstractListItemData> list = ((AbstractMemListDataFactory)dataFactory).readItems();
            	if((list != null) && (list.size() > 0)){
              	Map<String,Object> messageData = new HashMap<String,Object>();
                loadingInProgress = true;
                showLoadingIndicator();
              	messageData.put("list", list);
              	messageData.put("fromcache", false);
              	messageHandler.obtainMessage(MSG_LOAD_COMPLETE,messageData).sendToTarget();
              	if((dataFactory instanceof AbstractJsonListDataFactory) && ((AbstractJsonListDataFactory)dataFactory).canReplaceCache()){
                	startLoadContentFromUrl(null, true, FlowPageInfo.DATAMODE_PULLUP);
              	}
              	return;
          	  }
          	}
        	}
        	// Reached when nothing could be restored or shown from memory. It shows the
        	// full-screen indicator and requests the first page.
        	showLoadingIndicator();
        	startLoadContentFromUrl(null, false, FlowPageInfo.DATAMODE_PULLUP);
      	}
      	break;
        // The creator runs again here and control falls through to the memory case. That case
        // binds the collection or, if the creator returned nothing, tries the static map.
        case DATA_FROM_LISTCREATOR:
        	String listItemCreatorClass = IntentUtil.getListItemsCreator(getIntent());
        	AbstractListItemCreator itemsCreator = (AbstractListItemCreator) ReflectHelper.newInstance(listItemCreatorClass,new Class[]{Activity.class},new Object[]{FlowListBrowserActivity.this});
          passedItems = itemsCreator.createListItems();
        	if(passedItems != null){
        		dataFrom = DATA_FROM_MEMORY;
        	}
        case DATA_FROM_MEMORY:
        	int index = IntentUtil.getCollectionIndex(getIntent(),-1);
        	// Unlike onCreate, this lookup requires a non-negative index and skips the map when
        	// the creator already produced items.
        	if((passedCollections != null) && (index >= 0) && (passedItems == null)){
        		passedItems = (Collection<Object>)passedCollections.get(index);
        		if(!IntentUtil.isCollectionPersist(getIntent())){
          		passedCollections.remove(index);
          		IntentUtil.removeCollectionIndex(getIntent());
        		}
    				IntentUtil.removeCollectionIndex(getIntent());
        	}
        	if(passedItems != null){
        		showLoadingIndicator();
	        	loadContentFromMemory(passedItems);
        	}
        	break;
      case DATA_FROM_LOADER:
        showLoadingIndicator();
      	startLoadContentFromLoader();
      	break;
      default:
      	break;
  		}
  	}
  }

  /**
   * Copies the URL, factory class, source and layout from the Intent into fields when they differ.
   * A source of -1 keeps the current one, and a changed layout id rebuilds the views through
   * onLayoutChanged.
   */
  private void updateFromIntent(){
    Intent intent = this.getIntent();
    String changeUrl = IntentUtil.getContentUrl(intent);
    if((changeUrl != null) && (!changeUrl.equals(contentUrl))){
    	contentUrl = changeUrl;
    }
  	changeUrl = IntentUtil.getContentFactoryClass(intent);
    if((changeUrl != null) && (!changeUrl.equals(contentFactoryClass))){
      contentFactoryClass = changeUrl;
    }
    int changeDataFrom = IntentUtil.getDataFrom(intent);
    if((changeDataFrom != -1) && (changeDataFrom != dataFrom)){
      dataFrom = changeDataFrom;
    }
    int changeLayoutId = IntentUtil.getLayoutID(intent);
    if(changeLayoutId != layoutId){
		  layoutId = changeLayoutId;
    	onLayoutChanged();
    }
  }
  
	/**
	 * Replaces the content view and applies the onCreate list setup again to the new list view. It
	 * then drops the adapter, so the next bind creates a fresh one and attaches it.
	 */
	protected void onLayoutChanged() {
	  if(layoutId != -1){
	  	setContentView(layoutId);
	  }else{
	  	ListView view = new ListView(this);
	  	view.setId(android.R.id.list);
	  	setContentView(view);
	  }
  	listView = getListView();
  	listView.setRecyclerListener(recycleListener);
  	if(listView instanceof ListView){
  		ListView list = (ListView)listView;
  		list.setDividerHeight(0);
  	}
  	listView.setVerticalScrollBarEnabled(true);
  	listView.setCacheColorHint(0);
  	listView.setScrollingCacheEnabled(false);
  	ReflectHelper.callMethod(listView,"setScrollbarFadingEnabled",new Class[]{boolean.class},new Object[]{true});
  	listView.setOnScrollListener(scrollListener);
  	pullRefreshLayout = findPullRefreshLayout();
  	if(pullRefreshLayout != null){
  		refreshListener = new PullRefreshListener();
  		pullRefreshLayout.setRefreshListener(refreshListener);
  	}
  	listAdapter = null;
	}

	private PullRefreshLayout pullRefreshLayout;
	public PullRefreshLayout getPullRefreshLayout(){
		return pullRefreshLayout;
	}
	
	private PullRefreshLayout.RefreshListener refreshListener;
	/**
	 * Walks up the view tree from the list view and returns the nearest PullRefreshLayout
	 * ancestor, or null when there is none.
	 */
	private PullRefreshLayout findPullRefreshLayout(){
		ViewParent parent = listView.getParent();
		while(parent != null){
			if(parent instanceof PullRefreshLayout){
				break;
			}
			parent = parent.getParent();
		}
		return (parent instanceof PullRefreshLayout)?(PullRefreshLayout)parent:null;
	}
  
  /**
   * A refresh goes to the network only with a non-empty URL; otherwise doRefresh rebuilds from the
   * creator, memory or loader source.
   */
  protected boolean canRefresh(){
    return (contentUrl != null) && (contentUrl.length() > 0);
 	}
  
  /**
   * Performs a full refresh on the UI thread, reposting itself when called from another thread. It
   * cancels the current load, lets the factory or loader reset, and rereads the Intent. It then
   * either rebuilds a non-URL source from scratch, or clears the list (keeping preload items),
   * deletes the first page's cache entry and requests that page again.
   */
  @Override
  public void doRefresh(){
  	if(!isUIThread()){
      messageHandler.obtainMessage(MSG_REFRESH).sendToTarget();
  	}else{
  		((ScrollListener)scrollListener).lastFirstPosition = 0;
      this.cachedListItems = null;
    	if(loadingInProgress){
    		cancelLoading();
    	}
    	if(dataFactory != null){
        dataFactory.onCancel();
    		dataFactory.onRefresh();
    	}
    	if(asyncLoader != null){
    		asyncLoader.onCancel();
    		asyncLoader.onRefresh();
    	}
    	removePendingMessages();
      Intent intent = this.getIntent();
      // changeFactory is computed before updateFromIntent overwrites contentFactoryClass;
      // afterwards the two values would match.
      boolean changeFactory = false;
      String changeUrl = IntentUtil.getContentFactoryClass(intent);
      if((changeUrl != null) && (!changeUrl.equals(contentFactoryClass))){
        changeFactory = true;
      }
    	updateFromIntent();
    	if(!canRefresh()){
      	if(this.dataFrom == DATA_FROM_LISTCREATOR){
      		String listItemCreatorClass = IntentUtil.getListItemsCreator(getIntent());
      		AbstractListItemCreator itemsCreator = (AbstractListItemCreator) ReflectHelper.newInstance(listItemCreatorClass,
      				new Class[]{Activity.class},new Object[]{FlowListBrowserActivity.this});
      		passedItems = itemsCreator.createListItems();
        	if(passedItems == null){
        		return;//create list items empty, throw away.
        	}else{
        		this.dataFrom = DATA_FROM_MEMORY;
        	}
      		if(listAdapter != null){
      			listAdapter.clearDataList();
      		}
          // The old factory is destroyed and nulled so that createMemoryFactory builds a new one
          // with the new collection instead of reusing the old instance.
          if(dataFactory != null){
          	dataFactory.onActivityPause();
            dataFactory.onActivityDestroy();
            dataFactory = null;
            factoryCreated = false;
          }
      		dataFactory = createMemoryFactory(passedItems);
	        dataFactory.onActivityCreate(null);
	        factoryCreated = true;
        	resetPageInfos();
        	hideErrorMsg();
          showLoadingIndicator();
        	loadContentFromMemory(passedItems);
      	}else if(this.dataFrom == DATA_FROM_MEMORY){
        	int index = IntentUtil.getCollectionIndex(getIntent(),-1);
        	Collection<Object> listitems = null;
        	if(passedCollections != null){
        	  // On this path the map entry is removed whether or not the Intent marks it
        	  // persistent.
        	  if(index >= 0){
              listitems = (Collection<Object>)passedCollections.get(index);
          		passedCollections.remove(index);
              IntentUtil.removeCollectionIndex(getIntent());
              if(listitems != null){
                passedItems = listitems;
                if(listAdapter != null){
                  listAdapter.clearDataList();
                }
                if(dataFactory != null){
                	dataFactory.onActivityPause();
                  dataFactory.onActivityDestroy();
                  dataFactory = null;
                  factoryCreated = false;
                }
              	dataFactory = createMemoryFactory(passedItems);
    	        dataFactory.onActivityCreate(null);
    	        factoryCreated = true;
    	        resetPageInfos();
            	hideErrorMsg();
          	  showLoadingIndicator();
            	loadContentFromMemory(passedItems);
              }
            }
          }
      	}else if(this.dataFrom == DATA_FROM_LOADER){
        	if(listAdapter != null){
            listAdapter.clearDataList();
          }
        	// The loader is rebuilt only when the factory class changed; otherwise
        	// createAsyncLoader returns the existing one.
        	if((asyncLoader != null) && (changeFactory)){
        		asyncLoader.onActivityPause();
          	asyncLoader.onActivityDestroy();
            factoryCreated = false;
            asyncLoader = null;
        	}
        	asyncLoader = createAsyncLoader();
          asyncLoader.onActivityCreate(null);
          factoryCreated = true;
          resetPageInfos();
        	hideErrorMsg();
          showLoadingIndicator();
          startLoadContentFromLoader();
      	}
    	}else{
    	  hideErrorMsg();
    	  // Preload items survive the refresh: they are added back on their own as a first page.
    	  // The adapter is cleared only when there are none.
    	  if(listAdapter != null){
    	  	List<PreloadListItemData> preloads = getPreloadItems();
    	  	List<AbstractListItemData> list = mergePreloadItems(new ArrayList<AbstractListItemData>(),preloads);
    	  	if(list.size() > 0){
    	  		listAdapter.addDataList(list, true);
            listAdapter.notifyDataSetInvalidated();
    	  	}else{
    	  		listAdapter.clearDataList();
    	  	}
    	  }
      	showLoadingIndicator();
        if (changeFactory){
          if(dataFactory != null){
          	dataFactory.onActivityPause();
            dataFactory.onActivityDestroy();
            dataFactory = null;
            factoryCreated = false;
          }
          if(asyncLoader != null){
          	asyncLoader.onActivityPause();
            asyncLoader.onActivityDestroy();
            factoryCreated = false;
            asyncLoader = null;
          }
        }
        resetPageInfos();
        // The cache entry's key is the URL, plus '#' and the entity's cache key when the request
        // entity is cacheable and has a non-empty key; for URL U and key K the deleted key is U#K.
        // Deleting the entry makes the following load fetch from the network instead of the cache.
        HttpEntity requestEntity = null;
        if(dataFactory != null){
        	requestEntity = dataFactory.getRequestEntity(contentUrl, 0);
        }else if(asyncLoader != null){
        	requestEntity = asyncLoader.getRequestEntity(contentUrl, 0);
        }
		    String cacheKey = contentUrl;
		    if((requestEntity != null) && (requestEntity instanceof ICacheableEntity)){
			    String baseKey = ((ICacheableEntity)requestEntity).getCacheKey();
			    if(!TextUtils.isEmpty(baseKey)){
			    	cacheKey = cacheKey + "#" + baseKey;
			    }
		    }
		    DataLoader.getCachedUrlManager(this).delCache(cacheKey);
		    if(this.dataFrom != DATA_FROM_LOADER){
      		startLoadContentFromUrl(null,false, FlowPageInfo.DATAMODE_PULLUP);
      	}else{
      		startLoadContentFromLoader();
      	}
    	}
  	}
  }
  
  public boolean isRefreshingBackground(){
  	return this.refreshingBackground;
  }
  
  /**
   * Refreshes without clearing the list or showing the full-screen indicator. The
   * refreshingBackground flag is set first; it silences showLoadingIndicator and showErrorMsg and
   * makes bindDataList restart paging when the result arrives. MSG_LOAD_COMPLETE or MSG_DISMISS
   * clears the flag and reports to the pull-refresh listener.
   */
  @Override
  public void doRefreshBackground(){
  	if(!isUIThread()){
      messageHandler.obtainMessage(MSG_REFRESH_BACKGROUND).sendToTarget();
    	return;
  	}
  	this.refreshingBackground = true;
  	if(this.refreshParser != null){
  		this.refreshParser.cancel();
  	}
    Intent intent = this.getIntent();
    String changeUrl = IntentUtil.getContentFactoryClass(intent);
    boolean changeFactory = false;
    if((changeUrl != null) && (!changeUrl.equals(contentFactoryClass))){
      changeFactory = true;
    }
    updateFromIntent();
  	// Without a URL a background refresh is not possible, so this falls back to the full refresh
  	// with the flag still set.
  	if(!canRefresh()){
  		this.doRefresh();
  	}else{
    	if(dataFactory != null){
    		dataFactory.onCancel();
      	dataFactory.onRefresh();
    	}
    	if(asyncLoader != null){
    		asyncLoader.onCancel();
      	asyncLoader.onRefresh();
    	}
      if (changeFactory){
        if(dataFactory != null){
        	dataFactory.onActivityPause();
          dataFactory.onActivityDestroy();
          dataFactory = null;
          factoryCreated = false;
        }
        if(asyncLoader != null){
        	asyncLoader.onActivityPause();
          asyncLoader.onActivityDestroy();
          factoryCreated = false;
          asyncLoader = null;
        }
      }
      if(this.dataFrom != FlowListBrowserActivity.DATA_FROM_LOADER){
      	startLoadContentFromUrl(null,false, FlowPageInfo.DATAMODE_PULLUP);
      }else{
      	startLoadContentFromLoader();
      }
  	}
  }
  
  /**
   * Returns the existing factory when it is already a memory factory, and then ignores listitems.
   * Otherwise it destroys any other factory and builds the class in contentFactoryClass through an
   * (Activity, Collection) constructor. The cast throws ClassCastException if that class is not a
   * memory factory.
   */
  private AbstractListDataFactory createMemoryFactory(Collection<Object> listitems){
  	if((dataFactory == null) || (!(dataFactory instanceof AbstractMemListDataFactory))){
  		if(dataFactory != null){
    		dataFactory.onActivityDestroy();
  		}
  		dataFactory = (AbstractMemListDataFactory) ReflectHelper.newInstance(contentFactoryClass, 
  				new Class[]{Activity.class,Collection.class}, new Object[]{FlowListBrowserActivity.this,listitems});
    	factoryCreated = false;
  	}
  	return dataFactory;
  }
  
	/**
	 * Returns the existing factory when it is already an XML or JSON list factory. Otherwise the
	 * old factory is destroyed, and a new one is built when listitems is non-null or there was no
	 * old factory. IllegalArgumentException is thrown if the old factory remains or the new class
	 * is of the wrong kind.
	 */
	private AbstractListDataFactory createFactory(Collection<Object> listitems){
  	if((dataFactory == null) || ((!(dataFactory instanceof AbstractJsonListDataFactory)) && (!(dataFactory instanceof AbstractXMLListDataFactory)))){
  	  if(dataFactory != null){
	  		dataFactory.onActivityDestroy();
  	  }
  	  if((listitems != null) || (dataFactory == null)){
  		  dataFactory = (AbstractListDataFactory) ReflectHelper.newInstance(contentFactoryClass, 
  				  new Class[]{Activity.class,Collection.class}, new Object[]{FlowListBrowserActivity.this,listitems});
  	  }
  	  factoryCreated = false;
		  if((!(dataFactory instanceof AbstractJsonListDataFactory)) && (!(dataFactory instanceof AbstractXMLListDataFactory))){
			  throw new IllegalArgumentException(contentFactoryClass + " Class isn't derived from AbstractJsonListDataFactory or AbstractXMLListDataFactory");
		  }
  	}
  	return dataFactory;
  }

  /**
   * Builds the loader once; later calls return the same instance. Its listener posts every result
   * as MSG_LOAD_COMPLETE with fromcache false and no factory, so the handler gets no page info for
   * it; a non-empty reason adds error code -300.
   */
  private AsyncListDataLoader createAsyncLoader(){
  	if(asyncLoader == null){
	  	listItemListener = new AsyncListDataLoader.ListItemListener() {
				@Override
				public final void onListItemReady(List<AbstractListItemData> listItems, String reason) {
		  		Map<String,Object> messageData = new HashMap<String,Object>();
					messageData.put("list", listItems);
          messageData.put("fromcache", false);
		  		if((reason != null) && (reason.length() > 0)){
		  			messageData.put("reason", reason);
		  			messageData.put("errcode", -300);
		  		}
		    	// The handler clears this flag when it processes the message.
		    	loadingInProgress = true;
    			messageHandler.obtainMessage(MSG_LOAD_COMPLETE,messageData).sendToTarget();
				}
				
				@Override
				public final void onEmptyListItem() {
					emptyListView();
				}
			};
			asyncLoader = (AsyncListDataLoader) ReflectHelper.newInstance(contentFactoryClass, new Class[]{Activity.class,AsyncListDataLoader.ListItemListener.class}, new Object[]{FlowListBrowserActivity.this,listItemListener});
			factoryCreated = false;
  	}
  	return asyncLoader;
  }
  
  
  /**
   * Binds a collection through a memory factory. Any load in progress is cancelled, the adapter is
   * cleared, and the factory's items are posted as a cached result. Pending load-complete messages
   * are removed first, so an earlier result cannot be bound over these items; a null item list
   * posts nothing.
   */
  private void loadContentFromMemory(Collection<Object> listitems){
    getIntent();
		dataFactory = createMemoryFactory(listitems);
		if(dataFactory != null){
			if(!factoryCreated){
	      dataFactory.onActivityCreate(null);
	      factoryCreated = true;
			}
      if(loadingInProgress){
    		cancelLoading();
    	}
	  	List<AbstractListItemData> list = ((AbstractMemListDataFactory)dataFactory).readItems();
	  	AspLog.w(TAG,"startLoadContentFromMemory listitems=" + list);
	  	if(list != null){
	  		if(listAdapter != null){
	  			listAdapter.clearDataList();
	  		}
		  	loadingInProgress = true;
		  	messageHandler.removeMessages(MSG_LOAD_COMPLETE);
	  		Map<String, Object> messageData = new HashMap<String,Object>();
		  	messageData.put("list", list);
		  	messageData.put("fromcache", true);
		  	messageHandler.obtainMessage(MSG_LOAD_COMPLETE, messageData).sendToTarget();
	  	}
		}
  }

	/**
	 * Starts a URL request for the given page mode. A null parser, or a factory that is not an XML
	 * or JSON list factory, makes it create the factory and a matching parser; retries pass their
	 * own parser back in. With dontusecache, or during a background refresh, it requests
	 * contentUrl's first page and leaves loadingInProgress and the timeouts alone. Otherwise it
	 * cancels the current load, asks the factory for the next page URL, arms a timeout and sends
	 * the request.
	 */
	private void startLoadContentFromUrl(AbstractDataParser parser, boolean dontusecache, int pagemode) {
		// An out-of-range mode is only logged; getPageInfo then returns null for it.
		if ((pagemode <= 0) || (pagemode > FlowPageInfo.DATAMODE_MAX)) {
			AspLog.d(TAG, "checkDataPullMode error!!!");
		}
    AbstractListDataFactory _dataFactory = null;
    if((parser == null) || ((!(dataFactory instanceof AbstractJsonListDataFactory)) && (!(dataFactory instanceof AbstractXMLListDataFactory)))){
    	_dataFactory = createFactory(passedItems);
    	if(_dataFactory == null){
    		AspLog.e(TAG,"startLoadContentFromUrl create factory fail!");
    		return;
    	}
      if(_dataFactory instanceof AbstractJsonListDataFactory){
    		parser = new JsonDataParser((AbstractJsonListDataFactory)_dataFactory, dontusecache, pagemode);
    	}else if(_dataFactory instanceof AbstractXMLListDataFactory){
    		parser = new XmlDataParser((AbstractXMLListDataFactory)_dataFactory, dontusecache, pagemode);
    	}
    }
    // The parser is recorded by role, so cancelLoading and doRefreshBackground can cancel the
    // right one.
    if(dontusecache){
    	backgroundParser = parser;
    }else{
    	refreshParser = parser;
    }
    if(!factoryCreated){
      dataFactory.onActivityCreate(null);
      factoryCreated = true;
    }
    // dontCache is passed to DataLoader as the last argument in both branches.
    boolean dontCache = (dontusecache || isRefreshingBackground());
    if (dontusecache || isRefreshingBackground()) {
      String url = this.contentUrl;
      AspLog.w(TAG, "startLoadContent url=" + url + ",dontusecache=" + dontusecache);
      DataLoader dataloader = DataLoader.getDefault(this);
      HttpEntity entity = dataFactory.getRequestEntity(url, 0);
      // A header maker from the factory wins; the activity's own maker from getHttpHeaderMaker is
      // the fallback.
      IHttpHeaderMaker headerMaker = dataFactory.getHttpHeaderMaker(contentUrl, 0);
      if(headerMaker == null){
        headerMaker = getHttpHeaderMaker();
      }
      // Without a request entity the plain-URL overload is used.
      if(entity == null){
        dataloader.loadUrl(url, (String)null, headerMaker, parser, dontCache);
      }else{
        dataloader.loadUrl(url, entity, headerMaker, parser, dontCache);
      }
    } else {
      if (loadingInProgress) {
        cancelLoading();
      }
      loadingInProgress = true;
      // The next page URL comes from the last page info of this mode; for a first page that info
      // is null or reset.
      this.currentUrl = dataFactory.getNextPageUrl(this.contentUrl, getPageInfo(pagemode, currentPageInfos));
      String url = this.currentUrl;
      HttpEntity entity = dataFactory.getRequestEntity(url, getPageInfo(pagemode, currentPageInfos));
      // Paged loads show the footer indicator and time out into its retry state.
      if(!currentUrl.equals(this.contentUrl)  || ((entity != null)&&(!needsPageLoad(pagemode, currentPageInfos)))){
    		showFooterLoadingItem();
        messageHandler.removeMessages(MSG_DISMISS);
        messageHandler.removeMessages(MSG_AUTODISMISS);
        Message message = messageHandler.obtainMessage(MSG_AUTODISMISS);
        messageHandler.sendMessageDelayed(message, loadTimeout);
      }else{
      	messageHandler.removeMessages(MSG_DISMISS);
      	messageHandler.removeMessages(MSG_AUTODISMISS);
        Message message = messageHandler.obtainMessage(MSG_DISMISS);
        messageHandler.sendMessageDelayed(message, loadTimeout);
      }
      AspLog.w(TAG, "startLoadContent url=" + url + ",dontusecache=" + dontusecache);
      DataLoader dataloader = DataLoader.getDefault(this);
      IHttpHeaderMaker headerMaker = dataFactory.getHttpHeaderMaker(currentUrl, getPageInfo(pagemode, currentPageInfos));
      if(headerMaker == null){
        headerMaker = getHttpHeaderMaker();
      }
      if(entity == null){
        dataloader.loadUrl(url, (String)null, headerMaker, parser, dontCache);
      }else{
        dataloader.loadUrl(url, entity, headerMaker, parser, dontCache);
      }
    }
  }

  /**
   * Starts a new foreground pull-up request; loadMoreIfNearEnd calls this when the list nears its
   * end.
   */
  private void reloadFromUrl(int pagemode){
	  startLoadContentFromUrl(null, false, FlowPageInfo.DATAMODE_PULLUP);
  }
  
  /**
   * Runs the loader from scratch: an existing loader is cancelled, the adapter is cleared, and
   * onActivityCreate is called if it is still pending. Results arrive through listItemListener.
   */
  private void startLoadContentFromLoader(){
    getIntent();
    if(asyncLoader == null){
    	asyncLoader = createAsyncLoader();
    }else{
    	asyncLoader.cancel();
    }
    if(listAdapter != null){
		listAdapter.clearDataList();
    }
    if(!factoryCreated){
      asyncLoader.onActivityCreate(null);
      factoryCreated = true;
    }
    loadingInProgress = true;
    AspLog.w(TAG, "startLoadContentFromLoader stack=");
    messageHandler.removeMessages(MSG_LOADING_TIMEOUT);
    messageHandler.obtainMessage(MSG_LOADING_TIMEOUT).sendToTarget();
    asyncLoader.startLoader();
  }
  
  /**
   * Stops the foreground load only when one is flagged. It hides the footer, removes both timeout
   * messages, cancels the foreground parser and the request for currentUrl (or the loader), and
   * clears the flag. The background parser is cancelled and forgotten in every case.
   */
  private void cancelLoading(){
  	if(loadingInProgress){
  		hideFooterLoadingItem(true);
      messageHandler.removeMessages(MSG_AUTODISMISS);
      messageHandler.removeMessages(MSG_DISMISS);
      if(refreshParser != null){
      	refreshParser.cancel();
      }
      if(this.dataFrom != FlowListBrowserActivity.DATA_FROM_LOADER){
      	DataLoader.getDefault(this).cancel(this.currentUrl,(String)null);
      }else if(asyncLoader != null){
      	asyncLoader.cancel();
      }
  		loadingInProgress = false;
  	}
  	if(backgroundParser != null){
  		backgroundParser.cancel();
  		backgroundParser = null;
  	}
  }

	/**
	 * Message codes handled by MessageHandler2; MSG_LOADING_TIMEOUT takes its value from
	 * loadTimeout.
	 */
	private final static int MSG_DISMISS = 1,MSG_AUTODISMISS = 2,MSG_LOAD_COMPLETE = 3,MSG_LOADING_TIMEOUT = loadTimeout;
  private final static int MSG_SHOW_DYNLOADINGINDICATOR = 4,MSG_HIDE_DYNLOADINGINDICATOR = 5,MSG_CLEAR_LIST_ITEMS = 6;
  private final static int MSG_ADD_LIST_ITEMS = 7,MSG_REFRESH = 8,MSG_REFRESH_BACKGROUND = 9;
  private final static int MSG_PRELOAD_DATAIFOK = 10, MSG_ADD_PRELOAD_ITEM = 11;
  private final static int MSG_INSERT_LIST_ITEM = 12,MSG_REMOVE_LIST_ITEM = 13;

	/**
	 * Runs on the main thread every UI update that may be requested from another thread, plus the
	 * timeout and load-complete processing.
	 */
	private class MessageHandler2 extends Handler {
		private FlowListBrowserActivity owner = FlowListBrowserActivity.this;
		@Override
		public final void handleMessage(android.os.Message msg) {
			switch(msg.what){
      // Timeouts. MSG_AUTODISMISS was armed for a paged load and switches the footer to its retry
      // state. MSG_DISMISS was armed for a first page; it hides the footer, shows a short toast
      // and ends a background refresh as failed. When the activity is paused or finishing, the
      // footer is just hidden.
      case MSG_AUTODISMISS:
      case MSG_DISMISS:
      	owner.cancelLoading();
        owner.hideLoadingIndicator();
      	if(owner.isVisible()){
        	if(msg.what == MSG_AUTODISMISS){
          	owner.setFooterLoadingState(false);
        	}else{
        		owner.hideFooterLoadingItem(true);
	          ToastUtil.showCommonToast(owner, "抱歉！获取页面超时", Toast.LENGTH_SHORT);
        		if(owner.isRefreshingBackground()){
        			if(owner.refreshListener != null){
        				owner.refreshListener.onRefreshComplete(false);
        			}
		        	owner.refreshingBackground = false;
        		}
        	}
      	}else{
      		owner.hideFooterLoadingItem(true);
      	}
      	break;
      // Binds a finished load. The payload map carries list and fromcache, and optionally factory,
      // datamode, replacecacheitems, reason and errcode.
      case FlowListBrowserActivity.MSG_LOAD_COMPLETE:
        Map<String,Object> data = (Map<String,Object>)msg.obj;
        List<AbstractListItemData> list = (List<AbstractListItemData>)data.get("list");
        Boolean fromcacheobj = (Boolean)data.get("fromcache");
        boolean fromcache = (fromcacheobj != null)?fromcacheobj:false;
                
        // A payload without "datamode" (memory, restored state or loader results) is treated as
        // DATAMODE_PULLUP.
        Integer pagemodeObj = (Integer)data.get("datamode");
        int pagemode = (pagemodeObj != null) ? pagemodeObj : FlowPageInfo.DATAMODE_PULLUP;
        Boolean replaceCacheItemsObj = (Boolean)data.get("replacecacheitems");
        boolean replaceCacheItems = replaceCacheItemsObj != null ? replaceCacheItemsObj : false;
    	  AbstractListDataFactory dataFactory = (AbstractListDataFactory)data.get("factory");
        String reason = (String)data.get("reason");
        // A normal result binds a new page or shows an error; the foreground parser and the
        // loading flag are then cleared.
        if(!replaceCacheItems){
	        if(list != null){
	          // Only the timeout armed for this kind of load is removed: MSG_DISMISS for a first
	          // page, MSG_AUTODISMISS for a later one.
	          owner.messageHandler.removeMessages(needsPageLoad(pagemode, owner.currentPageInfos)?MSG_DISMISS:MSG_AUTODISMISS);
	          FlowPageInfo pageInfo = (dataFactory != null)?dataFactory.getFlowPageInfo():null;
            // A list that has no adapter yet starts paging from scratch.
            if(owner.listAdapter == null){
              owner.resetPageInfos();
            }
	          // A background refresh whose result has no usable page info also restarts paging.
	          if(owner.isRefreshingBackground() && ((pageInfo == null) || ((pageInfo != null) && (pageInfo.start < 0)))){
	            owner.resetPageInfos();
	          }
	        	// A page whose start does not go past the current end for this mode is stale and
	        	// is logged and dropped; for example, start 15 against a current end of 20.
	        	if((pageInfo != null) && (owner.currentPageInfos[pagemode-1] != null) && (pageInfo.start <= owner.currentPageInfos[pagemode-1].end)){//throw away wrong data.
	        	  AspLog.w(owner.TAG, "Throw away wrong data.");
	          }else{
		          // isOlderPage is true when no page of this mode has been bound yet, so this
		          // result is the first page; its info is also recorded as the cached page.
		          // Results without a factory never count as first pages here.
		          boolean isOlderPage = (dataFactory != null)?needsPageLoad(pagemode, owner.currentPageInfos):false;
		          boolean replaceCache = false;
		          if(isOlderPage){
		            // The same FlowPageInfo object is stored in both arrays, so a later in-place
		            // reset affects both.
		            setPageInfo(pagemode, pageInfo,owner.cachedPageInfos);
		            replaceCache = true;
		          }
	            owner.bindDataList(list,fromcache,replaceCacheItems,pagemode);
	            setPageInfo(pagemode, pageInfo, owner.currentPageInfos);
		          if(dataFactory != null){
			        	boolean canReplaceCache = false;
			        	if(dataFactory instanceof AbstractJsonListDataFactory){
			        		canReplaceCache = ((AbstractJsonListDataFactory)dataFactory).canReplaceCache();
			        	}else if(dataFactory instanceof AbstractXMLListDataFactory){
			        		canReplaceCache = ((AbstractXMLListDataFactory)dataFactory).canReplaceCache();
			        	}
			          // If the factory allows replacement and the current URL is HTTP, a first
			          // page that came from cache is kept in cachedListItems and a background
			          // request with dontusecache starts. When that request returns, bindDataList
			          // replaces these items in place.
			          if(replaceCache && fromcache && (!replaceCacheItems) && canReplaceCache && Utils.isHttpUrl(owner.currentUrl)){
			            owner.cachedListItems = new CopyOnWriteArrayList<AbstractListItemData>(list);
			            owner.startLoadContentFromUrl(null, true, pagemode);
			          }
		          }else{
		            // Memory and loader results are also remembered as cachedListItems.
		            owner.cachedListItems = new CopyOnWriteArrayList<AbstractListItemData>(list);
		          }
	          }
	        }else{
            // A null list means failure, with code -300 when none was given. A first page shows
            // the error view; a later page only switches the footer to its retry state, so the
            // loaded items stay.
            owner.hideLoadingIndicator();
            Integer errorCodeObj = (Integer)data.get("errcode");
            int errorCode = errorCodeObj == null?-300:errorCodeObj;
            if(needsPageLoad(pagemode, owner.currentPageInfos)){
              owner.hideFooterLoadingItem(true);
              owner.showErrorMsg(reason,errorCode, false);
            }else{
          		owner.setFooterLoadingState(false);
            }
	        }
	        owner.refreshParser = null;
	        owner.loadingInProgress = false;
        }else{
        	if(list != null){
	        	FlowPageInfo pageInfo = (dataFactory != null)?dataFactory.getFlowPageInfo():null;
          	owner.bindDataList(list,fromcache, replaceCacheItems, pagemode);
            if(pageInfo != null){
              setPageInfo(pagemode, pageInfo,owner.cachedPageInfos);
            }
          	owner.backgroundParser = null;
        	}
        }
        // Pull-to-refresh is told the outcome (true only for a non-empty list), and the background
        // flag is cleared.
        if(owner.isRefreshingBackground() || needsPageLoad(pagemode, owner.currentPageInfos)){
        	if(owner.refreshListener != null){
        		owner.refreshListener.onRefreshComplete(list != null && list.size() > 0);
        	}
        	owner.refreshingBackground = false;
        }
      	break;
      case FlowListBrowserActivity.MSG_SHOW_DYNLOADINGINDICATOR:
      	owner.showFooterLoadingItem();
      	break;
      case FlowListBrowserActivity.MSG_HIDE_DYNLOADINGINDICATOR:
      	owner.hideFooterLoadingItem(msg.arg1==1);
      	break;
      case FlowListBrowserActivity.MSG_CLEAR_LIST_ITEMS:
      	owner.emptyListView();
      	break;
      case FlowListBrowserActivity.MSG_ADD_LIST_ITEMS:
      	owner.addListView((List<AbstractListItemData>)msg.obj,msg.arg1==1);
      	break;
      case MSG_REFRESH:
      	owner.doRefresh();
        break;
      case MSG_REFRESH_BACKGROUND:
      	owner.doRefreshBackground();
      	break;
      // Posted by bindDataList after a first page to check whether the list is already short
      // enough to need the next page.
      case MSG_PRELOAD_DATAIFOK:
      	loadMoreIfNearEnd(owner);
      	break;
      case MSG_ADD_PRELOAD_ITEM:
      	preloadListItem(owner,(AbstractListItemData)msg.obj,msg.arg1);
      	break;
      case MSG_INSERT_LIST_ITEM:
      	owner.addListItem((AbstractListItemData)msg.obj,msg.arg1);
      	break;
      case MSG_REMOVE_LIST_ITEM:
      	owner.removeListItem((AbstractListItemData)msg.obj);
      	break;
      default:
      	super.handleMessage(msg);
      	break;
  		}
		}
	}
  
  /**
   * Keeps the activity and rule, passing both to jumpByRule on run.
   */
  static final class JumpRuleTask implements Runnable {
    private final FlowListBrowserActivity activity;
    private final JumpRule rule;

    JumpRuleTask(FlowListBrowserActivity activity, JumpRule rule) {
      this.activity = activity;
      this.rule = rule;
    }

    @Override
    public final void run() {
      jumpByRule(activity, rule);
    }
  }

  /**
   * Static bridge that JsonDataParser and JumpRuleTask use to reach the private instance method.
   */
  static boolean jumpByRule(FlowListBrowserActivity owner,JumpRule jumpRule){
    return owner.jumpByRule(jumpRule);
  }
  
	/**
	 * Refreshes the list with the layout, factory class and URL from jumpRule. From another thread
	 * it hops to the UI thread and returns true at once; a null rule returns false. The rule's
	 * values sit in the Intent only while doRefresh runs, and updateFromIntent copies them into
	 * fields. The previous Intent values are then put back, so the fields keep the jumped values
	 * while the Intent keeps the old ones.
	 */
	private boolean jumpByRule(JumpRule jumpRule){
    if(jumpRule == null){
    	return false;
    }
    if(!isUIThread()){
	    runOnUiThread(new JumpRuleTask(this, jumpRule));
	    return true;
    }
    this.removePendingMessages();
    JumpRule rule = new JumpRule();
    rule.mAdvPlaceId = null;
    rule.mLayoutId = this.layoutId;
    rule.mFactoryClassName = this.contentFactoryClass;
    rule.mRequestUrl = this.contentUrl;
    Intent intent = getIntent();
    IntentUtil.setLayoutID(intent,jumpRule.mLayoutId);
    IntentUtil.setContentFactoryClass(intent,jumpRule.mFactoryClassName);
    IntentUtil.setContentUrl(intent,jumpRule.mRequestUrl);
    doRefresh();
    IntentUtil.setLayoutID(intent,rule.mLayoutId);
    IntentUtil.setContentFactoryClass(intent,rule.mFactoryClassName);
    IntentUtil.setContentUrl(intent,rule.mRequestUrl);
    return true;
  }
	
	/**
	 * Builds views ahead of time and stores them in the view recycler, skipping any item that
	 * already has a scrap view at its position. Positions count from 0 within items, not within
	 * the adapter. An exception is logged and ends the loop for the remaining items.
	 */
	static void preloadItems(FlowListBrowserActivity owner,List<AbstractListItemData> items,boolean fromcache,boolean updateData){
	  if(items == null || owner.listViewRecycler == null){
	    return;
	  }
	  try{
	    int position = 0;
	    for(AbstractListItemData data : items){
	      if(owner.listViewRecycler.getScrapView(data, position) == null){
	        View view = data.getView(position,owner.listView);
	        owner.listViewRecycler.addScrapView(data, view, position);
	      }
	      position++;
	    }
	  }catch(Exception e){
	    AspLog.e(owner.TAG,"preloadItems error occured, reason=" + e);
	  }
	}

	/**
	 * Builds and stores one item's view at the given position unless the recycler already holds
	 * one; this needs a view recycler to be set.
	 */
	static void preloadListItem(FlowListBrowserActivity owner,AbstractListItemData item,int position){
	  if(item != null){
	    AspLog.i(owner.TAG, "preLoadListItem item=" + item.getClass().getSimpleName() + ",position=" + position);
	    if(owner.listViewRecycler.getScrapView(item, position) != null){
          return;
        }
        View view = item.getView(position,owner.listView);
        owner.listViewRecycler.addScrapView(item, view, position);
	  }
	}
	
	/**
	 * After a bind, queues view preloading on a worker thread for bound items that are not among
	 * the adapter's first lastPos entries. Nothing is queued without a view recycler, with an
	 * empty adapter, or when the last visible position is 0. For example, with lastPos 5 and two
	 * of eight new items among the first five entries, the other six are preloaded.
	 */
	protected void onDataBound(List<AbstractListItemData> listItems,boolean fromcache,boolean updateData){
	  int firstPos = listView.getFirstVisiblePosition(), lastPos = listView.getLastVisiblePosition();
	  int total = listView.getCount();
	  if(AspLog.isPrintLog){
	    AspLog.i(TAG, "onDataBound firstpos=" + firstPos + ",lastpos=" + lastPos + 
        ",viewcount=" + listView.getChildCount() + ",itemtotal=" + total + ",datacout=" + ((listItems != null)?listItems.size():0) + ",updatedata=" + updateData);
	  }
	  int count = listAdapter != null ? listAdapter.getCount() : 0;
	  if(listViewRecycler != null && count > 0 && lastPos > 0){
	    final List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
      items.addAll(listItems);
	    for(int i=0;i<lastPos && i < count;i++){
	      Object other = listAdapter.getItem(i);
	      if(listItems.contains(other)){
	        items.remove((AbstractListItemData)other);
	      }
	    }
	    if(items.size() > 0){
	      final FlowListBrowserActivity owner = this;
	      ThreadUtil.queueWork(
	          new Runnable(){

                @Override
                public void run() {
                  preloadItems(owner,items,fromcache,updateData);
                }
	        
	      });
	    }
	  }
	}

	/**
	 * Binds items as a normal pull-up page, never as a cache replacement.
	 */
	private void bindListItems(List<AbstractListItemData> listItems,boolean replaceCache,boolean updateData){
    bindDataList(listItems,replaceCache,false,FlowPageInfo.DATAMODE_PULLUP);
  }

  /**
   * Puts a result into the adapter. With updateData, items shown earlier from cache are swapped
   * for the fresh ones. Otherwise a non-empty adapter gets the items appended, with preload items
   * merged in for the first page of the mode. An empty or missing adapter gets them as its initial
   * contents, with the view recycler and view type count applied. Both normal paths then place the
   * bottom hint again and hide the indicators.
   */
  private void bindDataList(List<AbstractListItemData> listItems,boolean replaceCache,boolean updateData,int pagemode){
    AspLog.i(TAG,"bindDataList replaceCachedItems=" + updateData);
    if(updateData){
      if((listAdapter != null) && (cachedListItems != null)){
        listAdapter.replaceWith(cachedListItems, listItems);
        cachedListItems = null;
        ensureBottomHint();
      }
      hideLoadingIndicator();
      onDataBound(listItems,replaceCache,true);
    }else{
      if((listAdapter != null) && (listAdapter.getCount() != 0)){
        // A background refresh result restarts paging and scroll tracking, so its items are
        // handled as a first page.
        if(isRefreshingBackground()){
          resetPageInfos();
          ((ScrollListener)scrollListener).lastFirstPosition = 0;
        }
      	boolean isOlderPage = needsPageLoad(pagemode, currentPageInfos);
      	if(isOlderPage){
      	  List<PreloadListItemData> items = getPreloadItems();
      	  List<AbstractListItemData> list = mergePreloadItems(listItems,items);
      	  listAdapter.addDataList(list,isOlderPage);
      	}else{
      	  listAdapter.addDataList(listItems,isOlderPage);
      	}
        listAdapter.notifyDataSetChanged();
      }else{
        // -1 leaves the adapter's view type count unchanged; only a positive count from the
        // factory or loader is applied.
        int supportCount = -1;
        if(dataFactory != null){
          supportCount = dataFactory.getSupportedViewTypeCount();
        }else if(asyncLoader != null){
          supportCount = asyncLoader.getSupportedViewTypeCount();
        }
        boolean notifyNeeded = false;
        if(listAdapter == null){
          listAdapter = new SimpleListAdapter<AbstractListItemData>(listItems);
        }else{
          listAdapter.addDataList(listItems,true);
          notifyNeeded = true;
        }
        if(listViewRecycler != null){
          listAdapter.setListViewRecycler(listViewRecycler);
        }
	    	if(supportCount > 0){
	    		listAdapter.setViewTypeCount(supportCount);
	    	}
		    setListAdapter(listAdapter);
        if(notifyNeeded){
          listAdapter.notifyDataSetChanged();
        }
      }
      ensureBottomHint();
      hideLoadingIndicator();
      hideFooterLoadingItem(true);
      
      // Runs when a page is loaded for this mode and its start equals the cached first page's
      // start, which holds right after the first page is bound.
      if(!needsPageLoad(pagemode, currentPageInfos) && 
      		(currentPageInfos[pagemode-1].start == cachedPageInfos[pagemode-1].start)){
        // Check again shortly whether the next page should be loaded.
        messageHandler.removeMessages(MSG_PRELOAD_DATAIFOK);
        messageHandler.sendEmptyMessageDelayed(MSG_PRELOAD_DATAIFOK, 500);
      }
      onDataBound(listItems,replaceCache,false);
    }
  }

	/**
	 * Clears the list on the UI thread. Besides emptying and detaching the adapter, it sets
	 * cachedPageInfos to null. needsPageLoad then reports every mode as unloaded, and
	 * loadMoreIfNearEnd stops loading further pages.
	 */
	public void emptyListView(){
  	if(isUIThread()){
  		this.resetPageInfos();
  		cachedPageInfos = null;
      if(cachedListItems != null){
      	cachedListItems.clear();
      }
      if(listAdapter != null){
        listAdapter.clearDataList();
        listAdapter = null;
      }
      if(listView != null){
        Utils.recycleAllImageView(listView);
		  	setListAdapter(null);
      }
  	}else{
      messageHandler.obtainMessage(MSG_CLEAR_LIST_ITEMS, null).sendToTarget();
  	}
	}

	/**
	 * With refresh, the adapter is cleared first. Items are then bound as a pull-up page, and the
	 * adapter is created if needed.
	 */
	public void addListView(List<AbstractListItemData> listItems, boolean refresh){
  	if(isUIThread()){
      if(refresh && (listAdapter != null)){
        listAdapter.clearDataList();
      }
      bindListItems(listItems,false,false);
  	}else{
      Message message = messageHandler.obtainMessage(MSG_ADD_LIST_ITEMS,listItems);
      message.arg1 = refresh?1:0;
      message.sendToTarget();
  	}
	}
	
	/**
	 * Inserts an item, creating the adapter when there is none. A PreloadListItemData is placed by
	 * its insert position relative to the preload items already listed: before the first one whose
	 * insert position is greater, or after the last. For example, with preloads for insert
	 * positions 3 and 7 at adapter indices 4 and 9, position 5 gives index 9 and position 8 gives
	 * index 10. Other items use the position as given.
	 */
	public void addListItem(AbstractListItemData item,int position){
		if(!isUIThread()){
			Message message = messageHandler.obtainMessage(MSG_INSERT_LIST_ITEM,item);
			message.arg1 = position;
			message.sendToTarget();
		}else{
			if(listAdapter == null){
				List<AbstractListItemData> listItems = new ArrayList<AbstractListItemData>();
				listItems.add(item);
				bindListItems(listItems,true,false);
			}else{
			  if(item instanceof PreloadListItemData){
			    List<PreloadListItemData> items = getPreloadItems();
			    if(items != null && items.size() > 0){
			      int index = 0;
			      for(int i=0;i<items.size();i++){
			        PreloadListItemData preload = items.get(i);
			        if(position < preload.getInsertPosition()){
			          index = indexOfListItem(preload);
			          break;
			        }else if(i == (items.size() - 1)){
			          index = indexOfListItem(preload) + 1;
			        }
			      }
			      index = (index < 0)?0:index;
			      position = index;
			    }else{
			      position = 0;
			    }
			  }
			  listAdapter.addItem(item, position);
		    listAdapter.notifyDataSetChanged();
		  }
		}
	}
	
	/**
	 * The adapter is notified only if the removal changed the item count, so removing an absent
	 * item has no visible effect.
	 */
	public void removeListItem(AbstractListItemData item){
		if(!isUIThread()){
			messageHandler.obtainMessage(MSG_REMOVE_LIST_ITEM,item).sendToTarget();
		}else{
			if(listAdapter != null){
				int count = listAdapter.getCount();
		    listAdapter.removeItem(item);
		    if(count != listAdapter.getCount()){
		    	listAdapter.notifyDataSetChanged();
		    }
			}
		}
	}
	
	/**
	 * Compares by identity against the root of the item's parent chain, since the adapter holds
	 * root items. Returns -1 when the item is absent or the adapter is empty.
	 */
	public int indexOfListItem(AbstractListItemData item){
	  AbstractListItemData data = item;
		if((listAdapter != null) && (listAdapter.getCount() != 0)){
		  while(data.getParent() != null){
		    data = data.getParent();
        }
	  	int count = listAdapter.getCount();
		  for(int i=0;i<count;i++){
		    Object o = listAdapter.getItem(i);
		  	if(o == data){
		  		return i;
		  	}
		  }
		}
  	return -1;
	}
	
  /**
   * Notifies the current adapter on the UI thread, running directly when already on it.
   */
  public void notifyDataSetChanged(){
  	Runnable task = new Runnable(){
      @Override
      public void run() {
        ListAdapter listAdapter = getListAdapter();
        if((listAdapter != null) && (listAdapter instanceof BaseAdapter)){
          ((BaseAdapter)listAdapter).notifyDataSetChanged();
        }
      }
  	};
  	if(!isUIThread()){
  		this.runOnUiThread(task);
  	}else{
  		task.run();
  	}
  }

  /**
   * Updates one visible row in place instead of rebinding the whole list. The child index is the
   * position minus the first visible position, plus the ListView header count; for example,
   * position 12 with first visible 10 and one header gives child 3. Positions outside the visible
   * range or the adapter are ignored, and errors from updateView are logged.
   */
  public void notifyDataChanged(final int position){
    if(!isUIThread()){
      runOnUiThread(new Runnable(){

        @Override
        public void run() {
          notifyDataChanged(position);
        }
        
      });
      return;
    }
    ListAdapter adapter = getListAdapter();
    if((adapter == null) || (position < 0)){
      return;
    }
    AbsListView absListView = getAbsListView();
    int headerViewCount = (absListView instanceof ListView) ? ((ListView)absListView).getHeaderViewsCount() : 0;
    int firstPosition = absListView.getFirstVisiblePosition();
    int lastPosition = absListView.getLastVisiblePosition();
    if((position < firstPosition) || (position > lastPosition) 
      || (position >= ((BaseAdapter)adapter).getCount()) ){
      return;
    }
    int index = (position - firstPosition) + headerViewCount;
    View view = null;
    if((index < absListView.getChildCount()) && (index >= 0)){
      try{
        Object obj = ((BaseAdapter)adapter).getItem(position);
        if((obj != null) && (obj instanceof AbstractListItemData)){
          view = absListView.getChildAt(index);
          ((AbstractListItemData)obj).updateView(view, position, absListView);
        }
      }catch(Exception e){
        AspLog.e(TAG, "notifyDataChanged error reason=" + e);
      }
    }
  }
  
  /**
   * Finds the item's root in the adapter by identity and updates that row. A root that is not
   * found gives position -1, which the position overload ignores.
   */
  public void notifyDataChanged(AbstractListItemData item){
    if(!isUIThread()){
      runOnUiThread(new Runnable(){

        @Override
        public void run() {
          notifyDataChanged(item);
        }
        
      });
      return;
    }else{
      AbstractListItemData _item = item;
      while(_item.getParent() != null){
        _item = _item.getParent();
      }
      ListAdapter adapter = getListAdapter();
      if((adapter != null) && (_item != null)){
        int count = ((BaseAdapter)adapter).getCount();
        int position = -1;
        for(int i=0;i<count;i++){
          Object obj = ((BaseAdapter)adapter).getItem(i);
          if(obj == _item){
            position = i;
            break;
          }
        }
        notifyDataChanged(position);
      }
    }
  }
  
  /**
   * True only when the item's root is in the adapter and its position lies between the first and
   * last visible positions, inclusive.
   */
  public boolean isInViewPort(AbstractListItemData item){
    ListAdapter adapter = getListAdapter();
    int position = -1;
    if((adapter != null) && (item != null)){
      AbstractListItemData _item = item;
      while(_item.getParent() != null){
        _item = _item.getParent();
      }
      int count = ((BaseAdapter)adapter).getCount();
      for(int i=0;i<count;i++){
        Object obj = ((BaseAdapter)adapter).getItem(i);
        if(obj == _item){
          position = i;
          break;
        }
      }
    }else{
      return false;
    }
    if(position < 0){
      return false;
    }
    AbsListView absListView = getAbsListView();
    int firstPosition = absListView.getFirstVisiblePosition();
    int lastPosition = absListView.getLastVisiblePosition();
    return (position >= firstPosition && position<=lastPosition);
  }
  
  /**
   * Identity check on the item's root: the same lookup as isInViewPort, without the visibility
   * test.
   */
  public boolean containItem(AbstractListItemData item){
    ListAdapter adapter = getListAdapter();
    int position = -1;
    if((adapter != null) && (item != null)){
      AbstractListItemData _item = item;
      while(_item.getParent() != null){
        _item = _item.getParent();
      }
      int count = ((BaseAdapter)adapter).getCount();
      for(int i=0;i<count;i++){
        Object obj = ((BaseAdapter)adapter).getItem(i);
        if(obj == _item){
          position = i;
          break;
        }
      }
    }else{
      return false;
    }
    return (position >= 0);
  }
  
  
  public int getPageCount(){
  	return 9999;
  }
  
  public int getItemCount(){
  	return listAdapter!=null?listAdapter.getCount():0;
  }
  
 	/**
 	 * Returns null for a missing adapter, an out-of-range position, or an entry that is not an
 	 * AbstractListItemData.
 	 */
 	public AbstractListItemData getItem(int position){
  	if((listAdapter == null) || (position < 0) || (position >= listAdapter.getCount())){
			return null;
		}
		Object obj = listAdapter.getItem(position);
    return ((obj != null) && (obj instanceof AbstractListItemData))?(AbstractListItemData)obj:null;
	}

  /**
   * Synchronized on the activity, so the lazily created layout recycler is set up once and
   * accessed one caller at a time across threads.
   */
  public synchronized void addScrapLayout(int layoutId,View layout){
    if(layoutRecycler == null){
      layoutRecycler = new LayoutRecycler();
    }
    layoutRecycler.addLayout(layoutId, layout);
  }
  
  public synchronized View getScrapView(int layoutId){
    return(layoutRecycler != null)?layoutRecycler.getViewFromScrap(layoutId):null;
  }

  /**
   * Removes the timeout, load-complete and list-update messages. Preload checks, refresh requests
   * and single-item insert or remove messages stay queued.
   */
  final void removePendingMessages(){
    messageHandler.removeMessages(MSG_DISMISS);
    messageHandler.removeMessages(MSG_AUTODISMISS);
    messageHandler.removeMessages(MSG_LOAD_COMPLETE);
    messageHandler.removeMessages(MSG_SHOW_DYNLOADINGINDICATOR);
    messageHandler.removeMessages(MSG_HIDE_DYNLOADINGINDICATOR);
    messageHandler.removeMessages(MSG_CLEAR_LIST_ITEMS);
    messageHandler.removeMessages(MSG_ADD_LIST_ITEMS);
  }
  
  public void setHttpHeaderMakder(IHttpHeaderMaker maker){
    this.httpHeaderMaker = maker;
  }
  
  /**
   * Resolves the header maker from, in order: the value set through the setter, a class named in
   * the Intent, or the http.header.maker.class entry of the manifest meta-data, built with a
   * (Context) constructor. When nothing yields a maker, null is returned and the lookup repeats on
   * the next call.
   */
  public IHttpHeaderMaker getHttpHeaderMaker(){
    if(this.httpHeaderMaker != null){
      return httpHeaderMaker;
    }
    String headerMakerClass = IntentUtil.getHttpHeaderMaker(getIntent());
    if(TextUtils.isEmpty(headerMakerClass)){
    	Bundle data = Utils.getMetaData(this);
    	if(data!=null)
      headerMakerClass = data.getString("http.header.maker.class");
    }
    if(!TextUtils.isEmpty(headerMakerClass)){
      Object obj = ReflectHelper.newInstance(headerMakerClass, new Class[]{Context.class}, new Object[]{this});
      if((obj != null) && (obj instanceof IHttpHeaderMaker)){
        this.httpHeaderMaker = (IHttpHeaderMaker)obj;
      }
    }
    return httpHeaderMaker;
  }
  
  public void setIndicatorLoadingViewFillType(int fillType){
  	this.indicatorFillType = fillType;
  }
  
  public int getIndicatorLoadingViewFillType(){
  	return this.indicatorFillType;
  }
  
  public void setErrorViewFillType(int fillType){
  	errorFillType = fillType;
  }
  
  public int getErrorViewFillType(){
  	return errorFillType;
  }
  
  /**
   * Detaches a view from its parent so it can be added elsewhere; a view without a ViewGroup
   * parent is left alone.
   */
  private static void removeFromParent(View view) {
    if (view != null) {
      ViewParent parent = view.getParent();
      if ((parent != null) && (parent instanceof ViewGroup)) {
        ((ViewGroup) parent).removeView(view);
      }
    }
  }
  
  /**
   * A view id from the Intent overrides the parent's content view, but only if it resolves to a
   * ViewGroup.
   */
  @Override
  protected View getContentView(){
    int id = IntentUtil.getContentViewId(getIntent());
    View view = null;
  	if(id > 0){
  		view = findViewById(id);
  		if((view != null) && (view instanceof ViewGroup)){
  			return view;
  		}
  	}
  	view = super.getContentView();
  	return view;
  }
  
	/**
	 * Shows the full-screen loading view; this is suppressed while preload items are listed or a
	 * background refresh runs. CONTENT puts the view where the list view sits, with the list's
	 * layout params, and hides the list. CUSTOM_CONTENT hides every child of the content view and
	 * appends the indicator. Off the UI thread, or with PARENT, the parent class handles it.
	 */
	@Override
	public void showLoadingIndicator() {
    AspLog.i(TAG, "showLoadingIndicator url=" + contentUrl);
  	List<PreloadListItemData> items = getPreloadItems();
  	if((items != null && items.size() > 0) || isRefreshingBackground()){
  		return;
  	}
		if(((indicatorFillType == FILL_TYPE_CONTENT)||(indicatorFillType == FILL_TYPE_CUSTOM_CONTENT)) && isUIThread()){
			ensureLoadingIndicatorView();
			hideErrorMsg();
			loadingIndicatorView = getLoadingIndicatorView();
			removeFromParent(loadingIndicatorView);
			AbsListView contentView = getAbsListView();
			if(indicatorFillType == FILL_TYPE_CUSTOM_CONTENT){
				ViewGroup parentView = (ViewGroup) this.getContentView();
				int count = parentView.getChildCount();
				for(int i = 0;i < count;i++){
					View view = parentView.getChildAt(i);
					// A child's visibility is saved in the R.id.visibility tag only when no value
					// is stored yet, so a repeated call does not record GONE as the value to
					// restore.
					if(!(view.getTag(R.id.visibility) instanceof Integer)){
						Integer visible = Integer.valueOf(view.getVisibility());
						view.setTag(R.id.visibility, visible);
						view.setVisibility(View.GONE);
					}
				}
				ViewGroup.LayoutParams params = Utils.getChildLayoutParams(parentView);
        parentView.addView(loadingIndicatorView, params);
				return;
			}
			ViewGroup parentView = (ViewGroup) contentView.getParent();
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			int index = parentView.indexOfChild(contentView);
			contentView.setVisibility(View.GONE);
			parentView.addView(loadingIndicatorView, index, params);
		}else{
			super.showLoadingIndicator();
		}
	}

	/**
	 * Undoes showLoadingIndicator. CUSTOM_CONTENT restores each child's saved visibility and
	 * clears the tag; CONTENT removes the indicator and shows the list again.
	 */
	@Override
	public void hideLoadingIndicator() {
    AspLog.i(TAG, "hideLoadingIndicator url=" + contentUrl);
		super.hideLoadingIndicator();
		if((loadingIndicatorView != null) && ((indicatorFillType == FILL_TYPE_CONTENT)||(indicatorFillType == FILL_TYPE_CUSTOM_CONTENT)) && isUIThread()){
			if(indicatorFillType == FILL_TYPE_CUSTOM_CONTENT){
				ViewGroup parentView = (ViewGroup) this.getContentView();
				removeFromParent(loadingIndicatorView);
				int count = parentView.getChildCount();
				for(int i = 0;i < count;i++){
					View view = parentView.getChildAt(i);
					Object visileObj = view.getTag(R.id.visibility);
					if((visileObj != null) && (visileObj instanceof Integer)){
						view.setVisibility((Integer)visileObj);
						view.setTag(R.id.visibility, null);
					}
				}
				return;
			}
			AbsListView listView = getAbsListView();
			removeFromParent(loadingIndicatorView);
			loadingIndicatorView = null;
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * For the custom fill types, the indicator counts as shown only while it is attached to a
	 * parent.
	 */
	@Override
	public boolean loadingIndicatorIsShown() {
		if((indicatorFillType == FILL_TYPE_CONTENT)||(indicatorFillType == FILL_TYPE_CUSTOM_CONTENT)){
			return ((loadingIndicatorView != null) && (loadingIndicatorView.getParent() != null));
		}
		return super.loadingIndicatorIsShown();
	}
  
  /**
   * Shows an error given as a list item. While preload items are listed, it is inserted once as a
   * row so they stay visible. During a background refresh it is suppressed unless the Intent asks
   * to show it. Otherwise the item's view is placed like the loading indicator, with params
   * defaulting to the list view's own.
   */
  @Override
  public void showErrorMsg(AbstractListItemData errorItem,ViewGroup.LayoutParams params){
    List<PreloadListItemData> items = getPreloadItems();
    if(items != null && items.size() > 0){
      if((errorListItem == null) || (indexOfListItem(errorListItem) < 0)){
        errorListItem = errorItem;
        addListItem(errorListItem, -1);
      }
      return;
    }else if(isRefreshingBackground() && !IntentUtil.getCollectBackgroundIsShowError(getIntent())){
  		return;
  	}
		if(((errorFillType == FILL_TYPE_CONTENT)||(errorFillType == FILL_TYPE_CUSTOM_CONTENT)) && isUIThread()){
      if(errorView != null){
      	removeFromParent(errorView);
     }
      // The error view is built from the item at position 0, with no view to reuse.
      errorView = errorItem.getView(0,null);
		if(errorFillType == FILL_TYPE_CUSTOM_CONTENT){
				ViewGroup parentView = (ViewGroup) this.getContentView();
				int count = parentView.getChildCount();
				for(int i = 0;i < count;i++){
					View view = parentView.getChildAt(i);
					view.setTag(R.id.visibility, Integer.valueOf(view.getVisibility()));
					view.setVisibility(View.GONE);
				}
				ViewGroup.LayoutParams _params = Utils.getChildLayoutParams(parentView);
        parentView.addView(errorView, _params);
        return;
      }
      AbsListView contentView = getAbsListView();
      ViewGroup parentView = (ViewGroup) contentView.getParent();
      if(params == null){
      	params = contentView.getLayoutParams();
      }
      int index = parentView.indexOfChild(contentView);
      contentView.setVisibility(View.GONE);
      parentView.addView(errorView, index, params);
    }else{
    	super.showErrorMsg(errorItem,params);
    }
  }
  
  /**
   * Shows an error view built from a message and a code; nothing is shown while preload items are
   * listed or during a background refresh. The loading indicator is hidden and any older error
   * view removed first, so only one view fills the list's slot.
   */
  @Override
  public void showErrorMsg(String msg,int errcode, boolean retryable){
    List<PreloadListItemData> items = getPreloadItems();
    if(items != null && items.size() > 0){
      if(errorListItem != null){
        indexOfListItem(errorListItem);
      }
      return;
    }
  	if(isRefreshingBackground()){
  		return;
  	}
		if(((errorFillType == FILL_TYPE_CONTENT)||(errorFillType == FILL_TYPE_CUSTOM_CONTENT)) && isUIThread()){
			hideLoadingIndicator();
      if(errorView != null){
      	removeFromParent(errorView);
     }
      errorView = DefaultErrorViewBuild.buildErrorView(this,msg,errcode,retryable);
		if(errorFillType == FILL_TYPE_CUSTOM_CONTENT){
				ViewGroup parentView = (ViewGroup) this.getContentView();
				int count = parentView.getChildCount();
				for(int i = 0;i < count;i++){
					View view = parentView.getChildAt(i);
					view.setTag(R.id.visibility, Integer.valueOf(view.getVisibility()));
					view.setVisibility(View.GONE);
				}
				ViewGroup.LayoutParams _params = Utils.getChildLayoutParams(parentView);
        parentView.addView(errorView, _params);
        return;
      }
      AbsListView contentView = getAbsListView();
      ViewGroup parentView = (ViewGroup) contentView.getParent();
    	ViewGroup.LayoutParams params =  contentView.getLayoutParams();
      int index = parentView.indexOfChild(contentView);
      contentView.setVisibility(View.GONE);
      parentView.addView(errorView, index, params);
    }else{
    	super.showErrorMsg(msg,errcode,retryable);
    }
  }
	
	/**
	 * An error shown as a list row is removed and nothing else happens. Otherwise the error view
	 * is taken down like the loading indicator, and the hidden views become visible again.
	 */
	@Override
	public void hideErrorMsg() {
		if(errorListItem != null){
		  removeListItem(errorListItem);
		  errorListItem = null;
		  return;
		}
		super.hideErrorMsg();
		if((errorView != null) && ((errorFillType == FILL_TYPE_CONTENT)||(errorFillType == FILL_TYPE_CUSTOM_CONTENT)) && isUIThread()){
			if(errorFillType == FILL_TYPE_CUSTOM_CONTENT){
				ViewGroup parentView = (ViewGroup) this.getContentView();
				removeFromParent(errorView);
				int count = parentView.getChildCount();
				for(int i = 0;i < count;i++){
					View view = parentView.getChildAt(i);
					Object visileObj = view.getTag(R.id.visibility);
					if((visileObj != null) && (visileObj instanceof Integer)){
						view.setVisibility((Integer)visileObj);
					}
				}
				return;
			}
			AbsListView listView = getAbsListView();
			removeFromParent(errorView);
			errorView = null;
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops animated drawables in views the list recycles, so off-screen rows do not keep
	 * animating.
	 */
	final class RecycleListener implements AbsListView.RecyclerListener{
		@Override
    public final void onMovedToScrapHeap(View view) {
      Utils.stopAnimationDrawable(view);
    }
	}
	
	/**
	 * Keeps one bottom hint item at the end of a ListView that holds more than two items. If the
	 * last item is not a hint, any hint elsewhere is removed, and a new one from the factory or
	 * loader is added at the count taken before the removal. GridViews and a missing adapter get
	 * no hint.
	 */
	private void ensureBottomHint(){
		 boolean hintable = mList instanceof GridView;
		 hintable = hintable || (listAdapter == null);
		 if(hintable){
			 return;
		 }
     int count = listAdapter.getCount();
     if((count > 2)
      && (cachedPageInfos == null || cachedPageInfos != null)
      && !(listAdapter.getItem(count-1) instanceof ListDownToBottomHintItem)){
     	boolean containHint = false;
     	ListAdapter adapter = getListAdapter();
     	if(adapter != null){
     		int cnt = ((BaseAdapter)adapter).getCount();
     		for(int i=0;i<cnt;i++){
     			Object obj = ((BaseAdapter)adapter).getItem(i);
     			if(obj instanceof ListDownToBottomHintItem){
     				containHint = true;
     				break;
     			}
     		}
     	}
     	if(containHint){
		    if(listAdapter != null) {
	        int total = listAdapter.getCount();
	        for(int i = 0; i < total; i++){
	          Object item = listAdapter.getItem(i);
	          if(item instanceof ListDownToBottomHintItem){
	            removeListItem((ListDownToBottomHintItem)item);
	            break;
	          }
	        }
		    }
     	}
      ListDownToBottomHintItem hintItem = null;
      if(dataFactory != null){
        hintItem = dataFactory.createBottomHint();
      }else if(asyncLoader != null){
      	hintItem = asyncLoader.createBottomHint();
      }
      if(hintItem != null){
        addListItem(hintItem, count);
      }
     }
	}
	
	/**
	 * A smooth scroll is used only for a ListView whose class has smoothScrollToPosition, which is
	 * called by reflection; otherwise the selection jumps.
	 */
	public void scrollToPosition(final int pos, boolean smooth){
	  if(listView instanceof ListView){
	    if(smooth && ReflectHelper.methodSupported(AbsListView.class.getName(), "smoothScrollToPosition", new Class[]{int.class})){
	      ReflectHelper.callMethod(listView, "smoothScrollToPosition", new Class[]{int.class}, new Object[]{pos});
	    }else{
        listView.setSelection(pos);
	    }
    }else{
      listView.setSelection(pos);
    }
	}
	
	/**
	 * For a long list scrolled away from the top, it first jumps to the row at index
	 * visibleCount-1, then 100 ms later smooth-scrolls to 0, so the animation covers about one
	 * screen. For example, with rows 40 to 49 visible it selects row 9 and then smooth-scrolls. A
	 * list already at the top, or fully visible, smooth-scrolls directly.
	 */
	public void scrollToTop(){
	  if(listView instanceof ListView){
      if(ReflectHelper.methodSupported(AbsListView.class.getName(), "smoothScrollToPosition", new Class[]{int.class})){
        final int firstPos = listView.getFirstVisiblePosition();
        final int lastPos = listView.getLastVisiblePosition();
        final int visibleCount = lastPos - firstPos + 1;
        final int totalCount = listView.getCount();
        final FlowListBrowserActivity owner = this;
        final Runnable scrollRun = new Runnable(){

          @Override
          public void run() {
            owner.listView.setSelection(visibleCount - 1);
          }
          
        };
        final Runnable selectRun = new Runnable(){

          @Override
          public void run() {
            ReflectHelper.callMethod(owner.listView, "smoothScrollToPosition", new Class[]{int.class}, new Object[]{0});
          }
         
        };
        // Both steps are posted to the main looper, so they run after the current message
        // finishes.
        Handler handler = new Handler(this.getMainLooper());
        if(totalCount > visibleCount && firstPos > 0){
          handler.post(scrollRun);
          handler.postDelayed(selectRun, 100);
        }else{
          handler.post(selectRun);
        }
      }else{
        listView.setSelection(0);
      }
     }else{
       listView.setSelection(0);
    }
	}
	
	/**
	 * For a ListView, places item 0 with its top at the view height minus the first child's
	 * height; other list types are left alone.
	 */
	public void scrollToBottom(){
	  final int height = listView.getHeight();
	  if(listView instanceof ListView){
      ((ListView)listView).setSelectionFromTop(0, height - listView.getChildAt(0).getHeight());
	  }
	}
	
	/**
	 * Switches the footer between its progress layout and its retry layout. For a GridView, whose
	 * footer sits outside the grid, a scroll to the bottom is then posted to the grid.
	 */
	private void setFooterLoadingState(boolean loading){
		if(loadingItemView == null)
			return;
		View loadingLayout = loadingItemView.findViewById(R.id.linearLayout_loadingitem);
		View errLayout = loadingItemView.findViewById(R.id.linearLayout_loaderroritem);
		if(loading){
			if(errLayout != null){
				errLayout.setVisibility(View.GONE);
			}
			if(loadingLayout != null){
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}else{
			if(errLayout != null){
				errLayout.setVisibility(View.VISIBLE);
			}
			if(loadingLayout != null){
				loadingLayout.setVisibility(View.GONE);
			}
		}
		if(listView instanceof GridView){
      final FlowListBrowserActivity owner = this;
			listView.post(new Runnable(){

        @Override
        public void run() {
          owner.scrollToBottom();
        }
				
			});
		}
	}
	
	/**
	 * Visible means neither paused nor finishing; timeout handling uses this to decide whether to
	 * show footer state and toasts.
	 */
	protected boolean isVisible(){
		return !isInPause() && !isFinishing();
	}
	
	/**
	 * Shows the footer loading row; from another thread it cancels any queued hide and reposts
	 * itself. For a ListView the row is inflated once and attached as the adapter's footer; for a
	 * GridView it goes into the footer container. The retry button asks loadMoreIfNearEnd for the
	 * next page, and the show time is recorded for the three-second minimum.
	 */
	private void showFooterLoadingItem(){
		if((listAdapter == null) || (listView == null)){
			return;
		}
	  if(!isUIThread()){
	  	messageHandler.removeMessages(MSG_HIDE_DYNLOADINGINDICATOR);
  		messageHandler.obtainMessage(MSG_SHOW_DYNLOADINGINDICATOR).sendToTarget();
	  	return;
	  }
	  final FlowListBrowserActivity owner = this;
	  if(!(listView instanceof GridView)){
	  	if(loadingItemView == null){
				loadingItemView = LayoutInflater.from(this).inflate(R.layout.uif_dyn_loadingitem, null);
				View retryView = loadingItemView.findViewById(R.id.imageButton_retry);
				if(retryView != null){
					retryView.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
			    	  // The ListView retry hides the footer at once before checking for a load;
			    	  // the GridView retry below does not.
			    	  owner.hideFooterLoadingItem(true);
			  			loadMoreIfNearEnd(owner);
	          }
					});
				}
				listAdapter.setFooterView(loadingItemView);
	  	}else{
	  		listAdapter.setFooterViewVisible(View.VISIBLE);
	  	}
	  }else if(this.footerView != null){
	  	if(loadingItemView == null){
	  		loadingItemView = LayoutInflater.from(this).inflate(R.layout.uif_dyn_loadingitem, footerView, false);
				View retryView = loadingItemView.findViewById(R.id.imageButton_retry);
				if(retryView != null){
					retryView.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
			  			loadMoreIfNearEnd(owner);
	          }
					});
				}
	  	}
	  	if(loadingItemView.getParent() == null){
	  		footerView.removeAllViews();
	  		footerView.addView(loadingItemView);
	  	}
	  	footerView.setVisibility(View.VISIBLE);
	  }
	  setFooterLoadingState(true);
	  lastLoadingShowTime = System.currentTimeMillis();
	}
	/**
	 * Hides the footer loading row, reposting itself from other threads. Unless forced, a row
	 * shown less than three seconds ago is hidden later; for example, a row shown 1200 ms ago is
	 * rescheduled to hide in 1800 ms. Nothing happens while there is no adapter or footer row.
	 */
	private void hideFooterLoadingItem(boolean force){
		if((listAdapter == null) || (loadingItemView == null)){
			return;
		}
	  if(!isUIThread()){
	  	messageHandler.removeMessages(MSG_SHOW_DYNLOADINGINDICATOR);
	  	Message message = messageHandler.obtainMessage(MSG_HIDE_DYNLOADINGINDICATOR);
	  	message.arg1 = force?1:0;
  		message.sendToTarget();
	  	return;
	  }
	  long duration = System.currentTimeMillis() - lastLoadingShowTime;
	  if(!force && duration < 3000 && duration > 0){//keep the indicator visible for at least 3 seconds.
	  	messageHandler.removeMessages(MSG_SHOW_DYNLOADINGINDICATOR);
	  	Message message = messageHandler.obtainMessage(MSG_HIDE_DYNLOADINGINDICATOR);
	  	duration = 3000 - duration;
	  	messageHandler.sendMessageDelayed(message, duration);
	  	AspLog.w(TAG,"hideDynloadingIndicator will be executed again after " + duration + "ms");
	  	return;
	  }
	  if(listView instanceof GridView){
	  	if(footerView != null){
		  	footerView.setVisibility(View.GONE);
	  	}
	  }else{
		  listAdapter.setFooterViewVisible(View.GONE);
	  }
	}

	/**
	 * Requests the next page when no load is running, paging is active (cachedPageInfos is not
	 * null), a URL exists, and at most threshold items lie below the last visible one. The
	 * threshold is 8 for lists and 0 for grids. For example, with 50 items and last visible
	 * position 41, 50-41-1 = 8 items remain, so a load starts. Returns whether it started one.
	 */
	private static boolean loadMoreIfNearEnd(FlowListBrowserActivity act){
      int lastPos = act.listView.getLastVisiblePosition(), total = act.listAdapter != null ? act.listAdapter.getCount() : 0;
      int threshold = (act.listView instanceof GridView)?0:8;
      boolean loadDataIfOK = ((!act.loadingInProgress) && (act.cachedPageInfos != null) && (!TextUtils.isEmpty(act.contentUrl))
        && (total - lastPos -1 <= threshold));
      if(loadDataIfOK){
        act.messageHandler.removeMessages(MSG_PRELOAD_DATAIFOK);
        act.reloadFromUrl(FlowPageInfo.DATAMODE_PULLUP);
      }
      return loadDataIfOK;
    }
	
	/**
	 * Forwards pull-to-refresh events to the factory, or to the loader when there is no factory.
	 */
	final class PullRefreshListener implements PullRefreshLayout.RefreshListener{
		private FlowListBrowserActivity owner = FlowListBrowserActivity.this;
		@Override
		public void onRefresh(PullRefreshLayout parentView) {
			AbstractListDataFactory dataFactory = null;
			if (owner.dataFactory != null) {
				dataFactory = owner.dataFactory;
			} else if (owner.asyncLoader != null) {
				dataFactory = owner.asyncLoader;
			}
			if (dataFactory != null) {
				dataFactory.onRefresh(parentView);
			}
		}

		@Override
		public void dragDown(int y) {
			AbstractListDataFactory dataFactory = null;
			if (owner.dataFactory != null) {
				dataFactory = owner.dataFactory;
			} else if (owner.asyncLoader != null) {
				dataFactory = owner.asyncLoader;
			}
			if (dataFactory != null) {
				dataFactory.dragDown(y);
			}
		}

		@Override
		public void dragUp(int y) {
			AbstractListDataFactory dataFactory = null;
			if (owner.dataFactory != null) {
				dataFactory = owner.dataFactory;
			} else if (owner.asyncLoader != null) {
				dataFactory = owner.asyncLoader;
			}
			if (dataFactory != null) {
				dataFactory.dragUp(y);
			}
		}

    @Override
    public void onRefreshComplete(boolean update) {
			AbstractListDataFactory dataFactory = null;
			if (owner.dataFactory != null) {
				dataFactory = owner.dataFactory;
			} else if (owner.asyncLoader != null) {
				dataFactory = owner.asyncLoader;
			}
      if(dataFactory != null){
        dataFactory.onRefreshComplete(update);
      }
    }
		
	}
	
	/**
	 * Forwards scroll events to the factory or loader, and triggers next-page loads when scrolling
	 * settles.
	 */
	final class ScrollListener implements AbsListView.OnScrollListener {
		private long lastScrollTime = 0;
		private FlowListBrowserActivity owner = FlowListBrowserActivity.this;
		/**
		 * Position of the first visible row when the last load was triggered; doRefresh and
		 * background-refresh binding reset it.
		 */
		int lastFirstPosition = 0;
		
		@Override
		public final void onScrollStateChanged(AbsListView view, int scrollState) {
			if(owner.dataFactory != null){
				owner.dataFactory.onScrollStateChanged(view, scrollState);
			}else if(owner.asyncLoader != null){
				owner.asyncLoader.onScrollStateChanged(view, scrollState);
			}
		  FlingObserver.getInstance().onScrollStateChanged(view, scrollState);
		  // Only idle and fling states are considered, and checks run at most once every two
		  // seconds.
		  if((scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        && (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)){
		    return;
		  }
		  long currentTime = System.currentTimeMillis();
		  if(currentTime - this.lastScrollTime < 2000){
		    return;
		  }
		  // total includes header and footer views, so the all-visible test compares against the
		  // full child range.
		  int firstPos = view.getFirstVisiblePosition(), lastPos = view.getLastVisiblePosition() ;
		  ListAdapter adapter = owner.getListAdapter();
		  int total = (adapter != null) ? adapter.getCount() : 0;
      if(view instanceof ListView){
        total += ((ListView)view).getHeaderViewsCount()
                          + ((ListView)view).getFooterViewsCount();
      }
		  // Without forward scrolling, only load when the whole list fits on screen.
		  if(firstPos <= lastFirstPosition && !((firstPos == 0) && (lastPos >= (total-1)))){
		  	return;
		  }
		  // After a triggered load the two-second wait starts again. When the whole list fits on
		  // screen, two extra seconds are added, so the next check waits four seconds.
		  // lastFirstPosition moves only when a load starts.
		  if(loadMoreIfNearEnd(owner)){
		    this.lastScrollTime = System.currentTimeMillis();
		    if((firstPos == 0) && (lastPos >= (total-1))){
		      this.lastScrollTime += 2000;
		    }
		    this.lastFirstPosition = firstPos;
		  }
		}

		@Override
		public final void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(owner.dataFactory != null){
				owner.dataFactory.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}else if(owner.asyncLoader != null){
				owner.asyncLoader.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		}
		
	}

  /**
   * Parses XML page responses with the factory and posts the outcome as MSG_LOAD_COMPLETE,
   * retrying a failed request up to three times. replaceCacheItems marks it as the parser of a
   * background cache-replacement load.
   */
  final class XmlDataParser extends XMLBaseParser {
    private int dataMode = -1, errorCount = 0;
    private AbstractXMLListDataFactory factory;
    private FlowListBrowserActivity owner = FlowListBrowserActivity.this;
    private boolean replaceCacheItems = false;

    public XmlDataParser(AbstractXMLListDataFactory dataFactory,
        boolean replaceCacheItems, int datamode) {
      super(FlowListBrowserActivity.this);
      factory = dataFactory;
      this.replaceCacheItems = replaceCacheItems;
      dataMode = datamode;
    }

    @Override
    protected boolean parseXMLData(String xmlData, String errReason, boolean cached) {
      boolean result = false;
      boolean blkCompleted = false;
      int errCode = getErrorCode();
      String errMsg = errReason;
      List<AbstractListItemData> list = null;
      if(xmlData != null){
        try{
          if(AspLog.isPrintLog){
            AspLog.d(owner.TAG,"parseXMLData:");
            AspLog.d(owner.TAG,xmlData.toString());
          }
        	// Synchronized on the factory because the foreground and background parsers are both
        	// built around the same factory instance.
        	synchronized(factory){
        		list = factory.readItems(xmlData, dataMode);
        	}
          blkCompleted = (list != null) && (list.size() > 0);
          // No items. For a foreground load, the factory's own error wins; otherwise a first page
          // becomes a single no-match row, and a later page becomes an error with code -300 if
          // none was set. A replacement load reports code -301 instead.
          if(!blkCompleted){
            if(!replaceCacheItems){
              ErrorInfo err = factory.checkErrorIfOccured();
              if (err != null) {
              	errCode = err.getErrorCode();
              	errMsg = err.getReason();
              }else if(needsPageLoad(dataMode, owner.currentPageInfos)){
            	  if(list == null){
            		  list = new ArrayList<AbstractListItemData>();
            	  }
            	  if(list.size() == 0){
            		  list.add(new NoMatchListItemData(owner));
            	  }
              }else{
                errMsg = owner.getString(R.string.text_networkerror3);
                if(errCode == 0){
                  errCode = -300;
                }
                list = null;
              }
            }else{
              errMsg = owner.getString(R.string.text_networkerror4);
              if(errCode == 0){
                errCode = -301;
              }
              list = null;
            }
          }
        }catch(Exception e){
          AspLog.e(owner.TAG, "parseXMLData fail:reason=" + e.getMessage());
          errMsg = owner.getString(R.string.text_networkerror3);
          if(errCode == 0){
            errCode = -301;
          }
          list = null;
        }
      }
      // A cancelled parse resets the response code and the loading flag, and posts nothing.
      if(mBeCancel){
        mRespCode = 0;
        owner.loadingInProgress = false;
      }else if((!blkCompleted) && (errCode < 0) && (errorCount < 3) && ((cached) || (mRespCode != 200))){
        errorCount++;
        AspLog.w(owner.TAG, "parseXMLData fail,try again.url=" + owner.currentUrl + ",replacecacheditems=" + replaceCacheItems + ",reason="+errMsg);
        if(!replaceCacheItems){
          owner.loadingInProgress = false;
        }
        owner.startLoadContentFromUrl(this,replaceCacheItems,dataMode);
      } else {
        errorCount = 0;
        Map<String,Object> messageData = new HashMap<String,Object>();
        messageData.put("list", list);
        messageData.put("factory", factory);
        messageData.put("errcode", errCode);
        if(errMsg != null){
          messageData.put("reason", errMsg);
        }
        messageData.put("fromcache", cached);
        messageData.put("replacecacheitems", replaceCacheItems);
        messageData.put("datamode", dataMode);
        // For a foreground load the timeouts are removed now, and the return value is true only
        // when a first page produced items.
        if(!replaceCacheItems){
          owner.messageHandler.removeMessages(MSG_AUTODISMISS);
          owner.messageHandler.removeMessages(MSG_DISMISS);
          blkCompleted &= needsPageLoad(dataMode, owner.currentPageInfos);
        }
        owner.messageHandler.obtainMessage(MSG_LOAD_COMPLETE, messageData).sendToTarget();
        result = blkCompleted;
      }
      return result;
    }

  }
  
  /**
   * JSON counterpart of XmlDataParser, allowing up to two retries. It also passes the HTTP
   * response and network errors to the factory. It can show a factory-supplied error row or the
   * no-match row directly, and can follow the factory's jump rule when a first page is empty.
   */
  final class JsonDataParser extends JsonBaseParser {
    private int dataMode = -1, errorCount = 0;
    private AbstractJsonListDataFactory factory;
    private FlowListBrowserActivity owner = FlowListBrowserActivity.this;
    private boolean replaceCacheItems = false;

    public JsonDataParser(AbstractJsonListDataFactory dataFactory,
        boolean replaceCacheItems, int datamode) {
      super(FlowListBrowserActivity.this);
      factory = dataFactory;
      this.replaceCacheItems = replaceCacheItems;
      dataMode = datamode;
    }

    @Override
    public final void doParse(String url, HttpResponse response, InputStream stream, String encoding) {
      HttpRequestBase request = getHttpRequest();
      boolean isPost = (request != null) && "POST".equals(request.getMethod());
      factory.onHttpResponse(response, isPost);
      super.doParse(url, response, stream, encoding);
    }

    @Override
    public final void doNetworkError(String url, String extra, int code, String reason, String message) {
      super.doNetworkError(url, extra, code, reason, message);
      factory.onNetworkError(url, code, reason, message);
    }

    @Override
    protected boolean parseJsonData(JsonObjectReader reader, String errReason, boolean cached) throws UniformErrorException{
      boolean blkCompleted = false;
      int errCode = getErrorCode();
      String errMsg = errReason;
      List<AbstractListItemData> list = null;
      try{
        if(reader != null){
        	synchronized(factory){
        		list = factory.readItems(reader, cached, dataMode);
        	}
          blkCompleted = (list != null) && (list.size() > 0);
          if(!blkCompleted){
            if(!replaceCacheItems){
              ErrorInfo err = factory.checkErrorIfOccured();
              if(err != null){
                // An error that carries its own list item is shown directly for a first page, and
                // nothing is posted. For a later page, errorCount is set to 2 so no retry happens,
                // and the footer retry state is shown instead.
                if(err.getErrorListItemData() == null){
                  errCode = err.getErrorCode();
                  errMsg = err.getReason();
                }else if(needsPageLoad(dataMode, owner.currentPageInfos)){
                  owner.removePendingMessages();
                  owner.hideLoadingIndicator();
                  owner.hideFooterLoadingItem(true);
                  owner.showErrorMsg(err.getErrorListItemData());
                  return false;
                }else{
                  errorCount = 2;
                  errMsg = owner.getString(R.string.text_networkerror2);
                  errCode = errCode == 0?-300:errCode;
                  list = null;
                }
              }else if(needsPageLoad(dataMode, owner.currentPageInfos)){
            	  if(list == null){
            		  list = new ArrayList<AbstractListItemData>();
            	  }
            	  if(list.size() == 0){
            		  // An empty first page asks the factory for a jump rule. With no rule, the
            		  // no-match row is shown; otherwise jumpByRule refreshes with the rule's
            		  // layout, factory and URL, and this result is dropped.
            		  JumpRule jumpRule = factory.getNextJumpRuleIfNoData();
            		  if(jumpRule == null){
                    owner.removePendingMessages();
                    owner.hideLoadingIndicator();
                    owner.hideFooterLoadingItem(true);
                    owner.showErrorMsg(new NoMatchListItemData(owner));
                    return false;
            		  }
            		  if(jumpByRule(owner,jumpRule)){
            			  return false;
            		  }
            	  }
              }else{
                errMsg = owner.getString(R.string.text_networkerror2);
                errCode = errCode == 0?-300:errCode;
                list = null;
              }
            }else{
              errMsg = owner.getString(R.string.text_networkerror2);
              errCode = errCode == 0?-300:errCode;
              list = null;
            }
          }
        }
      }catch(IOException e){
        URI curUri = null;
        HttpRequestBase request = getHttpRequest();
        if(request != null){
          curUri = request.getURI();
        }
        AspLog.e(TAG, "readFromJson fail2:reason=" + e + ",uri=" + curUri);
        if(request != null){
          AspLog.h(TAG,"readFromJsonfail2",request.getAllHeaders());
        }
        errMsg = owner.getString(R.string.text_networkerror2);
        errCode = errCode == 0?-301:errCode;
        list = null;
      }catch(UniformErrorException e){
        owner.removePendingMessages();
        throw e;
      }catch(Exception e){
        errMsg = owner.getString(R.string.text_networkerror2);
        if(AspLog.isPrintLog){
          AspLog.e(TAG, "readFromJson fail3:reason=" + e + ",trace=" + Log.getStackTraceString(e));
          errMsg += "\n,"+e;
        }
        errCode = errCode == 0?-301:errCode;
        list = null;
      }
      if(mBeCancel){
        mRespCode = 0;
        owner.loadingInProgress = false;
      }else if((!blkCompleted) && (errCode < 0) && (errorCount < 2) && ((cached) || (mRespCode != 200))){
        errorCount++;
        AspLog.w(TAG, "parseJsonData fail,count=" + errorCount + ",try again.url=" + owner.currentUrl + ",replacecacheditems=" + replaceCacheItems + ",reason="+errMsg);
        if(!replaceCacheItems){
          owner.loadingInProgress = false;
        }
        owner.startLoadContentFromUrl(this,replaceCacheItems,dataMode);
      } else {
        errorCount = 0;
        // Views for replacement items are built before posting, so the swap in bindDataList finds
        // them in the recycler.
        if(replaceCacheItems && (list != null && list.size() > 0)){
          preloadItems(owner,list,cached,true);
        }
        Map<String,Object> messageData = new HashMap<String,Object>();
        // An empty list is posted as null, so MSG_LOAD_COMPLETE takes its error path.
        messageData.put("list", (list == null || list.size() <= 0)?null:list);
        messageData.put("factory", factory);
        messageData.put("errcode", errCode);
        messageData.put("datamode", dataMode);
        if(errMsg != null){
          messageData.put("reason", errMsg);
        }
        messageData.put("fromcache", cached);
        messageData.put("replacecacheitems", replaceCacheItems);
        if(!replaceCacheItems){
        	owner.messageHandler.removeMessages(MSG_AUTODISMISS);
        	owner.messageHandler.removeMessages(MSG_DISMISS);
        }
        owner.messageHandler.obtainMessage(MSG_LOAD_COMPLETE, messageData).sendToTarget();
      }
      return blkCompleted;
    }

  }

  /**
   * Out-of-range modes and a null array are ignored; mode m is stored at index m-1.
   */
  private static void setPageInfo(int pagemode,FlowPageInfo info,FlowPageInfo[]pageinfos){
  	if((pageinfos == null) || (pagemode <= 0) || (pagemode > pageinfos.length)){
  		return;
  	}
  	pageinfos[pagemode-1] = info;
  }
  
  private static FlowPageInfo getPageInfo(int pagemode,FlowPageInfo[]pageinfos){
  	if((pageinfos == null) || (pagemode <= 0) || (pagemode > pageinfos.length)){
  		return null;
  	}
  	return pageinfos[pagemode-1];
  }
  
  private static boolean needsPageLoad(int pagemode,FlowPageInfo[]pageinfos){
  	// True means the slot holds no loaded page: an empty slot, a start or end of -1, the reset
  	// value, or an out-of-range mode or null array. Callers treat true as "the next result is a
  	// first page".
  	if((pageinfos == null) || (pagemode <= 0) || (pagemode > pageinfos.length)){
  		return true;
  	}
  	return (pageinfos[pagemode-1] == null)||(pageinfos[pagemode-1].start < 0)||(pageinfos[pagemode-1].end < 0);
  }

  /**
   * Resets modes 1 and 2 in both arrays in place to start and end -1, which needsPageLoad reads as
   * unloaded. Null slots stay null, and a null array is skipped.
   */
  private void resetPageInfos(){
  	for(int i=1;i<=2;i++){
  		FlowPageInfo info = getPageInfo(i,this.cachedPageInfos);
  		if(info != null){
  			info.mode = i;
  			info.start = -1;
  			info.end = -1;
  		}
  		info = getPageInfo(i,this.currentPageInfos);
  		if(info != null){
  			info.mode = i;
  			info.start = -1;
  			info.end = -1;
  		}
  	}
  }
  
  /**
   * Collects preload rows in adapter order. Returns null without an adapter, and otherwise a list
   * that may be empty.
   */
  private List<PreloadListItemData> getPreloadItems(){
	  if(listAdapter != null){
	    List<PreloadListItemData> list = new ArrayList<PreloadListItemData>();
	    int count = listAdapter.getCount();
	    for(int i=0;i<count;i++){
	      Object obj = listAdapter.getItem(i);
	      if(obj instanceof PreloadListItemData){
	        list.add((PreloadListItemData) obj);
	      }
	    }
	    return list;
	  }
	  return null;
	}
	
	/**
	 * Inserts all preload items, in order, at the adapter index of the first one, clamped to the
	 * new list's size. For example, a first preload at adapter index 6 with a four-item page lands
	 * at index 4, after the page. The input list is copied rather than changed, and with no
	 * preload items it is returned as is.
	 */
	private List<AbstractListItemData> mergePreloadItems(List<AbstractListItemData> listItems,List<PreloadListItemData> items){
	  if(items != null && items.size() != 0){
	    List<AbstractListItemData> list = (listItems != null) ? new ArrayList<AbstractListItemData>(listItems) : new ArrayList<AbstractListItemData>();
	    PreloadListItemData preload = items.get(0);
      int pos = indexOfListItem(preload);
      pos = (pos < 0) ? 0 : pos;
      pos = pos > list.size() ? list.size() : pos;
	    list.addAll(pos,items);
	    return list;
	  }
	  return listItems;
	}
	
  public AbstractListViewRecycler getListViewRecycler() {
    return listViewRecycler;
  }

	/**
	 * When there is no factory, the loader is returned as an AbstractListDataFactory.
	 */
	public AbstractListDataFactory getListDataFactory() {
		return dataFactory != null ? dataFactory : asyncLoader;
	}

	/**
	 * Touches go first to the factory for URL, creator and memory sources, or to the loader for
	 * loader sources. Only an unconsumed event reaches the normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consume = false;
		switch (dataFrom) {
		case DATA_FROM_URL:
		case DATA_FROM_LISTCREATOR:
		case DATA_FROM_MEMORY:
			if (dataFactory != null) {
				consume = dataFactory.dispatchTouchEvent(ev);
			}
			break;
		case DATA_FROM_LOADER:
			if (asyncLoader != null) {
				consume = asyncLoader.dispatchTouchEvent(ev);
			}
			break;
		}
		return consume ? consume : super.dispatchTouchEvent(ev);
	}

}
