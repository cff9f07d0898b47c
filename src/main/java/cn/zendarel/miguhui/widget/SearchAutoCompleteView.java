/*
 * An AutoCompleteTextView that throttles suggestion queries. A filter runs at once when the
 * adapter already has results for the text, or when 300 ms have passed since the last edit or
 * filter. Otherwise a delayed message is posted, and its handler resets the timer and retries with
 * the current text. setSuggestionFactory must run first, because performFiltering dereferences the
 * adapter it creates. Framework members are reached through ReflectHelper to ignore outside
 * touches, to read and set the vertical offset, and on API 24 and later to re-show the inner popup
 * just below the field.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zendarel.miguhui.search.itemdata.SearchSuggestionAdapter;

import elmero.util.AspLog;
import elmero.util.ReflectHelper;

public class SearchAutoCompleteView extends AutoCompleteTextView {

    private final String TAG = "SearchAutoCompleteView";
    private SearchSuggestionAdapter mSearchSuggestionAdapter;
    /**
     * Message code for the deferred filter retry.
     */
    private static final int MSG_PERFORM_FILTER=1;
    /**
     * Both the minimum interval between filters and the retry delay, in milliseconds.
     */
    private static final int MAX_PERFORM_FILTER_INTERVAL=300;
    /**
     * Time of the last edit or started filter, compared against the interval in performFiltering.
     * The handler sets it to 0 so its retry passes the check.
     */
    private long mLastCheckFilterTimer=0;
    /**
     * The last text handed to the filter. It is cancelled when the next filter starts or the
     * factory changes.
     */
    private CharSequence mPrevQuery;
    private Handler mHandler;

    private boolean mIsStopQuery = false;

    /**
     * Logs the touch and returns false, so the event is not consumed.
     */
    View.OnTouchListener mTouchInfoListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AspLog.i("SearchAutoCompleteView", "onTouch");
            return false;
        }
    };

    public SearchAutoCompleteView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SearchAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SearchAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context ctx, AttributeSet attrs, int defStyle) {
        mLastCheckFilterTimer = System.currentTimeMillis();
        mHandler = new MyHandler();
        addTextChangedListener(mTextWatcher);

        // Invokes setForceIgnoreOutsideTouch(true) by name through ReflectHelper, so no
        // compile-time reference to that method is needed.
        ReflectHelper.callMethod(this, "setForceIgnoreOutsideTouch", new Class[] {boolean.class}, new Object[]{true});
        setMyDropDownVerticalOffset(0);
    }

    /**
     * The adapter is rebuilt only for a different factory; passing the same factory again does
     * nothing. Before switching, the old factory's pending query for mPrevQuery is cancelled.
     */
    public void setSuggestionFactory(SearchSuggestionAdapter.SearchSuggestionFactory factory) {
        if (mSearchSuggestionAdapter == null
                || mSearchSuggestionAdapter.getSuggestionFactory() != factory) {
            if (mSearchSuggestionAdapter != null) {
                SearchSuggestionAdapter.SearchSuggestionFactory oldFactory = mSearchSuggestionAdapter.getSuggestionFactory();
                if (oldFactory != null && mPrevQuery != null) {
                    oldFactory.cancelQuery(mPrevQuery);
                }
            }

            mSearchSuggestionAdapter = new SearchSuggestionAdapter(getContext(), factory);
            super.setAdapter(mSearchSuggestionAdapter);
        }
    }

    private void onSearchTextChanged(CharSequence s) {
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so filtering runs even for empty text, and the handler's check always
        // passes.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // When focus changes while the drop-down is showing, the soft keyboard is hidden.
        if (isPopupShowing()) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            imm.hideSoftInputFromInputMethod(getWindowToken(), 0);
        }
        // On the first focus with empty text, setText("") runs once. Since enoughToFilter is
        // always true, the text-change path can then start a query for the empty text.
        if(focused && !mBarcodeShownOnce) {
            if (TextUtils.isEmpty(getText())) {
                mBarcodeShownOnce = true;
                setText("");
            }
        }
    }

    private boolean mBarcodeShownOnce = false;

    private void setIsStopQuery(boolean isStop) {
        mIsStopQuery = isStop;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // While replaceText holds the stop flag, filtering is skipped entirely.
        if (!mIsStopQuery) {
        	AspLog.i("SearchAutoCompleteView", "performFiltering="+text+","+keyCode);
            // Drops any pending retry, so only the latest call can schedule one.
            mHandler.removeMessages(MSG_PERFORM_FILTER);
            // Text that the adapter has already queried is filtered at once, without throttling.
            if (mSearchSuggestionAdapter.hasQueried(text)) {
            	 mSearchSuggestionAdapter.cancelQuery(mPrevQuery);
                 mPrevQuery = text;
                 mLastCheckFilterTimer = System.currentTimeMillis();
                 super.performFiltering(text, keyCode);
            } else {
            	long time = System.currentTimeMillis();
            	// Example: an edit at t=1000 and a filter call at t=1120 gives 120 < 300, so a
            	// retry is posted for about t=1420. Each new keystroke removes and re-posts it, so
            	// fast typing defers queries until a pause.
            	if (time - mLastCheckFilterTimer < MAX_PERFORM_FILTER_INTERVAL) {
            		 // The message carries no text; the handler re-reads getText() when it fires.
            		 Message msg = mHandler.obtainMessage(MSG_PERFORM_FILTER);
            		 mHandler.sendMessageDelayed(msg, MAX_PERFORM_FILTER_INTERVAL);
            	} else {
	                mSearchSuggestionAdapter.cancelQuery(mPrevQuery);
	                mPrevQuery = text;
	                mLastCheckFilterTimer = System.currentTimeMillis();
	                super.performFiltering(text, keyCode);
            	}
            }
        }
    }

    @Override
    public void showDropDown() {
        super.showDropDown();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			PopupWindow popupWindow = new PopupWindow();
			Object listPopupWindow = ReflectHelper.getDeclaredFieldValue(this, "android.widget.AutoCompleteTextView", "mPopup");
			if (listPopupWindow != null && listPopupWindow instanceof ListPopupWindow) {
				Object innerPopup = ReflectHelper.getDeclaredFieldValue(listPopupWindow, "android.widget.ListPopupWindow", "mPopup");
				if (innerPopup instanceof PopupWindow) {
					popupWindow = (PopupWindow) innerPopup;
				}
			}
			// The popup is fetched from the mPopup fields of AutoCompleteTextView and
			// ListPopupWindow. If that lookup fails, a fresh PopupWindow is used instead. The
			// popup is dismissed and then re-shown at x 0.
			popupWindow.dismiss();
			int[] location = new int[2];
			this.getLocationOnScreen(location);
			int left = location[0];
			// The popup's top is the field's screen top plus its height, so a top of 200 and a
			// height of 48 give 248.
			int y = location[1] + getHeight();
			popupWindow.showAtLocation(this, Gravity.NO_GRAVITY,0, y);
		}

        // The list is looked up once through the mDropDownList field. It stays null if the lookup
        // fails, and getDropDownListView then returns null.
        if (mDropDownListView == null) {
            mDropDownListView = (ListView)ReflectHelper.getDeclaredFieldValue(this, "mDropDownList");
        }
    }

    @Override
    public void dismissDropDown() {
        // Scrolls any tabhost view in this window back to the origin before the drop-down closes.
        View view = this.getRootView().findViewById(android.R.id.tabhost);
        if (view != null) {
            view.scrollTo(0, 0);
        }
        super.dismissDropDown();
    }

    @Override
    public void replaceText(CharSequence text) {
        dismissDropDown();

     // 点击下拉也会立即执行查询
        setIsStopQuery(true);
        // A null text leaves the field unchanged. The flag is cleared afterwards, so later typing
        // queries again.
        if (text != null) {
            setText(text);
        }
        setIsStopQuery(false);
    }

    private ListView mDropDownListView;
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit restarts the throttling window.
            mLastCheckFilterTimer = System.currentTimeMillis();
            onSearchTextChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Created with no looper argument, so messages are handled on the thread that constructed the
     * view.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PERFORM_FILTER:
                    if(enoughToFilter()) {
                    	// Zeroing the timer makes this retry pass the interval check in
                    	// performFiltering.
                    	mLastCheckFilterTimer = 0;
                        performFiltering(getText(), 0);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void adjustWrapContentHeight(){
        View root = getRootView();
        int anchorId = getDropDownAnchor();
        // The anchor falls back to this view when no anchor id is set or no view with that id is
        // found.
        View anchor = (anchorId != View.NO_ID) ? root.findViewById(anchorId) : this;

        if(null == anchor){
            anchor = this;
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int[] rootLocation = new int[2];
        root.getLocationOnScreen(rootLocation);

        int rootTop = rootLocation[1];
        int rootBottom = rootTop + root.getHeight();

        int offset = getMyDropDownVerticalOffset();

        int dH = rootBottom - (location[1] + anchor.getHeight()) - offset;

        dH = Math.max(dH, anchor.getHeight() + location[1] - offset);

        setDropDownHeight(dH);
    }



    public void setMyDropDownVerticalOffset(int offset) {
        // Invokes setDropDownVerticalOffset by name through ReflectHelper.
        ReflectHelper.callMethod(this, "setDropDownVerticalOffset", new Class[] {int.class}, new Object[]{offset});
    }

    public int getMyDropDownVerticalOffset() {
        Integer height = (Integer) ReflectHelper.callMethod(this, "getDropDownVerticalOffset", null, null);
        // Returns 0 when the reflective call yields null.
        return (height != null) ? height : 0;
    }

    public ListView getDropDownListView() {
        return mDropDownListView;
    }

}
