/*
 * Builds the comments card on an app detail page. The constructor starts an asynchronous load of
 * the comment URL. When the response arrives, CommentsJsonParser fills mAppCommentsData, puts
 * mUserCommentData at the front, sets mIsLoadOver and asks the ListBrowserActivity, on the UI
 * thread, to refresh this item. updateView then shows either a progress state, or the total count
 * plus up to three comment rows built by updateCommentView. Both buttons share one click listener:
 * the more-comments button opens the comment browser at once, while the write-comment button first
 * requires login.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.detail.datamodule.AppCommentData;
import cn.zendarel.miguhui.detail.datamodule.AppCommentsData;
import cn.zendarel.miguhui.detail.datamodule.GameAppDetailData;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.util.IntentUtil;

import com.android.json.stream.JsonObjectReader;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.ViewCache;
import elmero.util.AspLog;
import elmero.util.Utils;

public class AppCommentsItemData extends AbstractListItemData {
    String mCommentUrl;
    GameAppDetailData mAppDetailData;
    AppCommentsData mAppCommentsData;
    @SuppressWarnings("unused")
    private String mBaseUrl;
    Activity mActivity;
    /**
     * Comment placed at index 0 of the loaded list by combineUserComment. Nothing in this class
     * assigns it, and while it is null that merge leaves the list unchanged.
     */
    AppCommentData mUserCommentData;
    private static final String TAG = AppCommentsItemData.class.getSimpleName();
    Drawable mStarNull, mStartFull;

    public AppCommentsItemData(Activity aActivity, String aCommentUrl,
            GameAppDetailData aAppDetailData, String aBaseUrl) {
        mActivity = aActivity;
        mCommentUrl = aCommentUrl;
        mAppDetailData = aAppDetailData;
        mBaseUrl = aBaseUrl;

        // The request starts at construction, so the data may arrive before or after the first
        // getView; updateView covers both cases through mIsLoadOver.
        loadComments();
    }

    public void goMoreComments(final boolean isPinglun) {
        GameAppDetailData tGoodsData = mAppDetailData;

        if (mAppCommentsData != null)
            AspLog.v(TAG, "commentsData memory=" + mAppCommentsData.toString());
        else
            AspLog.v(TAG, "commentsData memory=no data");

        Bundle bundle = new Bundle();
        bundle.putBoolean("isPinglun", isPinglun);

        LaunchUtil launcher = new LaunchUtil(mActivity);
        IntentUtil.setGoodsItem(bundle, tGoodsData.basicinfo);
         IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
        launcher.launchBrowser("", "miguhui://detail_comment", bundle, false);

    }

    /**
     * One listener serves both buttons. isPinglun is a field of the listener, so the login
     * callback, which runs later, reads the value that the write-comment click set.
     */
    private View.OnClickListener mGotoCommentOl = new View.OnClickListener() {
        boolean isPinglun = true;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_gengduopinglun:
                isPinglun = false;
                goMoreComments(isPinglun);
                break;

            case R.id.container_btn_woyaopinglun:
                isPinglun = true;
                LoginVerifier verifier = new LoginVerifier(mActivity);
                // The comment page opens only from onLoggedSuccess; on failure the user gets a
                // short toast and stays on this page.
                verifier.ensureLoggedUsing(0, true,
                        new LoginResultHandler() {

                            @Override
                            public void onLoggedSuccess() {
                                goMoreComments(isPinglun);
                            }

                            @Override
                            public void onLoggedFail() {
                                ToastUtil.showCommonToast(mActivity, "登录后才能评论",
                                        Toast.LENGTH_SHORT);
                            }
                        });
                break;
            default:
                break;
            }
        }
    };
    View mContent;

    @Override
    public boolean isEnabled() {
        // Always false; interaction goes through the two buttons wired in updateView.
        return false;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.app_comments_layout, null);

        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View aView, int position, ViewGroup parent) {

        // Keeping the bound view lets the parser callback tell whether there is anything to
        // refresh; a load that finishes before the first updateView posts no notifyDataChanged.
        mContent = aView;
        ViewCache vc = getViewCache(aView);

        if (mAppDetailData != null) {
                   }

        vc.get(R.id.container_btn_woyaopinglun).setVisibility(View.VISIBLE);
        vc.get(R.id.container_btn_woyaopinglun).setOnClickListener(mGotoCommentOl);

        // The progress indicator is shown first and hidden again only once the load has finished.
        vc.get(R.id.comments_progress).setVisibility(View.VISIBLE);
        boolean isLoadOver = mIsLoadOver;

        if (isLoadOver) {
            vc.get(R.id.comments_progress).setVisibility(View.GONE);
            vc.get(R.id.container_btn_gengduopinglun).setVisibility(View.VISIBLE);
            vc.get(R.id.btn_gengduopinglun).setOnClickListener(mGotoCommentOl);

            vc.get(R.id.content_title).setVisibility(View.VISIBLE);
            // indexdesc stays "0" when there is no data, no page info or a negative total. Totals
            // above 99999999 are capped, so 123456789 shows as 99999999+.
            String indexdesc = "0";
            boolean hasComments = false;
            if (mAppCommentsData != null) {
                if (mAppCommentsData.pageInfo != null) {
                    int totalPinglunNum = mAppCommentsData.pageInfo.totalRows;
                    if (totalPinglunNum < 0)
                        totalPinglunNum = 0;
                    else if (totalPinglunNum > 99999999)
                        indexdesc = "99999999+";
                    else
                        indexdesc = Integer.toString(totalPinglunNum);
                }
                
                String ratingString = mAppCommentsData.gradeDetail;
                // Takes five comma-separated numbers from gradeDetail. Fewer than five values
                // leave all zeros, and a non-numeric value stops parsing but keeps the earlier
                // entries, so "5,4,x,2,1" gives 5,4,0,0,0.
                int[] emscoress = {
                        0, 0, 0, 0, 0
                };
                
                if (ratingString != null) {
                    AspLog.d(TAG, "ratingString: " + ratingString);
                    String[] values = ratingString.split(",");
                    if(values != null &&values.length>=5){
                        try {
                            int i =0;
                            for (; i < emscoress.length; i++) {
                                emscoress[i] = Integer.parseInt(values[i]);
                            }
                        } catch (Exception e) {}  
                    }
                }
                
                vc.get(R.id.comments_null).setVisibility(View.GONE);
                LinearLayout siffterTableLayout = (LinearLayout) vc.get(R.id.layout_pinglunneirong);
                siffterTableLayout.setVisibility(View.VISIBLE);

                // Clearing first keeps a rebind of the same view from stacking rows left over from
                // earlier passes.
                siffterTableLayout.removeAllViews();

                if (mAppCommentsData.items != null && mAppCommentsData.items.length > 0) {
                    
                    int count = 0;
                    for (final AppCommentData cd : mAppCommentsData.items) {

                        AspLog.i(TAG, "data=" + cd.toString());
                        final View view  = View.inflate(mActivity, R.layout.appcomment_item_new, null);
                        updateCommentView(view, cd);
                        siffterTableLayout.addView(view);
                       
                        count++;
                        // at most three comments are shown
                        if (count ==  3) {
                            break;
                        }
                        
                        // This is set after the limit check, yet the first row always reaches it
                        // because count is 1 there, so any non-empty list counts as having
                        // comments.
                        hasComments = true;
                    }
                    
                }
                
               
            }

            // 全部评论 显示用户评论总数
            ((TextView) vc.get(R.id.content_desc_1)).setText(String.format(mActivity
                    .getString(R.string.appdetail_pinglun_xtiao_format), indexdesc));

            // With null data or no items, the empty placeholder replaces the list and the
            // more-comments button is hidden.
            if (hasComments) {
                vc.get(R.id.layout_pinglunneirong).setVisibility(View.VISIBLE);
                vc.get(R.id.comments_null).setVisibility(View.GONE);
                vc.get(R.id.container_btn_gengduopinglun).setVisibility(View.VISIBLE);
                vc.get(R.id.line).setVisibility(View.VISIBLE);
            } else {
                vc.get(R.id.layout_pinglunneirong).setVisibility(View.GONE);
                vc.get(R.id.comments_null).setVisibility(View.VISIBLE);
                vc.get(R.id.container_btn_gengduopinglun).setVisibility(View.GONE);
            }
        } else {

            // Not loaded yet: the count text is formatted with 0 and only the progress indicator
            // stays visible.
            vc.get(R.id.content_title).setVisibility(View.VISIBLE);
            ((TextView) vc.get(R.id.content_desc_1)).setText(String.format(mActivity
                    .getString(R.string.appdetail_pinglun_xtiao_format), 0));

            vc.get(R.id.layout_pinglunneirong).setVisibility(View.GONE);
            // 正在获取列表。请稍等...
            vc.get(R.id.comments_progress).setVisibility(View.VISIBLE);

            vc.get(R.id.comments_null).setVisibility(View.GONE);
            vc.get(R.id.container_btn_gengduopinglun).setVisibility(View.GONE);
        }

    }

    int retryCount = 0;
    private final static int maxRetryCount = 4;
    boolean mIsLoadOver = false;

    /**
     * Each call issues a new request, and its result comes back through
     * CommentsJsonParser.parseJsonData. The retry path calls this method again.
     */
    private void loadComments() {
        AspLog.v(TAG, "loadComments url = " + mCommentUrl);
        DataLoader loader = DataLoader.getDefault(mActivity);
        CommentsJsonParser parser = new CommentsJsonParser(mActivity);
        MiguApplication.getTokenInfo(mActivity);
        IHttpHeaderMaker headerMaker = MiguApplication.getDefaultHttpHeaderMaker(mActivity);
        loader.loadUrl(mCommentUrl, (String) null, headerMaker, parser);
    }

    private class CommentsJsonParser extends JsonBaseParser {
        public CommentsJsonParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader jsonReader, final String url,
                boolean fromNetwork) throws UniformErrorException {
            try {
                AspLog.d(TAG, "parseCommends: " + jsonReader + " & " + url + " & " + fromNetwork);
                // A non-null reader means a response arrived. It is read into a fresh
                // AppCommentsData, the user's comment is merged in, and only then is the load
                // marked finished.
                if (jsonReader != null) {
                    mAppCommentsData = new AppCommentsData();
                    jsonReader.readObject(mAppCommentsData);
                    combineUserComment();
                    mIsLoadOver = true;
                    AspLog.v(TAG, mAppCommentsData.toString());
                  
                    
                } else {
                    AspLog.w(TAG, "comments jsonReader is null!!! " + url);
                    // A null reader triggers a new request after a 500 ms pause, up to four
                    // retries (five requests in all). If the last one is also null, the load is
                    // marked finished with mAppCommentsData still null, so updateView shows the
                    // empty state.
                    if (retryCount < maxRetryCount) {
                        retryCount++;
                        Thread.sleep(500);
                        mIsLoadOver = false;
                        loadComments();
                    } else {
                        mIsLoadOver = true;
                    }

                }
            } catch (UniformErrorException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Only a finished load posts the refresh; during a retry mIsLoadOver is false. The
                // refresh casts mActivity to ListBrowserActivity, so the hosting activity must be
                // one.
                if (mIsLoadOver) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            AspLog.w(TAG, "comments JsonObjectReader over");
                            if (mContent != null)
                                ((ListBrowserActivity) mActivity).notifyDataChanged(AppCommentsItemData.this);
                        }
                    });

                }
            }
            return false;
        }

    }

    /**
     * Puts mUserCommentData at index 0. A null or empty list becomes [U]. If the first item is
     * marked client_from_local, it is replaced and the length is kept, so [L,A,B] becomes [U,A,B].
     * Otherwise every item shifts right by one, so [A,B] becomes [U,A,B].
     */
    private void combineUserComment() {
        if (mUserCommentData == null)
            return;
        if (mAppCommentsData == null)
            return;

        AppCommentData[] items = mAppCommentsData.items;
        if (items == null || items.length == 0) {
            items = new AppCommentData[1];
            items[0] = mUserCommentData;
            mAppCommentsData.items = items;
            AspLog.i(TAG, "arry1=" + items);
        } else {

            AppCommentData[] combined;
            if (items[0].client_from_local) {
                combined = new AppCommentData[items.length];
                combined[0] = mUserCommentData;
                System.arraycopy(items, 1, combined, 1, items.length - 1);
            } else {
                combined = new AppCommentData[items.length + 1];
                combined[0] = mUserCommentData;
                System.arraycopy(items, 0, combined, 1, items.length);
            }
            mAppCommentsData.items = combined;

        }

    }

    /**
     * On the first bind this builds a ViewCache for the listed ids and stores it as the view's
     * tag, so later binds of the same view reuse it.
     */
    private ViewCache getViewCache(final View convertView) {
        Object object = convertView.getTag();
        ViewCache vc;
        if (convertView == null || !(object instanceof ViewCache)) {
            vc = ViewCache.create(convertView, R.id.content_layout, R.id.content_title,
                    R.id.content_desc, R.id.content_desc_1, R.id.btn_woyaopinglun,
                    R.id.layout_pinglunneirong, R.id.comments_progress, R.id.comments_null,
                    R.id.comments_null1, R.id.comments_null2,
                    R.id.btn_gengduopinglun, R.id.container_btn_woyaopinglun,
                    R.id.container_btn_gengduopinglun, R.id.line);
            convertView.setTag(vc);
        } else {
            vc = (ViewCache) convertView.getTag();
        }

        return vc;
    }

  

  

    /**
     * Fills one comment row. A missing device model is replaced with a placeholder written into
     * commentData itself, so the change stays on the data. Times are milliseconds, shown as
     * yyyy.MM.dd.
     */
    public void updateCommentView(View item, final AppCommentData commentData) {

        TextView userNameTxt = (TextView) item.findViewById(R.id.user_name);
        userNameTxt.setText(commentData.commenter);

        TextView phoneModelTxt = (TextView) item.findViewById(R.id.phone_model);
        if(Utils.isEmpty(commentData.ua))
        	commentData.ua= "未知机型";
        
        phoneModelTxt.setText(commentData.ua);

        TextView commentDate = (TextView) item.findViewById(R.id.comment_date);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        commentDate.setText(formatter.format(new Date(commentData.time)));

        TextView commentText = (TextView) item.findViewById(R.id.comment_text);
        commentText.setText(commentData.description);

        View replyLayout = item.findViewById(R.id.reply_layout);

        AspLog.i(TAG, "updateCommentView=" + commentData.toString());
        if (commentData.subitems != null && commentData.subitems.length > 0) {
            replyLayout.setVisibility(View.VISIBLE);

            // With exactly one reply, the separator is hidden here, and the reply block not filled
            // is hidden inside the switch.
            boolean showOne = commentData.subitems.length == 1 ? true : false;
            if (showOne) {
                View viewLine = item.findViewById(R.id.separate_line);
                viewLine.setVisibility(View.GONE);

            }
            for (final AppCommentData data : commentData.subitems) {
                // Type 1 fills the developer reply and type 2 the editor reply; other types are
                // ignored. A later subitem of the same type overwrites the earlier one's text.
                switch (data.type) {
                case 1:// developer reply
                {
                    TextView aplyreplyTxt = (TextView) item.findViewById(R.id.apreply);
                    TextView aplyreplyDate = (TextView) item.findViewById(R.id.developerreply_date);
                    aplyreplyTxt.setText(data.description);
                    // A time of 0 or less leaves the date view's text as the layout set it.
                    if (data.time > 0)
                        aplyreplyDate.setText(formatter.format(new Date(data.time)));
                    if (showOne) {
                        View reply = item.findViewById(R.id.editorreply_layout);
                        reply.setVisibility(View.GONE);
                    }

                }
                    break;

                case 2: {// editor
                    TextView editorreplyTxt = (TextView) item.findViewById(R.id.editorreply);
                    TextView editorreplyDate = (TextView) item.findViewById(R.id.editorreply_date);
                    editorreplyTxt.setText(data.description);
                    if (data.time > 0)
                        editorreplyDate.setText(formatter.format(new Date(data.time)));

                    if (showOne) {
                        View reply = item.findViewById(R.id.apreply_layout);
                        reply.setVisibility(View.GONE);
                    }

                }
                    break;
                }
            }
        } else {
            replyLayout.setVisibility(View.GONE);
        }

    }

}
