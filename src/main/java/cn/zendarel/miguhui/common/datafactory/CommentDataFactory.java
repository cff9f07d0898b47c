/*
 * Feeds a comment list screen and controls its comment input bar. On creation it reads type and
 * contentid from a URL passed in the intent and sets up the title bar. It also hooks the comment
 * button to show the CommentBar and subscribes to posted CommentData events, each of which
 * refreshes the list. The JSON readItems parses a Comments object, can prepend a pending user
 * comment while raising the total count, and turns every comment into a CommentItemData row, with
 * a NoCommentItemData placeholder when there are none. The no-argument readItems does the same
 * from cached data. Touches outside the input and the back key hide the bar.
 */
package cn.zendarel.miguhui.common.datafactory;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CommentData;
import cn.zendarel.miguhui.common.datamodule.Comments;
import cn.zendarel.miguhui.common.itemdata.CommentItemData;
import cn.zendarel.miguhui.common.itemdata.NoCommentItemData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.CommentBar;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import elmero.eventbus.EventThread;
import elmero.eventbus.ManagedEventBus;
import elmero.eventbus.ObserverCallback;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.widget.NormalTitleBar;

public class CommentDataFactory extends AbstractJsonListDataFactory {
    /**
     * Intent extra holding a URL whose type and contentid query parameters configure the comment
     * bar.
     */
    public static final String SEND_KEY = "url";
    public static final String TYPE = "type";
    public static final String CONTENTID = "contentid";

    private List<AbstractListItemData> mItemDataList;
    private PageInfo mPageInfo;
    private Comments mAppCommentsData;
    private CommentData mUserComment;
    /**
     * When this is set and mUserComment is present, the next JSON parse prepends that comment and
     * bumps the total; readItems clears both afterwards.
     */
    private boolean mSendComment;

    private String send_type = "";
    private String contentId = "12345678";
    private String contentStr = "";
    private CommentBar mCommentBar;

    public CommentDataFactory(Activity activity, Collection listdata) {
        super(activity, listdata);
      //设置listview的特殊属性
        ListView listList = ((ListBrowserActivity)mCallerActivity).getListView();
        listList.setVerticalScrollBarEnabled(false);
        listList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        Bundle bundle = mCallerActivity.getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString(SEND_KEY);
            // With no url extra, send_type and contentId keep their initial values.
            if (url != null && !url.isEmpty()) {
                Uri uri = Uri.parse(url);
                send_type = Utils.getQueryParameter(uri, TYPE);
                contentId = Utils.getQueryParameter(uri, CONTENTID);
            }
        }
        // initView runs after the URL is read so that setCommentType receives the parsed contentId
        // and type.
        initView();
        registEventBuys();
        // The back icon hides the comment bar before finishing; the cast requires a
        // TitleBarActivity.
        TitleBarActivity theActivity = (TitleBarActivity) mCallerActivity;
        View back = theActivity.findViewById(R.id.backicon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommentBar.setVisibility(View.GONE);
                mCallerActivity.finish();
            }
        });
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    private void initView() {
        ViewGroup titleLayout = (ViewGroup) mCallerActivity.findViewById(R.id.simpletitlebar);
        NormalTitleBar title = new NormalTitleBar(mCallerActivity, titleLayout);
        title.setTitleText(IntentUtil.getTitleText(mCallerActivity.getIntent()));

        View send;
        send = mCallerActivity.findViewById(R.id.comment);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCommentBarVisibility(View.VISIBLE);
            }
        });
        mCommentBar = (CommentBar) mCallerActivity.findViewById(R.id.comment_bar);
        // The bar starts hidden and unfocused, and only the comment button makes it visible.
        mCommentBar.setVisibility(View.GONE);
        mCommentBar.clearFocus();
        mCommentBar.setCommentType(contentId, send_type, true);
    }

    /**
     * Creates a PageInfo when the response had none, then adds one to totalRows for the prepended
     * comment.
     */
    public void addCount() {
        if (mAppCommentsData.pageInfo == null) {
            mAppCommentsData.pageInfo = new PageInfo();
        }
        mAppCommentsData.pageInfo.totalRows++;
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException,
            Exception {
        mAppCommentsData = new Comments();
        reader.readObject(mAppCommentsData);
        mPageInfo = mAppCommentsData.pageInfo;

        // Example: three comments from the server become a four-element array, with mUserComment
        // at index 0 and the server's items shifted to indices 1 to 3.
        if (mSendComment && mUserComment != null && mAppCommentsData != null) {
            CommentData[] commentsDatas = mAppCommentsData.items;
            // A missing items array counts as empty, which leaves only the user's comment.
            if (commentsDatas == null) {
                commentsDatas = new CommentData[0];
            }
            CommentData[] neCommentsData = new CommentData[commentsDatas.length + 1];
            for (int i = 0; i < neCommentsData.length; i++) {
                if (i == 0) {
                    neCommentsData[i] = mUserComment;
                } else {
                    neCommentsData[i] = commentsDatas[i - 1];
                }
            }
            mAppCommentsData.items = neCommentsData;
            addCount();
        }

        // Each parse starts from a new list object.
        if (mAppCommentsData != null) {
            mItemDataList = new ArrayList<AbstractListItemData>();
        }
        encapsulationItemData(false);

        // The pending comment is consumed once, so later pages or refreshes don't prepend it
        // again.
        if (mSendComment) {
            mUserComment = null;
            mSendComment = false;
        }
        return mItemDataList;
    }

    /**
     * Fills mItemDataList with one row per comment, and mAppCommentsData must already be set. When
     * the list ends up empty, a single NoCommentItemData row is added, so a page with zero
     * comments still shows one placeholder row.
     */
    private void encapsulationItemData(boolean disk) {
        if (!disk && !mSendComment && mAppCommentsData.pageInfo != null && mAppCommentsData.pageInfo.curPage <= 1) {

        }

        // When items is null, the list is left as the caller created it, empty in both callers,
        // which leads to the placeholder below.
        if (mAppCommentsData.items != null) {
            mItemDataList.clear();
            for (CommentData item : mAppCommentsData.items) {
                mItemDataList.add(new CommentItemData(mCallerActivity, item));
            }
        }
        if (mItemDataList.size() <= 0) {
            mItemDataList.add(new NoCommentItemData(mCallerActivity));
        }
    }

    @Override
    public List<AbstractListItemData> readItems() {
        // With no cached data, returns the list from the last parse unchanged.
        if (mCollection == null || mCollection.isEmpty()) {
            return mItemDataList;
        }
        Iterator iterator = mCollection.iterator();
        Object dataObject;
        while (iterator.hasNext()) {
            dataObject = iterator.next();
            // If the collection holds several Comments objects, the last one wins.
            if (dataObject instanceof Comments) {
                mAppCommentsData = (Comments) dataObject;
            }
        }
        mItemDataList = new ArrayList<AbstractListItemData>();
        // true marks the cached path; mPageInfo is not updated here.
        encapsulationItemData(true);
        return mItemDataList;
    }

    @Override
    public PageInfo getPageInfo() {
        // Set only by the JSON readItems, so it reflects the last network parse.
        return mPageInfo;
    }

    private void setCommentBarVisibility(int visibility) {
        mCommentBar.setVisibility(visibility);
    }

    /**
     * Events of type CommentData are delivered to postCommentsCallback on the main thread.
     */
    private void registEventBuys() {
        new ManagedEventBus(mCallerActivity).subscribeEvent(this, CommentData.class, EventThread.MAIN_THREAD,
                postCommentsCallback);
    }

    private ObserverCallback postCommentsCallback = new ObserverCallback() {
        @Override
        public void handleBusEvent(Object sender, Object eventData) {
            // A posted comment triggers a full refresh rather than a local insert, and any pending
            // prepend is dropped.
            if (!(eventData instanceof CommentData)) {
                return;
            }
            CommentData postData = (CommentData) eventData;

            mSendComment = false;
            mUserComment = null;
            if (mCallerActivity != null && mCallerActivity instanceof ListBrowserActivity) {
                ((ListBrowserActivity) mCallerActivity).doRefresh();
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. A tap outside the RelativeLayout parent of the focused
        // EditText clears focus, hides the comment bar and consumes the event. Touches inside it,
        // or while another view has focus, go through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = mCallerActivity.getCurrentFocus();
            if (v instanceof EditText) {
                ViewParent parent = v.getParent();
                if (parent instanceof RelativeLayout) {
                    Rect outRect = new Rect();
                    RelativeLayout own = (RelativeLayout) parent;
                    own.getGlobalVisibleRect(outRect);
                    // Raw touch coordinates are compared with the parent's global visible
                    // rectangle.
                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        v.clearFocus();
                        setCommentBarVisibility(View.GONE);
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // No bottom hint item is supplied for this list.
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open comment bar and consumes the key; a second back reaches the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCommentBar.getVisibility() == View.VISIBLE) {
            setCommentBarVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
