/*
 * Shows a marketing popup image once per window id. onCreate measures the screen, inflates the
 * layout, reads a MarketingWindowData from the launching intent, then sizes the popup and builds
 * the image loader. It then compares the data's window id with the stored one: a repeat closes the
 * activity, otherwise the id is stored, an event is reported and the image is loaded. The content
 * view is attached only when the loader reports completion, and an empty picture URL finishes the
 * activity. Tapping the image opens jumpUrl in a browser, and tapping close finishes.
 */
package cn.zendarel.miguhui.marketingwindow;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.marketingwindow.datamodule.MarketingWindowData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MarketingWindowUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import org.apache.http.message.BasicNameValuePair;

import elmero.imageloader.IViewDrawableLoader;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.UIUtil;

public class MarketingWindowActivity extends ActivityV11{

	private Button btClose = null;
	private RecycledImageView itemImg = null;
	private String picUrl = null;
	String jumpUrl = null;
	String title = null;
	ViewGroup mContentView = null;
	
	private int mDisPlayWidth = 0;
	private int mDisPlayHeight = 0;
	// 占屏幕的比例
	private double mWidthPec = 0.86;
	/**
	 * Popup height is this fraction of the screen height. mWidthHeightPec is the width-to-height
	 * ratio of the popup, so both sides derive from the screen height alone.
	 */
	private double mHeightPec = 0.66;
	// 图片占弹框的比例
	private double mWidthHeightPec = 0.75;
	
	private RelativeLayout rlContent = null;
	private LinearLayout llContent = null;
	private MarketingWindowData marketData = null;
	
	protected IViewDrawableLoader mBitmapLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before initUI, which sizes the popup from mDisPlayHeight; otherwise the popup
		// would get zero size.
		getWidthAndHeight();
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉信息栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Inflated but not attached. setContentView happens only inside the loader listener once
		// loading is done.
		mContentView = (ViewGroup) getLayoutInflater().inflate(R.layout.marketing_window_layout, null);
		
		marketData = (MarketingWindowData) getIntent().getSerializableExtra("marketdata");
		
		initUI();
		// initUI must come first because it finds itemImg and creates mBitmapLoader, both of which
		// the posted image load uses.
		initFromBundle();
	}
	
	private void getWidthAndHeight(){
		Display dis = getWindowManager().getDefaultDisplay();
		mDisPlayWidth = dis.getWidth();
		mDisPlayHeight = dis.getHeight();
	}
	
	private void initFromBundle(){
		// A stored id equal to this window's id means it was shown before, so the activity closes
		// without showing anything. Otherwise the id is saved first, so later launches with the
		// same id close at once.
		if(MarketingWindowUtil.getMarketingWindowID(getApplicationContext()) == marketData.windowid){
			finish();
		}else{
			MarketingWindowUtil.setMarketingWindowID(getApplicationContext(), marketData.windowid);
			picUrl = marketData.picurl;
			jumpUrl = marketData.jumpurl;
			title = marketData.title;
			
			if (mContentView != null) {//本地获取
	    		// The image load is posted to the main looper, so it runs after onCreate has
	    		// returned.
	    		Handler mHandler = new Handler(getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(TextUtils.isEmpty(picUrl)){
							finish();
						}else{
							MiguEvent.Builder event = new MiguEvent.Builder(MarketingWindowActivity.this);
							event.setEvent(17)
							.setEventType(0);
							event.build().report();
							
							// The loader listener built in initBitmapLoader decides whether the
							// popup actually appears.
							Utils.displayNetworkImage(itemImg, mBitmapLoader, R.drawable.icon_video_default, picUrl,null);
						}
					}
				});
	    	}
		}
	}
	
	/**
	 * Fetches popup data from the URI built by buildPPSUri with requestid popup_v1. It applies the
	 * same once-per-id check as initFromBundle, but from the parser callback, and it does not
	 * report an event.
	 */
	private void doNetworkRequest(){
		String url = UriBuilder.buildPPSUri(getApplicationContext(),
				new BasicNameValuePair[]{new BasicNameValuePair("requestid", "popup_v1")}).toString();
		DataLoader.getDefault(getApplicationContext()).loadUrl(url ,(String)null, MiguApplication.getDefaultHttpHeaderMaker(getApplicationContext()), new JsonBaseParser(getApplicationContext()) {

			@Override
			protected boolean parseJsonData(JsonObjectReader reader, String tag, boolean flush) throws UniformErrorException {
				try {
					if(reader != null){
						MarketingWindowData data = new MarketingWindowData();
						reader.readObject(data);
						if(MarketingWindowUtil.getMarketingWindowID(getApplicationContext()) == data.windowid){
							finish();
						}else{
							MarketingWindowUtil.setMarketingWindowID(getApplicationContext(), data.windowid);
							picUrl = data.picurl;
							jumpUrl = data.jumpurl;
							title = data.title;
							
							if (mContentView != null) {
					    		// Parsing runs in the loader's callback, so touching the view is
					    		// posted to the main looper.
					    		Handler mHandler = new Handler(getMainLooper());
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if(TextUtils.isEmpty(picUrl)){
											finish();
										}else{
											Utils.displayNetworkImage(itemImg, mBitmapLoader, R.drawable.icon_video_default, picUrl,null);
										}
									}
								});
					    	}
						}
					}else{
						finish();
					}
				} catch (UniformErrorException uniErr) {
	            	finish();
	        		throw uniErr;
				} catch (Exception e) {
					finish();
					e.printStackTrace();
				}
				return false;
			}
		});
	}
	
	private void initUI(){
		rlContent = (RelativeLayout) mContentView.findViewById(R.id.rlwindow);
		llContent = (LinearLayout) mContentView.findViewById(R.id.llwindow);
		btClose = (Button) mContentView.findViewById(R.id.bt_close);
		itemImg = (RecycledImageView) mContentView.findViewById(R.id.item_img);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		itemImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap with no jump URL does nothing. Otherwise the browser opens with this
				// screen's component info attached and the popup closes.
				if(!TextUtils.isEmpty(MarketingWindowActivity.this.jumpUrl)){
					LaunchUtil launchUtil = new LaunchUtil(MarketingWindowActivity.this);
					Bundle bundle = new Bundle();
					IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
					launchUtil.launchBrowser("", MarketingWindowActivity.this.jumpUrl, bundle, false);
					finish();
				}
			}
		});
		// 计算page内容view的区域
		int content_width = 0;
		int content_height = 0;
			// Both sides follow the screen height. On a 1920-pixel-high screen the height is 1267
			// (1267.2 truncated) and the width is 950 (950.4 truncated).
			content_height = (int) (mDisPlayHeight * mHeightPec);
			content_width =  (int) (mDisPlayHeight * mHeightPec * mWidthHeightPec);
		// rlContent must sit directly inside a LinearLayout in the layout, or this cast throws
		// ClassCastException.
		LinearLayout.LayoutParams  rl_layoutParams = (LinearLayout.LayoutParams) rlContent.getLayoutParams();
		rl_layoutParams.height = content_height;
		rl_layoutParams.width = content_width ;
		
		rlContent.setLayoutParams(rl_layoutParams);
		
		initBitmapLoader();
	}
	
	/**
	 * 初始化图片加载类
	 */
	void initBitmapLoader() {
		
		DisplayMetrics dm = UIUtil.getDisplayMetric(this);
		// Sets the default target size. At density 2.0 the width is 500 and the height is 500 /
		// 0.75 = 666 after truncation.
		int default_width = (int) (500 * dm.density / 2);
		int default_height = (int) (default_width / mWidthHeightPec);
		int defaultRadius = (int) getResources().getDimension(R.dimen.round_rect_corner_normal);
		RoundRectDrawableListener listener = new RoundRectDrawableListener(
				default_width, default_height, defaultRadius) {
			@Override
			public Drawable onViewDrawablePrepare(View targetView,
					Drawable rawDrawable) {
				return super.onViewDrawablePrepare(targetView, rawDrawable);
			}

			@Override
			public void onViewDrawableChanged(View targetView,
					Drawable targetDrawable, boolean done) {
				// When done is true, FIT_XY stretches the image over the sized box, the
				// application flag is set false and only then is the popup view attached. A call
				// with done false finishes the activity instead.
				if (done) {
					if (done && targetView instanceof ImageView) {
						((ImageView) targetView).setScaleType(ImageView.ScaleType.FIT_XY);
					}
					
					MiguApplication.setbNeedDisplayMarketingWindowId(false);
					// 恢复无头栏
					MarketingWindowActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					MarketingWindowActivity.this.setContentView(mContentView);
				} else {
					finish();
				}
			}

			@Override
			public String getReferenceTag(String url) {
				return super.getReferenceTag(url);
			}
		};
		

		mBitmapLoader = new ViewDrawableLoader(this, listener);
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public UniComponentInfo getUniComponentInfo() {
		// Identifies this screen in the component info that initUI attaches to the browser launch.
		return new UniComponentInfo(901, "首页营销弹框", "");
	}
}
