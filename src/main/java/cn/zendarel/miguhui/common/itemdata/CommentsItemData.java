/*
 * A list row that shows a content item's comment summary: the total count, up to three comments,
 * and buttons to open the full list or write a comment. The constructor maps the item type to a
 * comment category and starts loading mCommentUrl through DataLoader. The inner parser fills
 * mAppCommentsData, retries on a null reader, sets mIsLoadOver and then, on the UI thread, asks
 * the hosting ListBrowserActivity to redraw this row. updateView draws an all-hidden state until
 * the load has finished, then either the comment list or the empty view. addUserComment puts a
 * locally written comment at the front of the loaded comments and bumps the total.
 */
package cn.zendarel.miguhui.common.itemdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datafactory.CommentDataFactory;
import cn.zendarel.miguhui.common.datamodule.CommentData;
import cn.zendarel.miguhui.common.datamodule.Comments;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.detail.itemdata.AppCommentsItemData;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.json.stream.JsonObjectReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.widget.NoTitleBar;
import elmero.uiframe.widget.ViewCache;
import elmero.util.AspLog;

public class CommentsItemData extends AbstractListItemData implements View.OnClickListener {
    /**
     * The tag uses AppCommentsItemData's name, so this class's log lines appear under that tag.
     */
    private static final String TAG = AppCommentsItemData.class.getSimpleName();
    /**
     * With a value of 3, a null response can lead to at most four load attempts: the first one
     * plus three retries.
     */
    private static final int maxRetryCount = 3;

    private int retryCount = 0;
    private String mCommentUrl;
    private Activity mActivity;
    private Comments mAppCommentsData;
    private CommentData mUserCommentData;
    private OnComment onCommentClickListener;
    private View mContent;
    private boolean mIsLoadOver = false;
    /**
     * Remains "" for item types not matched in the constructor, and that empty value is then sent
     * as the type parameter by the show-all button.
     */
    private String commenttype = "";
    private Item item;
    

    public CommentsItemData(Activity activity, String url, Item item) {
        mActivity = activity;
        mCommentUrl = url;
        this.item = item;
        // item is dereferenced here, so it must not be null.
        if(this.item.type == Item.TYPE_APP || this.item.type == Item.TYPE_GAME){
        	commenttype = "game";
        }else if(this.item.type == Item.TYPE_VIDEO){
        	commenttype = "video";
        }else if(this.item.type == Item.TYPE_MUSIC_ALBUM || this.item.type == Item.TYPE_MUSIC_SONG){
        	commenttype = "music";
        }else if(this.item.type == Item.TYPE_BOOK){
        	commenttype = "read";
        }else if(this.item.type == Item.TYPE_CARTOON || this.item.type == Item.TYPE_COMIC){
        	commenttype = "comic";
        }
        // The load starts during construction, so the parser may finish before any view exists.
        // That is why the finally block checks mContent before notifying.
        loadComments();
    }

    @Override
    public boolean isEnabled() {
        // The row itself is not selectable; interaction happens only through its show_all and
        // comment children.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_all:
                goMoreComments(false, commenttype);
                break;
    
            case R.id.comment:
                // Taps on the comment button are ignored until loading has finished, even if a
                // listener is set.
                if (onCommentClickListener != null && mIsLoadOver) {
                    onCommentClickListener.onCommentClick();
                }
                break;
    
            default:
                break;
        }
    }

    public void setOnCommentClickListener(OnComment onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
    }

    /**
     * Opens the full comment list. It builds a URI from the service base address with requestid
     * getcomments_v1, the item's contentid and the given type. Any comments already loaded are
     * passed along, together with their pageInfo, so the list activity can start from them. The
     * activity is launched with FLAG_ACTIVITY_NEW_TASK and the title "全部评论".
     */
    public void goMoreComments(boolean showWriteCommentView, String type) {
        if (mAppCommentsData != null) {
            AspLog.v(TAG, "commentsData memory=" + mAppCommentsData.toString());
        } else {
            AspLog.v(TAG, "commentsData memory=no data");
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        ServiceAddress address = MiguApplication
                .getServiceAddress(mActivity);
        params.add(new BasicNameValuePair("requestid",
                "getcomments_v1"));
        params.add(new BasicNameValuePair("contentid", item.contentid));
        params.add(new BasicNameValuePair("type", type));
        Uri targetUri = UriBuilder.buildUri(
                address.getPPSBaseAddress(), params);

        // Stays empty when nothing has loaded, so the list activity then receives no preloaded
        // data.
        ArrayList data = new ArrayList();
        if (mAppCommentsData != null) {
            data.add(mAppCommentsData);
        }
        Intent intent = ListBrowserActivity.getLaunchMeIntent(mActivity, null,
                targetUri.toString(), CommentDataFactory.class.getName(), data);
        IntentUtil.setLayoutID(intent, R.layout.migu_comment_list);
        @SuppressWarnings("unchecked")
        Class<NoTitleBar> clazz = NoTitleBar.class;
        IntentUtil.setTitleBarClass(intent, clazz);
        if (mAppCommentsData != null) {
            IntentUtil.setPageInfo(intent, mAppCommentsData.pageInfo);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtil.setTitleText(intent, "全部评论");
        mActivity.startActivity(intent);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View item = mActivity.getLayoutInflater().inflate(R.layout.app_comments_layout, null);
        updateView(item, position, parent);
        return item;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        mContent = view;
        ViewCache holder = getViewCache(view);
        // The comment button starts disabled on every bind and is enabled only in the loaded
        // branch below.
        holder.get(R.id.comment).setEnabled(false);
        holder.get(R.id.comment).setOnClickListener(this);
        holder.get(R.id.comments_progress).setVisibility(View.GONE);
        if (mIsLoadOver) {
            holder.get(R.id.comment).setEnabled(true);
            holder.get(R.id.comments_progress).setVisibility(View.GONE);
            holder.get(R.id.show_all).setOnClickListener(this);
            boolean commentSuccess = false;
            int visibleCount = 0;

            if (mAppCommentsData != null) {
                // The count shows the formatted totalRows in parentheses, for example "(12)".
                holder.getTextView(R.id.count).setText(
                        "("
                                + formatCommentNumber(mAppCommentsData.pageInfo.totalRows)
                                + ")");
                holder.get(R.id.empty_view).setVisibility(View.GONE);

                LinearLayout commentsContainer = (LinearLayout) holder
                        .get(R.id.comments_container);
                commentsContainer.setVisibility(View.VISIBLE);
                // The container is emptied first because the row view can be bound again, and the
                // old comment views would otherwise pile up.
                commentsContainer.removeAllViews();

                if (mAppCommentsData.items != null && mAppCommentsData.items.length > 0) {
                    commentSuccess = true;

                    // 最多显示3条评论，超过时记录总条数以便显示"全部"
                    int index = 0;
                    for (CommentData data : mAppCommentsData.items) {
                        AspLog.i(TAG, "data=" + data.toString());
                        View commentItem = View.inflate(mActivity, R.layout.migu_comment_item,
                                null);
                        updateCommentView(commentItem, data);
                        commentsContainer.addView(commentItem);
                        ++index;
                        // visibleCount is the number of comments drawn, except when there are more
                        // than three, in which case it becomes the full array length. Example:
                        // with 5 items, the count jumps to 5 after the third, so show_all appears.
                        // With exactly 3 items it stays 3, so show_all stays hidden.
                        if (index >= 3) {
                            index = mAppCommentsData.items.length;
                            break;
                        }
                    }
                    visibleCount = index;
                }
            }

            // Also covers loaded data with a null or empty items array, and a final retry that
            // left mAppCommentsData null. Both show the empty view.
            if (commentSuccess) {
                holder.get(R.id.comments_container).setVisibility(View.VISIBLE);
                holder.get(R.id.empty_view).setVisibility(View.GONE);
                if (visibleCount > 3) {
                    holder.get(R.id.show_all).setVisibility(View.VISIBLE);
                } else {
                    holder.get(R.id.show_all).setVisibility(View.GONE);
                }
            } else {
                holder.get(R.id.comments_container).setVisibility(View.GONE);
                holder.get(R.id.empty_view).setVisibility(View.VISIBLE);
                holder.get(R.id.show_all).setVisibility(View.GONE);
            }
        } else {
            // Before loading finishes, every section is hidden, including the progress view.
            holder.get(R.id.comments_container).setVisibility(View.GONE);
            holder.get(R.id.comments_progress).setVisibility(View.GONE);
            holder.get(R.id.empty_view).setVisibility(View.GONE);
            holder.get(R.id.show_all).setVisibility(View.GONE);
        }
    }

    /**
     * Only changes data; nothing here redraws the row. totalRows is incremented only when loaded
     * data with pageInfo exists.
     */
    public void addUserComment(CommentData data) {
        mUserCommentData = data;
        if(mAppCommentsData != null && mAppCommentsData.pageInfo != null) {
            mAppCommentsData.pageInfo.totalRows++;
        }
        combineUserComment();
    }
    
    /**
     * 合并用户评论到总的评论数据中
     */
    private void combineUserComment() {
        // If comments have not loaded yet, the user comment is stored in mUserCommentData but not
        // merged here.
        if(mUserCommentData != null && mAppCommentsData != null) {
            CommentData[] items = mAppCommentsData.items;
            if(items != null && items.length != 0) {
                // Prepends the user's comment. Example: [A, B] becomes [user, A, B], so it is the
                // first of the up to three comments shown.
                CommentData[] arry = new CommentData[items.length + 1];
                arry[0] = mUserCommentData;
                System.arraycopy(items, 0, arry, 1, items.length);
                mAppCommentsData.items = arry;
            } else {
                CommentData[] arry = new CommentData[] {
                    mUserCommentData
                };
                mAppCommentsData.items = arry;
                AspLog.i(TAG, "arry1=" + arry);
            }
        }
    }
    

    /**
     * Clamps the displayed count. Negative values give "0", values above 99999999 give "99999999+"
     * (for example, 100000000), and 42 gives "42".
     */
    private String formatCommentNumber(int originNum) {
        String newNum;
        if (originNum < 0) {
            newNum = "0";
        } else if (originNum > 99999999) {
            newNum = "99999999+";
        } else {
            newNum = originNum + "";
        }
        return newNum;
    }
    private void loadComments() {
        AspLog.v(TAG, "loadComments url = " + mCommentUrl);

        DataLoader loader = DataLoader.getDefault(mActivity);
        CommentsJsonParser mAppCommentsParser = new CommentsJsonParser(mActivity);
        MiguApplication.getTokenInfo(mActivity);
        IHttpHeaderMaker maker = MiguApplication.getDefaultHttpHeaderMaker(mActivity);
        
        // Sends no extra string argument. The response is delivered to the given
        // CommentsJsonParser, which updates this row's state.
        loader.loadUrl(mCommentUrl, (String) null, maker, mAppCommentsParser);
    }

    /**
     * The ViewCache is stored in the view's tag, so later updateView calls on the same view reuse
     * the looked-up children instead of creating a new cache.
     */
    private ViewCache getViewCache(View item) {
        Object tag = item.getTag();
        ViewCache holder = null;
        if(null != item && tag instanceof ViewCache) {
            holder = (ViewCache) tag;
        } else {
            holder = ViewCache.create(item, R.id.count, R.id.comment, R.id.empty_view,
                    R.id.comments_container, R.id.comments_progress, R.id.show_all);
            item.setTag(holder);
        }
        return holder;
    }
    
    /**
     * Fills a comment view the same way CommentItemData.updateCommentView does: an empty nickname
     * becomes "未知", and the time in milliseconds is formatted as yyyy-MM-dd.
     */
    public void updateCommentView(View view, CommentData data){
        TextView nameView = (TextView) view.findViewById(R.id.name);
        String name = data.nickname;
        if(TextUtils.isEmpty(name)){
            nameView.setText("未知");
        }else{
            nameView.setText(name);
        }
        
        TextView dateView= (TextView) view.findViewById(R.id.date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(data.time));
        dateView.setText(date);
        TextView descView = (TextView) view.findViewById(R.id.content);
        descView.setText(data.description);
    }
    


    /**
     * Callback for the comment button. It fires only after loading has finished; see onClick.
     */
    public interface OnComment {
        void onCommentClick();
    }
    
    private class CommentsJsonParser extends JsonBaseParser {

        public CommentsJsonParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader jsonReader,
                String jsonUrl, boolean ignoreCache)
                throws UniformErrorException{
            try {
                AspLog.d(TAG, "parseCommends: "+jsonReader+" & "+jsonUrl+" & "+ignoreCache);
                // On a null reader, it waits 500 ms on the parsing thread and reloads while
                // retries remain. mIsLoadOver stays false, so the finally block does not notify.
                // Once the retries are used up, the load is marked over without data, and the row
                // shows the empty view.
                if (jsonReader == null) {
                    AspLog.w(TAG, "comments jsonReader is null!!! " + jsonUrl);
                    if (retryCount < maxRetryCount) {
                        retryCount++;
                        Thread.sleep(500);
                        mIsLoadOver = false;
                        loadComments();
                    } else {
                        mIsLoadOver = true;
                    }
                } else {
                    mAppCommentsData = new Comments();
                    jsonReader.readObject(mAppCommentsData);
                    mIsLoadOver = true;
                    AspLog.v(TAG, mAppCommentsData.toString());
                }
            } catch (UniformErrorException e) {
                // UniformErrorException is passed on to the caller, while any other exception is
                // logged and reported as false. In every case the finally block still notifies if
                // mIsLoadOver was set.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (mIsLoadOver) {
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            AspLog.w(TAG, "comments JsonObjectReader over");
                            // The host activity is cast to ListBrowserActivity. No redraw is
                            // requested if this row has never been bound to a view.
                            if (mContent != null) {
                                ((ListBrowserActivity) mActivity).notifyDataChanged(CommentsItemData.this);
                            }
                        }
                    };
                    mActivity.runOnUiThread(action);
                }

            }
            // The parser reports false on every path that does not throw.
            return false;
        }
        
    }
    
}
