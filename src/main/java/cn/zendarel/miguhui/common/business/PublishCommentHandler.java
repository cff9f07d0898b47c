/*
 * Posts a user comment on one piece of content. publishComment rejects empty text and then goes
 * through LoginVerifier. Once the user is logged in, it sends a UTF-8 form to the postcomments_v1
 * request, and PublishCommentParser turns the reply into a success or failure call on the
 * listener. The listener, if set, hears onStartPublish just before the request goes out.
 */
package cn.zendarel.miguhui.common.business;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ToastUtil;
import elmero.util.UriBuilder;

public class PublishCommentHandler {
    /**
     * Values meant for the type passed to the constructor, which is sent as the form's type field.
     */
    public static final String COMMENTTYPE_COMIC = "comic";
    public static final String COMMENTTYPE_GAME = "game";
    public static final String COMMENTTYPE_MUSIC = "music";
    public static final String COMMENTTYPE_READ = "read";
    public static final String COMMENTTYPE_VIDEO = "video";
    private Context mContext;
    private String mContentid;
    private PublishCommentListener mListener;
    private String mType;

    /**
     * Callbacks arrive in order: onStartPublish, then either onPublishSuccess or onPublishFail.
     * None is called when the text is empty or login fails.
     */
    public interface PublishCommentListener {
        void onPublishFail(String message);

        void onPublishSuccess();

        void onStartPublish();
    }

    private final class PublishCommentParser extends JsonBaseParser {
        public PublishCommentParser(Context context) {
            super(context);
        }

        /**
         * The result starts with code STATUS_FAIL and an empty errormsg. So a missing reader or an
         * unreadable reply ends in onPublishFail with an empty message.
         */
        protected boolean parseJsonData(JsonObjectReader reader, String url, boolean from_local) throws UniformErrorException {
            PublisCommentResult result = new PublisCommentResult();
            if (reader != null) {
                try {
                    reader.readObject(result);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (PublishCommentHandler.this.mListener != null) {
                if (result.code == PublisCommentResult.STATUS_SUCCESS) {
                    PublishCommentHandler.this.mListener.onPublishSuccess();
                } else {
                    PublishCommentHandler.this.mListener.onPublishFail(result.errormsg);
                }
            }
            return false;
        }
    }

    public PublishCommentHandler(Context context, String contentid, String type) {
        this.mContentid = contentid;
        this.mContext = context;
        this.mType = type;
    }

    public void setListener(PublishCommentListener listener) {
        this.mListener = listener;
    }

    /**
     * score is sent as grade only when it is positive: 4 gives grade=4, while 0 or -1 adds no
     * grade field. The empty-text check runs before any login prompt.
     */
    public void publishComment(final String content, final int score) {
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showCommonToast(this.mContext, "评论内容不能为空", Toast.LENGTH_SHORT);
            return;
        }
        new LoginVerifier(this.mContext).ensureLoggedUsing(0, true, new LoginResultHandler() {
            public void onLoggedSuccess() {
                UrlEncodedFormEntity entity = null;
                List<BasicNameValuePair> mParmas = new ArrayList<>();
                mParmas.add(new BasicNameValuePair("content", content));
                if (score > 0) {
                    mParmas.add(new BasicNameValuePair("grade", "" + score));
                }
                // An empty type is left out of the form, while contentId is always added.
                if (!TextUtils.isEmpty(PublishCommentHandler.this.mType)) {
                    mParmas.add(new BasicNameValuePair("type", PublishCommentHandler.this.mType));
                }
                mParmas.add(new BasicNameValuePair("contentId", PublishCommentHandler.this.mContentid));
                // If UTF-8 were unsupported, entity would stay null and the post would go out
                // without a body.
                try {
                    entity = new UrlEncodedFormEntity(mParmas, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                DataLoader dataLoader = DataLoader.getDefault(PublishCommentHandler.this.mContext);
                String url = MiguApplication.getServiceAddress(PublishCommentHandler.this.mContext).getPPSBaseAddress();
                List<BasicNameValuePair> postParams = new ArrayList<>();
                postParams.add(new BasicNameValuePair("requestid", "postcomments_v1"));
                // requestid travels in the query string, while the comment fields go in the form
                // body.
                url = UriBuilder.buildUri(url, postParams).toString();
                if (PublishCommentHandler.this.mListener != null) {
                    PublishCommentHandler.this.mListener.onStartPublish();
                }
                dataLoader.loadUrl(url, entity, new DefaultHttpHeaderMaker(PublishCommentHandler.this.mContext), new PublishCommentParser(PublishCommentHandler.this.mContext));
            }

            public void onLoggedFail() {
                // A failed login only shows a toast, and the listener hears nothing.
                ToastUtil.showCommonToast(PublishCommentHandler.this.mContext, "登录后才能评论", Toast.LENGTH_SHORT);
            }
        });
    }
}
