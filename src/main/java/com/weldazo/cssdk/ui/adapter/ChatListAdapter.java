/*
 * Binds a list of chat messages to rows of one shared row layout. Each row is placed on the right
 * when the sender's id matches the logged-in user's id, and on the left otherwise. It is then
 * filled as text, audio, image, a user-data card or a service-rating prompt according to the
 * message type. getView inflates or reuses a row, keeps its sub-views in a ViewHold stored as the
 * row's tag, clears it, and decides from the gap to the previous message whether to show a
 * timestamp. It then hands off to self or other. The list-editing methods change the held list in
 * place and call notifyDataSetChanged so the list view redraws.
 */
package com.weldazo.cssdk.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageStatus;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.gotye.query.AQuery;
import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.cssdk.ui.ShowBigImage;
import com.weldazo.cssdk.ui.WebActivity;
import com.weldazo.sdk.qplus.api.R;
import com.weldazo.sdk.qplus.utils.GraphicsUtil;
import com.weldazo.sdk.qplus.utils.SmileyUtil;
import com.weldazo.sdk.qplus.utils.TimeUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a list it shares with its caller; messages are matched with List.indexOf and
 * contains, so equality is whatever GotyeMessage.equals decides.
 */
@SuppressLint("NewApi")
public class ChatListAdapter extends BaseAdapter {
    /**
     * Assigned by reference, so every add and remove below also changes the list the caller passed
     * in.
     */
    private List<GotyeMessage> messageList;
    private ClientChatActivity context;
    /**
     * Written by setPlayingID and by the runnable that change posts; read back through
     * getPlayingID.
     */
    private long playingID;
    private GotyeAPI api;
    /**
     * Captured once in the constructor; getView compares each sender's id with this user's id to
     * choose the side, so a later change of login is not picked up by this adapter.
     */
    private GotyeUser currentLoginName;
    private ImageCache cache;
    /**
     * Screen width in pixels at construction time; it bounds picture sizes and scales the width of
     * voice bubbles.
     */
    private int width;
    public static final int MESSAGE_DIRECT_SEND = 0;
    public static final int MESSAGE_DIRECT_RECEIVE = 1;
    private Handler handler;
    private AQuery aquery;
    /**
     * Static, so one value serves every adapter instance; set it before rows are drawn because
     * showHeadIcon loads it into each row's head image.
     */
    private static String headerIconUrl;

    public static void setHeaderIconUrl(String headerIconUrl) {
        ChatListAdapter.headerIconUrl = headerIconUrl;
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
     * looper and change later posts its work there.
     */
    public ChatListAdapter(ClientChatActivity context,
                           List<GotyeMessage> messageList) {
        api = GotyeAPI.getInstance();
        cache = ImageCache.getInstance();
        this.context = context;
        this.messageList = messageList;
        currentLoginName = api.getLoginUser();
        handler = new Handler();
        // Pixel width of the default display when the adapter is created; it is not updated when
        // the screen rotates.
        width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        aquery = new AQuery(context);
    }


    /**
     * Swaps in a new list reference; later add and update calls edit this new list, not the old
     * one.
     */
    public void refreshData(List<GotyeMessage> messageList) {
        this.messageList = messageList;
        notifyDataSetChanged();
    }

    /**
     * Appends a message that is new, but replaces an equal message at its current position rather
     * than moving it to the end. Example: with [a, b, c] and msg equal to b, the result is [a,
     * msg, c].
     */
    public void addMsgToBottom(GotyeMessage msg) {
        int index = messageList.indexOf(msg);
        if (index < 0) {
            messageList.add(msg);
        } else {
            messageList.remove(index);
            messageList.add(index, msg);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Always appends; unlike addMsgToBottom, an equal message already present is not replaced, so
     * the list can then hold it twice.
     */
    public void addMsgJudge(GotyeMessage msg) {
        int index = messageList.indexOf(msg);
        messageList.add(msg);
        this.notifyDataSetChanged();
    }


    /**
     * Replaces an equal message at the same position; when none is found nothing changes and no
     * redraw is requested.
     */
    public void updateMessage(GotyeMessage msg) {
        int index = messageList.indexOf(msg);
        if (index >= 0) {
            messageList.remove(index);
            messageList.add(index, msg);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Same effect as updateMessage: an in-place replacement only when an equal message is present,
     * otherwise a no-op.
     */
    public void updateChatMessage(GotyeMessage msg) {
        if (messageList.contains(msg)) {
            int index = messageList.indexOf(msg);
            messageList.remove(index);
            messageList.add(index, msg);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Caches the sub-views of one inflated row so that recycled rows skip findViewById; getView
     * fills every field before setting it as the view's tag. clear must run before any show
     * method, because each show method only switches the views that belong to its own message
     * type.
     */
    static class ViewHold {
        private TextView content_left, content_right, time,
                right_time, left_time, right_send_state;
        private TextView right_voice, left_voice, customer_name;
        private ImageView pic_left, pic_right, voice_state;
        private RelativeLayout left, right;
        private ImageView user_pic;
        private ImageView staus_iv;
        private LinearLayout progress;
        private FrameLayout right_image;
        private ProgressBar downloadProgress;
        private RelativeLayout left_userdata;
        private RelativeLayout left_body;
        private TextView userdata_title;
        private TextView userdata_content;
        private ImageView userdata_img;
        private LinearLayout judge_linear;
        private TextView judge_title;
        private TextView judge_veryGood;
        private TextView judge_good;
        private TextView judge_normal;
        private TextView judge_bad;
        private TextView judge_veryBad;

        /* 消除每个属性的原始内容，使其内容为空，并设置标签均不可见，为填充内容做准备 */
        public void clear() {
            //内容
            content_right.setText("");
            content_left.setText("");
            time.setText("");
            // Voice duration labels go back to a one-second placeholder; setVoice writes the real
            // value.
            right_time.setText("1''");
            left_time.setText("1''");
            right_send_state.setText("");
            right_voice.setWidth(-1);
            left_voice.setWidth(-1);
            customer_name.setText("");
            //事件
            pic_right.setOnClickListener(null);
            pic_left.setOnClickListener(null);
            pic_left.setBackgroundResource(0);
            pic_left.setImageResource(0);
            pic_left.setImageBitmap(null);
            content_right.setOnClickListener(null);
            content_left.setOnClickListener(null);
            content_left.setBackgroundResource(0);
            right_voice.setOnClickListener(null);
            left_voice.setOnClickListener(null);
            //显示范围
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
            voice_state.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            left_userdata.setBackgroundResource(0);
            // Restores the left body that showUserData hides, so a recycled user-data row does not
            // leave text, picture or voice messages without their body.
            left_body.setVisibility(View.VISIBLE);
            userdata_title.setVisibility(View.GONE);
            userdata_content.setVisibility(View.GONE);
            userdata_img.setVisibility(View.GONE);
            userdata_img.setImageBitmap(null);
            left_userdata.setOnClickListener(null);


            // Rating widgets are emptied, hidden and detached here; showJudgeServer and
            // setJudgeServer fill them again only for rating messages.
            judge_linear.setBackgroundResource(0);
            judge_title.setVisibility(View.GONE);
            judge_veryGood.setVisibility(View.GONE);
            judge_good.setVisibility(View.GONE);
            judge_normal.setVisibility(View.GONE);
            judge_bad.setVisibility(View.GONE);
            judge_veryBad.setVisibility(View.GONE);
            judge_title.setText("");
            judge_veryGood.setText("");
            judge_good.setText("");
            judge_normal.setText("");
            judge_bad.setText("");
            judge_veryBad.setText("");
            judge_veryGood.setOnClickListener(null);
            judge_good.setOnClickListener(null);
            judge_normal.setOnClickListener(null);
            judge_bad.setOnClickListener(null);
            judge_veryBad.setOnClickListener(null);
            judge_veryGood.setBackgroundResource(0);
            judge_good.setBackgroundResource(0);
            judge_normal.setBackgroundResource(0);
            judge_bad.setBackgroundResource(0);
            judge_veryBad.setBackgroundResource(0);

        }

        /**
         * 显示图片
         */
        public void showPic(boolean isOther) {
            // true means a message from someone else (left side); false means the user's own
            // message (right side). The same convention applies to every show method.
            if (isOther) {
                right.setVisibility(View.GONE);
                left.setVisibility(View.VISIBLE);
                content_left.setVisibility(View.GONE);
                left_time.setVisibility(View.GONE);
                left_voice.setVisibility(View.GONE);
                pic_left.setVisibility(View.VISIBLE);
                pic_left.setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_selector);
            } else {
                left.setVisibility(View.GONE);
                right.setVisibility(View.VISIBLE);
                content_right.setVisibility(View.GONE);
                right_image.setVisibility(View.VISIBLE);
                right_time.setVisibility(View.GONE);
                right_voice.setVisibility(View.GONE);
                pic_right.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 显示文字
         */
        public void showText(boolean isOther) {
            if (isOther) {
                right.setVisibility(View.GONE);
                left.setVisibility(View.VISIBLE);
                pic_left.setVisibility(View.GONE);
                left_time.setVisibility(View.GONE);
                left_voice.setVisibility(View.GONE);
                content_left.setVisibility(View.VISIBLE);
                content_left.setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_selector);
            } else {
                left.setVisibility(View.GONE);
                right.setVisibility(View.VISIBLE);
                right_time.setVisibility(View.GONE);
                pic_right.setVisibility(View.GONE);
                right_image.setVisibility(View.GONE);
                right_voice.setVisibility(View.GONE);
                content_right.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 显示用户数据
         */
        public void showUserData(boolean isOther) {
            // Acts only when isOther is true; with false nothing is shown, so the row stays blank
            // after clear.
            if (isOther) {
                right.setVisibility(View.GONE);
                left.setVisibility(View.VISIBLE);
                left_userdata.setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_selector);
                userdata_title.setVisibility(View.VISIBLE);
                userdata_content.setVisibility(View.VISIBLE);
                userdata_img.setVisibility(View.VISIBLE);
                left_body.setVisibility(View.GONE);
            }
        }

        /**
         * 显示评价信息
         */
        public void showJudgeServer(boolean isOther) {
            // Acts only when isOther is true; the title and the five rating labels are written
            // here, while their click handlers are attached in setJudgeServer.
            if (isOther) {
                right.setVisibility(View.GONE);
                left.setVisibility(View.VISIBLE);
                judge_linear.setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_selector);
                judge_title.setVisibility(View.VISIBLE);
                judge_veryGood.setVisibility(View.VISIBLE);
                judge_good.setVisibility(View.VISIBLE);
                judge_normal.setVisibility(View.VISIBLE);
                judge_bad.setVisibility(View.VISIBLE);
                judge_veryBad.setVisibility(View.VISIBLE);
                judge_title.setText("请对我们的服务进行评价！");
                judge_veryGood.setText("非常满意");
                judge_good.setText("满意");
                judge_normal.setText("一般");
                judge_bad.setText("比较差");
                judge_veryBad.setText("很差");
            }
        }

        /**
         * 显示声音
         */
        public void showVoice(boolean isOther) {
            // Shows the bubble and duration label for the chosen side; the bubble's width, text
            // and click handler are set in setVoice.
            if (isOther) {
                right.setVisibility(View.GONE);
                left.setVisibility(View.VISIBLE);
                pic_left.setVisibility(View.GONE);
                content_left.setVisibility(View.GONE);
                left_voice.setVisibility(View.VISIBLE);
                left_time.setVisibility(View.VISIBLE);
                left_voice
                        .setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_selector);
            } else {
                left.setVisibility(View.GONE);
                right.setVisibility(View.VISIBLE);
                pic_right.setVisibility(View.GONE);
                right_image.setVisibility(View.GONE);
                content_right.setVisibility(View.GONE);
                right_voice.setVisibility(View.VISIBLE);
                right_time.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 邀请会话，两边都不显示
         */
        public void setInvite() {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift whenever messages are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GotyeMessage message   ;
        GotyeMessage pre ;
        ViewHold hold;
        View view = convertView;

        // Rows are built only when there is no recycled view; the null parent means the layout's
        // root params are not applied against the list.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.gotye_cs_layout_session_voice_item, null);
            hold = new ViewHold();
            RelativeLayout rl_right = (RelativeLayout) view.findViewById(R.id.right_layout);
            RelativeLayout rl_left = (RelativeLayout) view.findViewById(R.id.left_layout);
            hold.left = rl_left;//left item
            hold.right = rl_right;//right item
            hold.left_userdata = (RelativeLayout) view.findViewById(R.id.linear_userdata);
            hold.left_body = (RelativeLayout) view.findViewById(R.id.left_msg_body_layout);
            hold.userdata_title = (TextView) view.findViewById(R.id.userdata_title);
            hold.userdata_content = (TextView) view.findViewById(R.id.userdata_content);
            hold.userdata_img = (ImageView) view.findViewById(R.id.userdata_image);

            hold.judge_linear = (LinearLayout) view.findViewById(R.id.cserver_judge_text);
            hold.judge_title = (TextView) view.findViewById(R.id.cserver_judge_title);
            hold.judge_veryGood = (TextView) view.findViewById(R.id.verygood);
            hold.judge_good = (TextView) view.findViewById(R.id.good);
            hold.judge_normal = (TextView) view.findViewById(R.id.normal);
            hold.judge_bad = (TextView) view.findViewById(R.id.bad);
            hold.judge_veryBad = (TextView) view.findViewById(R.id.verybad);

            hold.staus_iv = (ImageView) view
                    .findViewById(R.id.send_failed);
            hold.right_image = (FrameLayout) hold.right
                    .findViewById(R.id.item_session_my_image);
            hold.progress = (LinearLayout) hold.right_image
                    .findViewById(R.id.progress);
            hold.pic_right = (ImageView) hold.right_image
                    .findViewById(R.id.item_session_my_pic);
            // The right picture's bubble background is set once here; clear does not reset it, so
            // it stays on the row across reuse.
            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.gotye_cs_bg_msg_text_right_selector);
            hold.pic_right.setBackgroundDrawable(drawable);
            // Pictures are bounded to between a quarter and two fifths of the screen width; for
            // example, on a 1080 px wide screen that is 270 to 432 px on each side.
            hold.pic_right.setMaxHeight((int) (width * 2 / 5f));
            hold.pic_right.setMaxWidth((int) (width * 2 / 5f));
            hold.pic_right.setMinimumHeight((int) (width * 1 / 4f));
            hold.pic_right.setMinimumWidth((int) (width * 1 / 4f));

            hold.pic_left = (ImageView) hold.left
                    .findViewById(R.id.item_session_other_pic);
            hold.pic_left.setMinimumHeight((int) (width * 1 / 4f));
            hold.pic_left.setMinimumWidth((int) (width * 1 / 4f));
            hold.pic_left.setMaxHeight((int) (width * 2 / 5f));
            hold.pic_left.setMaxWidth((int) (width * 2 / 5f));
            hold.right_time = (TextView) hold.right
                    .findViewById(R.id.item_my_voice_time);
            hold.left_time = (TextView) hold.left
                    .findViewById(R.id.item_other_voice_time);
            hold.time = (TextView) view.findViewById(R.id.item_time_head);
            hold.time
                    .setBackgroundResource(R.drawable.gotye_cs_time_background);
            hold.right_send_state = (TextView) view
                    .findViewById(R.id.item_send_state);
            hold.voice_state = (ImageView) hold.left
                    .findViewById(R.id.item_my_voice_state);
            hold.user_pic = (ImageView) hold.right.findViewById(R.id.myHead);
            // voice_state gets the error icon once at inflation; showVoice and clear only change
            // its visibility.
            hold.voice_state
                    .setImageResource(R.drawable.gotye_cs_voice_error);
            hold.content_left = (TextView) rl_left
                    .findViewById(R.id.item_session_other_text);
            hold.content_right = (TextView) rl_right
                    .findViewById(R.id.item_session_my_text);
            hold.content_right
                    .setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_right_selector);
            hold.right_voice = (TextView) rl_right
                    .findViewById(R.id.item_session_my_voice_bg);
            hold.right_voice
                    .setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_right_selector);
            hold.left_voice = (TextView) rl_left
                    .findViewById(R.id.item_session_other_voice_bg);
            hold.customer_name = (TextView) rl_left
                    .findViewById(R.id.customer_name);
            hold.downloadProgress = (ProgressBar) rl_left
                    .findViewById(R.id.downloadProgress);
            view.setTag(hold);

        } else {
            hold = (ViewHold) view.getTag();
        }
        // Every reused row is wiped before filling, so nothing from the previous message carries
        // over.
        hold.clear();
        try {
            // If the position is out of range, the already cleared row is returned empty.
            message = messageList.get(position);
        } catch (Exception e) {
            return view;
        }

        try {
            // At position 0 the index is -1, so get throws and pre becomes null; the first row
            // therefore always shows its time.
            pre = messageList.get(position - 1);
        } catch (Exception e) {
            pre = null;
        }
        if (pre != null) {
            long preTime = pre.getDate();
            Log.d("",
                    "pre " + preTime + ", this " + message.getDate());
            // The difference is taken in the units getDate returns; the 300 threshold is paired
            // with the five-minute comment. Example: previous 1000 and this 1200 gives 200, so the
            // time is hidden; this 1400 gives 400, so it is shown. A negative gap, meaning
            // out-of-order messages, also shows the time.
            long seconds = message.getDate() - preTime;

            // 与上一条消息间隔超过5分钟时才显示时间
            if (seconds > 300 || seconds < 0) {
                hold.time.setVisibility(View.VISIBLE);
                hold.time.setText(TimeUtil.secondsToStringFromServer(
                        message.getDate(), "yy-MM-dd HH:mm"));
            } else {
                hold.time.setVisibility(View.GONE);
            }
        } else {
            Log.d("", "this " + message.getDate());
            hold.time.setVisibility(View.VISIBLE);
            hold.time.setText(TimeUtil.secondsToStringFromServer(
                    message.getDate(), "yy-MM-dd HH:mm"));
        }


        // Any sender other than the logged-in user goes to the left side with their name shown;
        // the user's own messages go to the right.
        if (message.getSender().getId() != currentLoginName.getId()) {
            if (message != null) {
                hold.customer_name.setText(message.getSender()
                        .getName());
            }

            other(hold, view, context, message);
        } else {
            self(hold, view, context, message);
        }
        return view;
    }

    /**
     * 当前登陆用户自己的消息
     *
     * @param hold    显示控件承载体
     * @param v       显示承载体
     * @param context 上下文
     * @param message 消息实体
     */
    private void self(ViewHold hold, View v, Context context,
                      GotyeMessage message) {
        // Handles only text, audio and image; any other type leaves both sides hidden, as clear
        // left them.
        GotyeMessageType msgType = message.getType();
        // Only the user's own messages show the send-failure marker; its visibility is set
        // explicitly here because clear does not touch it.
        if (message.getStatus() == GotyeMessageStatus.GotyeMessageStatusSendingFailed) {
            hold.staus_iv.setVisibility(View.VISIBLE);
        } else {
            hold.staus_iv.setVisibility(View.GONE);
        }
        switch (msgType) {
            case GotyeMessageTypeText:
                hold.showText(false);
                hold.content_right.setText(SmileyUtil.replace(context, context.getResources(), message.getText()));
                showHeadIcon(hold);
                break;
            case GotyeMessageTypeAudio:
                hold.showVoice(false);
                // setVoice's parameter names do not match the sides. Here the send-state label is
                // passed as the view to hide, and pic_right becomes the view handed to the play
                // listener.
                setVoice(message, hold.right_send_state,
                        hold.right_time, hold.right_voice,
                        hold.pic_right);
                showHeadIcon(hold);
                break;
            case GotyeMessageTypeImage:
                hold.showPic(false);
                setImageMessage(message, hold.pic_right, hold);
                showHeadIcon(hold);
                break;
            default:
                break;
        }
    }

    /**
     * user_pic is found under the right-hand layout and receives the same static url for every
     * row, with the default avatar resource passed as the fallback.
     */
    private void showHeadIcon(ViewHold hold) {
        ((AQuery)aquery.id(hold.user_pic)).image(headerIconUrl, true, true, 0, R.drawable.gotye_cs_default_avatar);
    }

    /**
     * 另一个人发送的消息
     *
     * @param hold    显示控件承载体
     * @param v       显示承载体
     * @param context 上下文
     * @param message 消息实体
     */
    private void other(final ViewHold hold, final View v, final Context context,
                       final GotyeMessage message) {
        // Left-side rendering. User-data cards and service-rating prompts are handled only here,
        // so they are drawn only when they come from someone else.
        GotyeMessageType msgType = message.getType();
        switch (msgType) {
            case GotyeMessageTypeText:
                hold.showText(true);
                hold.content_left.setText(SmileyUtil.replace(context, context.getResources(), message.getText()));
                showHeadIcon(hold);
                break;
            case GotyeMessageTypeAudio:
                hold.showVoice(true);
                // null means no send-state label to hide; the left picture view is handed to the
                // play listener.
                setVoice(message, null, hold.left_time, hold.left_voice, hold.pic_left);
                showHeadIcon(hold);
                break;
            case GotyeMessageTypeImage:
                hold.showPic(true);
                setImageMessage(message, hold.pic_left, hold);
                showHeadIcon(hold);
                break;
            case GotyeMessageTypeUserData:
                hold.showUserData(true);
                setUserData(context, message, hold.userdata_title, hold.userdata_content, hold.userdata_img, hold.left_userdata);
                showHeadIcon(hold);
                break;
            case GotyeMessageTypeServiceJudge:
                hold.showJudgeServer(true);
                setJudgeServer(context, message, hold.judge_veryGood, hold.judge_good, hold.judge_normal, hold.judge_bad, hold.judge_veryBad);
                showHeadIcon(hold);
                break;
            default:
                break;
        }
    }

    /**
     * 设置声音
     *
     * @param message 消息实体
     */
    private void setVoice(GotyeMessage message, TextView content_left,
                          TextView left_time, TextView right_voice, ImageView voice_state) {

        // The time label is hidden while the bubble is updated and shown again at the end of the
        // method.
        left_time.setVisibility(View.INVISIBLE);
        // 此处已经确定是一个语音的信息(获得的是语音的时长)
        right_voice
                .setWidth((int) (message.getMedia().getDuration() / 30000f
                        * (width / 5f) + GraphicsUtil.dipToPixel(60)));

        // Whole seconds, rounded toward zero: 1500 ms becomes 1.
        int duartion = (int) (message.getMedia().getDuration() / 1000f);

        // Compound drawables come back as left, top, right, bottom. The layout must give the
        // bubble animation-list drawables, or none, on the left and right, otherwise these casts
        // throw ClassCastException.
        Drawable[] drawables = right_voice.getCompoundDrawables();
        AnimationDrawable leftAnimation = (AnimationDrawable) drawables[0];
        AnimationDrawable rightAnimation = (AnimationDrawable) drawables[2];
        // The animation runs only on the row whose database id equals the activity's playing id.
        // Other rows stop it and reset it to frame 0, so a recycled row does not keep animating.
        // When a left drawable exists, the right one is ignored.
        if (context.getPlayingId() == message.getDbId()) {
            if (leftAnimation != null) {
                leftAnimation.start();
            } else if (rightAnimation != null) {
                rightAnimation.start();
            }
        } else {
            if (leftAnimation != null) {
                leftAnimation.stop();
                leftAnimation.selectDrawable(0);
            } else if (rightAnimation != null) {
                rightAnimation.stop();
                rightAnimation.selectDrawable(0);
            }
        }
        // 如果<=0则设置时长为1秒，其他的则显示原有的时长或者60秒

        duartion = duartion <= 0 ? 1 : (duartion > 60 ? 60 : duartion);

        left_time.setText("");
        right_voice.setText(" " + duartion + "''");
        // 点击播放语音
        right_voice
                .setOnClickListener(new GotyeVoicePlayClickPlayListener(
                        message, voice_state, this, context));
        if (content_left != null) {
            content_left.setVisibility(View.GONE);
        }
        left_time.setVisibility(View.VISIBLE);
    }

    /**
     * 设置消息中的图片
     *
     * @param msg
     * @param pic
     * @param hold
     */
    private void setImageMessage(final GotyeMessage msg, ImageView pic,
                                 ViewHold hold) {
        // The loading placeholder goes in first, so a recycled row does not show the previous
        // picture while this one resolves.
        pic.setImageResource(R.drawable.gotye_cs_jiazai);
        // Decoded bitmaps are cached by media path. A miss decodes the file on the calling thread
        // and stores the result for the next bind. If decoding fails, the placeholder stays.
        Bitmap resource = cache.get(msg.getMedia().getPath());
        if (resource != null) {
            pic.setImageBitmap(resource);
        } else if (msg.getMedia().getPath() != null) {
            Bitmap bitmap = BitmapUtil.getBitmap(msg
                    .getMedia().getPath());
            if (bitmap != null) {
                pic.setImageBitmap(bitmap);
                cache.put(msg.getMedia().getPath(),
                        bitmap);
            }
        }
        // 点击查看大图片
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ShowBigImage.class);
                String thumbPath = msg.getMedia().getPathEx();
                if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                    i.putExtra("uri", Uri.fromFile(new File(thumbPath)));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                } else {
                    Toast.makeText(context, "正在下载...", Toast.LENGTH_SHORT).show();
                    api.downloadMediaInMessage(msg);
                }

            }
        });
    }


    /**
     * The payload is UTF-8 text in URL-safe Base64. Swapping '_' for '/' and '-' for '+' turns it
     * into the standard alphabet before decoding. The decoded JSON must contain a "data" object;
     * its title, content, iconUrl and url fields default to empty strings when absent.
     */
    private void setUserData(final Context context, final GotyeMessage msg, final TextView userdata_title, final TextView userdata_content, final ImageView userdata_img, RelativeLayout left_userdata_content) {
        if (msg.getUserData() != null) {
            byte[] data = msg.getUserData();
            try {
                String urlSafeBase64 = new String(data, "utf-8");
                Log.d("onReceive", "ss = " + urlSafeBase64);
                String base64 = urlSafeBase64.replace("_", "/").replace("-", "+");
                Log.d("onReceive", "ss2 = " + base64);
                // Invalid Base64 throws IllegalArgumentException, which is caught below; the card
                // then keeps the empty state clear gave it.
                byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
                String jsonText = new String(decoded, "utf-8");
                Log.d("onReceive", "sss = " + jsonText);
                try {
                    JSONObject json = new JSONObject(jsonText);
                    int templateId = json.optInt("templateld");
                    // A missing "data" object throws JSONException; it is caught, so no text or
                    // click handler is set for the card.
                    JSONObject datajson = json.getJSONObject("data");
                    String title = datajson.optString("title");
                    String content = datajson.optString("content");
                    String iconUrl = datajson.optString("iconUrl");
                    final String url = datajson.optString("url");
                    userdata_title.setText(title);
                    userdata_content.setText(content);
                    // An icon already in AQuery's cache is shown at once; otherwise it is
                    // requested into the image view.
                    Bitmap bm = aquery.getCachedImage(iconUrl);
                    if(bm == null){
                        AQuery aq = (AQuery) aquery.id(userdata_img);
                        aq.image(iconUrl, false, true, 0, 0, null, -1);
                    } else {
                        userdata_img.setImageBitmap(bm);
                    }
                    // The whole card opens the url in WebActivity; when the JSON has no url, an
                    // empty string is passed.
                    left_userdata_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, WebActivity.class);
                            i.putExtra("url", url);
                            context.startActivity(i);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The message text must be the service id in decimal. Long.parseLong throws
     * NumberFormatException on anything else, and it is not caught here, so it propagates out of
     * getView.
     */
    public void setJudgeServer(Context context, GotyeMessage msg, TextView judge_veryGood, TextView judge_good, TextView judge_normal, TextView judge_bad, TextView judge_veryBad) {
        final long serviceId = Long.parseLong(msg.getText().toString());
        Log.d("ServiceCommand", "cSID:" + serviceId);

        // The ratings map from very good to very bad onto scores 5, 4, 3, 2 and 1, each sent with
        // an empty comment. Listeners are attached afresh on every bind because clear removes
        // them.
        judge_veryGood.setBackgroundResource(R.drawable.gotye_cs_judge_server_selector_backg);
        judge_veryGood.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                api.setJudgeService(serviceId, 5, "");
            }
        });

        judge_good.setBackgroundResource(R.drawable.gotye_cs_judge_server_selector_backg);
        judge_good.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                api.setJudgeService(serviceId, 4, "");
            }
        });

        judge_normal.setBackgroundResource(R.drawable.gotye_cs_judge_server_selector_backg);
        judge_normal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                api.setJudgeService(serviceId, 3, "");
            }
        });

        judge_bad.setBackgroundResource(R.drawable.gotye_cs_judge_server_selector_backg);
        judge_bad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                api.setJudgeService(serviceId, 2, "");
            }
        });

        judge_veryBad.setBackgroundResource(R.drawable.gotye_cs_judge_server_selector_backg);
        judge_veryBad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                api.setJudgeService(serviceId, 1, "");
            }
        });
    }

    public long getPlayingID() {
        return playingID;
    }

    public void setPlayingID(long playingID) {
        this.playingID = playingID;
    }

    /**
     * Safe to call from any thread: the new id and the redraw are posted together to the thread
     * that created the adapter.
     */
    public void change(final long playID) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                setPlayingID(playID);
                notifyDataSetChanged();
            }
        });
    }

    private static Bitmap extractThumbnail(Bitmap bitmap_) {
        if (bitmap_ == null) {
            return null;
        }

        int width = 100;
        int height;
        if (bitmap_.getWidth() < bitmap_.getHeight()) {
            height = width;
            width = (int) (((float) height / bitmap_.getHeight()) * bitmap_.getWidth());
        } else {
            height = (int) (((float) width / bitmap_.getWidth()) * bitmap_.getHeight());
        }
        return Bitmap.createScaledBitmap(bitmap_, width, height, true);
    }


}
